package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import appeng.api.networking.IGrid;
import appeng.blockentity.networking.WirelessAccessPointBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.api.stacks.AEItemKey;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import thaumcraft.common.entities.golem.GolemType;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;
import thaumcraft.common.items.GolemItems;
import thaumcraft.common.registry.TCEntityTypes;

import garlebex.common.entities.GolemBackpackHandler;
import garlebex.init.ModItems;

/** A gathering golem wearing a backpack linked at an AE network's wireless access point deposits what it carries into the network (J24). */
class GolemBackpackJobTest {

    @Test
    void aGatherGolemWithALinkedBackpackDepositsItsLoadIntoTheNetwork() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos access = new BlockPos(8070, 64, 0);
        GBLaunch.network(player, access.east(), AEItems.ITEM_CELL_1K.stack());
        GBLaunch.place(player, access, AEBlocks.WIRELESS_ACCESS_POINT);

        BlockPos home = access.offset(0, 0, 6);
        ThaumcraftGolemEntity golem = TCEntityTypes.GOLEM.get().create(level);
        golem.configure(GolemType.WOOD, false, player, home, Direction.UP);
        golem.moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(golem);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GolemItems.itemForCore(ThaumcraftGolemEntity.CORE_GATHER)));
        player.interactOn(golem, InteractionHand.MAIN_HAND);

        ItemStack backpack = new ItemStack(ModItems.GOLEM_WIFI_BACKPACK.get());
        GBLaunch.use(player, access, backpack, Direction.UP);
        player.setItemInHand(InteractionHand.MAIN_HAND, backpack);
        // Sneaking, so that the golem's own menu does not take the click.
        player.setShiftKeyDown(true);
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        assertTrue(GolemBackpackHandler.hasBackpack(golem));

        golem.setCarried(new ItemStack(Items.DIAMOND, 5));
        GBLaunch.tick(1);
        assertTrue(golem.carried().isEmpty());
        IGrid grid = ((WirelessAccessPointBlockEntity) level.getBlockEntity(access)).getMainNode().getGrid();
        assertEquals(5, grid.getStorageService().getInventory().getAvailableStacks().get(AEItemKey.of(new ItemStack(Items.DIAMOND))));
    }
}
