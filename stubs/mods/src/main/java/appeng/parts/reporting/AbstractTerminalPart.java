// Stand-in for AE2's AbstractTerminalPart: a terminal part showing its grid's storage, with a key type selection.
package appeng.parts.reporting;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.phys.Vec3;

import appeng.api.networking.IGrid;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEKeyType;
import appeng.api.storage.ITerminalHost;
import appeng.api.storage.MEStorage;
import appeng.api.util.KeyTypeSelection;
import appeng.api.util.KeyTypeSelectionHost;
import appeng.menu.MenuOpener;
import appeng.parts.AEBasePart;

public abstract class AbstractTerminalPart extends AEBasePart implements ITerminalHost, KeyTypeSelectionHost {
    private final KeyTypeSelection keyTypeSelection = new KeyTypeSelection(this::markForSave, type -> true);

    public AbstractTerminalPart(IPartItem<?> partItem) {
        super(partItem);
    }

    /** The menu a player opens on the terminal. */
    public abstract MenuType<?> getMenuType(Player player);

    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        return MenuOpener.open(getMenuType(player), player, this);
    }

    @Override
    public MEStorage getInventory() {
        IGrid grid = getMainNode().getGrid();
        return grid == null ? new MEStorage() {
        } : grid.getStorageService().getInventory();
    }

    @Override
    public KeyTypeSelection getKeyTypeSelection() {
        return keyTypeSelection;
    }

    /**
     * AE2's terminal part also keeps sort and view settings and view cell slots in its saved data;
     * this stub reads and writes only the grid node and the key type choice.
     */
    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        CompoundTag types = data.getCompound("keyTypes");
        for (String id : types.getAllKeys()) {
            AEKeyType type = appeng.api.stacks.AEKeyTypesInternal.get(net.minecraft.resources.ResourceLocation.parse(id));
            if (type != null) {
                keyTypeSelection.setEnabled(type, types.getBoolean(id));
            }
        }
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        CompoundTag types = new CompoundTag();
        for (AEKeyType type : appeng.api.stacks.AEKeyTypesInternal.getAllTypes()) {
            types.putBoolean(type.getId().toString(), keyTypeSelection.isEnabled(type));
        }
        data.put("keyTypes", types);
    }
}
