/*
 * Keeps a 32-unit essentia tank for an alembic, with an optional aspect filter and a facing
 * direction, and exposes it both as an aspect container and as an essentia transport endpoint.
 * Essentia enters only through addToContainer, because the transport side refuses input. It leaves
 * through takeEssentia, which sends requests arriving on any face except the bottom and the panel
 * face on to takeFromContainer. The public mutators call setChangedAndSync, which marks the entity
 * dirty and triggers a block update. Clients then receive the full saved tag through getUpdateTag
 * and getUpdatePacket. Saving writes a Tank compound plus flat aspect and amount keys, and loading
 * falls back to the flat keys when no Tank compound exists.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blocks.ArcaneAlembicBlock;
import thaumcraft.common.essentia.AspectContainer;
import thaumcraft.common.essentia.AspectTank;
import thaumcraft.common.essentia.EssentiaTransport;
import thaumcraft.common.registry.TCBlockEntityTypes;

public class ArcaneAlembicBlockEntity extends BlockEntity implements AspectContainer, EssentiaTransport {
    /**
     * Sizes the tank and is reported by getMaxAmount and status; it also clamps amounts read from
     * the flat legacy keys.
     */
    public static final int CAPACITY = 32;
    private static final String TAG_FILTER = "AspectFilter";
    private static final String TAG_FACING = "facing";
    private final AspectTank tank = new AspectTank(CAPACITY);
    private Aspect filter;
    /**
     * Stored as the direction's 3D data value, defaulting to north until the constructor or
     * loading replaces it.
     */
    private int facing = Direction.NORTH.get3DDataValue();
    /**
     * Only read from and written to NBT under the Ticks key.
     */
    private int ticks;

    public ArcaneAlembicBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ARCANE_ALEMBIC.get(), pos, state);
        // A state without FACING leaves the north default in place.
        if (state.hasProperty(ArcaneAlembicBlock.FACING)) {
            facing = state.getValue(ArcaneAlembicBlock.FACING).get3DDataValue();
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneAlembicBlockEntity alembic) {
    }

    @Override
    public AspectTank aspectTank() { return tank; }

    /**
     * Whole-list assignment is ignored; contents change only through the tank.
     */
    @Override
    public void setAspects(AspectList aspects) {
    }

    @Override
    public boolean doesContainerAccept(Aspect aspect) {
        // Any aspect passes; how much actually fits is decided by tank.insert in addToContainer.
        return true;
    }

    @Nullable
    public Aspect getAspect() {
        return tank.aspect();
    }

    public int getAmount() {
        return tank.amount();
    }

    public int getMaxAmount() {
        return CAPACITY;
    }

    @Nullable
    public Aspect getFilter() {
        return filter;
    }

    public int getFacing() {
        return facing;
    }

    public Component status() {
        // Builds four arguments, for example "Empty, 0, 32, None" for an empty, unfiltered
        // alembic.
        Component aspectName = tank.aspect() == null
                ? Component.translatable("status.thaumcraft.empty")
                : tank.aspect().displayName();
        Component filterName = filter == null
                ? Component.translatable("status.thaumcraft.none")
                : filter.displayName();
        return Component.translatable(
                "status.thaumcraft.arcane_alembic",
                aspectName,
                tank.amount(),
                CAPACITY,
                filterName);
    }

    @Override
    public int addToContainer(Aspect aspect, int amount) {
        // Invalid input reports the whole amount as left over.
        if (aspect == null || amount <= 0) {
            return amount;
        }
        int accepted = tank.insert(aspect, amount);
        if (accepted > 0) {
            setChangedAndSync();
        }
        // Returns the leftover, so if insert accepts 2 of 5 units, 3 comes back.
        return amount - accepted;
    }

    @Override
    public boolean takeFromContainer(Aspect aspect, int amount) {
        // Zero or negative requests succeed without touching the tank.
        if (amount <= 0) return true;
        // All or nothing: if the full amount is not reported present, nothing is removed.
        if (!doesContainerContainAmount(aspect, amount)) return false;
        tank.extract(aspect, amount);
        setChangedAndSync();
        return true;
    }

    @Override
    @Deprecated
    public boolean takeFromContainer(AspectList requested) {
        return false;
    }

    @Override
    @Deprecated
    public boolean doesContainerContain(AspectList requested) {
        // True only when the tank is non-empty and the request asks for a positive amount of the
        // tank's aspect; other entries in the list are ignored.
        return requested != null
                && tank.amount() > 0
                && tank.aspect() != null
                && requested.amount(tank.aspect()) > 0;
    }

    public boolean setFilter(Aspect aspect) {
        // A filter is set once and must be removed before it can be replaced.
        if (aspect == null || filter != null) {
            return false;
        }
        // Aspects are compared by reference, so the filter can only match the aspect already held.
        if (tank.isEmpty() || tank.aspect() == aspect) {
            filter = aspect;
            setChangedAndSync();
            return true;
        }
        return false;
    }

    @Nullable
    public Aspect removeFilter() {
        // Syncs even when no filter was set, and returns null in that case.
        Aspect old = filter;
        filter = null;
        setChangedAndSync();
        return old;
    }

    public void clearContents() {
        tank.clear();
        setChangedAndSync();
    }

    public void setFacing(Direction direction) {
        facing = direction.get3DDataValue();
        // Flag 3 updates neighbours and sends the new state to clients; the field changes even
        // without a level.
        if (level != null && getBlockState().hasProperty(ArcaneAlembicBlock.FACING)) {
            level.setBlock(worldPosition, getBlockState().setValue(ArcaneAlembicBlock.FACING, direction), 3);
        }
        setChangedAndSync();
    }

    @Override
    public boolean isConnectable(Direction face) {
        // The block state wins over the stored field, which is only a fallback.
        Direction panel = getBlockState().hasProperty(ArcaneAlembicBlock.FACING)
                ? getBlockState().getValue(ArcaneAlembicBlock.FACING)
                : Direction.from3DDataValue(facing);
        // With the panel facing north, essentia can connect up, south, east and west.
        return face != Direction.DOWN && face != panel;
    }

    @Override
    public boolean canInputFrom(Direction face) {
        return false;
    }

    @Override
    public boolean canOutputTo(Direction face) {
        return isConnectable(face);
    }

    @Override
    public void setSuction(Aspect aspect, int amount) {
    }

    /**
     * No face reports suction, and setSuction discards requests.
     */
    @Override
    public Aspect getSuctionType(Direction face) {
        return null;
    }

    @Override
    public int getSuctionAmount(Direction face) {
        return 0;
    }

    @Override
    public Aspect getEssentiaType(Direction face) {
        // The same contents are reported on every face, whether or not it can connect.
        return tank.aspect();
    }

    @Override
    public int getEssentiaAmount(Direction face) {
        return tank.amount();
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        // Never partial: asking for 8 while 5 are held returns 0 and leaves the tank untouched.
        return canOutputTo(face) && takeFromContainer(aspect, amount) ? amount : 0;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        return 0;
    }

    @Override
    public int getMinimumSuction() {
        return 0;
    }

    @Override
    public boolean renderExtendedTube() {
        return true;
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null) {
            // Same old and new state with flag 3, which prompts getUpdatePacket to send the update
            // tag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Tank")) {
            tank.load(tag.getCompound("Tank"));
        } else {
            // Flat aspect and amount keys are read only when no Tank compound exists.
            Aspect legacyAspect = tag.contains("aspect") ? Aspect.get(tag.getString("aspect")) : null;
            // Clamps to 0..32, so 50 becomes 32 and -4 becomes 0.
            int legacyAmount = Math.max(0, Math.min(CAPACITY, tag.getInt("amount")));
            if (legacyAspect != null && legacyAmount > 0) {
                tank.insert(legacyAspect, legacyAmount);
            }
        }
        filter = tag.contains(TAG_FILTER) ? Aspect.get(tag.getString(TAG_FILTER)) : null;
        // Facing is saved as a byte; getInt reads any numeric tag.
        facing = tag.contains(TAG_FACING) ? tag.getInt(TAG_FACING) : Direction.NORTH.get3DDataValue();
        ticks = tag.getInt("Ticks");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Tank", tank.save());
        // The flat keys are written next to the Tank compound, so the fallback read still finds
        // data.
        if (tank.aspect() != null) {
            tag.putString("aspect", tank.aspect().tag());
        }
        // Amounts never exceed 32, so the short cast cannot overflow.
        tag.putShort("amount", (short) tank.amount());
        if (filter != null) {
            tag.putString(TAG_FILTER, filter.tag());
        }
        tag.putByte(TAG_FACING, (byte) facing);
        tag.putInt("Ticks", ticks);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the full save: tank, filter, facing and ticks.
        return saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
