package thaumic.tinkerer.common.world;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import thaumic.tinkerer.common.config.TTServerConfig;
import thaumic.tinkerer.common.registry.TTBlocks;

/** Travel rules for Bedrock and server-controlled return from the dimension. */
public final class BedrockPortalTravel {

    /**
     * Dimension key. It must match the registered dimension id, or getLevel returns null and
     * tryTravel refuses to travel.
     */
    public static final ResourceKey<Level> BEDROCK = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "bedrock"));

    /**
     * Portal height in Bedrock. ARRIVAL_Y must stay below it so the cleared column sits between
     * the landing point and the portal.
     */
    public static final int PORTAL_Y = 254;
    public static final int ARRIVAL_Y = 251;

    private BedrockPortalTravel() {}

    /**
     * Teleports a player between the overworld and Bedrock. Entering is only
     * allowed from a dimension with sky light and without a ceiling.
     */
    public static boolean tryTravel(Entity entity, BlockPos sourcePortal) {
        if (!(entity instanceof ServerPlayer player)
                || !(player.level() instanceof ServerLevel source)
                || !TTServerConfig.bedrockDimensionEnabled()
                || player.isRemoved()) return false;

        // Leaving Bedrock skips the sky check, so a player can always get out while the dimension
        // is enabled.
        boolean leavingBedrock = source.dimension().equals(BEDROCK);
        if (!leavingBedrock && (!source.dimensionType().hasSkyLight()
                || source.dimensionType().hasCeiling())) return false;

        ServerLevel target = leavingBedrock
                ? source.getServer().overworld()
                : source.getServer().getLevel(BEDROCK);
        // Null when the Bedrock level is not loaded on this server. Nothing has been changed at
        // this point.
        if (target == null) return false;

        BlockPos destination = leavingBedrock
                ? findSafeOverworldReturn(player, target, sourcePortal)
                : prepareBedrockEntrance(target, sourcePortal.getX(), sourcePortal.getZ());
        // Arrive at the horizontal centre of the destination block.
        Vec3 arrival = new Vec3(destination.getX() + 0.5D,
                destination.getY(), destination.getZ() + 0.5D);
        // Velocity is zeroed before and after the teleport so the player carries no momentum into
        // the arrival column.
        player.setDeltaMovement(Vec3.ZERO);
        player.teleportTo(target, arrival.x, arrival.y, arrival.z,
                Set.of(), 0.0F, 0.0F);
        player.setDeltaMovement(Vec3.ZERO);
        return true;
    }

    /**
     * Only the overworld and Bedrock count as valid sources. This is stricter than the sky-light
     * test in tryTravel.
     */
    public static boolean allowsTravel(boolean dimensionEnabled,
                                       ResourceKey<Level> sourceDimension) {
        return dimensionEnabled && (Level.OVERWORLD.equals(sourceDimension)
                || BEDROCK.equals(sourceDimension));
    }

    /**
     * Clears bedrock from the column below the portal height, places a portal
     * block at the top if bedrock is there, and returns the landing point.
     */
    public static BlockPos prepareBedrockEntrance(ServerLevel bedrock, int x, int z) {
        BlockPos top = new BlockPos(x, PORTAL_Y, z);
        // Loads the chunk before the column is read, so the bedrock checks see real blocks.
        bedrock.getChunkAt(top);
        // Clears Y 250 to 253 (ARRIVAL_Y-1 to PORTAL_Y-1). This frees the block under the feet and
        // the headroom above the Y 251 landing point. Only bedrock is removed; other blocks stay.
        for (int y = ARRIVAL_Y - 1; y <= PORTAL_Y - 1; y++) {
            BlockPos inside = new BlockPos(x, y, z);
            if (bedrock.getBlockState(inside).is(Blocks.BEDROCK)) {
                bedrock.setBlock(inside, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        // The portal is placed only over bedrock, so a portal that already exists on a repeat
        // entry is left alone.
        if (bedrock.getBlockState(top).is(Blocks.BEDROCK)) {
            bedrock.setBlock(top, TTBlocks.BEDROCK_PORTAL.get().defaultBlockState(),
                    Block.UPDATE_ALL);
        }
        return new BlockPos(x, ARRIVAL_Y, z);
    }

    /**
     * Picks one random column within 50 blocks of the source portal and scans
     * down from the top of the world to the first non-air block. If the column is empty, a
     * single stone block is placed at Y 119 as a foundation. Returns the point
     * three blocks above the found or placed height.
     */
    public static BlockPos findSafeOverworldReturn(Entity entity, ServerLevel overworld,
                                                   BlockPos sourcePortal) {
        RandomSource random = RandomSource.create();
        // nextInt(100) - 50 gives an offset of -50 to 49, so the column is asymmetric by one
        // block.
        int x = sourcePortal.getX() + random.nextInt(100) - 50;
        int z = sourcePortal.getZ() + random.nextInt(100) - 50;
        // Keeps the scan at least one block above the world bottom and never at or below Y 0.
        int minY = Math.max(1, overworld.getMinBuildHeight() + 1);
        int maxY = overworld.getMaxBuildHeight() - 1;
        int y = maxY;
        overworld.getChunkAt(new BlockPos(x, y, z));
        // Stops at the first non-air block, which can be water, leaves or similar.
        while (y > minY && overworld.getBlockState(new BlockPos(x, y, z)).isAir()) {
            y--;
        }
        // The whole column was air. The player lands three above the fallback height, on a fresh
        // block one below it.
        if (y <= minY) {
            y = Math.min(120, overworld.getMaxBuildHeight() - 4);
            overworld.setBlock(new BlockPos(x, y - 1, z),
                    Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
        return new BlockPos(x, y + 3, z);
    }
}
