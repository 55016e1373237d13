/*
 * Tests items that act on their own while a joined player carries, holds, wears or equips them,
 * driven only by the server's ticks. Each test resets the player from TCLaunch.player() through
 * freshPlayer, sets the item in place, runs a fixed number of ticks, and compares a value against
 * what it was before: the vis in a wand fed by a node or an amulet, the potentia left in a hover
 * harness's jar, or the damage on a void pickaxe.
 */
package thaumcraft.common.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.vis.TCVisHelper;
import top.theillusivec4.curios.api.CuriosApi;

/** Items that work while a joined player carries them: the server's ticks tick the player's inventory. */
class CarriedItemJobsTest {
    /**
     * Empties the inventory, selects hotbar slot 0 and ends any use still held, so no item, slot
     * choice or ongoing use carries over into the next test.
     */
    private static ServerPlayer freshPlayer() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        player.getInventory().clearContent();
        player.getInventory().selected = 0;
        player.stopUsingItem();
        return player;
    }

    /**
     * The cast gives access to the wand's vis accessors. It throws if the stack holds another
     * item.
     */
    private static TCFunctionalItems.WandCastingItem wandItem(ItemStack wand) {
        return (TCFunctionalItems.WandCastingItem) wand.getItem();
    }

    @Test
    void holdingUseOnANodeKeepsTappingItIntoTheWand() throws ReflectiveOperationException {
        ServerPlayer player = freshPlayer();
        ServerLevel level = player.serverLevel();
        BlockPos node = new BlockPos(9000, 65, 2);
        AspectList aspects = new AspectList().add(Aspect.AIR, 500);
        level.setBlock(node, TCBlocks.AURA_NODE.get().defaultBlockState(), 3);
        ((AuraNodeBlockEntity) level.getBlockEntity(node)).loadNodeSnapshot(aspects, aspects, NodeType.NORMAL, null, "tapped");
        // Standing two blocks north of the node, facing south at it.
        TCLaunch.floor(level, new BlockPos(9000, 64, 0), 0);
        player.moveTo(9000.5, 64, 0.5, 0.0F, 0.0F);
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false);
        // The first click starts the tap on the node.
        TCLaunch.use(player, node, wand, Direction.NORTH);
        // Vis is read right after the click, so the check after 20 ticks counts only what the held
        // use kept drawing.
        int afterClick = wandItem(wand).getVis(wand, Aspect.AIR);
        TCLaunch.launcher().tick(20);
        assertTrue(wandItem(wand).getVis(wand, Aspect.AIR) > afterClick, "the held wand goes on drawing from the node");
    }

    @Test
    void aCarriedVisAmuletFillsTheHeldWand() throws ReflectiveOperationException {
        ServerPlayer player = freshPlayer();
        ItemStack amulet = new ItemStack(TCItems.VIS_AMULET.get());
        TCVisHelper.addAmuletVis(amulet, Aspect.FIRE, 20, true);
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false);
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // Slot 9 is the first main inventory slot past hotbar slots 0 to 8, so the amulet is
        // carried, not held.
        player.getInventory().setItem(9, amulet);
        // 21 ticks is a little over one second at 20 ticks a second. Any fire vis at all in the
        // wand passes.
        TCLaunch.launcher().tick(21);
        assertTrue(wandItem(wand).getVis(wand, Aspect.FIRE) > 0, "the amulet pours its vis into the wand in hand");
    }

    @Test
    void aVisAmuletWornAsANecklaceFillsTheHeldWand() throws ReflectiveOperationException {
        ServerPlayer player = freshPlayer();
        ItemStack amulet = new ItemStack(TCItems.VIS_AMULET.get());
        TCVisHelper.addAmuletVis(amulet, Aspect.FIRE, 20, true);
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false);
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        // Slot 0 of the Curios "necklace" handler; orElseThrow fails the test if the player has no
        // such slot.
        var necklace = CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("necklace").orElseThrow().getStacks();
        necklace.setStackInSlot(0, amulet);
        try {
            TCLaunch.launcher().tick(21);
        } finally {
            // The finally empties the slot even if ticking throws, so the amulet is not left worn
            // for later tests.
            necklace.setStackInSlot(0, ItemStack.EMPTY);
        }
        assertTrue(wandItem(wand).getVis(wand, Aspect.FIRE) > 0, "the worn amulet pours its vis into the wand in hand");
    }

    @Test
    void aHoveringHarnessBurnsPotentiaFromItsJarWhileTheWearerFlies() throws ReflectiveOperationException {
        ServerPlayer player = freshPlayer();
        ItemStack jar = new ItemStack(TCItems.JAR_OF_ESSENTIA.get());
        ((JarBlockItem) jar.getItem()).setAspects(jar, new AspectList().add(Aspect.ENERGY, 10));
        ItemStack harness = new ItemStack(TCItems.HOVER_HARNESS.get());
        TCFunctionalItems.HoverHarnessItem.setStoredJar(harness, jar);
        player.setItemSlot(EquipmentSlot.CHEST, harness);
        // The hover key, then a double jump into flight.
        net.neoforged.neoforge.network.registration.NetworkRegistry.handle(new thaumcraft.common.network.TCNetwork.ToggleHoverHarnessPayload(), TCLaunch.from(player));
        player.getAbilities().flying = true;
        TCLaunch.launcher().tick(41);
        // The remaining energy is read from the stack now in the chest slot.
        int left = TCFunctionalItems.HoverHarnessItem.energyAmount(TCFunctionalItems.HoverHarnessItem.storedJar(player.getItemBySlot(EquipmentSlot.CHEST)));
        // The chest slot and flight are cleared before the assertion, so a failed check does not
        // leave the player flying in a harness.
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        player.getAbilities().flying = false;
        assertTrue(left < 10, "flight costs the jar potentia");
    }

    @Test
    void voidGearMendsItselfInTheInventory() throws ReflectiveOperationException {
        ServerPlayer player = freshPlayer();
        ItemStack pick = new ItemStack(TCItems.VOID_PICKAXE.get());
        // The pickaxe starts with 10 damage. Slot 5 is in the hotbar but not selected (freshPlayer
        // selects 0), so the pickaxe is carried, not held.
        pick.setDamageValue(10);
        player.getInventory().setItem(5, pick);
        // 41 ticks is just over two seconds. Mending a single point is enough to pass.
        TCLaunch.launcher().tick(41);
        assertTrue(pick.getDamageValue() < 10, "a point mended every second");
        // The pickaxe must still be in slot 5 after mending, not moved elsewhere.
        assertEquals(pick, player.getInventory().getItem(5));
    }
}
