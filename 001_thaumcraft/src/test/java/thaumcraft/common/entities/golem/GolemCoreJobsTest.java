/*
 * Runs each golem core with the launcher's shared player and level, and checks the job's outcome
 * after a fixed or bounded number of server ticks. Each test lays its own site at a distinct x
 * between 6000 and 6640 and puts the golem's home container in the block under the home position.
 * It then calls fitted(), which spawns a golem tied to that home and has the player fit the core
 * by right-clicking it. Markers set with setMarkers() name the blocks a core works on, and the
 * launcher's tick(n) advances the server before the result is asserted. Because the player is
 * shared, each step that needs a hand item sets it first.
 */
package thaumcraft.common.entities.golem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.CrucibleBlockEntity;
import thaumcraft.common.blockentities.SpaBlockEntity;
import thaumcraft.common.blocks.CrystalClusterBlock;
import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.entities.DartEntity;
import thaumcraft.common.items.GolemItems;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;

/** Golem cores at work between marked blocks on the launcher's level, the golem fitted by its owner's hand. */
class GolemCoreJobsTest {
    /**
     * Creates the golem through configure, with the player as owner and home as its home, and adds
     * it at the centre of the home block. It then puts the core's item in the main hand and
     * right-clicks the golem. The two asserts stop the calling test here if fitting failed, before
     * any ticks run.
     */
    private static ThaumcraftGolemEntity fitted(ServerPlayer player, GolemType type, BlockPos home, int core) {
        ServerLevel level = player.serverLevel();
        ThaumcraftGolemEntity golem = TCEntityTypes.GOLEM.get().create(level);
        golem.configure(type, false, player, home, Direction.UP);
        golem.moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(golem);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GolemItems.itemForCore(core)));
        assertTrue(player.interactOn(golem, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(core, golem.getCore());
        return golem;
    }

    /** A stone floor under the work area, the golem standing one block above it. */
    private static void floor(ServerLevel level, BlockPos home) {
        // 13 × 7 blocks of stone at y − 2, covering x ±6 and z ±3 around home. This leaves y − 1
        // free for the home container and the marked blocks beside it.
        BlockPos.betweenClosed(home.offset(-6, -2, -3), home.offset(6, -2, 3))
                .forEach(pos -> level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL));
    }

    private static Container chest(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        // The vanilla chest block entity is a Container, so callers can set and count its slots
        // directly.
        return (Container) level.getBlockEntity(pos);
    }

    @Test
    void aFillGolemFetchesItemsFromAMarkedChestIntoItsHomeChest() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6000, 64, 0);
        floor(level, home);
        // The home chest and the source sit on the same layer, four blocks apart.
        Container homeChest = chest(level, home.below());
        Container source = chest(level, home.offset(4, -1, 0));
        source.setItem(0, new ItemStack(Items.COBBLESTONE, 10));
        ThaumcraftGolemEntity golem = fitted(player, GolemType.WOOD, home, ThaumcraftGolemEntity.CORE_FILL);
        // A single marker on the source chest's top face; this core takes items from marked chests
        // to the home chest.
        golem.setMarkers(List.of(GolemMarker.at(level, home.offset(4, -1, 0), Direction.UP, -1)));

        TCLaunch.launcher().tick(400);
        // All ten cobblestone must have moved within 400 ticks, leaving the source empty.
        assertEquals(10, homeChest.countItem(Items.COBBLESTONE));
        assertEquals(0, source.countItem(Items.COBBLESTONE));
    }

    @Test
    void aSortingGolemTakesHomeItemsOnlyToChestsThatAlreadyHoldThem() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6040, 64, 0);
        Container homeChest = chest(level, home.below());
        // The home chest holds both cobblestone and dirt, but only cobblestone is already held by
        // a marked chest.
        homeChest.setItem(0, new ItemStack(Items.COBBLESTONE, 3));
        homeChest.setItem(1, new ItemStack(Items.DIRT, 3));
        Container holding = chest(level, home.offset(4, -1, 0));
        holding.setItem(0, new ItemStack(Items.COBBLESTONE));
        Container empty = chest(level, home.offset(-4, -1, 0));
        ThaumcraftGolemEntity golem = fitted(player, GolemType.WOOD, home, ThaumcraftGolemEntity.CORE_SORTING);
        // Both chests are marked, but the one at −4 is empty, so it must receive nothing.
        golem.setMarkers(List.of(GolemMarker.at(level, home.offset(4, -1, 0), Direction.UP, -1),
                GolemMarker.at(level, home.offset(-4, -1, 0), Direction.UP, -1)));

        TCLaunch.launcher().tick(400);
        // The single cobblestone plus the three from home makes 4. No chest holds dirt, so the
        // dirt stays home.
        assertEquals(4, holding.countItem(Items.COBBLESTONE));
        assertTrue(empty.isEmpty());
        assertEquals(3, homeChest.countItem(Items.DIRT));
        assertEquals(0, homeChest.countItem(Items.COBBLESTONE));
    }

    @Test
    void anEmptyingGolemThrowsHomeItemsAtAMarkedDropSpot() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6400, 64, 0);
        floor(level, home);
        Container homeChest = chest(level, home.below());
        homeChest.setItem(0, new ItemStack(Items.COBBLESTONE, 3));
        // The drop spot is a marked position with no container, four blocks east on the home
        // chest's layer.
        BlockPos spot = home.offset(4, -1, 0);
        ThaumcraftGolemEntity golem = fitted(player, GolemType.WOOD, home, ThaumcraftGolemEntity.CORE_EMPTY);
        golem.setMarkers(List.of(GolemMarker.at(level, spot, Direction.UP, -1)));

        TCLaunch.launcher().tick(400);
        assertTrue(homeChest.isEmpty());
        // Counts cobblestone across all item entities within three blocks of the spot, because the
        // throws may land as more than one stack; the total must be the 3 taken from home.
        assertEquals(3, level.getEntitiesOfClass(ItemEntity.class, new AABB(spot).inflate(3.0),
                item -> item.getItem().is(Items.COBBLESTONE)).stream().mapToInt(item -> item.getItem().getCount()).sum());
    }

    @Test
    void anEssentiaGolemCarriesEssentiaFromItsHomeJarToAMarkedJar() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6080, 64, 0);
        floor(level, home);
        level.setBlock(home.below(), TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), Block.UPDATE_ALL);
        JarBlockEntity homeJar = (JarBlockEntity) level.getBlockEntity(home.below());
        // Twelve fire essentia go into the home jar; the target jar starts empty, and the asserts
        // expect it to take fire as its aspect.
        homeJar.addToContainer(Aspect.FIRE, 12);
        BlockPos target = home.offset(4, -1, 0);
        level.setBlock(target, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), Block.UPDATE_ALL);
        JarBlockEntity targetJar = (JarBlockEntity) level.getBlockEntity(target);
        ThaumcraftGolemEntity golem = fitted(player, GolemType.WOOD, home, ThaumcraftGolemEntity.CORE_ALCHEMY);
        golem.setMarkers(List.of(GolemMarker.at(level, target, Direction.UP, -1)));

        // 600 ticks, longer than the item jobs, for all 12 to reach the target jar.
        TCLaunch.launcher().tick(600);
        assertEquals(Aspect.FIRE, targetJar.getAspect());
        assertEquals(12, targetJar.getAmount());
        assertEquals(0, homeJar.getAmount());
    }

    @Test
    void aGatherGolemPicksUpLooseItemsAroundItsHomeAndStoresThem() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6120, 64, 0);
        floor(level, home);
        Container homeChest = chest(level, home.below());
        // Four blocks east at home height, with nothing below it down to the floor at y − 2, so
        // gravity is turned off to keep it in place.
        ItemEntity loose = new ItemEntity(level, home.getX() + 4.5, home.getY(), home.getZ() + 0.5, new ItemStack(Items.APPLE, 3));
        loose.setNoGravity(true);
        level.addFreshEntity(loose);
        // No markers are set: this core is expected to find loose items around its home by itself.
        fitted(player, GolemType.WOOD, home, ThaumcraftGolemEntity.CORE_GATHER);

        TCLaunch.launcher().tick(400);
        assertTrue(loose.isRemoved());
        assertEquals(3, homeChest.countItem(Items.APPLE));
    }

    @Test
    void aGatherGolemGivesUpAnItemOutOfReachAndGathersTheNextOne() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6600, 64, 0);
        floor(level, home);
        Container homeChest = chest(level, home.below());
        // The stick hangs three blocks up and one block west; the apple lies four blocks east at
        // home height.
        ItemEntity aloft = new ItemEntity(level, home.getX() - 0.5, home.getY() + 3, home.getZ() + 0.5, new ItemStack(Items.STICK));
        ItemEntity loose = new ItemEntity(level, home.getX() + 4.5, home.getY(), home.getZ() + 0.5, new ItemStack(Items.APPLE, 3));
        for (ItemEntity item : List.of(aloft, loose)) {
            item.setNoGravity(true);
            level.addFreshEntity(item);
        }
        fitted(player, GolemType.WOOD, home, ThaumcraftGolemEntity.CORE_GATHER);

        TCLaunch.launcher().tick(400);
        assertEquals(3, homeChest.countItem(Items.APPLE));
        // The apple must be stored and the stick must still exist, so the golem moved on without
        // the stick.
        assertTrue(aloft.isAlive());
    }

    @Test
    void aLiquidGolemDrainsAMarkedWaterSourceIntoItsHomeCrucible() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6160, 64, 0);
        floor(level, home);
        level.setBlock(home.below(), TCBlocks.CRUCIBLE.get().defaultBlockState(), Block.UPDATE_ALL);
        BlockPos water = home.offset(4, -1, 0);
        // A single water source on the home's layer, four blocks east.
        level.setBlock(water, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        ThaumcraftGolemEntity golem = fitted(player, GolemType.WOOD, home, ThaumcraftGolemEntity.CORE_LIQUID);
        golem.setMarkers(List.of(GolemMarker.at(level, water, Direction.UP, -1)));

        TCLaunch.launcher().tick(400);
        assertTrue(level.getBlockState(water).isAir());
        // The source block must be gone, and the crucible must hold 1000, one bucket in
        // millibuckets.
        assertEquals(1000, ((CrucibleBlockEntity) level.getBlockEntity(home.below())).water());
    }

    @Test
    void aLiquidGolemLeavesAWaterloggedCrystalWholeAndDrainsTheWaterBeyondIt() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6640, 64, 0);
        floor(level, home);
        level.setBlock(home.below(), TCBlocks.CRUCIBLE.get().defaultBlockState(), Block.UPDATE_ALL);
        BlockPos crystal = home.offset(2, -1, 0);
        BlockPos water = home.offset(4, -1, 0);
        // The crystal cluster holds water as a waterlogged state; it is nearer than the water
        // source and is marked first.
        level.setBlock(crystal, TCBlocks.WATER_CRYSTAL_CLUSTER.get().defaultBlockState().setValue(CrystalClusterBlock.WATERLOGGED, true), Block.UPDATE_ALL);
        level.setBlock(water, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        ThaumcraftGolemEntity golem = fitted(player, GolemType.WOOD, home, ThaumcraftGolemEntity.CORE_LIQUID);
        golem.setMarkers(List.of(GolemMarker.at(level, crystal, Direction.UP, -1), GolemMarker.at(level, water, Direction.UP, -1)));

        TCLaunch.launcher().tick(400);
        // The cluster must remain, and only the plain source beyond it may be drained.
        assertTrue(level.getBlockState(crystal).is(TCBlocks.WATER_CRYSTAL_CLUSTER.get()));
        assertTrue(level.getBlockState(water).isAir());
    }

    @Test
    void aLiquidGolemGivenAWaterBucketAsItsFilterDrainsWaterButNotTheNearerLava() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6560, 64, 0);
        floor(level, home);
        level.setBlock(home.below(), TCBlocks.SPA.get().defaultBlockState(), Block.UPDATE_ALL);
        // Lava is marked first and is nearer, three blocks east against the water's five blocks
        // west, so only the filter can lead the golem to the water.
        BlockPos lava = home.offset(3, -1, 0);
        BlockPos water = home.offset(-5, -1, 0);
        level.setBlock(lava, Blocks.LAVA.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(water, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        ThaumcraftGolemEntity golem = fitted(player, GolemType.WOOD, home, ThaumcraftGolemEntity.CORE_LIQUID);
        golem.setMarkers(List.of(GolemMarker.at(level, lava, Direction.UP, -1), GolemMarker.at(level, water, Direction.UP, -1)));

        // The player stands two blocks south of home and right-clicks the golem with an empty
        // hand; the next lines act on the player's open container menu.
        player.teleportTo(home.getX() + 0.5, home.getY(), home.getZ() + 2.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        // Carrying a water bucket and left-clicking slot 0 with PICKUP places it there as the
        // filter; the assert after closing checks that it stayed.
        player.containerMenu.setCarried(new ItemStack(Items.WATER_BUCKET));
        player.containerMenu.clicked(0, 0, ClickType.PICKUP, player);
        player.closeContainer();
        assertTrue(golem.getFilter(0).is(Items.WATER_BUCKET));

        TCLaunch.launcher().tick(400);
        assertTrue(level.getBlockState(water).isAir());
        assertTrue(level.getBlockState(lava).is(Blocks.LAVA));
        // The spa's tank must hold water, exactly one bucket of it.
        FluidStack tank = ((SpaBlockEntity) level.getBlockEntity(home.below())).fluidStack();
        assertTrue(tank.is(Fluids.WATER));
        assertEquals(1000, tank.getAmount());
    }

    @Test
    void aLumberGolemFellsATreeNearItsHomeLogByLog() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6200, 64, 0);
        floor(level, home);
        Container homeChest = chest(level, home.below());
        // A three-log trunk three blocks east, starting on the home's layer.
        BlockPos trunk = home.east(3);
        for (int y = 0; y < 3; y++) {
            level.setBlock(trunk.above(y), Blocks.OAK_LOG.defaultBlockState(), Block.UPDATE_ALL);
        }
        fitted(player, GolemType.WOOD, home, ThaumcraftGolemEntity.CORE_LUMBER);

        TCLaunch.launcher().tick(1200);
        // Only the bottom and top logs are checked as air; the count of 3 in the home chest
        // accounts for the middle one.
        assertTrue(level.getBlockState(trunk).isAir() && level.getBlockState(trunk.above(2)).isAir());
        assertEquals(3, homeChest.countItem(Items.OAK_LOG));
    }

    @Test
    void aGuardGolemFightsAMonsterNearItsHomeButLeavesAnimalsAloneWithoutTheOrderUpgrade() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6240, 64, 0);
        floor(level, home);
        Cow cow = EntityType.COW.create(level);
        // Standing on the floor, where the golem walks: a mob without AI does not fall there.
        cow.moveTo(home.getX() - 2.5, home.getY() - 1, home.getZ() + 0.5, 0.0F, 0.0F);
        cow.setNoAi(true);
        level.addFreshEntity(cow);
        LegacyThaumcraftMobEntity zombie = TCEntityTypes.BRAINY_ZOMBIE.get().create(level);
        zombie.moveTo(home.getX() + 4.5, home.getY() - 1, home.getZ() + 0.5, 0.0F, 0.0F);
        zombie.setNoAi(true);
        level.addFreshEntity(zombie);
        // An iron golem with the guard core and no other upgrade, so only the monster may be
        // attacked.
        fitted(player, GolemType.IRON, home, ThaumcraftGolemEntity.CORE_GUARD);

        // After 100 ticks the zombie must have lost some health and the cow none.
        TCLaunch.launcher().tick(100);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        assertEquals(cow.getMaxHealth(), cow.getHealth());
    }

    @Test
    void aGuardGolemWearingTheDartLauncherShootsDartsAtAFarMonster() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6480, 64, 0);
        floor(level, home);
        // A broad target, so the dart's random spread cannot miss it.
        LegacyThaumcraftMobEntity zombie = TCEntityTypes.GIANT_BRAINY_ZOMBIE.get().create(level);
        // Nine blocks east at home height, far enough that a hit has to come from a dart rather
        // than from melee.
        zombie.moveTo(home.getX() + 9.5, home.getY(), home.getZ() + 0.5, 0.0F, 0.0F);
        zombie.setNoAi(true);
        level.addFreshEntity(zombie);
        ThaumcraftGolemEntity golem = fitted(player, GolemType.IRON, home, ThaumcraftGolemEntity.CORE_GUARD);
        // The dart launcher is fitted the same way as a core, by right-clicking the golem with the
        // item.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TCItems.GOLEM_DECO_DART.get()));
        assertTrue(player.interactOn(golem, InteractionHand.MAIN_HAND).consumesAction());

        // Ticks one at a time, at most 60, until a dart appears within 16 blocks of home, so the
        // distance check below sees the golem at the moment it fired.
        for (int tick = 0; tick < 60 && level.getEntitiesOfClass(DartEntity.class, new AABB(home).inflate(16.0)).isEmpty(); tick++) {
            TCLaunch.launcher().tick(1);
        }
        // The golem was more than three blocks from the zombie when the dart appeared, so it shot
        // from range.
        assertTrue(golem.distanceTo(zombie) > 3.0);
        // Ten more ticks for the dart to fly and hit.
        TCLaunch.launcher().tick(10);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
    }

    @Test
    void aButcherGolemCullsAHerdDownToTwo() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6280, 64, 0);
        floor(level, home);
        for (int i = 0; i < 4; i++) {
            Cow cow = EntityType.COW.create(level);
            // Four cows in a row three blocks east, z from −1.5 to 1.5 in steps of one, standing
            // on the floor because they have no AI.
            cow.moveTo(home.getX() + 3.5, home.getY() - 1, home.getZ() - 1.5 + i, 0.0F, 0.0F);
            cow.setNoAi(true);
            level.addFreshEntity(cow);
        }
        fitted(player, GolemType.IRON, home, ThaumcraftGolemEntity.CORE_BUTCHER);

        TCLaunch.launcher().tick(600);
        // Counts only living cows within eight blocks: of the four, exactly two must be left.
        assertEquals(2, level.getEntitiesOfClass(Cow.class, new AABB(home).inflate(8.0), Cow::isAlive).size());
    }

    @Test
    void aUseGolemUsesItemsFromItsHomeChestOnAMarkedBlock() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6320, 64, 0);
        floor(level, home);
        Container homeChest = chest(level, home.below());
        homeChest.setItem(0, new ItemStack(Items.COBBLESTONE, 4));
        // The marked block is the stone floor at y − 2; the golem is expected to place cobblestone
        // into the air above it.
        BlockPos marked = home.offset(3, -2, 0);
        ThaumcraftGolemEntity golem = fitted(player, GolemType.WOOD, home, ThaumcraftGolemEntity.CORE_USE);
        golem.setMarkers(List.of(GolemMarker.at(level, marked, Direction.UP, -1)));

        TCLaunch.launcher().tick(400);
        assertTrue(level.getBlockState(marked.above()).is(Blocks.COBBLESTONE));
        // One cobblestone used, so 4 − 1 = 3 are left in the home chest.
        assertEquals(3, homeChest.countItem(Items.COBBLESTONE));
    }

    @Test
    void aFishGolemCastsIntoThePondBesideItsHomeAndStoresItsCatch() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6360, 64, 0);
        floor(level, home);
        // Floods the y − 1 layer except the three-wide strip |dx| ≤ 1 around home, which leaves
        // the home chest's spot dry with a pond on each side.
        for (BlockPos pos : BlockPos.betweenClosed(home.offset(-6, -1, -3), home.offset(6, -1, 3))) {
            if (Math.abs(pos.getX() - home.getX()) > 1) {
                level.setBlock(pos, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        Container homeChest = chest(level, home.below());
        fitted(player, GolemType.WOOD, home, ThaumcraftGolemEntity.CORE_FISH);

        // Checks every 20 ticks, up to 2000 ticks, and stops at the first catch, since no exact
        // catch time is asserted.
        for (int tick = 0; tick < 2000 && homeChest.isEmpty(); tick += 20) {
            TCLaunch.launcher().tick(20);
        }
        assertFalse(homeChest.isEmpty());
    }

    @Test
    void aGolemPackedWithTheBellKeepsItsCoreUpgradeAndMarkersInItsPlacer() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6440, 64, 0);
        floor(level, home);
        ThaumcraftGolemEntity golem = fitted(player, GolemType.WOOD, home, ThaumcraftGolemEntity.CORE_FILL);
        // The earth upgrade is fitted like a core; the carry limit of 8 asserted next is what the
        // restored golem must match.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GolemItems.itemForUpgrade(ThaumcraftGolemEntity.UPGRADE_EARTH)));
        assertTrue(player.interactOn(golem, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(8, golem.carryLimit());
        // One marker set before packing, compared with the placed golem's markers at the end.
        golem.setMarkers(List.of(GolemMarker.at(level, home.east(3), Direction.UP, -1)));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TCItems.GOLEM_BELL.get()));
        // Hitting the golem with the bell must remove it and drop a placer item within three
        // blocks of home.
        player.attack(golem);
        assertTrue(golem.isRemoved());
        ItemStack placer = level.getEntitiesOfClass(ItemEntity.class, new AABB(home).inflate(3.0),
                item -> item.getItem().getItem() instanceof GolemItems.PlacerItem).get(0).getItem();

        player.setItemInHand(InteractionHand.MAIN_HAND, placer);
        // The floor block three blocks south of home; the placer is used on its top face, so the
        // new golem is looked for in the block above.
        BlockPos ground = home.offset(0, -2, 3);
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        ThaumcraftGolemEntity placed = level.getEntitiesOfClass(ThaumcraftGolemEntity.class, new AABB(ground.above()), ThaumcraftGolemEntity::isAlive).get(0);
        assertEquals(ThaumcraftGolemEntity.CORE_FILL, placed.getCore());
        assertEquals(8, placed.carryLimit());
        // The markers are read from the removed golem and must equal those of the newly placed
        // one.
        assertEquals(golem.markers(), placed.markers());
        // Empties the shared player's hand so the placer is not carried into other tests.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void aGolemFarFromHomeIsBroughtBackAndHealsOverTime() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ServerLevel level = player.serverLevel();
        BlockPos home = new BlockPos(6520, 64, 0);
        floor(level, home);
        ThaumcraftGolemEntity golem = fitted(player, GolemType.WOOD, home, ThaumcraftGolemEntity.CORE_GUARD);
        // Moved 60 blocks east after fitting, with 5 health taken off.
        golem.moveTo(home.getX() + 60.5, home.getY(), home.getZ() + 0.5, 0.0F, 0.0F);
        golem.setHealth(golem.getMaxHealth() - 5.0F);

        TCLaunch.launcher().tick(80);
        // A squared distance under 4 means within 2 blocks of the home block's centre after 80
        // ticks; the next line checks that some of the 5 lost health came back.
        assertTrue(golem.distanceToSqr(Vec3.atCenterOf(home)) < 4.0);
        assertTrue(golem.getHealth() > golem.getMaxHealth() - 5.0F);
    }
}
