/*
 * Drives crafting at an arcane workbench. Using a wand on a table makes it a workbench block
 * entity, and clicking it with an empty hand opens ArcaneWorkbenchMenu. Container slots 0–8 form
 * the 3×3 grid, slot 10 holds the wand whose vis pays for arcane recipes, and the menu's slot 0 is
 * the result. The menu recomputes that result only in slotsChanged, so tests call it after
 * changing research or vis. Each test uses its own table position near the shared player.
 */
package thaumcraft.common.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.ArcaneWorkbenchBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;

class ArcaneWorkbenchJobTest {
    @Test
    void aWandMakesATableAWorkbenchThatCraftsArcaneRecipesOnceResearchedAndChargedPayingVisAndVanillaOnesFree() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        ServerPlayer player = TCLaunch.player();
        BlockPos pos = new BlockPos(150, 64, 0);
        // Puts the player on top of the table, so the clicks below are within reach.
        player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        level.setBlock(pos, TCBlocks.TABLE.get().defaultBlockState(), 3);
        ItemStack wand = new ItemStack(TCItems.WOOD_IRON_WAND.get());
        TCFunctionalItems.WandCastingItem wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        // Using the wand on the table turns it into the workbench, whose block entity is read
        // next.
        TCLaunch.use(player, pos, wand);
        ArcaneWorkbenchBlockEntity workbench = (ArcaneWorkbenchBlockEntity) level.getBlockEntity(pos);
        // The wand goes into slot 10, where vis is paid from.
        workbench.setItem(10, wand);
        workbench.setItem(0, new ItemStack(TCItems.ESSENTIA_TUBE.get()));
        workbench.setItem(4, new ItemStack(TCItems.VIS_FILTER.get()));

        // An empty-hand use opens the workbench menu, which becomes the player's containerMenu.
        TCLaunch.use(player, pos, ItemStack.EMPTY);
        ArcaneWorkbenchMenu menu = (ArcaneWorkbenchMenu) player.containerMenu;
        assertTrue(menu.getSlot(0).getItem().isEmpty(), "no result before the research is known");

        TCResearchManager.complete(player, "TUBEFILTER");
        // Finishing research does not change the grid, so slotsChanged is called to redo the
        // result.
        menu.slotsChanged(workbench);
        assertTrue(menu.getSlot(0).getItem().isEmpty(), "no result while the wand is empty");
        for (Aspect primal : Aspect.primals()) {
            // Fills the stack in slot 10 to the wand's maximum in each primal.
            wandItem.storeVis(workbench.getItem(10), primal, wandItem.getMaxVis(wand));
        }
        menu.slotsChanged(workbench);
        assertTrue(menu.getSlot(0).getItem().is(TCItems.ESSENTIA_FILTER.get()));

        int orderBefore = wandItem.getVis(workbench.getItem(10), Aspect.ORDER);
        // A shift-click on the result moves it into the inventory, spending vis and using up the
        // grid items.
        menu.clicked(0, 0, ClickType.QUICK_MOVE, player);
        assertEquals(1, player.getInventory().countItem(TCItems.ESSENTIA_FILTER.get()));
        assertTrue(wandItem.getVis(workbench.getItem(10), Aspect.ORDER) < orderBefore);
        // The tube and filter in slots 0 and 4 are both used up.
        assertTrue(workbench.getItem(0).isEmpty() && workbench.getItem(4).isEmpty());

