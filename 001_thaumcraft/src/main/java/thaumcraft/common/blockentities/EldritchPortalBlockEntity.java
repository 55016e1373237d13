/*
 * Holds the Outer Lands dimension key and, for the renderer, an opening counter that tick raises
 * by one per call until it reaches FULLY_OPEN.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * The portal to the Outer Lands; it only counts how long it has been opening, for its renderer.
 */
public final class EldritchPortalBlockEntity extends BlockEntity {
    public static final ResourceKey<Level> OUTER_LANDS = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "outer_lands"));
    private static final int FULLY_OPEN = 30;

    /**
     * Not saved, so a reloaded portal starts its opening again from zero.
     */
    private int openCount;

    public EldritchPortalBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ELDRITCH_PORTAL.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, EldritchPortalBlockEntity portal) {
        // Stops at 30, so the value stays within 0 to 30 however long the portal exists.
        if (portal.openCount < FULLY_OPEN) {
            portal.openCount++;
        }
    }

    public int openCount() {
        return openCount;
    }
}
