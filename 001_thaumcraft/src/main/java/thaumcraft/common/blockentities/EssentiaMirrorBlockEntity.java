/*
 * Block entity for a mirror that pairs with a second mirror, possibly in another dimension, and
 * acts as an essentia source by draining around that partner. A link is stored as a position, a
 * dimension id and a linked flag, and counts as valid only while both mirrors point at each other.
 * createLinkData captures this mirror's own location so another mirror can take it in through
 * loadLinkData, which then calls restoreLink to make the partner point back. The server tick
 * rechecks the link on a growing interval and tries to restore it when broken. Every container
 * query reports empty; only takeFromContainer for a single unit does real work, forwarding the
 * drain to EssentiaHandler at the partner.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blocks.EssentiaMirrorBlock;
import thaumcraft.common.essentia.EssentiaHandler;
import thaumcraft.common.essentia.EssentiaSource;
import thaumcraft.common.registry.TCBlockEntityTypes;

public class EssentiaMirrorBlockEntity extends BlockEntity implements EssentiaSource {

    private boolean linked;
    private BlockPos linkPos = BlockPos.ZERO;
    private ResourceLocation linkDimension = Level.OVERWORLD.location();
    private Direction facing = Direction.NORTH;
    /**
     * Tick counter that drives the periodic link check in serverTick; it is saved and synced with
     * the rest of the state.
     */
    private int ticks;
    /**
     * Ticks between link checks: reset to 40 after a good check and raised by 20 after each failed
     * one, up to 600.
     */
    private int relinkDelay = 40;

    /**
     * Takes facing from the block state when it has the property; otherwise the field keeps NORTH.
     */
    public EssentiaMirrorBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ESSENTIA_MIRROR.get(), pos, state);
        if (state.hasProperty(EssentiaMirrorBlock.FACING)) {
            this.facing = state.getValue(EssentiaMirrorBlock.FACING);
        }
    }

    /**
     * Facing is copied from the live block state on every tick, so the cached field follows
     * rotations even on ticks that skip the link check.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, EssentiaMirrorBlockEntity mirror) {
        if (state.hasProperty(EssentiaMirrorBlock.FACING)) {
            mirror.facing = state.getValue(EssentiaMirrorBlock.FACING);
        }
        // ticks is post-incremented, so with a delay of 40 checks run at ticks 0, 40, 80. Changing
        // the delay changes the modulus: after a failed check at 40 raises it to 60, the next
        // check comes at ticks 60, only 20 ticks later.
        if ((mirror.ticks++ % mirror.relinkDelay) != 0) {
            return;
        }
        if (mirror.isLinkValidSimple()) {
            mirror.relinkDelay = 40;
        } else {
            // Starting from 40, twenty-eight failed checks in a row reach the 600 cap.
            mirror.relinkDelay = Math.min(600, mirror.relinkDelay + 20);
            mirror.restoreLink();
        }
    }

    public boolean isLinked() {
        return linked;
    }

    /**
     * Refreshes this source in EssentiaHandler before marking it dirty and syncing clients.
     */
    public void setFacing(Direction facing) {
        this.facing = facing;
        EssentiaHandler.refreshSources(this);
        setChangedAndSync();
    }

    /**
     * Ignores the tag unless all three coordinates are present. The dimension comes from
     * linkDimName first, then an integer linkDim, then a string linkDim; a name that fails to
     * parse leaves the current dimension unchanged.
     */
    public void loadLinkData(CompoundTag tag) {
        if (!tag.contains("linkX") || !tag.contains("linkY") || !tag.contains("linkZ")) {
            return;
        }

        this.linkPos = new BlockPos(tag.getInt("linkX"), tag.getInt("linkY"), tag.getInt("linkZ"));
        if (tag.contains("linkDimName")) {
            ResourceLocation dimension = ResourceLocation.tryParse(tag.getString("linkDimName"));
            if (dimension != null) {
                this.linkDimension = dimension;
            }
        } else if (tag.contains("linkDim", Tag.TAG_INT)) {
            this.linkDimension = dimensionFromLegacyId(tag.getInt("linkDim"));
        } else if (tag.contains("linkDim", Tag.TAG_STRING)) {
            String raw = tag.getString("linkDim");
            ResourceLocation dimension = ResourceLocation.tryParse(raw);
            if (dimension != null) {
                this.linkDimension = dimension;
            }
        }
        restoreLink();
    }

    /**
     * Records this mirror's own position and dimension, meant to be loaded by the other mirror.
     * Both the legacy integer and the full name are written, and the dimension falls back to the
     * overworld when there is no level.
     */
    public CompoundTag createLinkData() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("linkX", this.worldPosition.getX());
        tag.putInt("linkY", this.worldPosition.getY());
        tag.putInt("linkZ", this.worldPosition.getZ());
        ResourceLocation dimension = this.level == null ? Level.OVERWORLD.location() : this.level.dimension().location();
        tag.putInt("linkDim", legacyDimensionId(dimension));
        tag.putString("linkDimName", dimension.toString());
        return tag;
    }

    /**
     * Unlike createLinkData, this writes the stored target of the link rather than this mirror's
     * own location.
     */
    public CompoundTag createDropLinkData() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("linkX", this.linkPos.getX());
        tag.putInt("linkY", this.linkPos.getY());
        tag.putInt("linkZ", this.linkPos.getZ());
        tag.putInt("linkDim", legacyDimensionId(this.linkDimension));
        tag.putString("linkDimName", this.linkDimension.toString());
        return tag;
    }

    /**
     * Acts only when a loaded partner mirror exists and its own link is not already valid, so a
     * partner validly linked to a third mirror is left alone. Otherwise the partner is made to
     * point back at this mirror, both flags are set and both sides sync.
     */
    public void restoreLink() {
        EssentiaMirrorBlockEntity target = targetMirror();
        if (target == null || target.isLinkValidSimple()) {
            return;
        }

        this.linked = true;
        target.linked = true;
        target.linkPos = this.worldPosition;
        target.linkDimension = this.level == null ? Level.OVERWORLD.location() : this.level.dimension().location();
        if (target.getBlockState().hasProperty(EssentiaMirrorBlock.FACING)) {
            target.facing = target.getBlockState().getValue(EssentiaMirrorBlock.FACING);
        }
        target.setChangedAndSync();
        setChangedAndSync();
    }

    /**
     * The partner is cleared only if it still points here, so a partner that has since linked
     * elsewhere keeps its link.
     */
    public void invalidateLink() {
        EssentiaMirrorBlockEntity target = targetMirror();
        if (target != null && target.linksTo(this)) {
            target.linked = false;
            target.setChangedAndSync();
        }
        this.linked = false;
        setChangedAndSync();
    }

    /**
     * Needs the flag on both sides and the partner's stored position and dimension to match this
     * mirror. A partner whose chunk is not loaded makes targetMirror return null, so the link
     * reads as invalid.
     */
    public boolean isLinkValidSimple() {
        if (!this.linked || this.level == null) {
            return false;
        }
        EssentiaMirrorBlockEntity target = targetMirror();
        return target != null
                && target.linked
                && target.linkPos.equals(this.worldPosition)
                && target.linkDimension.equals(this.level.dimension().location());
    }

    /**
     * Same test as isLinkValidSimple, but a failure also clears this mirror's flag and syncs, even
     * when the cause is only an unloaded partner chunk.
     */
    public boolean isLinkValid() {
        boolean valid = isLinkValidSimple();
        if (!valid && this.linked) {
            this.linked = false;
            setChangedAndSync();
        }
        return valid;
    }

    /**
     * The mirror holds no essentia of its own, so each query below reports empty and each
     * insertion is refused.
     */
    @Override
    public AspectList getAspects() {
        return null;
    }

    @Override
    public void setAspects(AspectList aspects) {
    }

    @Override
    public boolean doesContainerAccept(Aspect aspect) {
        return false;
    }

    @Override
    public int addToContainer(Aspect aspect, int amount) {
        return 0;
    }

    @Override
    @Deprecated
    public boolean takeFromContainer(AspectList aspects) {
        return false;
    }

    @Override
    @Deprecated
    public boolean doesContainerContain(AspectList aspects) {
        return false;
    }

    @Override
    public boolean doesContainerContainAmount(Aspect aspect, int amount) {
        return false;
    }

    @Override
    public int containerContains(Aspect aspect) {
        return 0;
    }

    @Override
    public boolean takeFromContainer(Aspect aspect, int amount) {
        // Only a request for exactly one unit is served; zero, negative and larger amounts return
        // false. isLinkValid runs first and may clear the linked flag.
        if (aspect == null || amount <= 0 || amount > 1 || !isLinkValid()) {
            return false;
        }
        EssentiaMirrorBlockEntity target = targetMirror();
        // The drain runs at the partner, using the partner's current facing.
        return target != null && EssentiaHandler.drainEssentia(target, aspect, target.currentFacing(), 8, true);
    }

    /**
     * The live block state wins over the cached field, which is only a fallback when the state has
     * no facing property.
     */
    public Direction currentFacing() {
        BlockState state = getBlockState();
        return state.hasProperty(EssentiaMirrorBlock.FACING)
                ? state.getValue(EssentiaMirrorBlock.FACING)
                : this.facing;
    }

    /**
     * A one-sided check: only this mirror's flag and stored target are tested, not whether other
     * points back.
     */
    public boolean linksTo(EssentiaMirrorBlockEntity other) {
        return other != null && other.getLevel() != null
                && this.linked
                && this.linkPos.equals(other.getBlockPos())
                && this.linkDimension.equals(other.getLevel().dimension().location());
    }

    @Nullable
    private EssentiaMirrorBlockEntity targetMirror() {
        // The server is only reachable from a server level, so on the client this always yields no
        // partner.
        if (this.level == null || this.level.getServer() == null) {
            return null;
        }
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, this.linkDimension);
        ServerLevel targetLevel = this.level.getServer().getLevel(dimension);
        // The block entity is read only when the target chunk is already loaded; otherwise there
        // is no partner.
        if (targetLevel == null || !targetLevel.hasChunkAt(this.linkPos)) {
            return null;
        }
        BlockEntity target = targetLevel.getBlockEntity(this.linkPos);
        return target instanceof EssentiaMirrorBlockEntity mirror ? mirror : null;
    }

    /**
     * setChanged marks the data for saving, and sendBlockUpdated with an unchanged state makes
     * clients fetch the data again through getUpdatePacket.
     */
    private void setChangedAndSync() {
        setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as false or 0, so an empty tag yields an unlinked mirror pointing at
        // the origin.
        this.linked = tag.getBoolean("linked");
        this.linkPos = new BlockPos(tag.getInt("linkX"), tag.getInt("linkY"), tag.getInt("linkZ"));
        ResourceLocation dimension = tag.contains("linkDimName", Tag.TAG_STRING)
                ? ResourceLocation.tryParse(tag.getString("linkDimName"))
                : null;
        if (dimension == null && tag.contains("linkDim", Tag.TAG_STRING)) {
            dimension = ResourceLocation.tryParse(tag.getString("linkDim"));
        }
        // Dimension order here is linkDimName, then a string linkDim, then an integer linkDim;
        // with none of them, id 0 maps to the overworld.
        this.linkDimension = dimension != null ? dimension : dimensionFromLegacyId(tag.contains("linkDim", Tag.TAG_INT) ? tag.getInt("linkDim") : 0);
        // A missing Facing reads as 0, which maps to DOWN.
        this.facing = Direction.from3DDataValue(tag.getInt("Facing"));
        this.ticks = tag.getInt("Ticks");
        // The floor of 40 also keeps the delay above zero, so the modulo in serverTick never
        // divides by zero.
        this.relinkDelay = tag.contains("RelinkDelay") ? Math.max(40, tag.getInt("RelinkDelay")) : 40;
        EssentiaHandler.refreshSources(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Both the integer and the named dimension are written, so any of the read paths in
        // loadAdditional or loadLinkData can restore it.
        tag.putBoolean("linked", this.linked);
        tag.putInt("linkX", this.linkPos.getX());
        tag.putInt("linkY", this.linkPos.getY());
        tag.putInt("linkZ", this.linkPos.getZ());
        tag.putInt("linkDim", legacyDimensionId(this.linkDimension));
        tag.putString("linkDimName", this.linkDimension.toString());
        tag.putInt("Facing", this.facing.get3DDataValue());
        tag.putInt("Ticks", this.ticks);
        tag.putInt("RelinkDelay", this.relinkDelay);
    }

    /**
     * Clients receive the full saved state, including link fields and the tick counter.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Only the nether (-1) and the end (1) get their own ids; every other dimension becomes 0, so
     * a custom dimension read back from the integer alone comes out as the overworld.
     */
    private static int legacyDimensionId(ResourceLocation dimension) {
        if (Level.NETHER.location().equals(dimension)) {
            return -1;
        }
        if (Level.END.location().equals(dimension)) {
            return 1;
        }
        return 0;
    }

    /**
     * Inverse of legacyDimensionId: -1 gives the nether, 1 the end, and any other integer the
     * overworld.
     */
    private static ResourceLocation dimensionFromLegacyId(int dimension) {
        return dimension == -1 ? Level.NETHER.location()
                : dimension == 1 ? Level.END.location()
                : Level.OVERWORLD.location();
    }
}
