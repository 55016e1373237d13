/*
 * Tests drive the arcane crafting terminal's menu as a server player would. start fills the shared
 * stacks once, openTerminal places and opens a terminal, and click puts stacks into slots found by
 * their slot semantics. Each test then checks what the menu, the wand, the player's inventory, the
 * dropped items or the network hold afterwards. LAYOUT is the nine-slot recipe shape shared by the
 * crafting test and the JEI transfer test, with index 4 as the centre slot. The three tests use
 * different block positions, so their terminals do not share blocks in the shared level.
 */
package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;
import appeng.core.definitions.AEItems;
import appeng.helpers.InventoryAction;
import appeng.me.cells.BasicCellInventory;
import appeng.menu.SlotSemantics;

import mezz.jei.library.PluginRegistrations;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.integration.jei.JeiArcaneRecipe;

import garlebex.common.container.ContainerArcaneCraftingTerminal;
import garlebex.integration.jei.ThEUseArcaneRecipeTransfer;
import garlebex.init.ModItems;

/**
 * The arcane crafting terminal beside a network crafts an arcane recipe laid in its grid, paying the vis from the
 * wand in its wand slot once per craft made (J11); JEI's transfer fills its grid from the network (J12).
 */
class ArcaneTerminalJobTest {
    /**
     * Set once in start. The tests copy them with copyWithCount before placing them in slots, so
     * the templates keep their own counts.
     */
    private static ItemStack WISP;
    private static ItemStack CERTUS;
    private static ItemStack PROCESSOR;
    private static ItemStack[] LAYOUT;

