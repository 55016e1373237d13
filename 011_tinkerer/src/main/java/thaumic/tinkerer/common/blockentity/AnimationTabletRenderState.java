/*
 * Stateless helpers that turn a tablet's facing and swing value into renderer rotations, offsets
 * and an item scale.
 */
package thaumic.tinkerer.common.blockentity;

import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/** Renderer constants and direction helpers for the animation tablet. */
public final class AnimationTabletRenderState {
    public static final float TABLET_SCALE = 0.8F;
    public static final float BLOCK_ITEM_SCALE = 2.5F;
    public static final float ORDINARY_ITEM_SCALE = 1.5F;

    private AnimationTabletRenderState() {
    }

    public static float itemScale(ItemStack stack) {
        // Block items are drawn at 2.5, everything else at 1.5.
        return stack.getItem() instanceof BlockItem ? BLOCK_ITEM_SCALE : ORDINARY_ITEM_SCALE;
    }

    public static float facingRotation(Direction facing) {
        // Horizontal facings map to quarter turns; UP and DOWN fall back to 0.
        return switch (facing) {
            case NORTH -> 270.0F;
            case SOUTH -> 90.0F;
            case WEST -> 0.0F;
            case EAST -> 180.0F;
            default -> 0.0F;
        };
    }

    public static float indentRotation(Direction facing) {
        // A quarter turn past facingRotation; NORTH gives 360.
        return facingRotation(facing) + 90.0F;
    }

    public static float facingTranslationX(Direction facing) {
        // -1 for SOUTH and EAST, else 0; facingTranslationZ gives -1 for NORTH and EAST.
        return facing == Direction.SOUTH || facing == Direction.EAST ? -1.0F : 0.0F;
    }

    public static float facingTranslationZ(Direction facing) {
        return facing == Direction.NORTH || facing == Direction.EAST ? -1.0F : 0.0F;
    }

    public static float swingTranslationX(float swingProgress) {
        // At the peak of 45 this is -0.18, and swingTranslationY gives 0.045.
        return -swingProgress / 250.0F;
    }

    public static float swingTranslationY(float swingProgress) {
        return swingProgress / 1000.0F;
    }
}
