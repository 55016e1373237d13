package thaumcraft.common.blockentities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import thaumcraft.common.items.TCLaunch;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.menu.DeconstructionTableMenu;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.research.TCResearchManager;

class AlchemyAndStationJobsTest {
    @Test
    void aBoilingCrucibleDissolvesThrownItemsIntoTheirAspects() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(130, 64, 0);
        level.setBlock(pos.below(), Blocks.LAVA.defaultBlockState(), 3);
        level.setBlock(pos, TCBlocks.CRUCIBLE.get().defaultBlockState(), 3);
        CrucibleBlockEntity crucible = (CrucibleBlockEntity) level.getBlockEntity(pos);
        crucible.fillWater(CrucibleBlockEntity.MAX_WATER);
        TCLaunch.launcher().tick(CrucibleBlockEntity.BOILING_HEAT + 5);
        assertTrue(crucible.isBoiling());

        ThaumcraftApi.registerObjectTag(new ItemStack(Items.CLAY_BALL), new AspectList().add(Aspect.EARTH, 2).add(Aspect.WATER, 1));
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5,
                new ItemStack(Items.CLAY_BALL, 2)));
        TCLaunch.launcher().tick(1);

        assertEquals(4, crucible.aspects().amount(Aspect.EARTH));
        assertEquals(2, crucible.aspects().amount(Aspect.WATER));
    }

    @Test
    void theDeconstructionTableBreaksAnItemIntoAnAspectThePlayerTakes() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(140, 64, 0);
        level.setBlock(pos, TCBlocks.DECONSTRUCTION_TABLE.get().defaultBlockState(), 3);
        DeconstructionTableBlockEntity table = (DeconstructionTableBlockEntity) level.getBlockEntity(pos);
        ThaumcraftApi.registerObjectTag(new ItemStack(Items.AMETHYST_SHARD), new AspectList().add(Aspect.CRYSTAL, 3));
        table.setItem(0, new ItemStack(Items.AMETHYST_SHARD));

        TCLaunch.launcher().tick(DeconstructionTableBlockEntity.BREAK_TIME + 1);
        assertEquals(Aspect.CRYSTAL, table.getAspect());
        assertTrue(table.getItem(0).isEmpty());

        ServerPlayer player = TCLaunch.player();
        player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        int before = TCResearchManager.getAspectPool(player, Aspect.CRYSTAL);
        DeconstructionTableMenu menu = new DeconstructionTableMenu(1, player.getInventory(), table);
        assertTrue(menu.clickMenuButton(player, DeconstructionTableMenu.BUTTON_TAKE_ASPECT));
        assertEquals(before + 1, TCResearchManager.getAspectPool(player, Aspect.CRYSTAL));
        assertNull(table.getAspect());
    }
}
