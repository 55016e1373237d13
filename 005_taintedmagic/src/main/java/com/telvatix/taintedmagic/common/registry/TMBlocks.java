/*
 * Declares the mod's blocks in a deferred register under the "taintedmagic" namespace. Each field
 * is a handle whose supplier runs only once register(bus) has attached the register to an event
 * bus and registration fires.
 */
package com.telvatix.taintedmagic.common.registry;

import com.telvatix.taintedmagic.common.block.LumosBlock;
import com.telvatix.taintedmagic.common.block.NightshadeBushBlock;
import com.telvatix.taintedmagic.common.block.WarpwoodKnotLogBlock;
import com.telvatix.taintedmagic.common.block.WarpwoodSaplingBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TMBlocks {
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("taintedmagic");
    /**
     * Shared properties are purple, hardness 2.5 and wood sound, and the block can be set alight
     * by lava. Only the plain warpwood log uses them.
     */
    private static final BlockBehaviour.Properties WOOD = BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_PURPLE)
            .strength(2.5F)
            .sound(SoundType.WOOD)
            .ignitedByLava();

    /**
     * Starts from deepslate's properties, then overrides colour, hardness 5 and blast resistance
     * 6. It drops nothing unless mined with the correct tool.
     */
    public static final DeferredBlock<Block> SHADOW_ORE = BLOCKS.register("shadow_ore",
            () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE)
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(5.0F, 6.0F)
                    .requiresCorrectToolForDrops()));
    public static final DeferredBlock<RotatedPillarBlock> WARPWOOD_LOG = BLOCKS.register("warpwood_log",
            () -> new RotatedPillarBlock(WOOD));
    /**
     * Copies obsidian's properties with only the sound swapped to wood, so the knot log is far
     * tougher than the plain warpwood log.
     */
    public static final DeferredBlock<WarpwoodKnotLogBlock> WARPWOOD_KNOT_LOG = BLOCKS.register("warpwood_knot_log",
            () -> new WarpwoodKnotLogBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OBSIDIAN)
                    .sound(SoundType.WOOD)));
    /**
     * Planks take their own properties: softer at 0.8 and, unlike the shared wood properties, not
     * lava-ignitable.
     */
    public static final DeferredBlock<Block> WARPWOOD_PLANKS = BLOCKS.register("warpwood_planks",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(0.8F)
                    .sound(SoundType.WOOD)));
    public static final DeferredBlock<LeavesBlock> WARPWOOD_LEAVES = BLOCKS.register("warpwood_leaves",
            () -> new LeavesBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_LEAVES).noOcclusion()));
    /**
     * randomTicks is set explicitly so the sapling receives random block ticks.
     */
    public static final DeferredBlock<WarpwoodSaplingBlock> WARPWOOD_SAPLING = BLOCKS.register("warpwood_sapling",
            () -> new WarpwoodSaplingBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_SAPLING)
                    .noOcclusion()
                    .randomTicks()));
    public static final DeferredBlock<NightshadeBushBlock> NIGHTSHADE_BUSH = BLOCKS.register("nightshade_bush",
            () -> new NightshadeBushBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.SWEET_BERRY_BUSH).noOcclusion()));
    /**
     * Light level 15 in every state, with no collision, no loot table, replaceable and flagged as
     * air.
     */
    public static final DeferredBlock<LumosBlock> LUMOS = BLOCKS.register("lumos",
            () -> new LumosBlock(BlockBehaviour.Properties.of()
                    .noCollission()
                    .noLootTable()
                    .replaceable()
                    .lightLevel(state -> 15)
                    .air()));

    private TMBlocks() {
    }

    /**
     * Must be called before registration runs, otherwise none of the suppliers above are ever
     * invoked.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
