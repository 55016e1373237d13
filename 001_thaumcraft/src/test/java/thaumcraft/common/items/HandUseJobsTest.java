/*
 * Runs the server's own use paths, ServerPlayerGameMode.useItemOn and useItem, Player.interactOn
 * and attack, with items in a joined player's main hand, then checks the world and the stacks. The
 * helpers build a click on a block's top face, reset the player so that one stack is in hand with
 * a chosen sneak state, and list the golems standing on a block. The tests cover placing golems,
 * binding a golem bell and marking a jar with it, binding an arcane key at a door, a focus's
 * cooldown, and a hellbat focus hitting a zombie.
 */
package thaumcraft.common.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.blocks.ArcaneDoorBlock;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

/** A joined player's right clicks with an item on blocks and entities, through the server's own use paths. */
class HandUseJobsTest {
    /**
     * The hit point is the centre of the top face: the block centre raised by half a block.
     */
    private static BlockHitResult top(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
    }

    /**
     * Clears the inventory, selects slot 0, puts the stack in the main hand and sets sneaking. It
     * returns the player from TCLaunch.player().
     */
    private static ServerPlayer holding(ItemStack stack, boolean sneaking) throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        player.getInventory().clearContent();
        player.getInventory().selected = 0;
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.setShiftKeyDown(sneaking);
        return player;
    }

    private static List<ThaumcraftGolemEntity> golemsOn(ServerLevel level, BlockPos pos) {
        // The box is the one-block space directly above pos, so a golem counts only when it stands
        // on that block.
        return level.getEntitiesOfClass(ThaumcraftGolemEntity.class, new AABB(pos.above()));
    }

    @Test
    void theGolemPlacerSetsAGolemOnAJarAndSneakingOnAChest() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos jar = new BlockPos(9100, 64, 0);
        BlockPos chest = jar.east(3);
        level.setBlock(jar, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        // A stack of 2 gives one placer for each placement, so the stack is empty after both
        // succeed.
        ItemStack placer = new ItemStack(TCItems.GOLEM_STRAW.get(), 2);
        ServerPlayer player = holding(placer, false);
        player.gameMode.useItemOn(player, level, placer, InteractionHand.MAIN_HAND, top(jar));
        assertEquals(1, golemsOn(level, jar).size(), "the placer acts before the jar takes the click");
        // Sneaking with an item in hand makes the server skip the chest's own use, so the click
        // goes to the placer.
        player.setShiftKeyDown(true);
        player.gameMode.useItemOn(player, level, placer, InteractionHand.MAIN_HAND, top(chest));
        player.setShiftKeyDown(false);
        assertEquals(1, golemsOn(level, chest).size());
        assertTrue(placer.isEmpty());
    }

    @Test
    void aBellBoundByClickingTheGolemMarksAJarWhenSneaking() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos ground = new BlockPos(9120, 63, 0);
        BlockPos jarPos = ground.east(2).above();
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(jarPos, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), Block.UPDATE_ALL);
        JarBlockEntity jar = (JarBlockEntity) level.getBlockEntity(jarPos);
        jar.addToContainer(Aspect.FIRE, 16);
        ItemStack placer = new ItemStack(TCItems.GOLEM_STRAW.get());
        ServerPlayer player = holding(placer, false);
        player.gameMode.useItemOn(player, level, placer, InteractionHand.MAIN_HAND, top(ground));
        // Index 0 is the single golem the placer just set on the stone.
        ThaumcraftGolemEntity golem = golemsOn(level, ground).get(0);

        ItemStack bell = new ItemStack(TCItems.GOLEM_BELL.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, bell);
        // The click on the golem has to consume the action, and it stores the golem's UUID in the
        // bell.
        assertTrue(player.interactOn(golem, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(golem.getUUID(), GolemBellItem.boundGolem(bell).orElseThrow());
        player.setShiftKeyDown(true);
        // The sneaking click on the jar adds it as the golem's first marker.
        player.gameMode.useItemOn(player, level, bell, InteractionHand.MAIN_HAND, top(jarPos));
        player.setShiftKeyDown(false);
        assertEquals(jarPos, golem.markers().get(0).pos());
        assertEquals(16, jar.getAmount(), "the sneaking click marks the jar instead of emptying it");

        // Attacking the golem removes it from the world.
        player.attack(golem);
        assertTrue(golem.isRemoved());
        // This plain click on the ground happens with the golem gone. The bell must then list two
        // markers.
        player.gameMode.useItemOn(player, level, bell, InteractionHand.MAIN_HAND, top(ground));
        assertEquals(2, GolemBellItem.markers(bell).size(), "with its golem packed the bell still keeps its markers");
    }

    @Test
    void sneakingWithABlankKeyOnTheOwnersDoorBindsAKeyWithoutOpeningIt() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(9140, 64, 0);
        ItemStack key = new ItemStack(TCItems.IRON_ARCANE_KEY.get());
        // The player places his door on the ground, then takes the key and sneaks.
        ServerPlayer player = holding(new ItemStack(TCItems.ARCANE_DOOR.get()), false);
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // Using the door item on the stone's top face places the door in the space above, at pos.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false));
        assertTrue(level.getBlockState(pos).is(TCBlocks.ARCANE_DOOR.get()));
        // Calling holding again clears the inventory, so only the key is left, in hand and
        // sneaking. Its return value is not needed.
        holding(key, true);
        // The click lands on the door's north face.
        player.gameMode.useItemOn(player, level, key, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        player.setShiftKeyDown(false);
        assertFalse(level.getBlockState(pos).getValue(ArcaneDoorBlock.OPEN));
        // The blank key stack is used up, and a key with TAG_LOCATION in its custom data appears
        // in the inventory in its place.
        assertTrue(key.isEmpty());
        assertTrue(player.getInventory().items.stream().anyMatch(stack -> stack.is(TCItems.IRON_ARCANE_KEY.get())
                && stack.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                        net.minecraft.world.item.component.CustomData.EMPTY).contains(ArcaneKeyItem.TAG_LOCATION)));
    }

    @Test
    void aFocusCoolingDownIsNotCastAgainUntilTheCooldownPasses() throws ReflectiveOperationException {
        ItemStack wand = fullWandWith(TCItems.FOCUS_PRIMAL);
        TCFunctionalItems.WandCastingItem wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        ServerPlayer player = holding(wand, false);
        ServerLevel level = player.serverLevel();
        // The first cast has to consume the action.
        assertTrue(player.gameMode.useItem(player, level, wand, InteractionHand.MAIN_HAND).consumesAction());
        // The ORDER vis read after the cast shows that the refused second cast spent nothing.
        int afterCast = wandItem.getVis(wand, Aspect.ORDER);
        assertFalse(player.gameMode.useItem(player, level, wand, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(afterCast, wandItem.getVis(wand, Aspect.ORDER));
        // After 200 ticks, ten seconds, the focus casts again.
        TCLaunch.launcher().tick(200);
        assertTrue(player.gameMode.useItem(player, level, wand, InteractionHand.MAIN_HAND).consumesAction());
    }

    @Test
    void theHellbatFocusSendsAFireBatAtTheZombieLookedAtWhichBurstsOnItAndHurtsIt() throws ReflectiveOperationException {
        ItemStack wand = fullWandWith(TCItems.FOCUS_HELLBAT);
        // A player of his own, so that the wand's cooldown after the cast holds up no later test's cast.
        ServerPlayer player = TCLaunch.launcher().joinPlayer("bat caster");
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        ServerLevel level = player.serverLevel();
        // The floor is laid at the player's position so that both the caster and the zombie stand
        // on solid ground.
        player.teleportTo(9160.5, 64, 0.5);
        TCLaunch.floor(level, player.blockPosition(), 10);
        // Eight blocks east, where the player looks: beyond the reach of the bat's blast on it.
        Zombie zombie = EntityType.ZOMBIE.create(level);
        // The zombie stands eight blocks east of the player.
        zombie.moveTo(9168.5, 64, 0.5, 0.0F, 0.0F);
        // With no AI the zombie stays where it was put and keeps its full health until the bat
        // reaches it.
        zombie.setNoAi(true);
        level.addFreshEntity(zombie);
        // A yaw of -90 faces east, toward the zombie, and a pitch of 0 keeps the look level.
        player.setYRot(-90.0F);
        player.setXRot(0.0F);

        assertTrue(player.gameMode.useItem(player, level, wand, InteractionHand.MAIN_HAND).consumesAction());
        // Ticks one at a time until the zombie first loses health, for at most 200 ticks.
        for (int tick = 0; tick < 200 && zombie.getHealth() == zombie.getMaxHealth(); tick++) {
            TCLaunch.launcher().tick(1);
        }
        // The zombie and the extra player are removed before the assertion, so a failed check
        // leaves neither behind.
        zombie.discard();
        TCLaunch.launcher().leavePlayer(player);
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
    }

    /** An iron-capped wooden wand full of every primal, the focus installed. */
    private static ItemStack fullWandWith(java.util.function.Supplier<? extends net.minecraft.world.item.Item> focus) throws ReflectiveOperationException {
        // Called only for its side effects; the player it returns is not used.
        TCLaunch.player();
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false);
        TCFunctionalItems.WandCastingItem wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        for (Aspect primal : Aspect.primals()) {
            // Each primal is filled to the wand's maximum, so no cast in these tests fails for
            // want of vis.
            wandItem.storeVis(wand, primal, wandItem.getMaxVis(wand));
        }
        wandItem.setFocus(wand, new ItemStack(focus.get()));
        return wand;
    }
}