        // A vanilla-type recipe needs no research and no vis.
        workbench.setItem(2, new ItemStack(TCItems.WAND_CAP_IRON.get()));
        // Caps in slots 2 and 6 with a stick in slot 4 lie on one diagonal of the grid.
        workbench.setItem(4, new ItemStack(Items.STICK));
        workbench.setItem(6, new ItemStack(TCItems.WAND_CAP_IRON.get()));
        menu.slotsChanged(workbench);
        // The shared player may already hold wands, so the count is taken before crafting.
        int wands = player.getInventory().countItem(TCItems.WOOD_IRON_WAND.get());
        int order = wandItem.getVis(workbench.getItem(10), Aspect.ORDER);
        menu.clicked(0, 0, ClickType.QUICK_MOVE, player);
        assertEquals(wands + 1, player.getInventory().countItem(TCItems.WOOD_IRON_WAND.get()));
        // This recipe leaves order vis unchanged.
        assertEquals(order, wandItem.getVis(workbench.getItem(10), Aspect.ORDER));
        assertTrue(workbench.getItem(4).isEmpty());
    }

    @Test
    void anOldOreNameInAnArcaneRecipeTakesTheVanillaItemsOfItsSharedTag() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        ServerPlayer player = TCLaunch.player();
        BlockPos pos = new BlockPos(154, 64, 0);
        player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        // The helper builds the workbench and leaves a full wand in slot 10.
        ArcaneWorkbenchBlockEntity workbench = workbenchWithFullWand(player, level, pos);
        TCResearchManager.complete(player, "WARDEDARCANA");
        // "NNI", "N  " with N the old name "nuggetIron", which stands for c:nuggets/iron.
        for (int slot : new int[] {0, 1, 3}) {
            workbench.setItem(slot, new ItemStack(Items.IRON_NUGGET));
        }
        // With the ingot in slot 2, the grid reads nugget, nugget, ingot in the top row and a
        // nugget in the first cell of the second.
        workbench.setItem(2, new ItemStack(Items.IRON_INGOT));
        // The menu is opened only after the grid is filled.
        TCLaunch.use(player, pos, ItemStack.EMPTY);
        ArcaneWorkbenchMenu menu = (ArcaneWorkbenchMenu) player.containerMenu;
        menu.slotsChanged(workbench);
        assertTrue(menu.getSlot(0).getItem().is(TCItems.IRON_ARCANE_KEY.get()));
    }

    @Test
    void aPlayerWithoutTheResearchCannotTakeTheResultAnotherPlayerSeesAtTheSameWorkbench() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        ServerPlayer player = TCLaunch.player();
        ServerPlayer guest = TCLaunch.launcher().joinPlayer("workbenchguest");
        BlockPos pos = new BlockPos(158, 64, 0);
        player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        // The guest stands one block east, within reach of the same table.
        guest.setPos(pos.getX() + 1.5, pos.getY() + 1, pos.getZ() + 0.5);
        ArcaneWorkbenchBlockEntity workbench = workbenchWithFullWand(player, level, pos);
        TCResearchManager.complete(player, "TUBEFILTER");
        workbench.setItem(0, new ItemStack(TCItems.ESSENTIA_TUBE.get()));
        workbench.setItem(4, new ItemStack(TCItems.VIS_FILTER.get()));

        // Both players open menus on the one workbench, so both see its grid.
        TCLaunch.use(guest, pos, ItemStack.EMPTY);
        TCLaunch.use(player, pos, ItemStack.EMPTY);
        assertTrue(player.containerMenu.getSlot(0).getItem().is(TCItems.ESSENTIA_FILTER.get()));
        // The guest lacks the research, so picking up the result carries nothing and the tube
        // stays in the grid.
        guest.containerMenu.clicked(0, 0, ClickType.PICKUP, guest);
        assertTrue(guest.containerMenu.getCarried().isEmpty());
        assertTrue(workbench.getItem(0).is(TCItems.ESSENTIA_TUBE.get()));
    }

    /** A table at the spot, made a workbench by the player's wood-and-iron wand, which then lies in it full of vis. */
    private static ArcaneWorkbenchBlockEntity workbenchWithFullWand(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // Places a fresh table at the position, to be made a workbench by the wand.
        level.setBlock(pos, TCBlocks.TABLE.get().defaultBlockState(), 3);
        ItemStack wand = new ItemStack(TCItems.WOOD_IRON_WAND.get());
        TCLaunch.use(player, pos, wand);
        ArcaneWorkbenchBlockEntity workbench = (ArcaneWorkbenchBlockEntity) level.getBlockEntity(pos);
        TCFunctionalItems.WandCastingItem wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        for (Aspect primal : Aspect.primals()) {
            // The wand is filled before it goes into slot 10, so the workbench starts with full
            // vis.
            wandItem.storeVis(wand, primal, wandItem.getMaxVis(wand));
        }
        workbench.setItem(10, wand);
        return workbench;
    }
}
