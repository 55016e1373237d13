/*
 * Runs a fake player through one tablet action on the server. rightClick feeds six use steps into
 * runLegacyOrder, which calls them in a fixed order and stops at the first one that reports the
 * action as taken. The two item-use steps share one UseOnContext built from the original stack.
 * poseFakePlayer and beginFakePlayerTick reset the player's position, state and inventory.
 * attackWithHeldModifiers lends the stack's main-hand modifiers for one attack, and
 * stackAfterAction picks the stack the tablet keeps afterwards.
 */
package thaumic.tinkerer.common.blockentity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.util.FakePlayer;

final class AnimationTabletUseLogic {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    private AnimationTabletUseLogic() {
    }

    /**
     * One method per use step, so runLegacyOrder decides the order and when to stop while
     * rightClick supplies the world calls.
     */
    interface Calls {
        void rightClickAir();
        boolean itemInteractionForEntity();
        InteractionResult onItemUseFirst();
        boolean onBlockActivated();
        InteractionResult onItemUse();
        InteractionResultHolder<ItemStack> onItemRightClick();
    }

    /**
     * Returns true on every path, so the result only tells the caller that the sequence ran. Only
     * the entity, block and item-use steps can cut it short. The air click always runs first, and
     * the final right click runs only when none of those steps consumed the action.
     */
    static boolean runLegacyOrder(Calls calls) {
        calls.rightClickAir();
        if (calls.itemInteractionForEntity()) return true;
        // Result ignored: this step never ends the sequence.
        calls.onItemUseFirst();
        if (calls.onBlockActivated()) return true;
        if (calls.onItemUse().consumesAction()) return true;
        calls.onItemRightClick();
        return true;
    }

    static boolean rightClick(ServerLevel level, FakePlayer player, ItemStack originalStack, BlockState clickedState,
                              BlockHitResult hit, Supplier<Entity> entityPicker) {
        // Captured before any step runs, so later steps still call the original item even if an
        // earlier step replaced the held stack.
        Item originalItem = originalStack.getItem();
        // Built once, so onItemUseFirst and useOn see the same stack, hand and hit.
        UseOnContext context = new UseOnContext(level, player, HAND, originalStack, hit);
        return runLegacyOrder(new Calls() {
            @Override
            public void rightClickAir() {
                CommonHooks.onItemRightClick(player, HAND);
            }

            @Override
            public boolean itemInteractionForEntity() {
                // A null or non-Mob pick returns false and the sequence goes on to the block
                // steps. For a Mob, the step succeeds if the item consumes on it, if the mob is
                // not an Animal, or if the Animal's own interact consumes. For example, a Mob that
                // is not an Animal returns true whatever the item did.
                Entity selected = entityPicker.get();
                if (!(selected instanceof Mob mob)) return false;
                return originalItem.interactLivingEntity(originalStack, player, mob, HAND).consumesAction()
                        || !(mob instanceof Animal animal) || animal.interact(player, HAND).consumesAction();
            }

            @Override
            public InteractionResult onItemUseFirst() {
                return originalItem.onItemUseFirst(originalStack, context);
            }

            @Override
            public boolean onBlockActivated() {
                // Uses whatever is in the hand now, which earlier steps may have changed. A
                // consuming result ends the sequence. Only PASS_TO_DEFAULT_BLOCK_INTERACTION goes
                // on to the empty-handed block use, and any other non-consuming result returns
                // false.
                ItemInteractionResult withItem = clickedState.useItemOn(player.getItemInHand(HAND), level, player, HAND, hit);
                if (withItem.consumesAction()) return true;
                return withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                        && clickedState.useWithoutItem(level, player, hit).consumesAction();
            }

            @Override
            public InteractionResult onItemUse() {
                return originalItem.useOn(context);
            }

            @Override
            public InteractionResultHolder<ItemStack> onItemRightClick() {
                return callRightClickWithOriginalStack(originalItem, originalStack, level, player);
            }
        });
    }

