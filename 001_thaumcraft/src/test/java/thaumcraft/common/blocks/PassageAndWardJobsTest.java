/*
 * Each test puts one block at its own x position on the row z = 7000, 40 blocks apart. It then
 * drives the block through one of four things: a neighbour update, a player's use, a break attempt
 * or server ticks. Last it checks the block state, the collision shape or the item entities left
 * nearby. All tests share one level and the launcher's test player. The item entities are built
 * directly against the level, and only the mirror test adds one to the world.
 */
package thaumcraft.common.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.junit.jupiter.api.Test;

import thaumcraft.common.blockentities.MagicMirrorBlockEntity;
import thaumcraft.common.blockentities.PortableHoleBlockEntity;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

/** Jobs of the portable hole, item grate, linked mirrors, golem fetter and warded glass, driven on the launcher's level. */
class PassageAndWardJobsTest {
    /**
     * Every test fetches the overworld of the server the launcher holds, so all tests in this
     * class act on the same level. The reflective exception passes straight through from the
     * launcher.
     */
    private static ServerLevel level() throws ReflectiveOperationException {
        return TCLaunch.launcher().getServer().overworld();
    }

    @Test
    void aPortableHoleOpensAndPutsTheBlockBack() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(5000, 64, 7000);
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // create must report success and put a portable-hole block where the stone was. The
        // launcher then runs 20 ticks, the same number passed as the last argument here, after
        // which the stone must be back in place.
        assertTrue(PortableHoleBlockEntity.create(level, pos, Direction.DOWN, 1, 20));
        assertTrue(level.getBlockState(pos).is(TCBlocks.PORTABLE_HOLE.get()));
        TCLaunch.launcher().tick(20);
        assertTrue(level.getBlockState(pos).is(Blocks.STONE));
    }

    @Test
    void anOpenItemGrateLetsItemsThroughButNotWalkers() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(5040, 64, 7000);
        level.setBlock(pos, TCBlocks.ITEM_GRATE.get().defaultBlockState(), Block.UPDATE_ALL);
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, new ItemStack(Items.STICK));
        // The collision context is built from a stick item entity above the grate. While the grate
        // is still in its placed state, that item meets a solid shape.
        assertFalse(level.getBlockState(pos).getCollisionShape(level, pos, CollisionContext.of(item)).isEmpty());

        ServerPlayer player = TCLaunch.player();
        // Using the grate with an empty hand changes its state. After that, the item's context
        // sees an empty shape while the player's context still sees a solid one: items pass and
        // walkers do not.
        TCLaunch.use(player, pos, ItemStack.EMPTY);
        assertTrue(level.getBlockState(pos).getCollisionShape(level, pos, CollisionContext.of(item)).isEmpty());
        assertFalse(level.getBlockState(pos).getCollisionShape(level, pos, CollisionContext.of(TCLaunch.player())).isEmpty());
    }

    @Test
    void anItemThrownIntoALinkedMirrorComesOutOfItsPartner() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos from = new BlockPos(5080, 64, 7000);
        BlockPos to = new BlockPos(5090, 64, 7000);
        level.setBlock(from, TCBlocks.MAGIC_MIRROR.get().defaultBlockState(), Block.UPDATE_ALL);
        ItemStack linked = new ItemStack(TCItems.MAGIC_MIRROR.get());
        // The first mirror's link data is merged into the item stack's custom data. Placing this
        // stack therefore makes a mirror that carries the link back to the mirror at from.
        CustomData.update(DataComponents.CUSTOM_DATA, linked, tag -> tag.merge(((MagicMirrorBlockEntity) level.getBlockEntity(from)).createLinkData()));
        // The player places the linked mirror on a block.
        ServerPlayer player = TCLaunch.player();
        level.setBlock(to.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // The mirror item is used on the stone below to, so the new mirror lands at to. The first
        // mirror must then report its link as valid.
        TCLaunch.use(player, to.below(), linked);
        assertTrue(level.getBlockState(to).is(TCBlocks.MAGIC_MIRROR.get()));
        assertTrue(((MagicMirrorBlockEntity) level.getBlockEntity(from)).isLinkValid());

        // The emerald is spawned at the centre of the first mirror's block.
        ItemEntity item = new ItemEntity(level, from.getX() + 0.5, from.getY() + 0.5, from.getZ() + 0.5, new ItemStack(Items.EMERALD));
        level.addFreshEntity(item);
        // A mirror ejects nothing in its first 20 ticks.
        TCLaunch.launcher().tick(25);

        // After 25 ticks the thrown emerald entity must be gone. Exactly one emerald item must lie
        // within two blocks of the partner mirror's block.
        assertTrue(item.isRemoved());
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(to).inflate(2.0), e -> e.getItem().is(Items.EMERALD)).size());
    }

    @Test
    void aRedstoneSignalActivatesTheGolemFetter() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(5120, 64, 7000);
        level.setBlock(pos, TCBlocks.GOLEM_FETTER.get().defaultBlockState(), Block.UPDATE_ALL);
        level.setBlock(pos.east(), TCBlocks.ARCANE_PRESSURE_PLATE.get().defaultBlockState()
                .setValue(ArcanePressurePlateBlock.POWERED, true), Block.UPDATE_ALL);
        // Setting a powered pressure plate east of the fetter with UPDATE_ALL turns the fetter
        // into its active block. Removing the plate must turn it back, so the switch is checked
        // both ways.
        assertTrue(level.getBlockState(pos).is(TCBlocks.ACTIVE_GOLEM_FETTER.get()));
        level.removeBlock(pos.east(), false);
        assertTrue(level.getBlockState(pos).is(TCBlocks.GOLEM_FETTER.get()));
    }

    @Test
    void wardedGlassKeepsSurvivalPlayersOutAndIsFoundNearby() throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos pos = new BlockPos(5160, 64, 7000);
        level.setBlock(pos, TCBlocks.WARDED_GLASS.get().defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = TCLaunch.player();
        // The hand is emptied so destroyBlock is tried bare-handed. It must return false and leave
        // the glass standing.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertFalse(player.gameMode.destroyBlock(pos));
        assertTrue(level.getBlockState(pos).is(TCBlocks.WARDED_GLASS.get()));
        // isNearby must find the glass 3 blocks away within a radius of 5, and not find it 9
        // blocks away with the same radius.
        assertTrue(WardedGlassBlock.isNearby(level, pos.offset(3, 0, 0), 5));
        assertFalse(WardedGlassBlock.isNearby(level, pos.offset(9, 0, 0), 5));
    }
}
