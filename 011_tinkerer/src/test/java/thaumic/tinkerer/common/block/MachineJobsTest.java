/*
 * Builds each machine at its own coordinates, drives it the way play would, through item uses,
 * menu clicks, levers and ticks, and then checks the world. Linking machines follows one pattern
 * throughout: a sneaking binder use on the machine, then one on its target. Every test shares the
 * same player and level, so each one puts back what it changed: sneaking state, held item, open
 * menu and spawned entities. Menu slot numbers assume that the machine's own slots come first,
 * followed by the player's main inventory, so inventory slot 9 is the first slot after them.
 */
package thaumic.tinkerer.common.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.registry.TCBlocks;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.blockentity.RemotePlacerBlockEntity;
import thaumic.tinkerer.common.blockentity.ThaumicRestorerBlockEntity;
import thaumic.tinkerer.common.blockentity.WarpGateBlockEntity;
import thaumic.tinkerer.common.item.CelestialPearlItem;
import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTItems;

/** The machines' jobs, each started as a player or the world starts it. Positions stay apart, around x = 9000. */
class MachineJobsTest {

    /** A sneaking right click with the stack, so that the clicked block's own use gives way to the item. */
    private static void useOn(ServerPlayer player, ItemStack stack, BlockPos pos) {
        // Sneaking is switched off again straight away so that later uses in the same test are
        // plain clicks.
        player.setShiftKeyDown(true);
        TTLaunch.use(player, pos, stack);
        player.setShiftKeyDown(false);
    }

    /** An empty-handed click on the gate from beside it, sneaking or not. */
    private static void clickGate(ServerPlayer player, BlockPos gate, boolean sneaking) {
        // The player stands two blocks south of the gate's centre, close enough to reach it.
        player.teleportTo(gate.getX() + 0.5, gate.getY(), gate.getZ() + 2.5);
        player.setShiftKeyDown(sneaking);
        TTLaunch.use(player, gate, ItemStack.EMPTY);
        player.setShiftKeyDown(false);
    }