    /**
     * Calls use with the original stack in hand, even if earlier steps swapped it out. If use
     * returns a different stack object, that stack goes into the hand and stays there. If the hand
     * still holds the original afterwards, the stack that was there before is put back.
     */
    private static InteractionResultHolder<ItemStack> callRightClickWithOriginalStack(Item originalItem,
                                                                                         ItemStack originalStack, ServerLevel level, FakePlayer player) {
        ItemStack currentHand = player.getItemInHand(HAND);
        // Compared by identity, not contents, so an equal but distinct stack still counts as a
        // swap.
        boolean temporarilyRestored = currentHand != originalStack;
        if (temporarilyRestored) player.setItemInHand(HAND, originalStack);
        try {
            InteractionResultHolder<ItemStack> result = originalItem.use(level, player, HAND);
            if (result.getObject() != originalStack) player.setItemInHand(HAND, result.getObject());
            return result;
        } finally {
            if (temporarilyRestored && player.getItemInHand(HAND) == originalStack) {
                player.setItemInHand(HAND, currentHand);
            }
        }
    }

    /**
     * done=false returns stored whatever is held. done=true with a held count of 0 gives EMPTY.
     * Otherwise the held stack is returned.
     */
    static ItemStack stackAfterAction(boolean done, ItemStack stored, ItemStack held) {
        return !done ? stored : held.isEmpty() || held.getCount() <= 0 ? ItemStack.EMPTY : held == stored ? stored : held;
    }

    static void attackWithHeldModifiers(FakePlayer player, ItemStack stack, Entity target) {
        // Copied first so the same modifiers are removed even if the attack damages, changes or
        // empties the stack, after which the original might list none.
        ItemStack applied = stack.copy();
        stack.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            AttributeInstance instance = player.getAttribute(attribute);
            // Attributes the player does not have are skipped.
            if (instance != null) instance.addOrUpdateTransientModifier(modifier);
        });
        player.attack(target);
        applied.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            AttributeInstance instance = player.getAttribute(attribute);
            // Removed by the same ids that were added, so the player is back to its own attributes
            // after the attack.
            if (instance != null) instance.removeModifier(modifier.id());
        });
    }

    /**
     * Yaw in degrees for looking along facing: 0 faces south, 180 north, 90 west and -90 east. UP
     * and DOWN fall back to 0.
     */
    static float legacyYaw(Direction facing) {
        return switch (facing) {
            case NORTH -> 180F;
            case SOUTH -> 0F;
            case WEST -> 90F;
            case EAST -> -90F;
            default -> 0F;
        };
    }

    /**
     * Clears whatever the last action left behind, such as game mode, death, riding, passengers
     * and motion, before moving the player. It then stands in the centre of the tablet block's
     * column, 1.6 above its base, facing along facing with its view tilted 15 degrees up.
     */
    static void poseFakePlayer(FakePlayer player, BlockPos tabletPos, Direction facing) {
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        player.revive();
        player.stopRiding();
        player.ejectPassengers();
        player.setDeltaMovement(Vec3.ZERO);
        player.teleportTo(tabletPos.getX() + 0.5D, tabletPos.getY() + 1.6D, tabletPos.getZ() + 0.5D);
        float yaw = legacyYaw(facing);
        player.setYRot(yaw);
        player.setYHeadRot(yaw);
        player.setYBodyRot(yaw);
        player.setXRot(-15F);
        player.setPose(Pose.STANDING);
        player.setHealth(20F);
    }

    /**
     * Ticks item cooldowns once per call. Each non-empty slot other than the selected one is
     * dropped, and then the whole inventory is cleared, which also empties the selected slot
     * without dropping it.
     */
    static void beginFakePlayerTick(FakePlayer player) {
        player.getCooldowns().tick();
        Inventory inventory = player.getInventory();
        int selected = inventory.selected;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (slot == selected) continue;
            ItemStack extra = inventory.getItem(slot);
            // Copies are dropped because clearContent below empties the original stacks in place.
            if (!extra.isEmpty()) player.drop(extra.copy(), false);
        }
        inventory.clearContent();
    }
}