    @BeforeAll
    static void start() throws ReflectiveOperationException {
        // Called only for its side effect (its result is discarded), and before the registry
        // lookups below.
        GBLaunch.player();
        // On Minecraft's defaulted item registry an unknown id gives the default item rather than
        // throwing, so a wrong id would only show up as failing assertions later.
        WISP = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("thaumcraft", "wisp_essence")));
        CERTUS = AEItems.CERTUS_QUARTZ_CRYSTAL.stack();
        PROCESSOR = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("ae2", "logic_processor")));
        // Grid-slot order. The two ItemStack.EMPTY entries leave indexes 2 and 6 free. The
        // transfer test turns them into empty input lists, and the crafting test's
        // copyWithCount(3) of them stays empty.
        LAYOUT = new ItemStack[] {WISP, CERTUS, ItemStack.EMPTY, CERTUS, PROCESSOR, CERTUS, ItemStack.EMPTY, CERTUS, WISP};
    }

    /** The player places the terminal on stone at base, beside a network with the cells, and opens it. */
    private static ContainerArcaneCraftingTerminal openTerminal(ServerPlayer player, BlockPos base, ItemStack... cells) throws Exception {
        // Granted up front, since the recipe the transfer test builds names ESSENTIASTORAGE as its
        // research.
        TCResearchManager.complete(player, "ESSENTIASTORAGE");
        GBLaunch.level().setBlock(base, Blocks.STONE.defaultBlockState(), 3);
        // Used on stone's UP face, the terminal ends up at base.above(). That is the position
        // opened below and the position the break test destroys.
        GBLaunch.use(player, base, new ItemStack(ModItems.ARCANE_CRAFTING_TERMINAL_ITEM.get()), Direction.UP);
        // The network is built east of the terminal's block. With no cells passed, the network
        // stores nothing.
        GBLaunch.network(player, base.above().east(), cells);
        // An empty-hand use of the terminal must leave its menu as the player's containerMenu. Any
        // other menu makes the cast below throw ClassCastException.
        GBLaunch.use(player, base.above(), ItemStack.EMPTY, Direction.DOWN);
        return (ContainerArcaneCraftingTerminal) player.containerMenu;
    }

    private static void click(ServerPlayer player, ContainerArcaneCraftingTerminal menu, Slot slot, ItemStack carried) {
        // The stack is put on the cursor and then left-clicked (button 0, PICKUP) onto slot.index.
        // On an empty slot the whole carried stack goes in, as when a player drops it there.
        menu.setCarried(carried);
        menu.clicked(slot.index, 0, ClickType.PICKUP, player);
    }

    @Test
    void craftingFromTheResultSlotPaysTheWandsVisOncePerCraft() throws Exception {
        ServerPlayer player = GBLaunch.player();
        // Cleared so that countItem below counts only components these crafts produced.
        player.getInventory().clearContent();
        ContainerArcaneCraftingTerminal menu = openTerminal(player, new BlockPos(8080, 64, 0));
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("greatwood", "gold", false);
        TCFunctionalItems.WandCastingItem wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        // Stocked well above the recipe's cost (fire 3, order 1 in the transfer test), so several
        // crafts can be paid for.
        wandItem.storeVis(wand, Aspect.FIRE, 2000);
        wandItem.storeVis(wand, Aspect.ORDER, 1000);
        // Storage slot 0 gets the wand. inSlot is read back from that slot, and every later vis
        // check reads that stack.
        click(player, menu, menu.getSlots(SlotSemantics.STORAGE).get(0), wand);
        for (int i = 0; i < 9; i++) {
            // Three of each ingredient per slot is enough for exactly three crafts.
            click(player, menu, menu.getSlots(SlotSemantics.CRAFTING_GRID).get(i), LAYOUT[i].copyWithCount(3));
        }
        Slot result = menu.getSlots(SlotSemantics.CRAFTING_RESULT).get(0);
        ItemStack inSlot = menu.getSlots(SlotSemantics.STORAGE).get(0).getItem();

        // CRAFT_ITEM makes one craft and leaves it on the cursor, which is why getCarried is
        // checked rather than the inventory.
        menu.doAction(player, InventoryAction.CRAFT_ITEM, result.index, 0);
        assertTrue(menu.getCarried().is(ModItems.STORAGE_COMPONENT_1K.get()));
        // The order cost of one craft is measured from this first craft rather than fixed. For
        // example, 999 order left gives orderPerCraft 1.
        int orderPerCraft = 1000 - wandItem.getVis(inSlot, Aspect.ORDER);
        assertTrue(orderPerCraft > 0);

        // CRAFT_SHIFT uses up the two sets left in the grid and puts them in the inventory, so it
        // holds 2 components (the first is still carried). The centre processor slot ends empty.
        menu.doAction(player, InventoryAction.CRAFT_SHIFT, result.index, 0);
        assertEquals(2, player.getInventory().countItem(ModItems.STORAGE_COMPONENT_1K.get()));
        assertTrue(menu.getSlots(SlotSemantics.CRAFTING_GRID).get(4).getItem().isEmpty());
        // Three crafts in all: with orderPerCraft 1, 1000 - 3 = 997 must remain. This shows the
        // shift-click paid once per craft, not once per click.
        assertEquals(1000 - 3 * orderPerCraft, wandItem.getVis(inSlot, Aspect.ORDER));
    }

    @Test
    void breakingTheTerminalDropsWhatItsGridAndWandSlotHold() throws Exception {
        ServerPlayer player = GBLaunch.player();
        BlockPos base = new BlockPos(8080, 64, 16);
        ContainerArcaneCraftingTerminal menu = openTerminal(player, base);
        click(player, menu, menu.getSlots(SlotSemantics.STORAGE).get(0), TCFunctionalItems.WandCastingItem.createWandFor("greatwood", "gold", false));
        click(player, menu, menu.getSlots(SlotSemantics.CRAFTING_GRID).get(4), PROCESSOR.copyWithCount(2));
        player.closeContainer();

        // destroyBlock is true only if the block at base.above(), the terminal, was removed.
        assertTrue(player.gameMode.destroyBlock(base.above()));
        // Items dropped within one block of the terminal's position are collected.
        List<ItemStack> drops = GBLaunch.level().getEntitiesOfClass(ItemEntity.class, new AABB(base.above()).inflate(1))
                .stream().map(ItemEntity::getItem).toList();
        assertTrue(drops.stream().anyMatch(drop -> drop.getItem() instanceof TCFunctionalItems.WandCastingItem));
        // Count 2 shows the grid slot's stack dropped whole.
        assertTrue(drops.stream().anyMatch(drop -> drop.is(PROCESSOR.getItem()) && drop.getCount() == 2));
    }

    @Test
    void jeisTransferFillsTheGridFromTheNetwork() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ItemStack cell = AEItems.ITEM_CELL_1K.stack();
        // The cell is filled before it joins the network: 2 wisp, 5 certus and 1 processor. LAYOUT
        // needs 2 wisp, 4 certus (indexes 1, 3, 5, 7) and 1 processor.
        BasicCellInventory stored = BasicCellInventory.createInventory(cell, null);
        stored.insert(AEItemKey.of(WISP), 2, Actionable.MODULATE, IActionSource.empty());
        stored.insert(AEItemKey.of(CERTUS), 5, Actionable.MODULATE, IActionSource.empty());
        stored.insert(AEItemKey.of(PROCESSOR), 1, Actionable.MODULATE, IActionSource.empty());
        ContainerArcaneCraftingTerminal menu = openTerminal(player, new BlockPos(8080, 64, 8), cell);
        List<List<ItemStack>> inputs = new ArrayList<>();
        for (ItemStack input : LAYOUT) {
            // Empty layout entries become empty input lists, marking grid slots the recipe leaves
            // free.
            inputs.add(input.isEmpty() ? List.of() : List.of(input));
        }
        JeiArcaneRecipe recipe = new JeiArcaneRecipe(ResourceLocation.fromNamespaceAndPath("garlebex", "component"), inputs,
                new ItemStack(ModItems.STORAGE_COMPONENT_1K.get()), new AspectList().add(Aspect.FIRE, 3).add(Aspect.ORDER, 1),
                "ESSENTIASTORAGE", false);

        // In JEI's transfer-handler signature the arguments are menu, recipe, slot view (null
        // here), player, maxTransfer false and doTransfer true. So one set is moved for real
        // rather than only checked.
        new ThEUseArcaneRecipeTransfer(new PluginRegistrations()).transferRecipe(menu, recipe, null, player, false, true);
        for (int i = 0; i < 9; i++) {
            ItemStack slot = menu.getSlots(SlotSemantics.CRAFTING_GRID).get(i).getItem();
            // Each recipe slot must hold exactly one of its layout item, and each empty entry an
            // empty slot.
            assertTrue(LAYOUT[i].isEmpty() ? slot.isEmpty() : ItemStack.isSameItem(slot, LAYOUT[i]) && slot.getCount() == 1);
        }
        MEStorage network = menu.getHost().getInventory();
        // 5 certus minus the 4 moved leaves 1. The single processor went to the centre slot,
        // leaving 0.
        assertEquals(1, network.getAvailableStacks().get(AEItemKey.of(CERTUS)));
        assertEquals(0, network.getAvailableStacks().get(AEItemKey.of(PROCESSOR)));
    }
}
