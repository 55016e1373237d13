package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.blocks.EldritchDeviceBlock;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.worldgen.OuterLandsBossRoomGenerator;

/**
 * The lock on a boss room door of the Outer Lands. A runed tablet activates it: the count then runs
 * up while the chains fall away (a negative count shows no tablet), and at OPEN_AT the boss room
 * is opened; the lock goes once the room no longer needs it, else the opening is retried every
 * second.
 */
public final class EldritchLockBlockEntity extends BlockEntity {
    /** The renderer's last cube is gone at this count. */
    private static final int OPEN_AT = 80;
    private static final int RETRY_TICKS = 20;

    private int count = -1;
    private Direction facing;

    public EldritchLockBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ELDRITCH_LOCK.get(), pos, state);
        facing = state.getValue(EldritchDeviceBlock.FACING);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, EldritchLockBlockEntity lock) {
        if (lock.count < 0) {
            return;
        }
        lock.count++;
        // The client does not tick the lock; its renderer drops the chain cubes by the synced count.
        if (lock.count <= OPEN_AT && lock.count % 5 == 0) {
            lock.sync();
        }
        if (lock.count < OPEN_AT) {
            return;
        }
        if ((lock.count - OPEN_AT) % RETRY_TICKS == 0 && level instanceof ServerLevel server
                && OuterLandsBossRoomGenerator.open(server, pos).shouldRemoveLock()) {
            level.removeBlock(pos, false);
        }
    }

    /** Takes a runed tablet; false when the lock already holds one. */
    public boolean activate() {
        if (count >= 0 || level == null || level.isClientSide) {
            return false;
        }
        count = 0;
        sync();
        return true;
    }

    public boolean activationFxActive() {
        return count >= 0;
    }

    public int count() {
        return count;
    }

    public Direction facing() {
        return facing;
    }

    public void setFacing(Direction facing) {
        this.facing = facing;
        sync();
    }

    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        count = tag.contains("count") ? tag.getInt("count") : -1;
        if (tag.contains("facing")) {
            facing = Direction.from3DDataValue(tag.getByte("facing"));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("count", count);
        tag.putByte("facing", (byte) facing.get3DDataValue());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
