/*
 * AE2 terminal part that adds two inventories of its own, a nine-slot crafting grid and a one-slot
 * wand inventory, and opens the arcane crafting terminal menu. Menus reach both inventories by id
 * through getSubInventory. Both are saved under their own keys in the part's NBT, next to the base
 * terminal data. Their non-empty stacks are added to the part's drops.
 */
package garlebex.common.parts;

import appeng.api.inventories.ISegmentedInventory;
import appeng.api.inventories.InternalInventory;
import appeng.api.parts.IPartItem;
import appeng.parts.reporting.AbstractTerminalPart;
import appeng.util.inv.AppEngInternalInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import java.util.List;

import garlebex.GarleBex;
import garlebex.init.ModMenuTypes;

/**
 * Arcane crafting terminal: a storage terminal with a 3x3 crafting grid and a wand slot, kept in
 * the part.
 */
public class ArcaneCraftingTerminalPart extends AbstractTerminalPart implements ISegmentedInventory {
    /**
     * Model locations for the part's base and for its off, on and has-channel states.
     */
    public static final ResourceLocation RL_BASE = GarleBex.id("part/arcane_crafting_terminal_base");
    public static final ResourceLocation RL_OFF = GarleBex.id("part/arcane_crafting_terminal_off");
    public static final ResourceLocation RL_ON = GarleBex.id("part/arcane_crafting_terminal_on");
    public static final ResourceLocation RL_HAS_CHANNEL = GarleBex.id("part/arcane_crafting_terminal_has_channel");

    /**
     * Ids that callers pass to getSubInventory to reach the grid or the wand slot.
     */
    public static final ResourceLocation INV_CRAFTING = GarleBex.id("arcane_crafting_grid");
    public static final ResourceLocation INV_WAND = GarleBex.id("arcane_crafting_wand");

    /**
     * Every slot change calls markForSave, so the part's data gets written again.
     */
    private final AppEngInternalInventory craftingGrid = new AppEngInternalInventory(9, this::markForSave);
    private final AppEngInternalInventory wand = new AppEngInternalInventory(1, this::markForSave);

    public ArcaneCraftingTerminalPart(IPartItem<?> partItem) {
        super(partItem);
    }

    @Override
    public MenuType<?> getMenuType(Player player) {
        return ModMenuTypes.ARCANE_CRAFTING_TERMINAL.get();
    }

    @Override
    public void addAdditionalDrops(List<ItemStack> drops, boolean wrenched) {
        super.addAdditionalDrops(drops, wrenched);
        // Non-empty stacks are added after the base terminal's drops.
        for (var is : this.craftingGrid) {
            if (!is.isEmpty()) drops.add(is);
        }
        for (var is : this.wand) {
            if (!is.isEmpty()) drops.add(is);
        }
    }

    @Override
    public InternalInventory getSubInventory(ResourceLocation id) {
        if (INV_CRAFTING.equals(id)) return this.craftingGrid;
        if (INV_WAND.equals(id)) return this.wand;
        // Any other id returns null.
        return null;
    }

    @Override
    public void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        // These keys must match writeToNBT. The base data is read first.
        this.craftingGrid.readFromNBT(data, "craftingGrid", registries);
        this.wand.readFromNBT(data, "wand", registries);
    }

    @Override
    public void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        this.craftingGrid.writeToNBT(data, "craftingGrid", registries);
        this.wand.writeToNBT(data, "wand", registries);
    }
}
