/*
 * Runs a nozzle part of the furnace multiblock. It links to the core's position and, when its part
 * is an output, exposes the core's aspects as essentia on one face through EssentiaTransport. The
 * link is rechecked every server tick and again before each furnace lookup. If the core block is
 * gone or the structure assigns a different part to this position, locateFurnace() searches again
 * and rewrites position, part and facing. The nozzle never accepts essentia and exposes no
 * suction. Taking essentia is passed to the core's all-or-nothing takeAspect(). Link, part and
 * facing are saved and sent to clients.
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blocks.AdvancedAlchemicalFurnaceNozzleBlock;
import thaumcraft.common.blocks.AdvancedAlchemicalFurnaceStructure;
import thaumcraft.common.essentia.EssentiaTransport;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;

public class AdvancedAlchemicalFurnaceNozzleBlockEntity extends BlockEntity implements EssentiaTransport {

    /**
     * The single face used for connecting and output. It is seeded from the block state's FACING
     * when that property exists.
     */
    private Direction facing = Direction.NORTH;
    private BlockPos furnacePos;
    /**
     * Starts as output nozzle, which is also the part used for saves without a "Part" key.
     */
    private AdvancedAlchemicalFurnaceStructure.Part part = AdvancedAlchemicalFurnaceStructure.Part.OUTPUT_NOZZLE;

    public AdvancedAlchemicalFurnaceNozzleBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ADVANCED_ALCHEMICAL_FURNACE_NOZZLE.get(), pos, state);
        if (state.hasProperty(AdvancedAlchemicalFurnaceNozzleBlock.FACING)) {
            facing = state.getValue(AdvancedAlchemicalFurnaceNozzleBlock.FACING);
        }
    }

    /**
     * Only an invalid link triggers a search, so a linked nozzle does no structure scan per tick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AdvancedAlchemicalFurnaceNozzleBlockEntity nozzle) {
        if (!nozzle.isLinkValid()) {
            nozzle.locateFurnace();
        }
    }

    @Nullable
    public AdvancedAlchemicalFurnaceBlockEntity furnace() {
        if (!isLinkValid()) {
            locateFurnace();
        }
        if (level != null && furnacePos != null && level.getBlockEntity(furnacePos) instanceof AdvancedAlchemicalFurnaceBlockEntity furnace) {
            return furnace;
        }
        return null;
    }

    @Nullable
    public BlockPos furnacePos() {
        if (!isLinkValid()) {
            locateFurnace();
        }
        return furnacePos;
    }

    public boolean isOutput() {
        return part.isOutput();
    }

    /**
     * A null expectedPart matches any part, so the check then covers only the core position.
     */
    public boolean isLinkedTo(BlockPos core, @Nullable AdvancedAlchemicalFurnaceStructure.Part expectedPart) {
        return core.equals(furnacePos) && (expectedPart == null || part == expectedPart);
    }

    /**
     * The part comes from the structure's geometry between the core and this position. It falls
     * back to OUTPUT_NOZZLE when partAt finds none.
     */
    public void setFurnace(BlockPos pos, Direction outputFace) {
        AdvancedAlchemicalFurnaceStructure.Part expected = AdvancedAlchemicalFurnaceStructure.partAt(pos, worldPosition);
        setFurnace(pos, outputFace, expected == null ? AdvancedAlchemicalFurnaceStructure.Part.OUTPUT_NOZZLE : expected);
    }

    public void setFurnace(BlockPos pos, Direction outputFace,
                           AdvancedAlchemicalFurnaceStructure.Part part) {
        furnacePos = pos.immutable();
        facing = outputFace;
        this.part = part;
        setChangedAndSync();
    }

    /**
     * The link is valid only while the core position still holds the furnace block and the
     * geometry assigns exactly the part stored here.
     */
    private boolean isLinkValid() {
        if (level == null || furnacePos == null || !level.getBlockState(furnacePos).is(TCBlocks.ADVANCED_ALCHEMICAL_FURNACE.get())) {
            return false;
        }
        AdvancedAlchemicalFurnaceStructure.Part expected = AdvancedAlchemicalFurnaceStructure.partAt(furnacePos, worldPosition);
        return expected != null && expected == part;
    }

    /**
     * If no core is found, it clears the link, syncing only if one was set. If a core is found but
     * no part fits, it leaves state as it was. Output parts take their facing from the geometry,
     * while other parts keep the facing of the block state.
     */
    private void locateFurnace() {
        if (level == null) {
            return;
        }
        BlockPos found = AdvancedAlchemicalFurnaceStructure.findCore(level, worldPosition);
        if (found == null) {
            if (furnacePos != null) {
                furnacePos = null;
                setChangedAndSync();
            }
            return;
        }
        AdvancedAlchemicalFurnaceStructure.Part foundPart = AdvancedAlchemicalFurnaceStructure.partAt(found, worldPosition);
        if (foundPart == null) {
            return;
        }
        Direction foundFacing = foundPart.isOutput()
                ? AdvancedAlchemicalFurnaceStructure.outputFacing(found, worldPosition)
                : getBlockState().getValue(AdvancedAlchemicalFurnaceNozzleBlock.FACING);
        boolean changed = !found.equals(furnacePos) || part != foundPart || facing != foundFacing;
        furnacePos = found;
        part = foundPart;
        facing = foundFacing;
        // Rewrites the block's FACING only when it differs, so the placed block turns to match the
        // output face the structure dictates.
        if (foundPart.isOutput() && getBlockState().getValue(AdvancedAlchemicalFurnaceNozzleBlock.FACING) != foundFacing) {
            level.setBlock(worldPosition, getBlockState().setValue(AdvancedAlchemicalFurnaceNozzleBlock.FACING, foundFacing), Block.UPDATE_ALL);
        }
        if (changed) {
            setChangedAndSync();
        }
    }

    @Override
    public boolean isConnectable(Direction face) {
        return part.isOutput() && face == facing;
    }

    @Override
    public boolean canInputFrom(Direction face) {
        return false;
    }

    @Override
    public boolean canOutputTo(Direction face) {
        return part.isOutput() && face == facing;
    }

    @Override
    public void setSuction(Aspect aspect, int amount) {
    }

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
        if (!part.isOutput()) {
            return null;
        }
        AdvancedAlchemicalFurnaceBlockEntity furnace = furnace();
        return furnace == null ? null : furnace.firstAspect();
    }

    /**
     * Reports only the amount of the first aspect, matching getEssentiaType on the same face.
     */
    @Override
    public int getEssentiaAmount(Direction face) {
        Aspect aspect = getEssentiaType(face);
        AdvancedAlchemicalFurnaceBlockEntity furnace = aspect == null ? null : furnace();
        return furnace == null ? 0 : furnace.aspectAmount(aspect);
    }

    /**
     * Only the facing face of an output part can be drained, and the request is refused unless the
     * core holds the full amount.
     */
    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        if (!canOutputTo(face)) {
            return 0;
        }
        AdvancedAlchemicalFurnaceBlockEntity furnace = furnace();
        return furnace == null ? 0 : furnace.takeAspect(aspect, amount);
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
        return part.isOutput();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0, which decodes to DOWN.
        facing = Direction.from3DDataValue(tag.getInt("Facing"));
        part = tag.contains("Part")
                ? AdvancedAlchemicalFurnaceStructure.Part.byId(tag.getInt("Part"))
                : AdvancedAlchemicalFurnaceStructure.Part.OUTPUT_NOZZLE;
        // Without saved coordinates the link is null, and the next tick searches for the core.
        if (tag.contains("FurnaceX")) {
            furnacePos = new BlockPos(tag.getInt("FurnaceX"), tag.getInt("FurnaceY"), tag.getInt("FurnaceZ"));
        } else {
            furnacePos = null;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Facing", facing.get3DDataValue());
        tag.putInt("Part", part.id());
        if (furnacePos != null) {
            tag.putInt("FurnaceX", furnacePos.getX());
            tag.putInt("FurnaceY", furnacePos.getY());
            tag.putInt("FurnaceZ", furnacePos.getZ());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full state is sent, so the client knows the part and facing used by isConnectable
        // and renderExtendedTube.
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
