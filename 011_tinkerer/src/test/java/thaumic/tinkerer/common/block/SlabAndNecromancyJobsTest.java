/*
 * Checks the slabs and the necromancy tablet. A travel slab gives speed to a player who lands on
 * it. A warded slab fills the two cells above it with warding aura. Machines and slabs drop
 * themselves, and a double slab drops two. An ethereal platform's collision depends on sneaking
 * and on which side the player is. Pedestals holding mob aspects make the tablet summon the mob
 * those aspects add up to. Effects the tests give and mobs they spawn are removed at the end, so
 * the shared player and level stay clean for later tests.
 */
package thaumic.tinkerer.common.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.registry.TCBlocks;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.item.MobAspectItem;
import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTItems;

/** Slabs and the necromancy tablet. Positions around x = 9500. */
class SlabAndNecromancyJobsTest {

    @Test
    void walkingOnATravelSlabSpeedsThePlayerUp() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        // The slab sits at y = 63 so that a player placed at y = 64 drops onto it.
        BlockPos pos = new BlockPos(9500, 63, 0);
        level.setBlock(pos, TTBlocks.TRAVEL_SLAB.get().defaultBlockState(), 3);

        // The player lands on the slab.
        player.teleportTo(9500.5, 64, 0.5);
        // Two ticks let the player land and the slab apply its effect.
        TTLaunch.launcher().tick(2);

        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED));
        // The effect is removed so later tests start with a player at normal speed.
        player.removeEffect(MobEffects.MOVEMENT_SPEED);
    }

    @Test
    void aWardedSlabKeepsAWardingAuraInTheTwoBlocksAboveIt() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9510, 64, 0);
        level.setBlock(pos, TTBlocks.WARD_SLAB.get().defaultBlockState(), 3);

        // The aura has to be placed by ticking; after 201 ticks both cells above the slab must
        // hold it.
        TTLaunch.launcher().tick(201);

        assertTrue(level.getBlockState(pos.above()).is(TCBlocks.WARDING_AURA.get()));
        assertTrue(level.getBlockState(pos.above(2)).is(TCBlocks.WARDING_AURA.get()));
    }

    @Test
    void brokenMachinesDropThemselvesAndADoubleSlabDropsTwo() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9540, 64, 0);
        // Drops are computed with no block entity; the warp gate gives back exactly its own item.
        assertEquals(List.of(TTItems.WARP_GATE.get()), Block.getDrops(TTBlocks.WARP_GATE.get().defaultBlockState(), level, pos, null)
                .stream().map(ItemStack::getItem).toList());
        BlockState slab = TTBlocks.WARD_SLAB.get().defaultBlockState();
        assertEquals(1, Block.getDrops(slab, level, pos, null).getFirst().getCount());
        // The same slab state made double drops a stack of 2, against 1 for a single slab.
        assertEquals(2, Block.getDrops(slab.setValue(SlabBlock.TYPE, SlabType.DOUBLE), level, pos, null).getFirst().getCount());
    }

    @Test
    void anEtherealPlatformHoldsAPlayerUpUntilHeSneaks() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9530, 64, 0);
        level.setBlock(pos, TTBlocks.ETHEREAL_PLATFORM.get().defaultBlockState(), 3);
        player.teleportTo(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);

        // A player standing on top who is not sneaking meets a solid collision shape.
        assertFalse(level.getBlockState(pos).getCollisionShape(level, pos, CollisionContext.of(player)).isEmpty());
        player.setShiftKeyDown(true);
        assertTrue(level.getBlockState(pos).getCollisionShape(level, pos, CollisionContext.of(player)).isEmpty());
        player.setShiftKeyDown(false);
        // From below, it lets the player rise through.
        player.teleportTo(pos.getX() + 0.5, pos.getY() - 1.0, pos.getZ() + 0.5);
        // A player below the platform gets an empty shape as well, so only a player above and not
        // sneaking is held.
        assertTrue(level.getBlockState(pos).getCollisionShape(level, pos, CollisionContext.of(player)).isEmpty());
        // Down there he stands on ground, not falling out of the world in the tests after.
        TTLaunch.floor(level, player.blockPosition(), 0);
    }

    @Test
    void theNecromancyTabletSummonsTheMobItsPedestalsSoulAspectsName() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9520, 64, 0);
        level.setBlock(pos, TTBlocks.NECROMANCY_TABLET.get().defaultBlockState(), 3);
        // Three pedestals sit west, north and north-west of the tablet.
        List<BlockPos> pedestals = List.of(pos.west(), pos.north(), pos.west().north());
        // Two flesh and one undead is the combination that later summons a zombie.
        List<Aspect> aspects = List.of(Aspect.FLESH, Aspect.FLESH, Aspect.UNDEAD);
        for (int i = 0; i < 3; i++) {
            level.setBlock(pedestals.get(i), TCBlocks.INFUSION_PEDESTAL.get().defaultBlockState(), 3);
            ((Container) level.getBlockEntity(pedestals.get(i))).setItem(0, MobAspectItem.withAspect(TTItems.MOB_ASPECT.get(), aspects.get(i)));
        }
        // With one flesh and two undead the counts name no mob, so nothing is summoned or used up.
        Container second = (Container) level.getBlockEntity(pedestals.get(1));
        second.setItem(0, MobAspectItem.withAspect(TTItems.MOB_ASPECT.get(), Aspect.UNDEAD));
        TTLaunch.launcher().tick(300);
        assertTrue(level.getEntitiesOfClass(Zombie.class, new AABB(pos).inflate(2)).isEmpty());
        // The second pedestal still holds its aspect, so a failed summon uses nothing up.
        assertFalse(second.getItem(0).isEmpty());
        // Putting flesh back restores the two flesh, one undead set.
        second.setItem(0, MobAspectItem.withAspect(TTItems.MOB_ASPECT.get(), Aspect.FLESH));

        TTLaunch.launcher().tick(300);

        List<Zombie> zombies = level.getEntitiesOfClass(Zombie.class, new AABB(pos).inflate(2));
        // Exactly one zombie appears within two blocks of the tablet.
        assertEquals(1, zombies.size());
        // The first pedestal has been emptied, so a summon uses up the aspects.
        assertTrue(((Container) level.getBlockEntity(pedestals.getFirst())).getItem(0).isEmpty());
        zombies.getFirst().discard();
    }
}
