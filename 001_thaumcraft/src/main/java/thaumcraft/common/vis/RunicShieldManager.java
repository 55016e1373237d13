/*
 * Tracks a runic shield charge for each player in a compound kept under the player's persistent
 * data, sized by the runic charge of worn armor and of runic Curios items. Each tick, the charge
 * gains at most one point once the recharge delay is over, the recharge interval has passed, and
 * vis has been paid from an amulet or a casting wand. absorb spends charge against incoming damage
 * and fires bauble effects when the charge reaches zero. After each change the state is saved, and
 * it is sent to the client only when charge or maximum differ from the last values sent, unless a
 * send is forced.
 */
package thaumcraft.common.vis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import thaumcraft.api.IRunicArmor;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.config.TCServerConfig;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.network.LegacyNetworkEffects;
import thaumcraft.common.network.TCNetwork;

import top.theillusivec4.curios.api.CuriosApi;

public final class RunicShieldManager {
    /**
     * Byte in a stack's custom data that finalCharge adds to the armor's base runic charge;
     * setHardening stores it clamped to 0..127.
     */
    public static final String TAG_HARDENING = "RS.HARDEN";

    /**
     * Key of the compound in the player's persistent data that holds every key below;
     * copyPersistentData carries it over to a cloned player.
     */
    private static final String ROOT = "ThaumcraftRunicShield";
    private static final String CHARGE = "Charge";
    private static final String MAX_CHARGE = "Max";
    private static final String RECHARGE_DELAY = "RechargeDelay";
    private static final String NEXT_RECHARGE = "NextRecharge";
    private static final String KINETIC_COOLDOWN = "KineticCooldown";
    private static final String HEALING_COOLDOWN = "HealingCooldown";
    private static final String EMERGENCY_COOLDOWN = "EmergencyCooldown";
    /**
     * These keys record the charge and maximum last sent to the client, so sync can skip sends
     * that would change nothing.
     */
    private static final String LAST_SYNC_CHARGE = "LastSyncCharge";
    private static final String LAST_SYNC_MAX = "LastSyncMax";
    /**
     * Each charged ring cuts this many ticks from the recharge interval, e.g. a 50-tick interval
     * with 2 rings becomes 30.
     */
    private static final int CHARGED_RING_REDUCTION_TICKS = 10;
    private static final int SPECIAL_COOLDOWN_TICKS = 400;
    private static final int EMERGENCY_COOLDOWN_TICKS = 1200;

    private RunicShieldManager() {}

    /**
     * Removing the whole compound first also clears cooldowns, recharge delay, next-recharge time
     * and last-sync values, so state() then creates an empty one; charge restarts at zero under
     * the current gear maximum and the send is forced.
     */
    public static void reset(ServerPlayer player) {
        player.getPersistentData().remove(ROOT);
        CompoundTag state = state(player);
        state.putInt(CHARGE, 0);
        state.putInt(MAX_CHARGE, scanEquipment(player).maxCharge());
        save(player, state);
        sync(player, state, true);
    }

    /**
     * Keeps the stored charge but clamps it to the maximum of the gear worn now, and forces a send
     * so the client gets the values even if they match the last ones sent.
     */
    public static void onLogin(ServerPlayer player) {
        CompoundTag state = state(player);
        int maximum = scanEquipment(player).maxCharge();
        state.putInt(MAX_CHARGE, maximum);
        state.putInt(CHARGE, Math.max(0, Math.min(maximum, state.getInt(CHARGE))));
        save(player, state);
        sync(player, state, true);
    }

    /**
     * Tag type 10 is the NBT compound id; the copy gives the clone its own tag rather than one
     * shared with the original player.
     */
    public static void copyPersistentData(Player original, Player clone) {
        if (original == null || clone == null) {
            return;
        }
        CompoundTag source = original.getPersistentData();
        if (source.contains(ROOT, 10)) {
            clone.getPersistentData().put(ROOT, source.getCompound(ROOT).copy());
        }
    }

    public static void tick(Player player) {
        tick(player, scanEquipment(player));
    }

    /**
     * Lets a caller supply equipment info instead of scanning the player's slots.
     */
    public static void tickWithInfoForTesting(Player player, RunicInfo info) {
        tick(player, info);
    }