    @Test
    void aBoundTransvectorInterfaceHandsItsItemsToTheTargetChest() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9000, 64, 0);
        // The chest sits three blocks east of the interface it will be bound to.
        BlockPos chestPos = pos.east(3);
        level.setBlock(pos, TTBlocks.TRANSVECTOR_INTERFACE.get().defaultBlockState(), 3);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        ItemStack binder = new ItemStack(TTItems.TRANSVECTOR_BINDER.get());
        // The interface is bound first and the chest second, which makes the chest its target.
        useOn(player, binder, pos);
        useOn(player, binder, chestPos);

        ((Container) level.getBlockEntity(pos)).setItem(0, new ItemStack(Items.APPLE, 5));

        // No ticks pass after the apples go in, so the interface hands all 5 on to the chest's
        // slot 0 as soon as they are set.
        assertEquals(5, ((Container) level.getBlockEntity(chestPos)).getItem(0).getCount());
    }

    @Test
    void aTransvectorInterfacePassesEssentiaOnToTheJarItIsBoundTo() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9005, 64, 0);
        BlockPos jarPos = pos.east(2);
        level.setBlock(pos, TTBlocks.TRANSVECTOR_INTERFACE.get().defaultBlockState(), 3);
        level.setBlock(jarPos, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        ItemStack binder = new ItemStack(TTItems.TRANSVECTOR_BINDER.get());
        useOn(player, binder, pos);
        useOn(player, binder, jarPos);

        // A tube would see the interface as an essentia transport like any other.
        IEssentiaTransport transport = (IEssentiaTransport) level.getBlockEntity(pos);
        // The return value is the amount accepted, so all 8 units were taken.
        assertEquals(8, transport.addEssentia(Aspect.FIRE, 8, Direction.UP));

        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(jarPos);
        assertEquals(Aspect.FIRE, jar.getAspect());
        // The jar already holds the 8 fire units without any ticks, so the interface forwarded
        // them at once.
        assertEquals(8, jar.getAmount());
    }

    @Test
    void aPoweredTransvectorDislocatorSwapsTheBlockInFrontWithItsTarget() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9070, 64, 0);
        BlockPos target = pos.south(5);
        // Facing east makes the block to the east the one in front of the dislocator.
        level.setBlock(pos, TTBlocks.TRANSVECTOR_DISLOCATOR.get().defaultBlockState().setValue(TransvectorBlock.FACING, Direction.EAST), 3);
        level.setBlock(pos.east(), TTBlocks.DARK_QUARTZ_BLOCK.get().defaultBlockState(), 3);
        level.setBlock(target, TTBlocks.CHISELED_DARK_QUARTZ.get().defaultBlockState(), 3);
        ItemStack binder = new ItemStack(TTItems.TRANSVECTOR_BINDER.get());
        useOn(player, binder, pos);
        useOn(player, binder, target);

        // A lever placed already powered next to the dislocator gives it its redstone signal.
        level.setBlock(pos.west(), Blocks.LEVER.defaultBlockState().setValue(LeverBlock.POWERED, true), 3);
        // Two ticks give the dislocator time to act on the signal.
        TTLaunch.launcher().tick(2);

        assertTrue(level.getBlockState(pos.east()).is(TTBlocks.CHISELED_DARK_QUARTZ.get()));
        assertTrue(level.getBlockState(target).is(TTBlocks.DARK_QUARTZ_BLOCK.get()));
    }

    @Test
    void aRedstonePulsePlacesTheRemotePlacersBlockAtItsDistance() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9010, 64, 0);
        level.setBlock(pos, TTBlocks.REMOTE_PLACER.get().defaultBlockState().setValue(RemotePlacerBlock.FACING, Direction.EAST), 3);
        RemotePlacerBlockEntity placer = (RemotePlacerBlockEntity) level.getBlockEntity(pos);
        // The player opens the placer, shift-clicks cobblestone into it and sets the distance to 3.
        ServerPlayer player = TTLaunch.player();
        // Slot 9 is the first slot of the main inventory, just after the hotbar.
        player.getInventory().setItem(9, new ItemStack(Items.COBBLESTONE, 4));
        TTLaunch.use(player, pos, ItemStack.EMPTY);
        // With the placer's single slot at menu index 0, menu slot 1 holds the cobblestone from
        // inventory slot 9, and the quick move sends it into the placer.
        player.containerMenu.clicked(1, 0, net.minecraft.world.inventory.ClickType.QUICK_MOVE, player);
        player.containerMenu.clickMenuButton(player, 2);
        player.closeContainer();

        // The assertions follow with no ticks, so the placer fires while this powered lever is
        // being placed.
        level.setBlock(pos.west(), Blocks.LEVER.defaultBlockState().setValue(LeverBlock.POWERED, true), 3);

        assertTrue(level.getBlockState(pos.east(3)).is(Blocks.COBBLESTONE));
        // One of the 4 cobblestone was placed, leaving 3.
        assertEquals(3, placer.getItem(0).getCount());
    }

    @Test
    void aWarpGateSendsThePlayerToTheGateItsPearlNamesUnlessThatGateIsLocked() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos from = new BlockPos(9020, 64, 0);
        // The second gate is 40 blocks south of the first.
        BlockPos to = new BlockPos(9020, 64, 40);
        level.setBlock(from, TTBlocks.WARP_GATE.get().defaultBlockState(), 3);
        level.setBlock(to, TTBlocks.WARP_GATE.get().defaultBlockState(), 3);
        ItemStack pearl = new ItemStack(TTItems.CELESTIAL_PEARL.get());
        // A sneaking use of the pearl on the destination gate attunes it to that gate.
        useOn(player, pearl, to);
        assertTrue(CelestialPearlItem.isAttuned(pearl));
        WarpGateBlockEntity gate = (WarpGateBlockEntity) level.getBlockEntity(from);
        // In the gate's own menu (a sneaking click) the pearl is moved from the inventory into its first slot.
        player.getInventory().setItem(9, pearl);
        clickGate(player, from, true);
        // The first click picks up the pearl from menu slot 10 (inventory slot 9 after the gate's
        // own slots); the second puts it down in the gate's slot 0.
        player.containerMenu.clicked(10, 0, ClickType.PICKUP, player);
        player.containerMenu.clicked(0, 0, ClickType.PICKUP, player);
        player.closeContainer();
        assertTrue(gate.getItem(0).is(TTItems.CELESTIAL_PEARL.get()));

        // The lock button (10) of the named gate's menu; its destinations button 0 at the first gate.
        clickGate(player, to, true);
        player.containerMenu.clickMenuButton(player, 10);
        player.closeContainer();
        // A plain click on the sending gate opens its destination menu.
        clickGate(player, from, false);
        // The button is refused while the named gate is locked, and the player stays where he is.
        assertFalse(player.containerMenu.clickMenuButton(player, 0));
        player.closeContainer();
        clickGate(player, to, true);
        // Pressing the same button again unlocks the gate, so the button toggles the lock.
        player.containerMenu.clickMenuButton(player, 10);
        player.closeContainer();
        clickGate(player, from, false);
        assertTrue(player.containerMenu.clickMenuButton(player, 0));
        player.closeContainer();

        // The player arrives one block above the destination gate.
        assertEquals(to.above(), player.blockPosition());
    }

    @Test
    void aPoweredKineticAttractorPullsLooseItemsTowardsItself() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9040, 64, 0);
        level.setBlock(pos, TTBlocks.KINETIC_ATTRACTOR.get().defaultBlockState(), 3);
        level.setBlock(pos.west(), Blocks.LEVER.defaultBlockState().setValue(LeverBlock.POWERED, true), 3);
        // Ground under the apple's path keeps it on the floor instead of letting it fall away.
        TTLaunch.floor(level, pos.east(3), 3);
        // The apple starts 4.5 blocks east of the attractor's corner.
        ItemEntity apple = new ItemEntity(level, pos.getX() + 4.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(Items.APPLE));
        level.addFreshEntity(apple);

        TTLaunch.launcher().tick(8);

        // Pulled west along the floor, back towards the attractor, at the attractor's speed of a quarter block a tick.
        assertTrue(apple.getX() < pos.getX() + 3.0);
        // Discarding the apple keeps it out of later tests.
        apple.discard();
    }

    @Test
    void aCorporealAttractorWithASoulMouldPullsOnlyTheMobKindTheMouldRecorded() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9045, 64, 0);
        level.setBlock(pos, TTBlocks.CORPOREAL_ATTRACTOR.get().defaultBlockState(), 3);
        level.setBlock(pos.west(), Blocks.LEVER.defaultBlockState().setValue(LeverBlock.POWERED, true), 3);
        Zombie zombie = EntityType.ZOMBIE.create(level);
        // The zombie stands four blocks east of the attractor, and the creeper four blocks south.
        zombie.setPos(pos.getX() + 4.5, pos.getY(), pos.getZ() + 0.5);
        level.addFreshEntity(zombie);
        Creeper creeper = EntityType.CREEPER.create(level);
        creeper.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 4.5);
        level.addFreshEntity(creeper);
        ItemStack mould = new ItemStack(TTItems.SOUL_MOULD.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, mould);
        // Using the mould on the zombie records the zombie's kind in it.
        player.interactOn(zombie, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        ((Container) level.getBlockEntity(pos)).setItem(0, mould);

        TTLaunch.launcher().tick(1);

        // A negative x velocity means the zombie is being pulled west, towards the attractor.
        assertTrue(zombie.getDeltaMovement().x < 0);
        // The creeper's z velocity stays at zero, so it is not pulled north.
        assertEquals(0.0, creeper.getDeltaMovement().z, 1.0E-6);
        zombie.discard();
        creeper.discard();
    }

    @Test
    void anAnimationTabletBreaksTheBlockInFrontWithItsToolAndLeavesItsDrop() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9050, 64, 0);
        TTLaunch.floor(level, pos, 1);
        level.setBlock(pos.south(), Blocks.DIRT.defaultBlockState(), 3);
        // Facing south, the player places the tablet, opens it, shift-clicks the shovel into it and picks left click.
        player.setYRot(0.0F);
        // Clicking the block below places the tablet at pos.
        TTLaunch.use(player, pos.below(), new ItemStack(TTItems.ANIMATION_TABLET.get()));
        player.getInventory().setItem(9, new ItemStack(Items.DIAMOND_SHOVEL));
        TTLaunch.use(player, pos, ItemStack.EMPTY);
        // Menu slot 1 is inventory slot 9 after the tablet's single slot, and the quick move puts
        // the shovel into the tablet.
        player.containerMenu.clicked(1, 0, ClickType.QUICK_MOVE, player);
        player.containerMenu.clickMenuButton(player, 1);
        player.closeContainer();

        TTLaunch.launcher().tick(200);

        assertTrue(level.getBlockState(pos.south()).isAir());
        // The dirt's drop lies where the dirt was.
        ItemEntity drop = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos.south())).getFirst();
        assertTrue(drop.getItem().is(Items.DIRT));

        // Dirt laid again over the drop is broken too; the drop is no target for the tablet.
        TTLaunch.use(player, pos.south().below(), new ItemStack(Items.DIRT));
        assertTrue(level.getBlockState(pos.south()).is(Blocks.DIRT));
        TTLaunch.launcher().tick(200);

        assertTrue(level.getBlockState(pos.south()).isAir());
        // The drops are removed so later tests do not find them.
        level.getEntitiesOfClass(ItemEntity.class, new AABB(pos.south())).forEach(ItemEntity::discard);
    }

    @Test
    void aLocomotiveBetweenTwoRelaysShuttlesAlongTheirTrackCarryingTheBlockAbove() throws Exception {
        shuttleCarrying(new BlockPos(9060, 64, 0), TTBlocks.DARK_QUARTZ_BLOCK.get());
        // A torch can stand at the next spot only once the locomotive is beneath it.
        shuttleCarrying(new BlockPos(9060, 64, 40), Blocks.TORCH);
    }

    /** Two relays six blocks apart, a locomotive half way between them with the passenger on top, left to run 250 ticks. */
    private static void shuttleCarrying(BlockPos first, Block passenger) throws Exception {
        ServerLevel level = TTLaunch.level();
        level.setBlock(first, TTBlocks.LEVITATIONAL_RELAY.get().defaultBlockState(), 3);
        level.setBlock(first.east(6), TTBlocks.LEVITATIONAL_RELAY.get().defaultBlockState(), 3);
        // The locomotive starts three blocks from each relay.
        BlockPos start = first.east(3);
        level.setBlock(start, TTBlocks.LEVITATIONAL_LOCOMOTIVE.get().defaultBlockState(), 3);
        level.setBlock(start.above(), passenger.defaultBlockState(), 3);

        TTLaunch.launcher().tick(250);

        // After 250 ticks the locomotive must have left its starting cell.
        assertFalse(level.getBlockState(start).is(TTBlocks.LEVITATIONAL_LOCOMOTIVE.get()));
        // Only the five cells between the relays are searched, so orElseThrow fails if the
        // locomotive left the track; immutable() is needed because the stream reuses one mutable
        // position.
        BlockPos now = BlockPos.betweenClosedStream(first.east(), first.east(5))
                .filter(pos -> level.getBlockState(pos).is(TTBlocks.LEVITATIONAL_LOCOMOTIVE.get()))
                .findFirst().orElseThrow().immutable();
        // The passenger must have moved with the locomotive, staying directly above it.
        assertTrue(level.getBlockState(now.above()).is(passenger));
    }

    @Test
    void theRestorerMendsTheToolItHoldsAPointAtATime() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9030, 64, 0);
        level.setBlock(pos, TTBlocks.THAUMIC_RESTORER.get().defaultBlockState(), 3);
        ThaumicRestorerBlockEntity restorer = (ThaumicRestorerBlockEntity) level.getBlockEntity(pos);
        ItemStack pick = new ItemStack(Items.IRON_PICKAXE);
        // The pickaxe starts with 5 points of damage.
        pick.setDamageValue(5);
        restorer.setItem(0, pick);
        // Repair begins as soon as a damaged tool is put in the restorer, before any tick.
        assertTrue(restorer.isRepairing());

        TTLaunch.launcher().tick(30);

        // Damage fell from 5 to 2, so three points were mended in 30 ticks.
        assertEquals(2, restorer.getItem(0).getDamageValue());
    }
}
