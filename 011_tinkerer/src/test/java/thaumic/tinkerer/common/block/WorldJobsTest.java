/*
 * Tests blocks that change over time or in response to items: shadow gas that spreads from a phial
 * and is cleared by the fume dissipator, nitor lights that follow the player, forcefields that
 * expire, the bedrock portal in both directions, and infused seeds and crops, including bone meal
 * gated by server config. countGas counts gas cells in a cube around a point, and setBonemeal
 * changes the config flag and posts a reload event. State the tests change is put back, such as
 * the config flag, the carried nitor and ground under the player, so later tests run on the same
 * shared world.
 */
package thaumic.tinkerer.common.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import net.neoforged.fml.ModList;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.blockentity.InfusedGrainBlockEntity;
import thaumic.tinkerer.common.config.TTServerConfig;
import thaumic.tinkerer.common.item.InfusedSeedsItem;
import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTItems;
import thaumic.tinkerer.common.world.BedrockPortalTravel;

/** Blocks the world keeps changing by themselves: gas, lights, forcefields, crops. Positions around x = 9200. */
class WorldJobsTest {

    /**
     * Counts the shadow gas in the 11 by 11 by 11 cube (1331 cells) centred on the given cell,
     * large enough to hold any gas within five blocks of it.
     */
    private static long countGas(ServerLevel level, BlockPos centre) {
        return BlockPos.betweenClosedStream(centre.offset(-5, -5, -5), centre.offset(5, 5, 5))
                .filter(pos -> level.getBlockState(pos).is(TTBlocks.GASEOUS_SHADOW.get()))
                .count();
    }

    @Test
    void releasedGasSpreadsOutAndTheFumeDissipatorClearsIt() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        player.teleportTo(9200.5, 64, 0.5);
        TTLaunch.floor(level, player.blockPosition(), 0);
        // The gas is released in the cell that holds the player's eyes.
        BlockPos head = BlockPos.containing(player.getEyePosition());
        ItemStack phial = new ItemStack(TTItems.GASEOUS_TENEBRAE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, phial);
        player.gameMode.useItem(player, level, phial, InteractionHand.MAIN_HAND);
        // The released gas starts at strength 4 in the head cell.
        assertEquals(4, level.getBlockState(head).getValue(GasBlock.STRENGTH));

        // Sixty ticks let the gas finish spreading.
        TTLaunch.launcher().tick(60);
        // Four spread steps from the source fill the cells up to four blocks away (an octahedron of 129 cells) but the
        // stone the player stands on and the two cells under it, which lie farther round it.
        assertEquals(126, countGas(level, head));

