/*
 * Spawns eldritch crabs one block out from its facing side on the server. It takes that side from
 * the block's FACING state when created and keeps it through save and load. serverTick tries every
 * 150 ticks, and only when a player is within 16 blocks and fewer than five crabs are near;
 * setFacing can change the side afterwards.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import thaumcraft.common.blocks.EldritchDeviceBlock;
import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCEntityTypes;

/**
 * Lets eldritch crabs out of its facing side while a player is near, keeping no more than a few
 * around it.
 */
public final class EldritchCrabSpawnerBlockEntity extends BlockEntity {
    private static final int SPAWN_TICKS = 150;
    private static final double RANGE = 16.0D;
    private static final int MAX_CRABS = 5;

    /**
     * Side the crabs come out of; loaded data overrides the block-state value read in the
     * constructor.
     */
    private Direction facing;
    private int count;

    public EldritchCrabSpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ELDRITCH_CRAB_SPAWNER.get(), pos, state);
        facing = state.getValue(EldritchDeviceBlock.FACING);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, EldritchCrabSpawnerBlockEntity spawner) {
        // Clients return before counting, so only the server's counter advances; the crab tally is
        // the last test, so it runs only on spawn ticks with a player near.
        if (!(level instanceof ServerLevel server) || ++spawner.count % SPAWN_TICKS != 0
                || level.getNearestPlayer(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, RANGE, true) == null
                || level.getEntitiesOfClass(LegacyThaumcraftMobEntity.class, new AABB(pos).inflate(RANGE),
                        mob -> mob.getType() == TCEntityTypes.ELDRITCH_CRAB.get()).size() >= MAX_CRABS) {
            return;
        }
        // The crab stands in the block directly beside the facing side, not inside the spawner.
        BlockPos out = pos.relative(spawner.facing);
        LegacyThaumcraftMobEntity crab = TCEntityTypes.ELDRITCH_CRAB.get().create(server);
        // A crab needs only that one block to be empty; a blocked face wastes the attempt until
        // the next 150-tick mark.
        if (crab == null || !level.isEmptyBlock(out)) {
            return;
        }
        crab.moveTo(out.getX() + 0.5D, out.getY(), out.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
        crab.prepareForTransientSpawn();
        level.addFreshEntity(crab);
    }

    /** The client side has nothing beyond the block's model to show. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, EldritchCrabSpawnerBlockEntity spawner) {
    }

    public void setFacing(Direction facing) {
        this.facing = facing;
        setChanged();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Without a saved facing, the value taken from the block state in the constructor stays.
        if (tag.contains("facing")) {
            facing = Direction.from3DDataValue(tag.getByte("facing"));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Stored as the 3D data value, 0 to 5, that from3DDataValue reads back on load.
        tag.putByte("facing", (byte) facing.get3DDataValue());
    }
}
