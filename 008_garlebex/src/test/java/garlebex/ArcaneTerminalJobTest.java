package garlebex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import appeng.api.config.Actionable;
import appeng.api.inventories.InternalInventory;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.helpers.InventoryAction;
import appeng.menu.SlotSemantics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.research.TCResearchManager;

import garlebex.common.container.ContainerArcaneCraftingTerminal;
import garlebex.common.container.slot.ArcaneCraftingResultSlot;
import garlebex.common.parts.ArcaneCraftingTerminalPart;
import garlebex.init.ModItems;

/** The arcane crafting terminal crafts an arcane recipe laid in its grid, paying the vis from the wand in its wand slot (J11). */
class ArcaneTerminalJobTest {

    @Test
    void takingTheResultCraftsTheArcaneRecipeAndChargesTheWand() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        TCResearchManager.complete(player, "ESSENTIASTORAGE");
        BlockPos base = new BlockPos(8080, 64, 0);
        level.setBlock(base, Blocks.STONE.defaultBlockState(), 3);
        ItemStack item = new ItemStack(ModItems.ARCANE_CRAFTING_TERMINAL_ITEM.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, item);
        player.gameMode.useItemOn(player, player.serverLevel(), item, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(base), Direction.UP, base, false));
        ArcaneCraftingTerminalPart terminal = (ArcaneCraftingTerminalPart) ((CableBusBlockEntity) level.getBlockEntity(base.above()))
                .getPart(Direction.DOWN);
        terminal.getGridNode().getGrid().getEnergyService().injectPower(1000, Actionable.MODULATE);

        ItemStack wisp = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("thaumcraft", "wisp_essence")));
        ItemStack certus = AEItems.CERTUS_QUARTZ_CRYSTAL.stack();
        ItemStack processor = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("ae2", "logic_processor")));
        InternalInventory grid = terminal.getSubInventory(ArcaneCraftingTerminalPart.INV_CRAFTING);
        ItemStack[] layout = {wisp, certus, ItemStack.EMPTY, certus, processor, certus, ItemStack.EMPTY, certus, wisp};
        for (int i = 0; i < 9; i++) {
            grid.setItemDirect(i, layout[i].copy());
        }
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("greatwood", "gold", false);
        TCFunctionalItems.WandCastingItem wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        wandItem.storeVis(wand, Aspect.FIRE, 1000);
        wandItem.storeVis(wand, Aspect.ORDER, 1000);
        terminal.getSubInventory(ArcaneCraftingTerminalPart.INV_WAND).setItemDirect(0, wand);

        terminal.onUseWithoutItem(player, Vec3.atCenterOf(base.above()));
        ContainerArcaneCraftingTerminal menu = (ContainerArcaneCraftingTerminal) player.containerMenu;
        menu.slotsChanged(grid.toContainer());
        ((ArcaneCraftingResultSlot) menu.getSlots(SlotSemantics.CRAFTING_RESULT).get(0)).doClick(InventoryAction.CRAFT_ITEM, player);

        assertTrue(menu.getCarried().is(ModItems.STORAGE_COMPONENT_1K.get()));
        assertTrue(grid.getStackInSlot(4).isEmpty());
        ItemStack charged = terminal.getSubInventory(ArcaneCraftingTerminalPart.INV_WAND).getStackInSlot(0);
        assertTrue(wandItem.getVis(charged, Aspect.FIRE) < 1000 && wandItem.getVis(charged, Aspect.ORDER) < 1000);
    }
}