        ItemStack dissipator = new ItemStack(TTItems.FUME_DISSIPATOR.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, dissipator);
        player.gameMode.useItem(player, level, dissipator, InteractionHand.MAIN_HAND);
        // A single use of the dissipator removes every gas cell in the counted cube.
        assertEquals(0, countGas(level, head));
    }

    @Test
    void aNitorLightGoesOutOnceNoPlayerIsNearIt() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        player.teleportTo(9210.5, 64, 0.5);
        TTLaunch.floor(level, player.blockPosition(), 0);
        // Ground is laid ten blocks south as well, where the player is moved next.
        TTLaunch.floor(level, player.blockPosition().south(10), 0);
        // A carried bright nitor lights the block at the player's head.
        player.getInventory().setItem(9, new ItemStack(TTItems.BRIGHT_NITOR.get()));
        try {
            // One tick lets the carried nitor place its light.
            TTLaunch.launcher().tick(1);
            // The lit cell is the one above the player's feet, at head height.
            BlockPos left = player.blockPosition().above();
            assertTrue(level.getBlockState(left).is(TTBlocks.BRIGHT_NITOR_LIGHT.get()));

            // Ten blocks on, the light where the player stands stays and the one he left goes out.
            player.teleportTo(9210.5, 64, 10.5);
            // Twelve ticks let the light at the new spot appear and the old one go out.
            TTLaunch.launcher().tick(12);

            assertTrue(level.getBlockState(player.blockPosition().above()).is(TTBlocks.BRIGHT_NITOR_LIGHT.get()));
            assertTrue(level.getBlockState(left).isAir() && !level.getBlockState(left).is(TTBlocks.BRIGHT_NITOR_LIGHT.get()));
        } finally {
            // The nitor is removed even if an assertion fails, so later tests do not leave lights
            // behind.
            player.getInventory().setItem(9, ItemStack.EMPTY);
        }
    }

    @Test
    void aForcefieldRemovesItselfAfterItsLifetime() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9220, 64, 0);
        level.setBlock(pos, TTBlocks.FORCEFIELD.get().defaultBlockState(), 3);

        // The forcefield is still there after 40 ticks and gone by 80, so its lifetime lies
        // between the two.
        TTLaunch.launcher().tick(40);
        assertTrue(level.getBlockState(pos).is(TTBlocks.FORCEFIELD.get()));
        TTLaunch.launcher().tick(40);
        assertTrue(level.getBlockState(pos).isAir());
    }

    @Test
    void theBedrockPortalTakesAPlayerDownToTheBedrockDimensionAndBackUp() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel overworld = TTLaunch.level();
        // The portal sits at y = 3, near the bottom of the overworld.
        BlockPos portal = new BlockPos(9240, 3, 0);
        overworld.setBlock(portal, TTBlocks.BEDROCK_PORTAL.get().defaultBlockState(), 3);
        player.teleportTo(portal.getX() + 0.5, portal.getY(), portal.getZ() + 0.5);
        // The bedrock dimension's floor where the player arrives.
        ServerLevel below = overworld.getServer().getLevel(BedrockPortalTravel.BEDROCK);
        // Ground is laid at the arrival height below the portal's x and z, where the player lands.
        TTLaunch.floor(below, new BlockPos(portal.getX(), BedrockPortalTravel.ARRIVAL_Y, portal.getZ()), 1);

        // One tick standing in the portal is enough to travel.
        TTLaunch.launcher().tick(1);
        assertEquals(BedrockPortalTravel.BEDROCK, player.level().dimension());
        assertEquals(BedrockPortalTravel.ARRIVAL_Y, player.blockPosition().getY());

        ServerLevel bedrock = (ServerLevel) player.level();
        // The return portal is placed three blocks above where the player arrived.
        BlockPos exit = player.blockPosition().above(3);
        bedrock.setBlock(exit, TTBlocks.BEDROCK_PORTAL.get().defaultBlockState(), 3);
        // The player climbs up into it.
        player.teleportTo(exit.getX() + 0.5, exit.getY(), exit.getZ() + 0.5);
        TTLaunch.launcher().tick(1);
        // One tick in the upper portal brings the player back to the overworld.
        assertEquals(overworld, player.level());
        // Back up, he stands on the ground, not falling out of the world in the tests after.
        TTLaunch.floor(overworld, player.blockPosition(), 0);
    }

    @Test
    void infusedSeedsGrowACropThatKeepsItsAspectAndDropsItsLootWhenRipe() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        BlockPos soil = new BlockPos(9230, 64, 0);
        level.setBlock(soil, Blocks.FARMLAND.defaultBlockState(), 3);
        ItemStack seeds = InfusedSeedsItem.withAspect(TTItems.INFUSED_SEEDS.get(), Aspect.FIRE);
        // Using fire-infused seeds on plain farmland turns it into infused farmland and plants a
        // crop above it.
        TTLaunch.use(player, soil, seeds);

        assertTrue(level.getBlockState(soil).is(TTBlocks.INFUSED_FARMLAND.get()));
        InfusedGrainBlockEntity crop = (InfusedGrainBlockEntity) level.getBlockEntity(soil.above());
        // The crop's block entity keeps the aspect from the seeds.
        assertEquals(Aspect.FIRE, crop.aspect());

        // Age 7 is taken as ripe for the drop checks.
        BlockState ripe = level.getBlockState(soil.above()).setValue(InfusedGrainBlock.AGE, 7);
        // The crop's block entity is passed so that the drops can carry its aspect.
        List<ItemStack> drops = Block.getDrops(ripe, level, soil.above(), crop);
        assertEquals(2, drops.size());
        // Of the two stacks a ripe crop drops, the second is seeds carrying the fire aspect.
        assertEquals(Aspect.FIRE, InfusedSeedsItem.aspect(drops.get(1)));
        // An unripe crop at age 3 drops a single stack.
        assertEquals(1, Block.getDrops(ripe.setValue(InfusedGrainBlock.AGE, 3), level, soil.above(), crop).size());
    }

    @Test
    void boneMealGrowsAnInfusedCropOnlyWhereTheServerConfigAllowsIt() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos crop = new BlockPos(9235, 64, 0);
        level.setBlock(crop.below(), TTBlocks.INFUSED_FARMLAND.get().defaultBlockState(), 3);
        level.setBlock(crop, TTBlocks.INFUSED_GRAIN.get().defaultBlockState(), 3);
        InfusedGrainBlock grain = TTBlocks.INFUSED_GRAIN.get();
        // With the config at its default, bone meal is refused.
        assertTrue(!grain.isValidBonemealTarget(level, crop, level.getBlockState(crop)));

        setBonemeal(true);
        try {
            assertTrue(grain.isValidBonemealTarget(level, crop, level.getBlockState(crop)));
            // Bone meal advances the freshly placed crop by one stage, from age 0 to 1.
            grain.performBonemeal(level, level.random, crop, level.getBlockState(crop));
            assertEquals(1, level.getBlockState(crop).getValue(InfusedGrainBlock.AGE));
        } finally {
            // The flag is turned off again so later tests see the default.
            setBonemeal(false);
        }
    }

    /**
     * Sets the bone meal flag in the server config, then posts a reload event on the mod's bus so
     * its listeners pick up the new value; the mod's first registered config is taken to be the
     * server config.
     */
    @SuppressWarnings("unchecked")
    private static void setBonemeal(boolean allowed) {
        ((ModConfigSpec.ConfigValue<Boolean>) TTServerConfig.SPEC.getValues().get("general.crops_allow_bonemeal")).set(allowed);
        var container = ModList.get().getModContainerById("thaumic_tinkerer").orElseThrow();
        container.getEventBus().post(new ModConfigEvent.Reloading(container.getConfigs().getFirst()));
    }
}
