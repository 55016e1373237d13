/*
 * Stores up to 1500 experience points in the stack's custom data, pulling nearby orbs in while
 * worn as a necklace curio and absorption is switched on. The xp and enabled readers go through a
 * migration step so that older stacks read the same keys the setters write. Sneak-use toggles
 * absorption. Plain use trades 10 stored points and one glass bottle for a bottle of experience.
 * The curio tick and every change run only on the server; the client just mirrors the outcome of
 * use.
 */
package thaumic.tinkerer.common.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import thaumcraft.common.registry.TCSounds;

import thaumic.tinkerer.common.migration.LegacyNbtMigration;
import thaumic.tinkerer.common.network.TTNetwork;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Experience Talisman: a necklace absorbing nearby orbs and spending 10 XP
 * for a bottle.
 */
public final class ExperienceTalismanItem extends Item implements ICurioItem {

    /**
     * Ceiling for stored points; the readers, the setter and the tick all clamp or stop at this
     * value.
     */
    public static final int CAPACITY = 1500;
    public static final int BOTTLE_COST = 10;
    public static final int ABSORPTION_RANGE = 3;
    /**
     * Custom-data keys under which the point total and the absorbing flag are kept.
     */
    private static final String XP = "ttStoredXp";
    private static final String ENABLED = "ttAbsorbing";

    public ExperienceTalismanItem(Properties properties) {
        super(properties);
    }

    /**
     * Clamped on read so that an out-of-range stored number still reports within 0..1500; for
     * example, a stored 2000 reads as 1500.
     */
    public static int xp(ItemStack stack) { return Math.max(0, Math.min(CAPACITY, data(stack).getInt(XP))); }

    public static boolean enabled(ItemStack stack) { return data(stack).getBoolean(ENABLED); }

    /**
     * Returns the stack's tag from LegacyNbtMigration.itemData, passing a callback that maps the
     * legacy "xp" int and a patched damage flag onto the current XP and ENABLED keys.
     */
    private static CompoundTag data(ItemStack stack) {
        return LegacyNbtMigration.itemData(stack, tag -> {
            LegacyNbtMigration.copyInt(tag, "xp", XP);
            LegacyNbtMigration.copyPatchedDamageFlag(stack, tag, ENABLED);
        });
    }
    /**
     * Clamps before writing: setXp(stack, -5) stores 0 and setXp(stack, 1600) stores 1500.
     */
    public static void setXp(ItemStack stack, int value) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(XP, Math.max(0, Math.min(CAPACITY, value))));
    }
    public static void setEnabled(ItemStack stack, boolean enabled) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(ENABLED, enabled));
    }

    @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Sneak-use toggles absorption, but it is refused at full capacity, so a full talisman
        // cannot be switched back on until some points are spent.
        if (player.isShiftKeyDown()) {
            if (xp(stack) >= CAPACITY) return InteractionResultHolder.pass(stack);
            if (!level.isClientSide) {
                setEnabled(stack, !enabled(stack));
                level.playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.3f, 0.1f);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        // Bottling needs at least BOTTLE_COST points and a glass bottle anywhere in the inventory;
        // both checks run on the client too, so the two sides agree on pass versus success.
        if (xp(stack) < BOTTLE_COST) return InteractionResultHolder.pass(stack);
        int bottle = player.getInventory().findSlotMatchingItem(new ItemStack(Items.GLASS_BOTTLE));
        if (bottle < 0) return InteractionResultHolder.pass(stack);
        if (!level.isClientSide) {
            // The bottle is taken, then 10 points are deducted; the experience bottle goes to the
            // inventory or is dropped at the player when no slot fits it.
            player.getInventory().getItem(bottle).shrink(1);
            setXp(stack, xp(stack) - BOTTLE_COST);
            ItemStack experienceBottle = new ItemStack(Items.EXPERIENCE_BOTTLE);
            if (!player.getInventory().add(experienceBottle)) player.drop(experienceBottle, false);
            level.playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                    SoundSource.PLAYERS, 0.1f, 0.1f + level.random.nextFloat() * 0.5f);
            if (player instanceof ServerPlayer serverPlayer) {
                TTNetwork.sendExperienceBottle(serverPlayer, player.getX(), player.getY(), player.getZ());
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override public void curioTick(SlotContext context, ItemStack stack) {
        // Ticks only while absorbing and only on the server, so the client never changes the
        // stored total.
        if (!enabled(stack) || context.entity().level().isClientSide) return;
        int current = xp(stack);
        // Reaching capacity switches absorption off, which matches the refusal to re-enable a full
        // talisman in use.
        if (current >= CAPACITY) {
            setEnabled(stack, false);
            return;
        }
        int remainingAllowance = CAPACITY - current;
        int xpToAdd = 0;
        double x = context.entity().getX();
        double y = context.entity().getY();
        double z = context.entity().getZ();
        // Cube reaching 3 blocks each way from the wearer's position.
        AABB bounds = new AABB(x - ABSORPTION_RANGE, y - ABSORPTION_RANGE, z - ABSORPTION_RANGE,
                x + ABSORPTION_RANGE, y + ABSORPTION_RANGE, z + ABSORPTION_RANGE);
        for (ExperienceOrb orb : context.entity().level().getEntitiesOfClass(ExperienceOrb.class, bounds)) {
            int value = orb.getValue();
            // An orb that would overflow the remaining room is skipped rather than split, and the
            // loop goes on: with 5 points of room, orbs worth 7 and then 3 give 3, and the 7-point
            // orb is left in the world.
            if (xpToAdd + value <= remainingAllowance) {
                xpToAdd += value;
                context.entity().level().playSound(null, orb.blockPosition(),
                    TCSounds.event("zap"), SoundSource.PLAYERS,
                    value / 10f, 1f);
                if (context.entity().level() instanceof ServerLevel serverLevel) {
                    TTNetwork.sendExperienceWisp(serverLevel, orb.getX(), orb.getY(), orb.getZ(), value / 5f);
                }
                // Only absorbed orbs are discarded, so their value is counted exactly once.
                orb.discard();
            }
            // Stops scanning as soon as the room is exactly filled.
            if (xpToAdd >= remainingAllowance) break;
        }
        // Written once after the scan, so a tick that absorbs nothing still rewrites the unchanged
        // total.
        setXp(stack, current + xpToAdd);
    }

    @Override public boolean canEquip(SlotContext context, ItemStack stack) { return "necklace".equals(context.identifier()); }
    @Override public boolean canEquipFromUse(SlotContext context, ItemStack stack) { return canEquip(context, stack); }
    @Override public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("XP: " + xp(stack) + "/" + CAPACITY).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable(enabled(stack) ? "tooltip.thaumic_tinkerer.absorbing" : "tooltip.thaumic_tinkerer.not_absorbing").withStyle(enabled(stack) ? ChatFormatting.GREEN : ChatFormatting.RED));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