    /**
     * Order matters: clamp and record the maximum, zero everything when no gear grants charge,
     * count the delay down one tick at a time without recharging, and only then try to regain a
     * point.
     */
    private static void tick(Player player, RunicInfo info) {
        CompoundTag state = state(player);
        // Clamps to 0..max because the stored charge may exceed a maximum that dropped when gear
        // was removed.
        int current = Math.min(Math.max(0, state.getInt(CHARGE)), info.maxCharge());
        state.putInt(MAX_CHARGE, info.maxCharge());
        if (info.maxCharge() <= 0) {
            state.putInt(CHARGE, 0);
            state.putInt(RECHARGE_DELAY, 0);
            save(player, state);
            sync(player, state, false);
            return;
        }
        int delay = state.getInt(RECHARGE_DELAY);
        if (delay > 0) {
            state.putInt(RECHARGE_DELAY, delay - 1);
            state.putInt(CHARGE, current);
            save(player, state);
            sync(player, state, false);
            return;
        }
        long gameTime = player.level().getGameTime();
        // consumeRechargeVis is tested last, so vis is spent only when a point is actually gained;
        // a missing NEXT_RECHARGE reads as 0, so the first recharge is not delayed.
        if (current < info.maxCharge() && gameTime >= state.getLong(NEXT_RECHARGE) && consumeRechargeVis(player)) {
            current++;
            // Example: a 40-tick config interval with 3 charged rings gives 40 - 30 = 10 ticks;
            // with 5 rings it would be -10 and is floored to 1.
            int interval = Math.max(1, TCServerConfig.runicRechargeIntervalTicks() - info.chargedRings() * CHARGED_RING_REDUCTION_TICKS);
            state.putLong(NEXT_RECHARGE, gameTime + interval);
        }
        state.putInt(CHARGE, current);
        save(player, state);
        sync(player, state, false);
    }

    public static float absorb(Player player, DamageSource source, float amount) {
        return absorb(player, source, amount, scanEquipment(player));
    }

    public static float absorbWithInfoForTesting(Player player, DamageSource source, float amount, RunicInfo info) {
        return absorb(player, source, amount, info);
    }

