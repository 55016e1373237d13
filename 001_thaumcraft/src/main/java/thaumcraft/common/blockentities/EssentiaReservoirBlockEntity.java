/*
 * Stores a mixed pool of essentia, capped by total amount, and exchanges it only through the side
 * given by its block's FACING property. Every fifth server tick it pulls one unit from the
 * transport in front through EssentiaTransfer.move, which calls back into addEssentia; neighbours
 * take from it through takeEssentia. getEssentiaType reports the aspect held in greatest amount,
 * and every change is saved and sent to clients, which read the pool back through the update tag.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.common.blocks.EssentiaReservoirBlock;
import thaumcraft.common.essentia.EssentiaTransfer;
import thaumcraft.common.essentia.EssentiaTransport;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Essentia reservoir: stores up to {@link #CAPACITY} essentia of any mix of aspects, reached only
 * through its facing side. Its suction lies between an unlabelled jar's and a labelled one's, so it
 * drains plain jars and feeds labelled ones; it hands out its largest aspect first.
 */
public class EssentiaReservoirBlockEntity extends BlockEntity implements EssentiaTransport {
    public static final int CAPACITY = 256;
    public static final int SUCTION = 48;

    /**
     * The total across all aspects never exceeds CAPACITY, since addEssentia clamps each add to
     * the free space.
     */
    private AspectList essentia = new AspectList();
    private int ticks;

    public EssentiaReservoirBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ESSENTIA_RESERVOIR.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, EssentiaReservoirBlockEntity reservoir) {
        // Pulls one unit every 5 ticks from the transport in front of it, when it out-sucks it.
        if (++reservoir.ticks % 5 != 0 || reservoir.essentia.totalAmount() >= CAPACITY) {
            return;
        }
        Direction face = reservoir.facing();
        // The source sits one block toward the facing side, and the side it shows the reservoir is
        // the opposite direction.
        if (!(level.getBlockEntity(pos.relative(face)) instanceof IEssentiaTransport source)
                || !source.canOutputTo(face.getOpposite())) {
            return;
        }
        Aspect aspect = source.getEssentiaType(face.getOpposite());
        // Pulls only a unit the source actually holds, and only when the source sucks less than 48
        // and accepts 48 as enough to release.
        if (aspect == null || source.getEssentiaAmount(face.getOpposite()) <= 0
                || source.getSuctionAmount(face.getOpposite()) >= SUCTION
                || SUCTION < source.getMinimumSuction()) {
            return;
        }
        EssentiaTransfer.move(source, face.getOpposite(), reservoir, face, aspect, 1);
    }

    public Direction facing() {
        BlockState state = getBlockState();
        // A state without FACING falls back to UP, so the reservoir still has one usable side.
        return state.hasProperty(EssentiaReservoirBlock.FACING) ? state.getValue(EssentiaReservoirBlock.FACING) : Direction.UP;
    }

    public AspectList essentia() {
        // Returns a copy, so callers cannot change the stored pool except through add and take.
        return essentia.copy();
    }

    public int comparatorSignal() {
        int total = essentia.totalAmount();
        // Maps 1 to 256 units onto 1 to 15: 1 unit gives 14/256 = 0, plus 1 = 1; 128 gives
        // 1792/256 + 1 = 8; 256 gives 14 + 1 = 15; empty gives 0.
        return total <= 0 ? 0 : Math.min(15, total * 14 / CAPACITY + 1);
    }

    @Override
    public boolean isConnectable(Direction face) {
        return face == facing();
    }

    @Override
    public boolean canInputFrom(Direction face) {
        return face == facing();
    }

    @Override
    public boolean canOutputTo(Direction face) {
        return face == facing();
    }

    @Override
    public void setSuction(Aspect aspect, int amount) {
    }

    @Override
    @Nullable
    public Aspect getSuctionType(Direction face) {
        return null;
    }

    @Override
    public int getSuctionAmount(Direction face) {
        // Suction is the same on every face and drops to zero once the pool is full.
        return essentia.totalAmount() < CAPACITY ? SUCTION : 0;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        if (!canOutputTo(face) || aspect == null || amount <= 0) {
            return 0;
        }
        // Any held aspect can be taken, not only the largest; asking for more than is held returns
        // what there is.
        int taken = Math.min(amount, essentia.amount(aspect));
        if (taken > 0) {
            essentia.remove(aspect, taken);
            setChangedAndSync();
        }
        return taken;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        if (!canInputFrom(face) || aspect == null || amount <= 0) {
            return 0;
        }
        // Clamped to the free space: holding 250 and offered 10, only 6 go in.
        int added = Math.min(amount, CAPACITY - essentia.totalAmount());
        if (added > 0) {
            essentia.add(aspect, added);
            setChangedAndSync();
        }
        return added;
    }

    @Override
    public int simulateAddEssentia(Aspect aspect, int amount, Direction face) {
        // Uses the same clamp as addEssentia but leaves the pool unchanged.
        return !canInputFrom(face) || aspect == null || amount <= 0 ? 0 : Math.min(amount, CAPACITY - essentia.totalAmount());
    }

    @Override
    @Nullable
    public Aspect getEssentiaType(Direction face) {
        // The largest aspect is offered whichever face is asked.
        return essentia.isEmpty() ? null : essentia.sortedByAmountDescending().get(0);
    }

    @Override
    public int getEssentiaAmount(Direction face) {
        Aspect aspect = getEssentiaType(face);
        return aspect == null ? 0 : essentia.amount(aspect);
    }

    @Override
    public int getMinimumSuction() {
        return 0;
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        essentia = AspectList.load(tag, "Essentia");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        essentia.save(tag, "Essentia");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
