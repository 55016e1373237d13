/*
 * Holds three replaceable handlers for client-side effects: a warp mist, an elemental pickaxe scan
 * display and the infusion loop sound. Common code can trigger them without referring to client
 * classes. Each hook starts as a no-op, and install replaces all three at once. The trigger
 * methods forward to whatever is currently installed.
 */
package thaumcraft.common;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import thaumcraft.common.blockentities.InfusionMatrixBlockEntity;

/**
 * Optional client-only visual hooks; they do nothing until handlers are installed.
 */
public final class ClientVisualHooks {
    private static Runnable shortWarpMist = () -> {
    };
    private static BiConsumer<Level, BlockPos> elementalPickaxeScan = (level, pos) -> {
    };
    private static Consumer<InfusionMatrixBlockEntity> infusionLoop = matrix -> {
    };

    private ClientVisualHooks() {
    }

    public static void install(
            Runnable warpMistHandler,
            BiConsumer<Level, BlockPos> pickaxeScanHandler,
            Consumer<InfusionMatrixBlockEntity> infusionLoopHandler) {
        // A null handler falls back to a no-op, so the trigger methods never need a null check.
        shortWarpMist = warpMistHandler == null ? () -> {
        } : warpMistHandler;
        elementalPickaxeScan = pickaxeScanHandler == null ? (level, pos) -> {
        } : pickaxeScanHandler;
        infusionLoop = infusionLoopHandler == null ? matrix -> {
        } : infusionLoopHandler;
    }

    public static void triggerShortWarpMist() {
        shortWarpMist.run();
    }

    public static void showElementalPickaxeScan(Level level, BlockPos center) {
        elementalPickaxeScan.accept(level, center);
    }

    public static void startInfusionLoop(InfusionMatrixBlockEntity matrix) {
        infusionLoop.accept(matrix);
    }
}
