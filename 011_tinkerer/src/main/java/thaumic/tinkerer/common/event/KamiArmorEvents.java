/*
 * Applies the powers of Kami armor pieces to players through NeoForge events. Each player tick
 * runs the four slot handlers, which read the item in their slot and test either that its power is
 * merely equipped, meaning the item's power matches, or fully active, meaning it is also switched
 * on and the whole set is active. The server resends the set status to the client every 20 ticks,
 * on login, on respawn and on dimension change. Separate handlers boost jumps, cancel falls and
 * absorb fire damage. Flight is granted or revoked each tick under one shared key.
 */
package thaumic.tinkerer.common.event;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import thaumcraft.api.FlightAbilityManager;
import thaumcraft.common.network.LegacyNetworkEffects;

import thaumic.tinkerer.common.config.TTServerConfig;
import thaumic.tinkerer.common.item.BrightNitorItem;
import thaumic.tinkerer.common.item.KamiArmorItem;
import thaumic.tinkerer.common.network.TTNetwork;

@EventBusSubscriber(modid = "thaumic_tinkerer")
public final class KamiArmorEvents {
    /**
     * Key for stratosphere flight in the flight manager, so that granting and revoking address the
     * same source.
     */
    private static final ResourceLocation KAMI_STRATOSPHERE_FLIGHT = ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "stratosphere_flight");
    /**
     * Fixed id of the transient step-height modifier, so removing and re-adding it each tick never
     * stacks copies.
     */
    private static final ResourceLocation STEP_HEIGHT_MODIFIER = ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "horizontal_shield_step_height");

    private KamiArmorEvents() {
    }

    /**
     * Lowest priority, so this runs after other listeners of the post-tick event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (!player.level().isClientSide && BrightNitorItem.isCarriedBy(player)) {
            BrightNitorItem.maintainCarrierLight(player.level(), player);
        }
        // A tickCount that is a multiple of 20 gives one status sync per second at the normal tick
        // rate.
        if (player instanceof ServerPlayer serverPlayer && player.tickCount % 20 == 0)
            TTNetwork.sendKamiArmorStatus(serverPlayer, KamiArmorItem.armorSetActive(player));
        // The handlers run on both client and server and check only their own slot.
        tickHelmet(player);
        tickChest(player);
        tickLeggings(player);
        tickBoots(player);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Sends the status at once rather than waiting for the next 20-tick sync.
        if (event.getEntity() instanceof ServerPlayer player)
            TTNetwork.sendKamiArmorStatus(player, KamiArmorItem.armorSetActive(player));
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            TTNetwork.sendKamiArmorStatus(player, KamiArmorItem.armorSetActive(player));
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player)
            TTNetwork.sendKamiArmorStatus(player, KamiArmorItem.armorSetActive(player));
    }

    private static void tickHelmet(Player player) {
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        // Only an equipped helmet is needed here, so the healing below does not require an active
        // set.
        if (!equippedPower(helmet, KamiArmorItem.Power.ABYSSAL_DEPTHS)) return;
        boolean active = hasPower(player, helmet, KamiArmorItem.Power.ABYSSAL_DEPTHS);
        // In water, air is refilled and night vision is granted. In lava, air is refilled and
        // blindness is added instead. Both effects last 202 ticks and are ambient with hidden
        // particles.
        if (active && player.isInWater()) {
            player.setAirSupply(player.getMaxAirSupply());
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 202, 0, true, false));
        } else if (active && player.isInLava()) {
            player.setAirSupply(player.getMaxAirSupply());
            player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 202, 0, true, false));
        }
        // Slow server-side healing every 80 ticks while the player is not well fed.
        if (!player.level().isClientSide && player.tickCount % 80 == 0
                && player.getFoodData().getFoodLevel() > 0
                && player.getFoodData().getFoodLevel() < 18
                && player.getHealth() < player.getMaxHealth()) {
            // Heals one health point when food level is between 1 and 17 inclusive and health is
            // below max.
            player.heal(1F);
        }
    }

    private static void tickChest(Player player) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // Powered needs the matching chest piece switched on, but not the full set.
        boolean powered = equippedPower(chest, KamiArmorItem.Power.STRATOSPHERE)
                && KamiArmorItem.isActive(chest);
        // Flight also requires the server config flag, whereas projectile deflection below ignores
        // it.
        boolean active = flightActive(TTServerConfig.modFlightEnabled(), powered);
        // Flight is updated every server tick, so turning the power off or removing the chest
        // revokes flight on the next tick.
        if (player instanceof ServerPlayer serverPlayer) {
            if (active) grantFlight(serverPlayer);
            else revokeFlightIfGranted(serverPlayer);
        }
        if (!powered || !(player.level() instanceof ServerLevel server)) return;
        // The box is asymmetric, 4 blocks below and 3 above the player's position on each axis; a
        // player at x=10 covers x 6 to 13.
        AABB legacyArea = new AABB(player.getX() - 4D, player.getY() - 4D, player.getZ() - 4D, player.getX() + 3D, player.getY() + 3D, player.getZ() + 3D);
        // Skips dead projectiles, the player's own shots and thrown experience bottles.
        player.level().getEntitiesOfClass(Projectile.class, legacyArea,
                        projectile -> projectile.isAlive() && projectile.getOwner() != player && !(projectile instanceof ThrownExperienceBottle))
                .forEach(projectile -> {
                    Vec3 motion = projectile.getDeltaMovement();
                    // Near-zero motion has no usable direction to normalize, so such projectiles
                    // are left alone.
                    if (motion.lengthSqr() < 1.0E-12D) return;
                    double distance = projectile.position().distanceTo(player.position());
                    LegacyNetworkEffects.blockSparkle(server, projectile.blockPosition(), 0xFFFFFF, 6);
                    // Moves the projectile along its own heading by twice its distance to the
                    // player. One 3 blocks away flying straight at the player jumps 6 blocks and
                    // lands 3 blocks past them.
                    projectile.setPos(projectile.position().add(motion.normalize().scale(distance * 2D)));
                });
    }

    private static void tickLeggings(Player player) {
        ItemStack leggings = player.getItemBySlot(EquipmentSlot.LEGS);
        if (!hasPower(player, leggings, KamiArmorItem.Power.BURNING_MANTLE)) return;
        // Fire resistance with amplifier 10, hidden particles, refreshed every tick while the
        // power is active.
        player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 202, 10, true, false));
        // Light placement happens only on the server and only when the config allows it.
        if (player.level().isClientSide || !TTServerConfig.burningMantleLightEnabled()) return;
        // Adding 90 degrees turns the yaw into a horizontal facing vector; yaw 0 gives cos 0 and
        // sin 1, so facing is (0, 0, 1).
        float yaw = Mth.wrapDegrees(player.getYRot() + 90F) * Mth.DEG_TO_RAD;
        Vec3 facing = new Vec3(Mth.cos(yaw), 0D, Mth.sin(yaw));
        // Places a light at head height on the player with the flag true, then one every block
        // from 2 to 6 ahead with the flag false.
        BrightNitorItem.placeLight(player.level(), BlockPos.containing(player.getX(), player.getY() + 1D, player.getZ()), true);
        for (int distance = 2; distance <= 6; distance++) {
            BlockPos pos = BlockPos.containing(player.getX() + facing.x * distance, player.getY() + 1D,
                    player.getZ() + facing.z * distance);
            BrightNitorItem.placeLight(player.level(), pos, false);
        }
    }

    private static void tickBoots(Player player) {
        ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);
        boolean active = hasPower(player, boots, KamiArmorItem.Power.HORIZONTAL_SHIELD);
        AttributeInstance stepHeight = player.getAttribute(Attributes.STEP_HEIGHT);
        if (stepHeight != null) {
            // The modifier is removed every tick before deciding, so it disappears as soon as the
            // power ends or the player sneaks.
            stepHeight.removeModifier(STEP_HEIGHT_MODIFIER);
            if (active && !player.isShiftKeyDown())
                stepHeight.addTransientModifier(new AttributeModifier(STEP_HEIGHT_MODIFIER, Math.max(0D, 1D - stepHeight.getValue()), AttributeModifier.Operation.ADD_VALUE));
        }
        if (!active) return;
        // Haste amplifier 1 lasting 5 ticks, so it lapses shortly after the power stops.
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 5, 1, true, false));
        player.fallDistance = 0F;
        // Only forward input is boosted: 0.15 straight ahead on the ground or 0.075 while flying.
        if (player.zza > 0F) {
            if (player.onGround() || player.getAbilities().flying)
                player.moveRelative(player.getAbilities().flying ? 0.075F : 0.15F, new Vec3(0D, 0D, 1D));
            else {
                // In the air the extra push follows the player's own strafe and forward input,
                // 0.03 when sprinting and 0.02 otherwise.
                float legacyAirControl = player.isSprinting() ? 0.05F : 0.04F;
                player.moveRelative(legacyAirControl - 0.02F, new Vec3(player.xxa, 0D, player.zza));
            }
        }
        if (!player.level().isClientSide) {
            BlockPos below = player.blockPosition().below();
            // Turns dirt directly below the feet into grass, notifying clients only.
            if (player.level().getBlockState(below).is(Blocks.DIRT)) player.level().setBlock(below, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof Player player
                && hasPower(player, player.getItemBySlot(EquipmentSlot.FEET), KamiArmorItem.Power.HORIZONTAL_SHIELD)) {
            Vec3 motion = player.getDeltaMovement();
            // Adds 0.3 to the vertical speed set by the jump.
            player.setDeltaMovement(motion.x, motion.y + 0.3D, motion.z);
        }
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // Only equipped boots are needed, with no on-switch or set check, so falls are cancelled
        // even when the set is inactive.
        if (event.getEntity() instanceof Player player
                && equippedPower(player.getItemBySlot(EquipmentSlot.FEET), KamiArmorItem.Power.HORIZONTAL_SHIELD))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onFireDamage(LivingIncomingDamageEvent event) {
        // Needs the leggings equipped and the set active, but not the leggings switched on. The
        // damage is cancelled and its amount healed, so 4 fire damage heals 4 health.
        if (event.getEntity() instanceof Player player && event.getSource().is(DamageTypeTags.IS_FIRE)
                && equippedPower(player.getItemBySlot(EquipmentSlot.LEGS), KamiArmorItem.Power.BURNING_MANTLE)
                && KamiArmorItem.armorSetActive(player)) {
            float amount = event.getAmount();
            event.setCanceled(true);
            player.heal(amount);
        }
    }

    /**
     * Uses the full check: leggings with the right power, switched on, and an active set.
     */
    public static boolean providesLight(Player player) {
        return hasPower(player, player.getItemBySlot(EquipmentSlot.LEGS), KamiArmorItem.Power.BURNING_MANTLE);
    }

    /**
     * Pure check shared with other callers, so the config flag and the power state combine in one
     * place.
     */
    public static boolean flightActive(boolean modFlightEnabled, boolean robesPowerActive) {
        return modFlightEnabled && robesPowerActive;
    }

    private static boolean hasPower(Player player, ItemStack stack, KamiArmorItem.Power power) {
        return equippedPower(stack, power) && KamiArmorItem.isActive(stack)
                && KamiArmorItem.armorSetActive(player);
    }

    /**
     * False for an empty stack or any non-Kami item.
     */
    private static boolean equippedPower(ItemStack stack, KamiArmorItem.Power power) {
        return stack.getItem() instanceof KamiArmorItem armor && armor.power() == power;
    }

    private static void grantFlight(ServerPlayer player) {
        FlightAbilityManager.updateFlight(player, KAMI_STRATOSPHERE_FLIGHT, true);
    }

    private static void revokeFlightIfGranted(ServerPlayer player) {
        // Called every tick while flight is inactive, sending false under the same key used when
        // granting.
        FlightAbilityManager.updateFlight(player, KAMI_STRATOSPHERE_FLIGHT, false);
    }
}
