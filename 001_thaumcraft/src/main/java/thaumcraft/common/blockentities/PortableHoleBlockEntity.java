/*
 * Temporarily swaps a solid block for a portable-hole block, remembering the replaced state and
 * putting it back once a tick countdown runs out. create checks canReplace, places the hole and
 * seeds its entity. On the hole's first server tick, tick calls expand once. expand opens the
 * eight cells around the hole, in the plane across its direction, as non-spreading holes, then
 * creates the next hole one step forward with one less depth. The entity's fields are written to
 * NBT and also sent to clients through the update tag and packet.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.common.config.TCServerConfig;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;

public final class PortableHoleBlockEntity extends BlockEntity {
    public static final int DEFAULT_DURATION = 120;
    /**
     * Starts as air until create records the real replaced state.
     */
    private BlockState oldState = Blocks.AIR.defaultBlockState();
    private int countdown;
    private int countdownMax = DEFAULT_DURATION;
    /**
     * Number of holes still to dig along direction, counting this one; 1 or less means this hole
     * never extends the tunnel.
     */
    private int remainingDepth;
    @Nullable
    private Direction direction;
    /**
     * Saved to NBT, so a hole that has already expanded does not expand again after a reload.
     */
    private boolean expanded;

    public PortableHoleBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.PORTABLE_HOLE.get(), pos, state);
    }

    public static boolean create(Level level, BlockPos pos, @Nullable Direction direction, int remainingDepth, int duration) {
        BlockState state = level.getBlockState(pos);
        if (!canReplace(level, pos, state)) {
            return false;
        }
        // If placing the hole fails, the world is unchanged and nothing needs undoing.
        if (!level.setBlock(pos, TCBlocks.PORTABLE_HOLE.get().defaultBlockState(), 3)) {
            return false;
        }
        if (level.getBlockEntity(pos) instanceof PortableHoleBlockEntity hole) {
            hole.oldState = state;
            hole.direction = direction;
            // Clamped so a depth of 0 still digs this one block, and a duration of 0 still
            // restores on the first tick.
            hole.remainingDepth = Math.max(1, remainingDepth);
            hole.countdownMax = Math.max(1, duration);
            hole.countdown = 0;
            hole.expanded = false;
            hole.sync();
            return true;
        }
        // Puts the original block back when the placed block carries no hole entity, so no block
        // is lost.
        level.setBlock(pos, state, 3);
        return false;
    }

    /**
     * Refuses air, bedrock, existing holes, blacklisted blocks, unbreakable blocks (negative
     * destroy speed) and any block with a block entity, since only its state would be remembered.
     */
    public static boolean canReplace(Level level, BlockPos pos, BlockState state) {
        return !state.isAir()
                && !state.is(Blocks.BEDROCK)
                && !state.is(TCBlocks.PORTABLE_HOLE.get())
                && !TCServerConfig.isPortableHoleBlacklisted(state)
                && !ThaumcraftApi.portableHoleBlackList.contains(state.getBlock())
                && level.getBlockEntity(pos) == null
                && state.getDestroySpeed(level, pos) >= 0.0F;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, PortableHoleBlockEntity hole) {
        if (!level.isClientSide && !hole.expanded) {
            hole.expanded = true;
            hole.expand(level, pos);
            hole.sync();
        }
        // Runs on both sides, but only the server restores the block.
        hole.countdown++;
        if (!level.isClientSide && hole.countdown >= hole.countdownMax) {
            BlockState restore = hole.oldState.isAir() ? Blocks.AIR.defaultBlockState() : hole.oldState;
            level.setBlock(pos, restore, 3);
            // Gives the restored block a scheduled tick two ticks after it returns.
            level.scheduleTick(pos, restore.getBlock(), 2);
        }
    }

    // Opens the ring of eight neighbours around this hole and continues one step further along the direction.
    private void expand(Level level, BlockPos pos) {
        // Example: depth 3 opens a ring and creates depth 2 ahead; that one does the same with
        // depth 1, which stops here, giving a 3x3 tunnel three blocks long.
        if (remainingDepth <= 1 || direction == null) {
            return;
        }
        Direction.Axis axis = direction.getAxis();
        for (int a = -1; a <= 1; a++) {
            for (int b = -1; b <= 1; b++) {
                if (a == 0 && b == 0) {
                    continue;
                }
                // Offsets span the two axes other than the travel axis; for NORTH (Z axis), x and
                // y vary.
                BlockPos around = switch (axis) {
                    case X -> pos.offset(0, a, b);
                    case Y -> pos.offset(a, 0, b);
                    case Z -> pos.offset(a, b, 0);
                };
                // Ring cells get depth 1 and no direction so they never spread; cells that cannot
                // be replaced are skipped.
                create(level, around, null, 1, countdownMax);
            }
        }
        BlockPos next = pos.relative(direction);
        // The next hole expands on its own first tick, so the tunnel grows one step per tick.
        if (!create(level, next, direction, remainingDepth - 1, countdownMax)) {
            remainingDepth = 0;
        }
    }

    public BlockState rememberedState() {
        return this.oldState;
    }

    public int countdown() {
        return this.countdown;
    }

    private void sync() {
        this.setChanged();
        // Only the server pushes the update that carries this entity's data to clients.
        if (this.level != null && !this.level.isClientSide) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("OldState", Tag.TAG_COMPOUND)) {
            this.oldState = NbtUtils.readBlockState(registries.lookupOrThrow(Registries.BLOCK), tag.getCompound("OldState"));
        }
        this.countdown = tag.getInt("Countdown");
        this.countdownMax = Math.max(1, tag.getInt("CountdownMax"));
        this.remainingDepth = Math.max(0, tag.getInt("RemainingDepth"));
        int directionId = tag.getInt("Direction");
        // Stored as -1 when there is no direction.
        this.direction = directionId < 0 ? null : Direction.from3DDataValue(directionId);
        this.expanded = tag.getBoolean("Expanded");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("OldState", NbtUtils.writeBlockState(this.oldState));
        tag.putInt("Countdown", this.countdown);
        tag.putInt("CountdownMax", this.countdownMax);
        tag.putInt("RemainingDepth", this.remainingDepth);
        tag.putInt("Direction", this.direction == null ? -1 : this.direction.get3DDataValue());
        tag.putBoolean("Expanded", this.expanded);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends every saved field, so clients get the remembered state and countdown.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
