package thaumcraft.common.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.entities.CrimsonHierophantEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.research.TCResearchManager;

/** World-state jobs on the launcher's server: node protection, the crimson awakening, the allay assistant. */
class WorldStateJobsTest {
    @Test
    void aNodeWashedAwayByWaterComesBackButOneReplacedByStoneIsForgotten() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(-7400, 70, -7400);
        level.setBlock(pos, TCBlocks.AURA_NODE.get().defaultBlockState(), Block.UPDATE_ALL);
        TCLaunch.launcher().tick(1);
        String id = ((AuraNodeBlockEntity) level.getBlockEntity(pos)).getNodeId();

        level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        TCLaunch.launcher().tick(40);
        assertEquals(id, ((AuraNodeBlockEntity) level.getBlockEntity(pos)).getNodeId());

        level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        TCLaunch.launcher().tick(40);
        level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        TCLaunch.launcher().tick(40);
        assertTrue(level.getBlockState(pos).is(Blocks.WATER));
    }

    @Test
    void killingTheHierophantAwakensThePlayerWhoseTransformationBindsABladeThatHitsHarder() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.launcher().joinPlayer("crimson");
        ServerLevel level = player.serverLevel();
        player.teleportTo(-7600.5, 80, -7600.5);
        CrimsonHierophantEntity boss = (CrimsonHierophantEntity) TCEntityTypes.CRIMSON_HIEROPHANT.get().create(level);
        boss.setPos(player.getX() + 3, player.getY(), player.getZ());
        level.addFreshEntity(boss);
        for (int hit = 0; hit < 50 && boss.isAlive(); hit++) {
            boss.invulnerableTime = 0;
            boss.hurt(level.damageSources().playerAttack(player), 1000.0F);
        }
        assertTrue(player.getPersistentData().getBoolean(CrimsonAwakening.AWAKENED_KEY));
        // The sergeants it called in its last phases are sent away.
        level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(32)).forEach(Entity::discard);

        assertTrue(CrimsonAwakening.tryStart(player));
        TCLaunch.launcher().tick(235);
        assertTrue(CrimsonAwakening.isTransformed(player));
        assertTrue(CrimsonAwakening.isBoundBlade(player.getMainHandItem()));

        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        zombie.setPos(player.getX() + 1, player.getY(), player.getZ());
        level.addFreshEntity(zombie);
        float health = zombie.getHealth();
        zombie.hurt(level.damageSources().playerAttack(player), 1.0F);
        assertEquals(health - 5.0F, zombie.getHealth(), 0.01F);
    }

    @Test
    void anAllayGivenAWandByAResearcherChargesItAtANodeFollowsAndReturnsItWhenItDies() throws ReflectiveOperationException {
        ServerPlayer owner = TCLaunch.launcher().joinPlayer("allayowner");
        ServerLevel level = owner.serverLevel();
        owner.teleportTo(-7800.5, 80, -7800.5);
        TCResearchManager.complete(owner, AllayThaumcraftIntegration.RESEARCH_KEY, false);
        Allay allay = EntityType.ALLAY.create(level);
        allay.setPos(owner.getX() + 2, owner.getY(), owner.getZ());
        level.addFreshEntity(allay);
        level.setBlock(allay.blockPosition().above(3), TCBlocks.AURA_NODE.get().defaultBlockState(), Block.UPDATE_ALL);

        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("greatwood", "gold", false);
        owner.setItemInHand(InteractionHand.MAIN_HAND, wand);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(owner, InteractionHand.MAIN_HAND, allay));
        // The allay takes the offered item, as the game's allay does.
        allay.setItemInHand(InteractionHand.MAIN_HAND, owner.getMainHandItem().split(1));
        TCLaunch.launcher().tick(60);
        ItemStack held = allay.getMainHandItem();
        var item = (TCFunctionalItems.WandCastingItem) held.getItem();
        assertTrue(Aspect.primals().stream().anyMatch(aspect -> item.getVis(held, aspect) > 0));

        owner.teleportTo(owner.getX() + 40, owner.getY(), owner.getZ());
        TCLaunch.launcher().tick(1);
        assertTrue(allay.distanceTo(owner) < 4);

        allay.hurt(level.damageSources().generic(), 1000.0F);
        TCLaunch.launcher().tick(20);
        assertTrue(owner.getInventory().contains(held));
    }
}
