/*
 * Declares every block in one DeferredRegister under the forbiddenmagic namespace. Each
 * DeferredBlock field holds a supplier that builds the block only when the register fires on the
 * bus, so calling get() on a field works only after registration. register attaches the register
 * to the bus, and it must be called in time for that event.
 */
package com.jalmerio.forbiddenmagic.common.registry;

import com.jalmerio.forbiddenmagic.common.block.ArcaneCakeBlock;
import com.jalmerio.forbiddenmagic.common.block.UmbralRoseBushBlock;
import com.jalmerio.forbiddenmagic.common.block.WrathCageBlock;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds every block of the mod; the block items are registered in {@link FMItems}.
 */
public final class FMBlocks {
    /**
     * Every id registered here is prefixed with forbiddenmagic; for example, "arcane_cake" becomes
     * forbiddenmagic:arcane_cake.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("forbiddenmagic");

    /** The tainted sapling grows the tree feature of this id. */
    private static final TreeGrower TAINTED_TREE = new TreeGrower("tainted", Optional.empty(),
            Optional.of(ResourceKey.create(Registries.CONFIGURED_FEATURE,
                    ResourceLocation.fromNamespaceAndPath("forbiddenmagic", "tainted_tree"))), Optional.empty());

    /**
     * ofFullCopy takes over all of the vanilla cake's properties, such as strength and sound, with
     * no changes.
     */
    public static final DeferredBlock<ArcaneCakeBlock> ARCANE_CAKE = BLOCKS.register("arcane_cake",
            () -> new ArcaneCakeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.CAKE)));
    /** The small umbral rose, planted on dirt like any flower. */
    public static final DeferredBlock<FlowerBlock> INK_FLOWER = BLOCKS.register("ink_flower",
            () -> new FlowerBlock(MobEffects.BLINDNESS, 5.0F, BlockBehaviour.Properties.ofFullCopy(Blocks.POPPY)));
    /**
     * Every state gives light level 15, the maximum. Hardness is 5.0, and a blast resistance of
     * 1200.0 keeps explosions from breaking it.
     */
    public static final DeferredBlock<Block> NETHER_STAR_BLOCK = BLOCKS.register("nether_star_block",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(5.0F, 1200.0F)
                    .lightLevel(state -> 15)));
    /** Random ticks are what let the bush spread small roses. */
    public static final DeferredBlock<UmbralRoseBushBlock> UMBRAL_ROSE = BLOCKS.register("umbral_rose",
            () -> new UmbralRoseBushBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.ROSE_BUSH).randomTicks()));
    /**
     * RotatedPillarBlock adds an axis property so the log lies along the face it is placed on;
     * ignitedByLava lets nearby lava set it alight.
     */
    public static final DeferredBlock<RotatedPillarBlock> TAINTED_LOG = BLOCKS.register("tainted_log",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
                    .strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    /**
     * Hardness 2.0 with blast resistance 3.0, in wood sounds, and nearby lava can set it alight.
     */
    public static final DeferredBlock<Block> TAINTED_PLANKS = BLOCKS.register("tainted_planks",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
                    .strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava()));
    /**
     * Adds noOcclusion on top of the copied oak leaves properties, so faces behind the leaves are
     * still drawn.
     */
    public static final DeferredBlock<LeavesBlock> TAINTED_LEAVES = BLOCKS.register("tainted_leaves",
            () -> new LeavesBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_LEAVES).noOcclusion()));
    /**
     * Random ticks drive the sapling's growth, which looks up the forbiddenmagic:tainted_tree
     * configured feature named in TAINTED_TREE.
     */
    public static final DeferredBlock<SaplingBlock> TAINTED_SAPLING = BLOCKS.register("tainted_sapling",
            () -> new SaplingBlock(TAINTED_TREE, BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_SAPLING)
                    .noOcclusion().randomTicks()));
    /**
     * requiresCorrectToolForDrops means it drops nothing unless mined with a tool counted as
     * correct for it.
     */
    public static final DeferredBlock<Block> TAINTED_STONE = BLOCKS.register("tainted_stone",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
                    .strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    /**
     * Same strength and tool rule as tainted stone.
     */
    public static final DeferredBlock<Block> TAINTED_STONE_BRICKS = BLOCKS.register("tainted_stone_bricks",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE)
                    .strength(1.5F, 6.0F).requiresCorrectToolForDrops()));
    /**
     * noOcclusion lets neighbouring faces show through the cage, whose model WrathCageBlock
     * renders through its MODEL render shape.
     */
    public static final DeferredBlock<WrathCageBlock> WRATH_CAGE = BLOCKS.register("wrath_cage",
            () -> new WrathCageBlock(BlockBehaviour.Properties.of().mapColor(MapColor.METAL)
                    .strength(5.0F, 6.0F).requiresCorrectToolForDrops().noOcclusion()));

    /**
     * Holds only static members and is never instantiated.
     */
    private FMBlocks() {
    }

    /**
     * Must be called with the mod event bus during construction, before registries freeze.
     */
    public static void register(IEventBus bus) {
        // Subscribes the register to the bus, so the block suppliers run when block registration
        // fires.
        BLOCKS.register(bus);
    }
}
