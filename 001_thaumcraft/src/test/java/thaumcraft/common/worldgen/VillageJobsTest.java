/*
 * Runs the village jobs on the server's overworld. The tower test places a wizard tower piece
 * directly on a grass pad and checks its workbench, its cobblestone top and a single wizard
 * villager with two trades. It then places the same piece 20 blocks over and expects nothing
 * built. The banker test leaves a villager beside a hungry chest for 200 ticks and expects the
 * banker profession with two gold coin trades. The last test sets the wizard profession directly
 * and checks the two offers it yields.
 */
package thaumcraft.common.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.phys.AABB;

import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.worldgen.village.LegacyVillagePoolElement;
import thaumcraft.common.worldgen.village.TCVillageWorldgen;

/** Village jobs on the launcher's overworld: the wizard tower piece, villagers taking the banker's and the wizard's jobs. */
class VillageJobsTest {
    @Test
    void theWizardTowerPieceBuildsItsTowerWithAWizardWhoTradesAndOnlyOncePerVillage() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos origin = new BlockPos(-8000, 64, -8000);
        // A 7 by 7 grass pad from the origin to +6, one layer below it, lies under the tower's
        // footprint.
        for (BlockPos ground : BlockPos.betweenClosed(origin.offset(0, -1, 0), origin.offset(6, -1, 6)))
            level.setBlock(ground, Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
        // RIGID projection places the piece at the given height instead of fitting it to the
        // terrain.
        LegacyVillagePoolElement tower = new LegacyVillagePoolElement(LegacyVillagePoolElement.PieceKind.WIZARD_TOWER,
                StructureTemplatePool.Projection.RIGID);
        // The bounds come from the origin with no rotation and are passed to place as the box it
        // may write in.
        BoundingBox bounds = tower.getBoundingBox(null, origin, Rotation.NONE);
        // The origin serves as both position and pivot; the final false keeps no jigsaw blocks.
        assertTrue(tower.place(null, level, new StructureManager(level), level.getChunkSource().getGenerator(), origin, origin,
                Rotation.NONE, bounds, RandomSource.create(1L), LiquidSettings.IGNORE_WATERLOGGING, false));

        // The workbench stands at (2, 1, 3) inside the tower and cobblestone at (1, 11, 3), eleven
        // blocks up.
        assertTrue(level.getBlockState(origin.offset(2, 1, 3)).is(TCBlocks.ARCANE_WORKBENCH.get()));
        assertTrue(level.getBlockState(origin.offset(1, 11, 3)).is(Blocks.COBBLESTONE));
        // Villagers within 8 blocks of the origin; exactly one must be there, the tower's wizard.
        List<Villager> wizards = level.getEntitiesOfClass(Villager.class, new AABB(origin).inflate(8));
        assertEquals(1, wizards.size());
        assertEquals(TCVillageWorldgen.WIZARD.get(), wizards.get(0).getVillagerData().getProfession());
        assertEquals(2, wizards.get(0).getOffers().size());

        // The village has its tower: the same piece elsewhere in its cell stays empty.
        BlockPos second = origin.offset(20, 0, 0);
        tower.place(null, level, new StructureManager(level), level.getChunkSource().getGenerator(), second, second,
                Rotation.NONE, tower.getBoundingBox(null, second, Rotation.NONE), RandomSource.create(1L),
                LiquidSettings.IGNORE_WATERLOGGING, false);
        // Air where the first tower had its workbench shows the second placement built nothing.
        assertTrue(level.getBlockState(second.offset(2, 1, 3)).isAir());
    }

    @Test
    void aJoblessVillagerBesideAHungryChestBecomesABankerTradingForCoins() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        // A separate spot far from the tower test, so the tower's wizard cannot interfere.
        BlockPos pos = new BlockPos(-8200, 64, -8200);
        for (BlockPos ground : BlockPos.betweenClosed(pos.offset(-3, -1, -3), pos.offset(3, -1, 3)))
            level.setBlock(ground, Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);
        // The hungry chest stands two blocks east of the villager; UPDATE_ALL notifies neighbours
        // and clients.
        level.setBlock(pos.east(2), TCBlocks.HUNGRY_CHEST.get().defaultBlockState(), Block.UPDATE_ALL);
        // A newly created villager starts without a profession.
        Villager villager = EntityType.VILLAGER.create(level);
        villager.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(villager);

        // 200 server ticks give the villager time to take the hungry chest as its workplace.
        TCLaunch.launcher().tick(200);
        assertEquals(TCVillageWorldgen.BANKER.get(), villager.getVillagerData().getProfession());
        assertEquals(2, villager.getOffers().size());
        for (MerchantOffer offer : villager.getOffers())
            assertTrue(offer.getCostA().is(TCItems.GOLD_COIN.get()));
    }

    @Test
    void aVillagerTakingTheWizardsJobFirstTradesFromTheWizardListingsGivenAtServerStart() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        Villager villager = EntityType.VILLAGER.create(level);
        // The profession is set without any workplace; getOffers then fills the empty offer list
        // from the wizard's listings.
        villager.setVillagerData(villager.getVillagerData().setProfession(TCVillageWorldgen.WIZARD.get()));
        assertEquals(2, villager.getOffers().size());
        for (MerchantOffer offer : villager.getOffers())
            assertTrue(offer.getResult().is(Items.EMERALD) || offer.getResult().is(TCItems.KNOWLEDGE_FRAGMENT.get()));
    }
}
