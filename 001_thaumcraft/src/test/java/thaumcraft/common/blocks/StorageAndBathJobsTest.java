/*
 * Each test places one block at its own x coordinate on the row z = 7000 of the launcher's
 * overworld. It then gives that block an item entity, an experience orb, a stack set straight into
 * a slot, a player's use or the player's own walking. After one or more server ticks, the test
 * reads the block entity's counts, the entities nearby, the block above or the player's effects.
 * The shared test player is moved, given menus and effects by several tests, and two tests put
 * back what they changed before finishing.
 */
package thaumcraft.common.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import thaumcraft.common.blockentities.BrainJarBlockEntity;
import thaumcraft.common.blockentities.HungryChestBlockEntity;
import thaumcraft.common.blockentities.MagicBoxBlockEntity;
import thaumcraft.common.blockentities.SpaBlockEntity;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

/** Jobs of the hungry chest, brain jar, magic boxes, spa and travel paving, driven on the launcher's level. */
class StorageAndBathJobsTest {
    /**
     * Every test uses the overworld of the launcher's server, so all of them share one level.
     */
    private static ServerLevel level() throws ReflectiveOperationException {
        return TCLaunch.launcher().getServer().overworld();
    }

    @Test
    void theHungryChestSwallowsAnItemDroppedOnIt() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(4000, 64, 7000);
        level.setBlock(pos, TCBlocks.HUNGRY_CHEST.get().defaultBlockState(), Block.UPDATE_ALL);
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, new ItemStack(Items.APPLE, 3));
        level.addFreshEntity(item);
        // A single server tick is all the chest gets to take the three-apple stack dropped one
        // block above its centre. The entity must then be removed and all 3 apples counted inside.
        TCLaunch.launcher().tick(1);
        HungryChestBlockEntity chest = (HungryChestBlockEntity) level.getBlockEntity(pos);
        assertTrue(item.isRemoved());
        assertEquals(3, chest.countItem(Items.APPLE));
    }

    @Test
    void theBrainJarStoresExperienceAndFreesItWhenBroken() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(4040, 64, 7000);
        level.setBlock(pos, TCBlocks.BRAIN_JAR.get().defaultBlockState(), Block.UPDATE_ALL);
        // An orb worth 7 is spawned at the jar's centre. After one tick the jar's stored xp must
        // be exactly 7.
        level.addFreshEntity(new ExperienceOrb(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 7));
        TCLaunch.launcher().tick(1);
        assertEquals(7, ((BrainJarBlockEntity) level.getBlockEntity(pos)).xp());

        // Removing the jar with isMoving false must release its experience as orbs within one
        // block. Their values summed must equal the 7 stored: none lost and none doubled.
        level.removeBlock(pos, false);
        int freed = level.getEntitiesOfClass(ExperienceOrb.class, new AABB(pos).inflate(1.0)).stream().mapToInt(ExperienceOrb::getValue).sum();
        assertEquals(7, freed);
    }

    @Test
    void touchingMagicBoxesShareOneInventory() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(4080, 64, 7000);
        level.setBlock(pos, TCBlocks.MAGIC_BOX.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos.east(), TCBlocks.MAGIC_BOX.get().defaultBlockState(), Block.UPDATE_ALL);
        // One tick is run after placing both boxes and before their block entities are read.
        TCLaunch.launcher().tick(1);
        MagicBoxBlockEntity first = (MagicBoxBlockEntity) level.getBlockEntity(pos);
        MagicBoxBlockEntity second = (MagicBoxBlockEntity) level.getBlockEntity(pos.east());
        // The diamonds go into slot 0 of the first box. The second box must then report 54 slots,
        // twice the 27 of one box, and must count those 2 diamonds.
        first.setItem(0, new ItemStack(Items.DIAMOND, 2));
        assertEquals(54, second.getContainerSize());
        assertEquals(2, second.countItem(Items.DIAMOND));

        // The stacks past the first box's 27 slots are the second box's share: opening it, the player takes one out.
        first.setItem(30, new ItemStack(Items.EMERALD));
        ServerPlayer player = TCLaunch.player();
        // The player is moved to 1.5 blocks past pos on x and z, beside the east box, before using
        // that box with an empty hand to open its menu.
        player.setPos(pos.getX() + 1.5, pos.getY() + 1, pos.getZ() + 1.5);
        TCLaunch.use(player, pos.east(), ItemStack.EMPTY);
        // Menu slot 3 of the east box shows shared slot 30, since 30 − 27 = 3. A left-click PICKUP
        // there must put the emerald on the cursor.
        player.containerMenu.clicked(3, 0, ClickType.PICKUP, player);
        assertTrue(player.containerMenu.getCarried().is(Items.EMERALD));
        // The menu is closed after the check, so the shared player leaves this test without an
        // open container.
        player.closeContainer();
    }

    @Test
    void theSpaMakesPurifyingFluidFromWaterAndBathSalts() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(4120, 64, 7000);
        level.setBlock(pos, TCBlocks.SPA.get().defaultBlockState(), Block.UPDATE_ALL);
        SpaBlockEntity spa = (SpaBlockEntity) level.getBlockEntity(pos);
        // fillFromBucket(true) must succeed on the freshly placed spa. The bath salts then go into
        // the slot the spa names for salt.
        assertTrue(spa.fillFromBucket(true));
        spa.setItem(SpaBlockEntity.SALT_SLOT, new ItemStack(TCItems.BATH_SALTS.get()));
        // After 41 ticks the spa must have set purifying fluid in the block above itself and
        // report its fluid amount as 0.
        TCLaunch.launcher().tick(41);
        assertTrue(level.getBlockState(pos.above()).is(TCBlocks.PURIFYING_FLUID.get()));
        assertEquals(0, spa.fluidAmount());
    }

    @Test
    void travelPavingSpeedsUpWhoeverWalksOnIt() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(4160, 64, 7000);
        TCLaunch.floor(level, pos.above(), 2);
        level.setBlock(pos, TCBlocks.PAVING_STONE_TRAVEL.get().defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = TCLaunch.player();
        // The player starts 1.5 blocks north of the paving's centre, facing yaw 0, which in
        // Minecraft points south toward the stone.
        player.teleportTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() - 1.5);
        player.setYRot(0.0F);
        TCLaunch.launcher().tick(1);
        // One tick runs first, and then all effects are cleared, so a speed effect from before
        // cannot make the final check pass.
        player.removeAllEffects();
        assertFalse(player.hasEffect(MobEffects.MOVEMENT_SPEED));
        // The player walks forward (south) onto the paving stone, as the client's movement input moves it.
        player.setZza(1.0F);
        // Up to 40 single ticks run while the player walks forward, stopping as soon as speed
        // appears. The movement input is then reset so the shared player stops walking.
        for (int tick = 0; tick < 40 && !player.hasEffect(MobEffects.MOVEMENT_SPEED); tick++) {
            TCLaunch.launcher().tick(1);
        }
        player.setZza(0.0F);
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED));
    }
}
