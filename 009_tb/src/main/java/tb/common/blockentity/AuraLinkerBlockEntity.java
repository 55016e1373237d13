package tb.common.blockentity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import tb.common.aura.PrimalAuraFieldData;
import tb.common.registry.TBBlockEntityTypes;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.wands.IWandable;

/**
 * Once paired with a second linker by wand, moves primal aura from its own chunk to the second
 * linker's chunk. Each move raises its instability, which makes later moves fail more often; a
 * failed move loses the aura. A redstone signal stops it.
 */
public class AuraLinkerBlockEntity extends BlockEntity implements IWandable {
    private static final int INTERVAL = 20;

    @Nullable
    private BlockPos link;
    private int instability;

    public AuraLinkerBlockEntity(BlockPos pos, BlockState state) {
        super(TBBlockEntityTypes.AURA_LINKER.get(), pos, state);
    }

    @Nullable
    public BlockPos linkCoord() {
        return this.link;
    }

    public int instability() {
        return this.instability;
    }

    public void setInstabilityForTest(int instability) {
        this.instability = instability;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AuraLinkerBlockEntity linker) {
        if (linker.link == null || level.getGameTime() % INTERVAL != 0 || level.hasNeighborSignal(pos)
                || !(level instanceof ServerLevel server)) {
            return;
        }
        List<Aspect> primals = Aspect.getPrimalAspects();
        Aspect aspect = primals.get(level.random.nextInt(primals.size()));
        linker.transferOne(server, aspect, level.random.nextInt(100) >= linker.instability);
    }

    /**
     * Takes one unit of the aspect from this chunk's aura and, when the move succeeds, gives it to
     * the linked chunk. Each move adds one instability.
     */
    public boolean transferOne(ServerLevel level, Aspect aspect, boolean deliver) {
        PrimalAuraFieldData aura = PrimalAuraFieldData.get(level);
        if (this.link == null || !aura.drainAura(level, this.worldPosition, aspect, 1)) {
            return false;
        }
        if (deliver) {
            aura.addAura(level, this.link, aspect, 1);
        }
        this.instability++;
        setChanged();
        return true;
    }

    @Override
    public InteractionResult onWandRightClick(Level world, ItemStack wandstack, Player player, BlockPos pos, Direction side) {
        CompoundTag tag = wandstack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains("linkCoordX")) {
            // The first click parks this linker's position on the wand.
            CustomData.update(DataComponents.CUSTOM_DATA, wandstack, data -> {
                data.putFloat("linkCoordX", pos.getX());
                data.putFloat("linkCoordY", pos.getY());
                data.putFloat("linkCoordZ", pos.getZ());
            });
            return InteractionResult.SUCCESS;
        }
        BlockPos first = BlockPos.containing(tag.getFloat("linkCoordX"), tag.getFloat("linkCoordY"), tag.getFloat("linkCoordZ"));
        CustomData.update(DataComponents.CUSTOM_DATA, wandstack, data -> {
            data.remove("linkCoordX");
            data.remove("linkCoordY");
            data.remove("linkCoordZ");
        });
        if (!first.equals(pos) && world.getBlockEntity(first) instanceof AuraLinkerBlockEntity firstLinker) {
            firstLinker.link = pos.immutable();
            firstLinker.setChanged();
            world.sendBlockUpdated(first, firstLinker.getBlockState(), firstLinker.getBlockState(), 3);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public ItemStack onWandRightClick(Level world, ItemStack wandstack, Player player) {
        return wandstack;
    }

    @Override
    public void onUsingWandTick(ItemStack wandstack, Player player, int count) {
    }

    @Override
    public void onWandStoppedUsing(ItemStack wandstack, Level world, Player player, int count) {
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.link = tag.contains("coordsX") ? new BlockPos(tag.getInt("coordsX"), tag.getInt("coordsY"), tag.getInt("coordsZ")) : null;
        this.instability = tag.getInt("instability");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (this.link != null) {
            tag.putInt("coordsX", this.link.getX());
            tag.putInt("coordsY", this.link.getY());
            tag.putInt("coordsZ", this.link.getZ());
        }
        tag.putInt("instability", this.instability);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
