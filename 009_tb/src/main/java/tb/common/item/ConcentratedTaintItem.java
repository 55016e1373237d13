/*
 * Handles three uses of a concentrated taint flask, each of which consumes one flask. Used on a
 * block, it taints the aura node there. Used on a creature, it applies taint, blindness and night
 * vision and knocks off the creature's armor. It can only be drunk after the TB.TaintMinor
 * research, and drinking leaves the drinker at one health with heavy slowness, weakness and warp.
 */
package tb.common.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import thaumcraft.api.ThaumcraftApiHelper;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.research.TCResearchManager;

/**
 * A flask of concentrated taint: it taints an aura node, poisons and strips a struck creature,
 * and, once researched, can be drunk at a heavy price.
 */
public class ConcentratedTaintItem extends Item {
    /**
     * Research key checked before drinking can start.
     */
    private static final String RESEARCH = "TB.TaintMinor";
    /**
     * Armor slots emptied when the flask is used on a creature, from head to feet.
     */
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    public ConcentratedTaintItem(Item.Properties properties) {
        super(properties);
    }

    /** Turns the aura node at the position tainted; false when there is no node. */
    public static boolean taintNode(ServerLevel level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof AuraNodeBlockEntity node)) {
            return false;
        }
        // setChanged marks the node for saving, and the block update with flag 3 notifies
        // neighbors and sends the change to clients so they redraw the tainted node.
        node.setNodeType(NodeType.TAINTED);
        node.setChanged();
        level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), 3);
        return true;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // On the client the level is never a ServerLevel, so the client gets PASS and only the
        // server spends the flask.
        if (context.getLevel() instanceof ServerLevel level && taintNode(level, context.getClickedPos())) {
            context.getItemInHand().shrink(1);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        Level level = target.level();
        if (!level.isClientSide) {
            // 200 ticks is ten seconds; amplifier 1 makes flux taint level II, while blindness and
            // night vision stay at level I.
            target.addEffect(new MobEffectInstance(TCMobEffects.FLUX_TAINT, 200, 1));
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 0));
            target.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 200, 0));
            for (EquipmentSlot slot : ARMOR) {
                ItemStack armor = target.getItemBySlot(slot);
                if (!armor.isEmpty()) {
                    target.setItemSlot(slot, ItemStack.EMPTY);
                    // Each piece drops as an item entity half a block above the target's feet
                    // instead of being deleted.
                    level.addFreshEntity(new ItemEntity(level, target.getX(), target.getY() + 0.5D, target.getZ(), armor));
                }
            }
        }
        // The flask is spent even in creative.
        stack.shrink(1);
        // The client gets SUCCESS and the server gets CONSUME.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Without the research the use passes, so no drinking animation starts.
        if (!TCResearchManager.has(player, RESEARCH)) {
            return InteractionResultHolder.pass(player.getItemInHand(hand));
        }
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.isClientSide) {
            // Health is set rather than reduced, so it lands at exactly one from any starting
            // value.
            entity.setHealth(1.0F);
            // 600 ticks is thirty seconds; amplifier 4 gives Slowness V here and Weakness V below.
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 600, 4));
            entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600, 4));
            if (entity instanceof Player player) {
                // Only players receive the six points of warp.
                ThaumcraftApiHelper.addWarpToPlayer(player, 6, true);
            }
        }
        ItemStack phial = new ItemStack(TCItems.GLASS_PHIAL.get());
        stack.shrink(1);
        // When this was the last flask, the empty phial takes its place in the hand; otherwise the
        // phial goes into the inventory or, if that is full, is dropped by the player.
        if (stack.isEmpty()) {
            return phial;
        }
        if (entity instanceof Player player && !player.getInventory().add(phial)) {
            player.drop(phial, false);
        }
        return stack;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 32 ticks, the same drinking time as a vanilla potion.
        return 32;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }
}
