/*
 * Links the network's essentia to up to MAX_RECEIVERS wireless receivers. The thE_ methods turn
 * Thaumcraft aspects into ids and forward inject, extract and query calls to the grid's essentia
 * service. Each returns 0 or null while no such service is reachable. The linked receiver
 * positions are kept in a list, edited through add and remove, and saved as packed longs under
 * "Receivers".
 */
package garlebex.common.tiles;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.aspects.Aspect;

import garlebex.api.grid.IEssentiaGrid;
import garlebex.api.storage.IAspectStack;
import garlebex.common.integration.tc.TCReflection;
import garlebex.init.ModBlockEntities;
import garlebex.init.ModItems;

/**
 * Essentia provider: the network's essentia, offered to its linked wireless receivers, which pass
 * it on to tubes and pull machine output into the network through it.
 */
public class TileEssentiaProvider extends TileProviderBase {

    /** How many receivers one provider serves. */
    public static final int MAX_RECEIVERS = 8;

    /**
     * addLinkedReceiver keeps this list free of duplicates and at most MAX_RECEIVERS long; loading
     * restores whatever list was saved.
     */
    private final List<BlockPos> linkedReceivers = new ArrayList<>();

    public TileEssentiaProvider(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ESSENTIA_PROVIDER.get(), pos, state, ModItems.ESSENTIA_PROVIDER_ITEM.get());
    }

    public boolean thE_isActive() {
        // Needs both an active node and an essentia service on its grid.
        return this.isActive() && this.getEssentiaGrid() != null;
    }

    /** Puts essentia into the network; returns the amount accepted. */
    public long thE_inject(Aspect aspect, int amount, boolean simulate) {
        IEssentiaGrid grid = this.getEssentiaGrid();
        // A null aspect, or an amount of 0 or less, returns 0 without calling the grid.
        if (grid == null || aspect == null || amount <= 0) return 0;
        // The grid works on aspect ids, so the aspect is converted before the call; simulate
        // passes straight through.
        return grid.injectEssentia(TCReflection.getAspectId(aspect), amount, simulate);
    }

    /** Takes essentia from the network; returns the amount taken. */
    public long thE_extract(Aspect aspect, int amount, boolean simulate) {
        IEssentiaGrid grid = this.getEssentiaGrid();
        // Same guards as injecting: a missing grid, a null aspect or a non-positive amount gives
        // 0.
        if (grid == null || aspect == null || amount <= 0) return 0;
        return grid.extractEssentia(TCReflection.getAspectId(aspect), amount, simulate);
    }

    public long thE_queryAmount(Aspect aspect) {
        IEssentiaGrid grid = this.getEssentiaGrid();
        if (grid == null || aspect == null) return 0;
        // Returns the grid's stored amount for the aspect's id, or 0 when off-grid or the aspect
        // is null.
        return grid.getEssentiaAmount(TCReflection.getAspectId(aspect));
    }

    /** The first aspect the network holds, or null when it holds none. */
    @Nullable
    public Aspect thE_firstAvailable() {
        IEssentiaGrid grid = this.getEssentiaGrid();
        if (grid == null) return null;
        // Entries are checked in the order the grid lists them. Ids with no known aspect and
        // stacks of 0 are skipped.
        for (IAspectStack stack : grid.getEssentiaList()) {
            Aspect aspect = TCReflection.findAspectById(stack.aspectId());
            if (aspect != null && stack.amount() > 0) return aspect;
        }
        return null;
    }

    /** Links a receiver; returns an error text, or null when it is linked. */
    @Nullable
    public String addLinkedReceiver(BlockPos receiver) {
        // Linking an already linked position counts as success and does not mark the tile changed.
        if (this.linkedReceivers.contains(receiver)) return null;
        if (this.linkedReceivers.size() >= MAX_RECEIVERS) {
            return "§c该供应器已连接 " + MAX_RECEIVERS + " 个接收器";
        }
        // An immutable copy is stored so a mutable position passed in cannot later change the
        // list.
        this.linkedReceivers.add(receiver.immutable());
        this.setChanged();
        return null;
    }

    public void removeLinkedReceiver(BlockPos receiver) {
        // Only an actual removal marks the tile changed.
        if (this.linkedReceivers.remove(receiver)) {
            this.setChanged();
        }
    }

    public List<BlockPos> getLinkedReceivers() {
        // Callers get an unmodifiable snapshot, so changes must go through the add and remove
        // methods.
        return List.copyOf(this.linkedReceivers);
    }

    @Override
    protected void loadAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.loadAdditional(data, registries);
        // Clearing first makes loading replace the list instead of appending to it.
        this.linkedReceivers.clear();
        // getList with TAG_LONG yields an empty list when the key is absent, so the cast to
        // LongTag only sees long entries.
        for (Tag t : data.getList("Receivers", Tag.TAG_LONG)) {
            this.linkedReceivers.add(BlockPos.of(((LongTag) t).getAsLong()));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        ListTag list = new ListTag();
        for (BlockPos p : this.linkedReceivers) {
            // Each position is packed into one long with asLong and restored by BlockPos.of when
            // loaded.
            list.add(LongTag.valueOf(p.asLong()));
        }
        data.put("Receivers", list);
    }
}