    /**
     * Returns the damage left after the shield. Excluded sources and an empty shield pass the
     * amount through unchanged. Example: charge 3 against 5.5 damage leaves 2.5 damage and charge
     * 0.
     */
    private static float absorb(Player player, DamageSource source, float amount, RunicInfo info) {
        if (amount <= 0.0F || isExcluded(source)) {
            return amount;
        }
        CompoundTag state = state(player);
        state.putInt(MAX_CHARGE, info.maxCharge());
        int current = Math.min(Math.max(0, state.getInt(CHARGE)), info.maxCharge());
        if (current <= 0 || info.maxCharge() <= 0) {
            state.putInt(CHARGE, current);
            save(player, state);
            sync(player, state, false);
            return amount;
        }
        showShieldImpact(player, source);
        float remaining;
        // Truncation makes a fractional hit cost a whole extra point: charge 10 against 3.5 damage
        // becomes (int) 6.5 = 6.
        if (current > amount) {
            current = (int)(current - amount);
            remaining = 0.0F;
        } else {
            remaining = Math.max(0.0F, amount - current);
            current = 0;
        }
        state.putInt(CHARGE, current);
        save(player, state);
        long gameTime = player.level().getGameTime();
        // Each effect fires only when the charge has reached zero and its own cooldown has passed;
        // the cooldowns are separate. The explosion is centred at mid-body with power 1.5 plus 0.5
        // per girdle, and Level.ExplosionInteraction.NONE leaves blocks unharmed.
        if (current <= 0 && info.kineticGirdles() > 0 && gameTime >= state.getLong(KINETIC_COOLDOWN)) {
            state.putLong(KINETIC_COOLDOWN, gameTime + SPECIAL_COOLDOWN_TICKS);
            save(player, state);
            player.level().explode(player, player.getX(), player.getY() + player.getBbHeight() * 0.5,
                    player.getZ(), 1.5F + info.kineticGirdles() * 0.5F, Level.ExplosionInteraction.NONE);
        }
        if (current <= 0 && info.healingRings() > 0 && gameTime >= state.getLong(HEALING_COOLDOWN)) {
            state.putLong(HEALING_COOLDOWN, gameTime + SPECIAL_COOLDOWN_TICKS);
            // Regeneration lasts 240 ticks, and its amplifier equals the ring count, so one ring
            // gives level II.
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 240, info.healingRings()));
            play(player, "runicshieldeffect", 1.0F, 1.0F);
        }
        // Runs after the other two effects, so all three can fire on the same hit. Example: 2
        // amulets with a maximum of 12 refill min(12, 16) = 12.
        if (current <= 0 && info.emergencyAmulets() > 0 && gameTime >= state.getLong(EMERGENCY_COOLDOWN)) {
            state.putLong(EMERGENCY_COOLDOWN, gameTime + EMERGENCY_COOLDOWN_TICKS);
            current = Math.min(info.maxCharge(), 8 * info.emergencyAmulets());
            state.putInt(CHARGE, current);
            play(player, "runicshieldcharge", 1.0F, 1.0F);
        }
        // The recharge delay starts only if the shield is still empty after any emergency refill.
        if (current <= 0) {
            state.putInt(RECHARGE_DELAY, TCServerConfig.runicRechargeDelayTicks());
        }
        save(player, state);
        sync(player, state, false);
        // The emergency refill does not lower the damage returned; it only covers later hits.
        return remaining;
    }

    /**
     * Reads the stored value without clamping it to the maximum of the gear worn now.
     */
    public static int charge(Player player) {
        return Math.max(0, state(player).getInt(CHARGE));
    }

    /**
     * Rescans equipment rather than reading the stored maximum, which may lag until the next tick
     * or hit.
     */
    public static int maxCharge(Player player) {
        return scanEquipment(player).maxCharge();
    }

    /**
     * A missing tag reads as 0, and negative stored bytes are floored to 0; stacks that are not
     * runic armor report 0.
     */
    public static int hardening(ItemStack stack) {
        if (!(stack.getItem() instanceof IRunicArmor)) {
            return 0;
        }
        return Math.max(0, stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getByte(TAG_HARDENING));
    }

    public static void setHardening(ItemStack stack, int hardening) {
        if (!(stack.getItem() instanceof IRunicArmor)) {
            return;
        }
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putByte(TAG_HARDENING, (byte)Math.max(0, Math.min(127, hardening))));
    }

    /**
     * Base runic charge plus the raw hardening byte, floored at 0; e.g. base 5 with hardening 3
     * gives 8.
     */
    public static int finalCharge(ItemStack stack) {
        if (!(stack.getItem() instanceof IRunicArmor provider)) {
            return 0;
        }
        CompoundTag custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return Math.max(0, provider.getRunicCharge(stack) + custom.getByte(TAG_HARDENING));
    }

    /**
     * Sets the charge clamped to the current gear maximum; unlike the other writers it does not
     * send anything to the client.
     */
    public static void setChargeForTesting(Player player, int charge) {
        CompoundTag state = state(player);
        int maximum = scanEquipment(player).maxCharge();
        state.putInt(MAX_CHARGE, maximum);
        state.putInt(CHARGE, Math.max(0, Math.min(maximum, charge)));
        save(player, state);
    }

    /**
     * Armor slots add only charge; runic Curios items add charge and, for runic baubles, one count
     * per item toward their effect. Without a Curios inventory only the armor contributes.
     */
    public static RunicInfo scanEquipment(Player player) {
        int max = 0, charged = 0, kinetic = 0, healing = 0, emergency = 0;
        for (ItemStack armor : player.getArmorSlots()) {
            max += finalCharge(armor);
        }
        // Slots are 0 charge, 1 charged, 2 kinetic, 3 regen, 4 emergency; an array is used because
        // the lambda cannot assign captured locals.
        int[] curios = new int[5];
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> inventory
                .findCurios(stack -> stack.getItem() instanceof IRunicArmor).forEach(result -> {
                    ItemStack stack = result.stack();
                    curios[0] += finalCharge(stack);
                    if (stack.getItem() instanceof TCFunctionalItems.RunicBaubleItem bauble) {
                        switch (bauble.effect()) {
                            case CHARGED -> curios[1]++;
                            case KINETIC -> curios[2]++;
                            case REGEN -> curios[3]++;
                            case EMERGENCY -> curios[4]++;
                            default -> { }
                        }
                    }
                }));
        return new RunicInfo(max + curios[0], charged + curios[1], kinetic + curios[2],
                healing + curios[3], emergency + curios[4]);
    }

    /**
     * A cost of zero or less makes recharge free. Otherwise vis amulets are tried first, in Curios
     * order, then casting wands from the last inventory slot down, each charged the config cost in
     * both air and earth.
     */
    private static boolean consumeRechargeVis(Player player) {
        if (TCServerConfig.runicRechargeCost() <= 0) {
            return true;
        }
        List<ItemStack> amulets = new ArrayList<>();
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> inventory
                .findCurios(TCVisHelper::isVisAmulet).forEach(result -> amulets.add(result.stack())));
        for (ItemStack amulet : amulets) {
            if (consumeFromAmulet(amulet)) {
                return true;
            }
        }
        int rechargeCost = TCServerConfig.runicRechargeCost();
        AspectList cost = new AspectList().add(Aspect.AIR, rechargeCost).add(Aspect.EARTH, rechargeCost);
        for (int slot = player.getInventory().items.size() - 1; slot >= 0; slot--) {
            ItemStack stack = player.getInventory().items.get(slot);
            if (stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand
                    && wand.consumeVisCost(stack, player, cost, true, true)) {
                return true;
            }
        }
        return false;
    }

    private static boolean consumeFromAmulet(ItemStack stack) {
        int rechargeCost = TCServerConfig.runicRechargeCost();
        // Both aspects must cover the cost before either is deducted, so an amulet is never
        // drained of one aspect alone.
        if (TCVisHelper.isVisAmulet(stack)
                && TCVisHelper.getStoredVis(stack, Aspect.AIR) >= rechargeCost
                && TCVisHelper.getStoredVis(stack, Aspect.EARTH) >= rechargeCost) {
            int capacity = TCVisHelper.getAmuletMaxVis(stack);
            TCVisHelper.storeVis(stack, Aspect.AIR, TCVisHelper.getStoredVis(stack, Aspect.AIR) - rechargeCost, capacity);
            TCVisHelper.storeVis(stack, Aspect.EARTH, TCVisHelper.getStoredVis(stack, Aspect.EARTH) - rechargeCost, capacity);
            return true;
        }
        return false;
    }

    /**
     * Damage of these types passes straight through the shield and never spends charge.
     */
    private static boolean isExcluded(DamageSource source) {
        return source.is(DamageTypes.DROWN) || source.is(DamageTypes.WITHER)
                || source.is(DamageTypes.FELL_OUT_OF_WORLD) || source.is(DamageTypes.STARVE);
    }

    private static void showShieldImpact(Player player, DamageSource source) {
        if (player.level() instanceof ServerLevel level) {
            Entity attacker = source.getEntity();
            // Negative ids mark non-entity sources for the client effect: -1 none, -2 fall, -3 falling block
            int targetEntityId = attacker == null ? -1 : attacker.getId();
            // Fall and falling-block damage replace any attacker id with their own marker.
            if (source.is(DamageTypes.FALL)) {
                targetEntityId = -2;
            } else if (source.is(DamageTypes.FALLING_BLOCK)) {
                targetEntityId = -3;
            }
            LegacyNetworkEffects.shieldPlayer(level, player, targetEntityId);
        }
        // Pitch varies between 1.1 and 1.2 on each impact.
        play(player, "runicshieldeffect", 0.66F, 1.1F + player.getRandom().nextFloat() * 0.1F);
    }

    private static void play(Player player, String name, float volume, float pitch) {
        player.level().playSound(null, player.blockPosition(),
                SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", name)),
                SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Creates the compound when missing; the returned tag is the stored one, so edits apply in
     * place even before save re-puts it.
     */
    private static CompoundTag state(Player player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.contains(ROOT)) {
            persistent.put(ROOT, new CompoundTag());
        }
        return persistent.getCompound(ROOT);
    }

    private static void save(Player player, CompoundTag state) {
        player.getPersistentData().put(ROOT, state);
    }

    /**
     * Only connected server players are sent updates; missing last-sync keys force the first send,
     * since a 0/0 state would otherwise match the default reads of 0.
     */
    private static void sync(Player player, CompoundTag state, boolean force) {
        if (!(player instanceof ServerPlayer serverPlayer)
                || serverPlayer.connection == null || !serverPlayer.connection.getConnection().isConnected()) {
            return;
        }
        int current = Math.max(0, state.getInt(CHARGE));
        int maximum = Math.max(0, state.getInt(MAX_CHARGE));
        if (force || state.getInt(LAST_SYNC_CHARGE) != current
                || state.getInt(LAST_SYNC_MAX) != maximum
                || !state.contains(LAST_SYNC_CHARGE) || !state.contains(LAST_SYNC_MAX)) {
            state.putInt(LAST_SYNC_CHARGE, current);
            state.putInt(LAST_SYNC_MAX, maximum);
            save(player, state);
            TCNetwork.sendRunicShield(serverPlayer, current, maximum);
        }
    }

    /**
     * Totals from one equipment scan: summed runic charge and the number of each kind of runic
     * bauble worn.
     */
    public record RunicInfo(int maxCharge, int chargedRings, int kineticGirdles,
                     int healingRings, int emergencyAmulets) {}
}
