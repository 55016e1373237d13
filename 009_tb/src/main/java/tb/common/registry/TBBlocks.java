/*
 * Declares the mod's blocks and the items that place them, so that Minecraft creates each block
 * only when its registry is filled. Each block constant goes through BLOCKS, often via a small
 * private factory that pairs a block class with properties copied from a vanilla block. Each item
 * constant is then built from its block through TBItems, and ALL_ITEMS gathers those item holders
 * into one list. Field order matters: static fields initialize top to bottom, so BLOCKS exists
 * before any factory uses it and every block holder exists before its item is declared. Calling
 * register on the mod event bus is what makes the block entries take effect.
 */
package tb.common.registry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import tb.common.block.AdvancedAlchemicalFurnaceBlock;
import tb.common.block.AshroomCropBlock;
import tb.common.block.AuraLinkerBlock;
import tb.common.block.AureliaBlock;
import tb.common.block.AureliaPetalBlock;
import tb.common.block.BrazierBlock;
import tb.common.block.BriarBlock;
import tb.common.block.CampfireBlock;
import tb.common.block.CryingObsidianBlock;
import tb.common.block.EntityDeconstructorBlock;
import tb.common.block.FlaxiumBlock;
import tb.common.block.InfusionStabilizerBlock;
import tb.common.block.InfusionStabilizerSlabBlock;
import tb.common.block.KnoseCropBlock;
import tb.common.block.LucriteCropBlock;
import tb.common.block.NodeLinkerBlock;
import tb.common.block.NodeManipulatorBlock;
import tb.common.block.OverchanterBlock;
import tb.common.block.PyrofluidBlock;
import tb.common.block.RainbowCactusBlock;
import tb.common.block.RedlonStemBlock;
import tb.common.block.RelocatorBlock;
import tb.common.block.SpikeBlock;
import tb.common.block.SweedCropBlock;
import tb.common.block.TBAnvilBlock;
import tb.common.block.ThaumicCropBlock;
import tb.common.block.ThaumicLeavesBlock;
import tb.common.block.ThaumicLogBlock;
import tb.common.block.ThaumicPlanksBlock;
import tb.common.block.ThaumicSaplingBlock;
import tb.common.block.ThaumicTreeGrowers;
import tb.common.block.VoidMetalBlock;
import tb.common.item.RelocatorBlockItem;

import thaumcraft.common.registry.TCItems;

/**
 * Holds only static constants and helpers, and its private constructor means no instance is ever
 * made.
 */
public final class TBBlocks {
    /**
     * Must stay the first static field, because the block constants below call register on it
     * during class initialization and would find it null if it were declared later. Every id given
     * to it lands in the "thaumicbases" namespace, so "eldritch_ark" becomes
     * thaumicbases:eldritch_ark, and registering the same id twice on one DeferredRegister throws.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("thaumicbases");

    /**
     * Here the Properties object is built at class-load time and captured by the supplier in
     * stabilizer, while the block itself is constructed later. The one-argument strength sets both
     * destroy time and explosion resistance to 0.5, overriding what was copied from stone.
     */
    public static final DeferredBlock<Block> QUICKSILVER_BLOCK = stabilizer("quicksilver_block", BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.STONE).strength(0.5F));
    /**
     * noOcclusion stops this block from hiding the faces of blocks next to it, matching the
     * see-through glass it copies.
     */
    public static final DeferredBlock<Block> QUICKSILVER_BRICKS = stabilizer("quicksilver_bricks", BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.GLASS).strength(0.5F).noOcclusion());
    /**
     * Copying sand carries over sand's sound and map colour, but the block class stays
     * InfusionStabilizerBlock, so it does not fall like sand unless that class adds it.
     */
    public static final DeferredBlock<Block> SALIS_MUNDUS_BLOCK = stabilizer("salis_mundus_block", BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.SAND).strength(1.0F));
    public static final DeferredBlock<Block> THAUMINITE_BLOCK = stabilizer("thauminite_block", BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.IRON_BLOCK).strength(2.0F));
    /**
     * All eight crystal blocks share one property set from crystal, so any change to their
     * hardness or light belongs in that helper and not here.
     */
    public static final DeferredBlock<Block> AIR_CRYSTAL_BLOCK = crystal("air_crystal_block");
    public static final DeferredBlock<Block> FIRE_CRYSTAL_BLOCK = crystal("fire_crystal_block");
    public static final DeferredBlock<Block> WATER_CRYSTAL_BLOCK = crystal("water_crystal_block");
    public static final DeferredBlock<Block> EARTH_CRYSTAL_BLOCK = crystal("earth_crystal_block");
    public static final DeferredBlock<Block> ORDER_CRYSTAL_BLOCK = crystal("order_crystal_block");
    public static final DeferredBlock<Block> ENTROPY_CRYSTAL_BLOCK = crystal("entropy_crystal_block");
    public static final DeferredBlock<Block> MIXED_CRYSTAL_BLOCK = crystal("mixed_crystal_block");
    public static final DeferredBlock<Block> TAINTED_CRYSTAL_BLOCK = crystal("tainted_crystal_block");

    /**
     * Only the ender planks pass true for the second ThaumicPlanksBlock argument. The other three
     * pass false and are otherwise built the same way.
     */
    public static final DeferredBlock<Block> ENDER_PLANKS = planks("ender_planks", true);
    public static final DeferredBlock<Block> GOLDEN_OAK_PLANKS = planks("golden_oak_planks", false);
    public static final DeferredBlock<Block> PEACEFUL_PLANKS = planks("peaceful_planks", false);
    public static final DeferredBlock<Block> NETHER_PLANKS = planks("nether_planks", false);

    /**
     * The trailing number is a fixed light level for every state of the leaves; zero means they
     * emit no light.
     */
    public static final DeferredBlock<Block> GOLDEN_OAK_LEAVES = leaves("golden_oak_leaves", ThaumicLeavesBlock.Kind.GOLDEN_OAK, 0);
    public static final DeferredBlock<Block> PEACEFUL_LEAVES = leaves("peaceful_leaves", ThaumicLeavesBlock.Kind.PEACEFUL, 0);
    public static final DeferredBlock<Block> NETHER_LEAVES = leaves("nether_leaves", ThaumicLeavesBlock.Kind.NETHER, 0);
    /**
     * Ender leaves are the only leaves that glow, at light level 11.
     */
    public static final DeferredBlock<Block> ENDER_LEAVES = leaves("ender_leaves", ThaumicLeavesBlock.Kind.ENDER, 11);

    /**
     * Each log reuses oak log properties and differs only in the Kind it passes to
     * ThaumicLogBlock.
     */
    public static final DeferredBlock<Block> GOLDEN_OAK_LOG = log("golden_oak_log", ThaumicLogBlock.Kind.GOLDEN_OAK);
    public static final DeferredBlock<Block> PEACEFUL_LOG = log("peaceful_log", ThaumicLogBlock.Kind.PEACEFUL);
    public static final DeferredBlock<Block> NETHER_LOG = log("nether_log", ThaumicLogBlock.Kind.NETHER);
    public static final DeferredBlock<Block> ENDER_LOG = log("ender_log", ThaumicLogBlock.Kind.ENDER);

    /**
     * Each sapling takes a TreeGrower constant from ThaumicTreeGrowers; that grower decides which
     * tree the sapling grows into.
     */
    public static final DeferredBlock<Block> GOLDEN_OAK_SAPLING = sapling("golden_oak_sapling", ThaumicTreeGrowers.GOLDEN_OAK);
    public static final DeferredBlock<Block> PEACEFUL_SAPLING = sapling("peaceful_sapling", ThaumicTreeGrowers.PEACEFUL);
    public static final DeferredBlock<Block> NETHER_SAPLING = sapling("nether_sapling", ThaumicTreeGrowers.NETHER);
    public static final DeferredBlock<Block> ENDER_SAPLING = sapling("ender_sapling", ThaumicTreeGrowers.ENDER);

    /**
     * Wooden slabs are plain vanilla SlabBlock instances with oak slab properties, so they have no
     * behaviour beyond a normal slab.
     */
    public static final DeferredBlock<Block> GOLDEN_OAK_SLAB = slab("golden_oak_slab");
    public static final DeferredBlock<Block> PEACEFUL_SLAB = slab("peaceful_slab");
    public static final DeferredBlock<Block> NETHER_SLAB = slab("nether_slab");
    public static final DeferredBlock<Block> ENDER_SLAB = slab("ender_slab");
    /**
     * Stone-style slabs are also plain SlabBlock, but copy stone with destroy time 1.0 and
     * resistance 10.0.
     */
    public static final DeferredBlock<Block> ELDRITCH_ARK_SLAB = stoneSlab("eldritch_ark_slab");
    public static final DeferredBlock<Block> OLD_BRICKS_SLAB = stoneSlab("old_bricks_slab");
    public static final DeferredBlock<Block> OLD_COBBLESTONE_SLAB = stoneSlab("old_cobblestone_slab");
    public static final DeferredBlock<Block> OLD_MOSSY_COBBLESTONE_SLAB = stoneSlab("old_mossy_cobblestone_slab");
    public static final DeferredBlock<Block> OLD_DIAMOND_SLAB = stoneSlab("old_diamond_slab");
    public static final DeferredBlock<Block> OLD_GOLD_SLAB = stoneSlab("old_gold_slab");
    public static final DeferredBlock<Block> OLD_IRON_SLAB = stoneSlab("old_iron_slab");
    public static final DeferredBlock<Block> OLD_LAPIS_SLAB = stoneSlab("old_lapis_slab");
    /**
     * Crystal slabs use InfusionStabilizerSlabBlock with the same glass-based, light-8 properties
     * as the full crystal blocks from crystal.
     */
    public static final DeferredBlock<Block> AIR_CRYSTAL_SLAB = crystalSlab("air_crystal_slab");
    public static final DeferredBlock<Block> FIRE_CRYSTAL_SLAB = crystalSlab("fire_crystal_slab");
    public static final DeferredBlock<Block> WATER_CRYSTAL_SLAB = crystalSlab("water_crystal_slab");
    public static final DeferredBlock<Block> EARTH_CRYSTAL_SLAB = crystalSlab("earth_crystal_slab");
    public static final DeferredBlock<Block> ORDER_CRYSTAL_SLAB = crystalSlab("order_crystal_slab");
    public static final DeferredBlock<Block> ENTROPY_CRYSTAL_SLAB = crystalSlab("entropy_crystal_slab");
    public static final DeferredBlock<Block> MIXED_CRYSTAL_SLAB = crystalSlab("mixed_crystal_slab");
    public static final DeferredBlock<Block> TAINTED_CRYSTAL_SLAB = crystalSlab("tainted_crystal_slab");

    /**
     * Eldritch ark and iron greatwood are plain Block instances with no custom class. Their only
     * difference from the copied vanilla block is the strength and, for greatwood, an explicit
     * wood sound.
     */
    public static final DeferredBlock<Block> ELDRITCH_ARK = simple("eldritch_ark", BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.STONE).strength(3.0F));
    public static final DeferredBlock<Block> IRON_GREATWOOD = simple("iron_greatwood", BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OAK_PLANKS).strength(1.0F).sound(net.minecraft.world.level.block.SoundType.WOOD));
    /**
     * oldStone copies everything from the given vanilla block and then resets destroy time and
     * resistance to 1.0 each. Old diamond blocks are therefore exactly as easy to break as old
     * cobblestone.
     */
    public static final DeferredBlock<Block> OLD_COBBLESTONE = oldStone("old_cobblestone", net.minecraft.world.level.block.Blocks.COBBLESTONE);
    public static final DeferredBlock<Block> OLD_MOSSY_COBBLESTONE = oldStone("old_mossy_cobblestone", net.minecraft.world.level.block.Blocks.MOSSY_COBBLESTONE);
    /**
     * Old gravel does not use oldStone. It keeps destroy time 0.6 but sets explosion resistance to
     * 0, so any explosion that reaches it can destroy it.
     */
    public static final DeferredBlock<Block> OLD_GRAVEL = simple("old_gravel", BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.GRAVEL).strength(0.6F, 0.0F));
    public static final DeferredBlock<Block> OLD_BRICKS = oldStone("old_bricks", net.minecraft.world.level.block.Blocks.BRICKS);
    public static final DeferredBlock<Block> OLD_LAPIS_BLOCK = oldStone("old_lapis_block", net.minecraft.world.level.block.Blocks.LAPIS_BLOCK);
    public static final DeferredBlock<Block> OLD_IRON_BLOCK = oldStone("old_iron_block", net.minecraft.world.level.block.Blocks.IRON_BLOCK);
    public static final DeferredBlock<Block> OLD_GOLD_BLOCK = oldStone("old_gold_block", net.minecraft.world.level.block.Blocks.GOLD_BLOCK);
    public static final DeferredBlock<Block> OLD_DIAMOND_BLOCK = oldStone("old_diamond_block", net.minecraft.world.level.block.Blocks.DIAMOND_BLOCK);

    /**
     * Resistance of Float.MAX_VALUE means explosions effectively never break this block.
     * requiresCorrectToolForDrops makes it drop only when mined with a suitable tool.
     */
    public static final DeferredBlock<Block> VOID_METAL_BLOCK = BLOCKS.register("void_metal_block", () -> new VoidMetalBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.IRON_BLOCK).strength(5.0F, Float.MAX_VALUE).requiresCorrectToolForDrops()));
    /**
     * Obsidian is copied, then destroy time and resistance are both set to 10.0. That is lower
     * than vanilla obsidian, so these values are deliberate overrides.
     */
    public static final DeferredBlock<Block> CRYING_OBSIDIAN = BLOCKS.register("crying_obsidian", () -> new CryingObsidianBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN).strength(10.0F, 10.0F).requiresCorrectToolForDrops()));

    /**
     * Arguments after the id are, in order: the stage count, a value passed as delay, whether
     * farmland is required, the seed supplier, the produce supplier and the produce count. Plax
     * passes 8 stages, so crop builds an EightStage block.
     */
    public static final DeferredBlock<Block> PLAX = crop("plax", 8, 4, true, TBItems.PLAX_SEEDS, () -> net.minecraft.world.item.Items.STRING, 3);
    /**
     * The produce is given as a supplier such as () -> Items.IRON_NUGGET. The item is then read
     * only when the crop asks for it, not during class initialization.
     */
    public static final DeferredBlock<Block> METALLEAT = crop("metalleat", 8, 8, true, TBItems.METALLEAT_SEEDS, () -> net.minecraft.world.item.Items.IRON_NUGGET, 2);
    /**
     * Lucrite bypasses crop and builds its own LucriteCropBlock. It receives the seed supplier but
     * none of the stage, delay or produce values the generic crops take.
     */
    public static final DeferredBlock<Block> LUCRITE = BLOCKS.register("lucrite", () -> new LucriteCropBlock(TBItems.LUCRITE_SEEDS, BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.WHEAT)));
    public static final DeferredBlock<Block> LAZULLIA = crop("lazullia", 8, 16, true, TBItems.LAZULLIA_SEEDS, () -> net.minecraft.world.item.Items.LAPIS_LAZULI, 1);
    /**
     * Glieonia is the only crop here that passes 4 stages and false for farmland. Because crop
     * tests stages == 8, this builds a FourStage block.
     */
    public static final DeferredBlock<Block> GLIEONIA = crop("glieonia", 4, 12, false, TBItems.GLIEONIA_SEED, () -> net.minecraft.world.item.Items.GLOWSTONE_DUST, 2);
    /**
     * Tobacco's produce comes from a TBItems holder rather than a vanilla item, so this block
     * depends on that item field.
     */
    public static final DeferredBlock<Block> TOBACCO = crop("tobacco", 8, 16, true, TBItems.TOBACCO_SEEDS, TBItems.TOBACCO_LEAVES, 1);
    /**
     * The void plant takes its seed from this mod's TBItems but its produce from
     * TCItems.VOID_SEED. Both are passed as suppliers and resolved later.
     */
    public static final DeferredBlock<Block> VOID_PLANT = crop("void_plant", 4, 32, true, TBItems.VOID_SEED, TCItems.VOID_SEED, 1);
    /**
     * Knose, sweed and ashroom have dedicated crop classes that receive only wheat properties. Any
     * stages, drops or seeds must come from inside those classes.
     */
    public static final DeferredBlock<Block> KNOSE = BLOCKS.register("knose", () -> new KnoseCropBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.WHEAT)));
    public static final DeferredBlock<Block> SWEED = BLOCKS.register("sweed", () -> new SweedCropBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.WHEAT)));
    public static final DeferredBlock<Block> ASHROOM = BLOCKS.register("ashroom", () -> new AshroomCropBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.WHEAT)));
    public static final DeferredBlock<Block> FLAXIUM = BLOCKS.register("flaxium", () -> new FlaxiumBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.DANDELION)));
    /**
     * Aurelia copies dandelion but emits light level 7 in every state.
     */
    public static final DeferredBlock<Block> AURELIA = BLOCKS.register("aurelia", () -> new AureliaBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.DANDELION).lightLevel(state -> 7)));
    /**
     * This block's registry id is "aurelia_petal", which is what the block's own resources are
     * looked up by.
     */
    public static final DeferredBlock<Block> AURELIA_PETAL_BLOCK = BLOCKS.register("aurelia_petal", () -> new AureliaPetalBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.PINK_PETALS).lightLevel(state -> 4)));
    public static final DeferredBlock<Block> BRIAR = BLOCKS.register("briar", () -> new BriarBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.ROSE_BUSH)));
    public static final DeferredBlock<Block> RAINBOW_CACTUS = BLOCKS.register("rainbow_cactus", () -> new RainbowCactusBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.CACTUS).strength(0.5F)));
    public static final DeferredBlock<Block> REDLON_STEM = BLOCKS.register("redlon_stem", () -> new RedlonStemBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.PUMPKIN_STEM)));
    /**
     * Pyrofluid copies magma block properties and always emits the maximum light level, 15.
     */
    public static final DeferredBlock<Block> PYROFLUID = BLOCKS.register("pyrofluid", () -> new PyrofluidBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.MAGMA_BLOCK).lightLevel(state -> 15)));

    /**
     * All three spikes copy iron block properties unchanged; only the SpikeBlock.Kind differs
     * between them.
     */
    public static final DeferredBlock<Block> IRON_SPIKE = BLOCKS.register("iron_spike", () -> new SpikeBlock(SpikeBlock.Kind.IRON, BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.IRON_BLOCK)));
    public static final DeferredBlock<Block> THAUMIUM_SPIKE = BLOCKS.register("thaumium_spike", () -> new SpikeBlock(SpikeBlock.Kind.THAUMIUM, BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.IRON_BLOCK)));
    public static final DeferredBlock<Block> VOID_SPIKE = BLOCKS.register("void_spike", () -> new SpikeBlock(SpikeBlock.Kind.VOID, BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.IRON_BLOCK)));

    /**
     * The thaumium anvil overrides the copied anvil strength with destroy time 6 and resistance
     * 16.
     */
    public static final DeferredBlock<Block> THAUMIUM_ANVIL = BLOCKS.register("thaumium_anvil", () -> new TBAnvilBlock(TBAnvilBlock.Kind.THAUMIUM, BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.ANVIL).strength(6.0F, 16.0F)));
    /**
     * The void anvil doubles the destroy time to 12. Its Float.MAX_VALUE resistance makes
     * explosions effectively unable to break it.
     */
    public static final DeferredBlock<Block> VOID_ANVIL = BLOCKS.register("void_anvil", () -> new TBAnvilBlock(TBAnvilBlock.Kind.VOID, BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.ANVIL).strength(12.0F, Float.MAX_VALUE)));

    /**
     * This CampfireBlock is the mod's own class from tb.common.block, not Minecraft's campfire.
     * Its light level is a constant 15 that does not depend on state.
     */
    public static final DeferredBlock<Block> CAMPFIRE = BLOCKS.register("campfire", () -> new CampfireBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OAK_PLANKS).strength(1.0F, 1.0F).noOcclusion().lightLevel(state -> 15)));
    public static final DeferredBlock<Block> BRAZIER = BLOCKS.register("brazier", () -> new BrazierBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.STONE).strength(1.0F, 1.0F).noOcclusion().lightLevel(state -> 15)));
    /**
     * The light function reads the LIT property that Thaumcraft's AlchemicalFurnaceBlock defines,
     * giving 12 when lit and 0 when not. getValue throws if a state lacks that property, so
     * AdvancedAlchemicalFurnaceBlock's state definition must include LIT.
     */
    public static final DeferredBlock<Block> ADVANCED_ALCHEMICAL_FURNACE = BLOCKS.register("advanced_alchemical_furnace", () -> new AdvancedAlchemicalFurnaceBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.FURNACE).strength(2.0F, 3.0F).lightLevel(state -> state.getValue(thaumcraft.common.blocks.AlchemicalFurnaceBlock.LIT) ? 12 : 0)));
    public static final DeferredBlock<Block> ENTITY_DECONSTRUCTOR = BLOCKS.register("entity_deconstructor", () -> new EntityDeconstructorBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.STONE).strength(1.0F).noOcclusion()));
    public static final DeferredBlock<Block> OVERCHANTER = BLOCKS.register("overchanter", () -> new OverchanterBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.STONE).strength(5.0F, 5.0F).requiresCorrectToolForDrops().noOcclusion()));
    /**
     * The relocator block has no item from item. RELOCATOR_ITEM and ATTRACTING_RELOCATOR_ITEM
     * below both place it.
     */
    public static final DeferredBlock<Block> RELOCATOR = BLOCKS.register("relocator", () -> new RelocatorBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OAK_PLANKS).strength(2.5F, 15.0F)));
    public static final DeferredBlock<Block> NODE_LINKER = BLOCKS.register("node_linker", () -> new NodeLinkerBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.STONE).strength(1.0F).noOcclusion()));
    public static final DeferredBlock<Block> NODE_MANIPULATOR = BLOCKS.register("node_manipulator", () -> new NodeManipulatorBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.STONE).strength(1.0F).noOcclusion()));
    public static final DeferredBlock<Block> AURA_LINKER = BLOCKS.register("aura_linker", () -> new AuraLinkerBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.STONE).strength(1.0F).noOcclusion()));

    /**
     * Item constants are declared after all block constants so that each block holder they
     * reference is already initialized when this line runs. Each one goes through item, which
     * hands the id and block holder to TBItems.blockItem.
     */
    public static final DeferredItem<BlockItem> QUICKSILVER_BLOCK_ITEM = item("quicksilver_block", QUICKSILVER_BLOCK);
    public static final DeferredItem<BlockItem> QUICKSILVER_BRICKS_ITEM = item("quicksilver_bricks", QUICKSILVER_BRICKS);
    public static final DeferredItem<BlockItem> SALIS_MUNDUS_BLOCK_ITEM = item("salis_mundus_block", SALIS_MUNDUS_BLOCK);
    public static final DeferredItem<BlockItem> THAUMINITE_BLOCK_ITEM = item("thauminite_block", THAUMINITE_BLOCK);
    public static final DeferredItem<BlockItem> AIR_CRYSTAL_BLOCK_ITEM = item("air_crystal_block", AIR_CRYSTAL_BLOCK);
    public static final DeferredItem<BlockItem> FIRE_CRYSTAL_BLOCK_ITEM = item("fire_crystal_block", FIRE_CRYSTAL_BLOCK);
    public static final DeferredItem<BlockItem> WATER_CRYSTAL_BLOCK_ITEM = item("water_crystal_block", WATER_CRYSTAL_BLOCK);
    public static final DeferredItem<BlockItem> EARTH_CRYSTAL_BLOCK_ITEM = item("earth_crystal_block", EARTH_CRYSTAL_BLOCK);
    public static final DeferredItem<BlockItem> ORDER_CRYSTAL_BLOCK_ITEM = item("order_crystal_block", ORDER_CRYSTAL_BLOCK);
    public static final DeferredItem<BlockItem> ENTROPY_CRYSTAL_BLOCK_ITEM = item("entropy_crystal_block", ENTROPY_CRYSTAL_BLOCK);
    public static final DeferredItem<BlockItem> MIXED_CRYSTAL_BLOCK_ITEM = item("mixed_crystal_block", MIXED_CRYSTAL_BLOCK);
    public static final DeferredItem<BlockItem> TAINTED_CRYSTAL_BLOCK_ITEM = item("tainted_crystal_block", TAINTED_CRYSTAL_BLOCK);
    public static final DeferredItem<BlockItem> ENDER_PLANKS_ITEM = item("ender_planks", ENDER_PLANKS);
    public static final DeferredItem<BlockItem> GOLDEN_OAK_PLANKS_ITEM = item("golden_oak_planks", GOLDEN_OAK_PLANKS);
    public static final DeferredItem<BlockItem> PEACEFUL_PLANKS_ITEM = item("peaceful_planks", PEACEFUL_PLANKS);
    public static final DeferredItem<BlockItem> NETHER_PLANKS_ITEM = item("nether_planks", NETHER_PLANKS);
    public static final DeferredItem<BlockItem> GOLDEN_OAK_LEAVES_ITEM = item("golden_oak_leaves", GOLDEN_OAK_LEAVES);
    public static final DeferredItem<BlockItem> PEACEFUL_LEAVES_ITEM = item("peaceful_leaves", PEACEFUL_LEAVES);
    public static final DeferredItem<BlockItem> NETHER_LEAVES_ITEM = item("nether_leaves", NETHER_LEAVES);
    public static final DeferredItem<BlockItem> ENDER_LEAVES_ITEM = item("ender_leaves", ENDER_LEAVES);
    public static final DeferredItem<BlockItem> GOLDEN_OAK_LOG_ITEM = item("golden_oak_log", GOLDEN_OAK_LOG);
    public static final DeferredItem<BlockItem> PEACEFUL_LOG_ITEM = item("peaceful_log", PEACEFUL_LOG);
    public static final DeferredItem<BlockItem> NETHER_LOG_ITEM = item("nether_log", NETHER_LOG);
    public static final DeferredItem<BlockItem> ENDER_LOG_ITEM = item("ender_log", ENDER_LOG);
    public static final DeferredItem<BlockItem> GOLDEN_OAK_SAPLING_ITEM = item("golden_oak_sapling", GOLDEN_OAK_SAPLING);
    public static final DeferredItem<BlockItem> PEACEFUL_SAPLING_ITEM = item("peaceful_sapling", PEACEFUL_SAPLING);
    public static final DeferredItem<BlockItem> NETHER_SAPLING_ITEM = item("nether_sapling", NETHER_SAPLING);
    public static final DeferredItem<BlockItem> ENDER_SAPLING_ITEM = item("ender_sapling", ENDER_SAPLING);
    public static final DeferredItem<BlockItem> GOLDEN_OAK_SLAB_ITEM = item("golden_oak_slab", GOLDEN_OAK_SLAB);
    public static final DeferredItem<BlockItem> PEACEFUL_SLAB_ITEM = item("peaceful_slab", PEACEFUL_SLAB);
    public static final DeferredItem<BlockItem> NETHER_SLAB_ITEM = item("nether_slab", NETHER_SLAB);
    public static final DeferredItem<BlockItem> ENDER_SLAB_ITEM = item("ender_slab", ENDER_SLAB);
    public static final DeferredItem<BlockItem> ELDRITCH_ARK_SLAB_ITEM = item("eldritch_ark_slab", ELDRITCH_ARK_SLAB);
    public static final DeferredItem<BlockItem> OLD_BRICKS_SLAB_ITEM = item("old_bricks_slab", OLD_BRICKS_SLAB);
    public static final DeferredItem<BlockItem> OLD_COBBLESTONE_SLAB_ITEM = item("old_cobblestone_slab", OLD_COBBLESTONE_SLAB);
    public static final DeferredItem<BlockItem> OLD_MOSSY_COBBLESTONE_SLAB_ITEM = item("old_mossy_cobblestone_slab", OLD_MOSSY_COBBLESTONE_SLAB);
    public static final DeferredItem<BlockItem> OLD_DIAMOND_SLAB_ITEM = item("old_diamond_slab", OLD_DIAMOND_SLAB);
    public static final DeferredItem<BlockItem> OLD_GOLD_SLAB_ITEM = item("old_gold_slab", OLD_GOLD_SLAB);
    public static final DeferredItem<BlockItem> OLD_IRON_SLAB_ITEM = item("old_iron_slab", OLD_IRON_SLAB);
    public static final DeferredItem<BlockItem> OLD_LAPIS_SLAB_ITEM = item("old_lapis_slab", OLD_LAPIS_SLAB);
    public static final DeferredItem<BlockItem> AIR_CRYSTAL_SLAB_ITEM = item("air_crystal_slab", AIR_CRYSTAL_SLAB);
    public static final DeferredItem<BlockItem> FIRE_CRYSTAL_SLAB_ITEM = item("fire_crystal_slab", FIRE_CRYSTAL_SLAB);
    public static final DeferredItem<BlockItem> WATER_CRYSTAL_SLAB_ITEM = item("water_crystal_slab", WATER_CRYSTAL_SLAB);
    public static final DeferredItem<BlockItem> EARTH_CRYSTAL_SLAB_ITEM = item("earth_crystal_slab", EARTH_CRYSTAL_SLAB);
    public static final DeferredItem<BlockItem> ORDER_CRYSTAL_SLAB_ITEM = item("order_crystal_slab", ORDER_CRYSTAL_SLAB);
    public static final DeferredItem<BlockItem> ENTROPY_CRYSTAL_SLAB_ITEM = item("entropy_crystal_slab", ENTROPY_CRYSTAL_SLAB);
    public static final DeferredItem<BlockItem> MIXED_CRYSTAL_SLAB_ITEM = item("mixed_crystal_slab", MIXED_CRYSTAL_SLAB);
    public static final DeferredItem<BlockItem> TAINTED_CRYSTAL_SLAB_ITEM = item("tainted_crystal_slab", TAINTED_CRYSTAL_SLAB);
    public static final DeferredItem<BlockItem> ELDRITCH_ARK_ITEM = item("eldritch_ark", ELDRITCH_ARK);
    public static final DeferredItem<BlockItem> IRON_GREATWOOD_ITEM = item("iron_greatwood", IRON_GREATWOOD);
    public static final DeferredItem<BlockItem> OLD_COBBLESTONE_ITEM = item("old_cobblestone", OLD_COBBLESTONE);
    public static final DeferredItem<BlockItem> OLD_MOSSY_COBBLESTONE_ITEM = item("old_mossy_cobblestone", OLD_MOSSY_COBBLESTONE);
    public static final DeferredItem<BlockItem> OLD_GRAVEL_ITEM = item("old_gravel", OLD_GRAVEL);
    public static final DeferredItem<BlockItem> OLD_BRICKS_ITEM = item("old_bricks", OLD_BRICKS);
    public static final DeferredItem<BlockItem> OLD_LAPIS_BLOCK_ITEM = item("old_lapis_block", OLD_LAPIS_BLOCK);
    public static final DeferredItem<BlockItem> OLD_IRON_BLOCK_ITEM = item("old_iron_block", OLD_IRON_BLOCK);
    public static final DeferredItem<BlockItem> OLD_GOLD_BLOCK_ITEM = item("old_gold_block", OLD_GOLD_BLOCK);
    public static final DeferredItem<BlockItem> OLD_DIAMOND_BLOCK_ITEM = item("old_diamond_block", OLD_DIAMOND_BLOCK);
    public static final DeferredItem<BlockItem> VOID_METAL_BLOCK_ITEM = item("void_metal_block", VOID_METAL_BLOCK);
    public static final DeferredItem<BlockItem> CRYING_OBSIDIAN_ITEM = item("crying_obsidian", CRYING_OBSIDIAN);
    public static final DeferredItem<BlockItem> PLAX_ITEM = item("plax", PLAX);
    public static final DeferredItem<BlockItem> METALLEAT_ITEM = item("metalleat", METALLEAT);
    public static final DeferredItem<BlockItem> LUCRITE_ITEM = item("lucrite", LUCRITE);
    public static final DeferredItem<BlockItem> LAZULLIA_ITEM = item("lazullia", LAZULLIA);
    public static final DeferredItem<BlockItem> GLIEONIA_ITEM = item("glieonia", GLIEONIA);
    public static final DeferredItem<BlockItem> TOBACCO_ITEM = item("tobacco", TOBACCO);
    public static final DeferredItem<BlockItem> VOID_PLANT_ITEM = item("void_plant", VOID_PLANT);
    public static final DeferredItem<BlockItem> KNOSE_ITEM = item("knose", KNOSE);
    public static final DeferredItem<BlockItem> SWEED_ITEM = item("sweed", SWEED);
    public static final DeferredItem<BlockItem> ASHROOM_ITEM = item("ashroom", ASHROOM);
    public static final DeferredItem<BlockItem> FLAXIUM_ITEM = item("flaxium", FLAXIUM);
    public static final DeferredItem<BlockItem> AURELIA_ITEM = item("aurelia", AURELIA);
    /**
     * The id passed to item here is what the item is registered under, and it is independent of
     * the block's registry id.
     */
    public static final DeferredItem<BlockItem> AURELIA_PETAL_BLOCK_ITEM = item("aurelia_petal_block", AURELIA_PETAL_BLOCK);
    public static final DeferredItem<BlockItem> BRIAR_ITEM = item("briar", BRIAR);
    public static final DeferredItem<BlockItem> RAINBOW_CACTUS_ITEM = item("rainbow_cactus", RAINBOW_CACTUS);
    public static final DeferredItem<BlockItem> REDLON_STEM_ITEM = item("redlon_stem", REDLON_STEM);
    public static final DeferredItem<BlockItem> PYROFLUID_ITEM = item("pyrofluid", PYROFLUID);
    public static final DeferredItem<BlockItem> IRON_SPIKE_ITEM = item("iron_spike", IRON_SPIKE);
    public static final DeferredItem<BlockItem> THAUMIUM_SPIKE_ITEM = item("thaumium_spike", THAUMIUM_SPIKE);
    public static final DeferredItem<BlockItem> VOID_SPIKE_ITEM = item("void_spike", VOID_SPIKE);
    public static final DeferredItem<BlockItem> THAUMIUM_ANVIL_ITEM = item("thaumium_anvil", THAUMIUM_ANVIL);
    public static final DeferredItem<BlockItem> VOID_ANVIL_ITEM = item("void_anvil", VOID_ANVIL);
    public static final DeferredItem<BlockItem> CAMPFIRE_ITEM = item("campfire", CAMPFIRE);
    public static final DeferredItem<BlockItem> BRAZIER_ITEM = item("brazier", BRAZIER);
    public static final DeferredItem<BlockItem> ADVANCED_ALCHEMICAL_FURNACE_ITEM = item("advanced_alchemical_furnace", ADVANCED_ALCHEMICAL_FURNACE);
    public static final DeferredItem<BlockItem> ENTITY_DECONSTRUCTOR_ITEM = item("entity_deconstructor", ENTITY_DECONSTRUCTOR);
    public static final DeferredItem<BlockItem> OVERCHANTER_ITEM = item("overchanter", OVERCHANTER);
    /**
     * Two items place the same RELOCATOR block and differ only in the boolean passed to
     * RelocatorBlockItem: false here, true for the attracting one. RELOCATOR.get() sits inside the
     * supplier, so it runs only when the item is constructed, after blocks are registered. Calling
     * get() during class initialization would throw because the holder is not yet bound.
     */
    public static final DeferredItem<BlockItem> RELOCATOR_ITEM = TBItems.customBlockItem("relocator", () -> new RelocatorBlockItem(RELOCATOR.get(), false, new Item.Properties()));
    /**
     * This item's registry id is "attracting_relocator" and has no block of its own. Its placed
     * block is the same relocator block as RELOCATOR_ITEM.
     */
    public static final DeferredItem<BlockItem> ATTRACTING_RELOCATOR_ITEM = TBItems.customBlockItem("attracting_relocator", () -> new RelocatorBlockItem(RELOCATOR.get(), true, new Item.Properties()));
    public static final DeferredItem<BlockItem> NODE_LINKER_ITEM = item("node_linker", NODE_LINKER);
    public static final DeferredItem<BlockItem> NODE_MANIPULATOR_ITEM = item("node_manipulator", NODE_MANIPULATOR);
    public static final DeferredItem<BlockItem> AURA_LINKER_ITEM = item("aura_linker", AURA_LINKER);

    /**
     * List.of gives an unmodifiable list, so callers cannot add to it. It names each block-item
     * field declared above, including both relocator items. A new block item must be added here by
     * hand, or code that walks this list will skip it.
     */
    public static final List<DeferredItem<BlockItem>> ALL_ITEMS = List.of(
            QUICKSILVER_BLOCK_ITEM, QUICKSILVER_BRICKS_ITEM, SALIS_MUNDUS_BLOCK_ITEM, THAUMINITE_BLOCK_ITEM,
            AIR_CRYSTAL_BLOCK_ITEM, FIRE_CRYSTAL_BLOCK_ITEM, WATER_CRYSTAL_BLOCK_ITEM, EARTH_CRYSTAL_BLOCK_ITEM,
            ORDER_CRYSTAL_BLOCK_ITEM, ENTROPY_CRYSTAL_BLOCK_ITEM, MIXED_CRYSTAL_BLOCK_ITEM, TAINTED_CRYSTAL_BLOCK_ITEM,
            ENDER_PLANKS_ITEM, GOLDEN_OAK_PLANKS_ITEM, PEACEFUL_PLANKS_ITEM, NETHER_PLANKS_ITEM,
            GOLDEN_OAK_LEAVES_ITEM, PEACEFUL_LEAVES_ITEM, NETHER_LEAVES_ITEM, ENDER_LEAVES_ITEM,
            GOLDEN_OAK_LOG_ITEM, PEACEFUL_LOG_ITEM, NETHER_LOG_ITEM, ENDER_LOG_ITEM,
            GOLDEN_OAK_SAPLING_ITEM, PEACEFUL_SAPLING_ITEM, NETHER_SAPLING_ITEM, ENDER_SAPLING_ITEM,
            GOLDEN_OAK_SLAB_ITEM, PEACEFUL_SLAB_ITEM, NETHER_SLAB_ITEM, ENDER_SLAB_ITEM,
            ELDRITCH_ARK_SLAB_ITEM, OLD_BRICKS_SLAB_ITEM, OLD_COBBLESTONE_SLAB_ITEM, OLD_MOSSY_COBBLESTONE_SLAB_ITEM,
            OLD_DIAMOND_SLAB_ITEM, OLD_GOLD_SLAB_ITEM, OLD_IRON_SLAB_ITEM, OLD_LAPIS_SLAB_ITEM,
            AIR_CRYSTAL_SLAB_ITEM, FIRE_CRYSTAL_SLAB_ITEM, WATER_CRYSTAL_SLAB_ITEM, EARTH_CRYSTAL_SLAB_ITEM,
            ORDER_CRYSTAL_SLAB_ITEM, ENTROPY_CRYSTAL_SLAB_ITEM, MIXED_CRYSTAL_SLAB_ITEM, TAINTED_CRYSTAL_SLAB_ITEM,
            ELDRITCH_ARK_ITEM, IRON_GREATWOOD_ITEM,
            OLD_COBBLESTONE_ITEM, OLD_MOSSY_COBBLESTONE_ITEM, OLD_GRAVEL_ITEM, OLD_BRICKS_ITEM,
            OLD_LAPIS_BLOCK_ITEM, OLD_IRON_BLOCK_ITEM, OLD_GOLD_BLOCK_ITEM, OLD_DIAMOND_BLOCK_ITEM,
            VOID_METAL_BLOCK_ITEM, CRYING_OBSIDIAN_ITEM, PLAX_ITEM, METALLEAT_ITEM, LUCRITE_ITEM,
            LAZULLIA_ITEM, GLIEONIA_ITEM, TOBACCO_ITEM, VOID_PLANT_ITEM, KNOSE_ITEM, SWEED_ITEM,
            ASHROOM_ITEM, FLAXIUM_ITEM, AURELIA_ITEM, AURELIA_PETAL_BLOCK_ITEM, BRIAR_ITEM, RAINBOW_CACTUS_ITEM,
            REDLON_STEM_ITEM, PYROFLUID_ITEM, IRON_SPIKE_ITEM, THAUMIUM_SPIKE_ITEM, VOID_SPIKE_ITEM,
            THAUMIUM_ANVIL_ITEM, VOID_ANVIL_ITEM, CAMPFIRE_ITEM, BRAZIER_ITEM, ADVANCED_ALCHEMICAL_FURNACE_ITEM,
            ENTITY_DECONSTRUCTOR_ITEM, OVERCHANTER_ITEM, RELOCATOR_ITEM, ATTRACTING_RELOCATOR_ITEM,
            NODE_LINKER_ITEM, NODE_MANIPULATOR_ITEM, AURA_LINKER_ITEM
    );

    /**
     * Private and empty so nothing can instantiate a holder of static registry constants.
     */
    private TBBlocks() {
    }

    /**
     * The properties are built by the caller before this runs and captured by the supplier, so the
     * same Properties instance is used when the block is finally constructed.
     */
    private static DeferredBlock<Block> stabilizer(String id, BlockBehaviour.Properties properties) {
        return BLOCKS.register(id, () -> new InfusionStabilizerBlock(properties));
    }

    /**
     * Every crystal block shares this recipe: glass copy, destroy time 0.7, resistance 1.0, light
     * level 8 in every state, and no occlusion so neighbours stay visible through it. It routes
     * through stabilizer, so crystals are InfusionStabilizerBlock instances like the quicksilver
     * and thauminite blocks.
     */
    private static DeferredBlock<Block> crystal(String id) {
        return stabilizer(id, BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.GLASS).strength(0.7F, 1.0F).lightLevel(state -> 8).noOcclusion());
    }

    /**
     * Unlike stabilizer, the properties here are built inside the supplier, so each call makes
     * fresh Properties at block construction time. All planks get destroy time 2.0 and resistance
     * 45.0 regardless of the flag.
     */
    private static DeferredBlock<Block> planks(String id, boolean ender) {
        return BLOCKS.register(id, () -> new ThaumicPlanksBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OAK_PLANKS).strength(2.0F, 45.0F), ender));
    }

    /**
     * The light parameter is captured by the lambda and returned for every state. Passing 11 makes
     * every state of that leaf block emit light 11. noOcclusion is applied on top of the oak
     * leaves copy.
     */
    private static DeferredBlock<Block> leaves(String id, ThaumicLeavesBlock.Kind kind, int light) {
        return BLOCKS.register(id, () -> new ThaumicLeavesBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OAK_LEAVES).lightLevel(state -> light).noOcclusion(), kind));
    }

    /**
     * Logs pass oak log properties through unchanged; nothing is overridden here.
     */
    private static DeferredBlock<Block> log(String id, ThaumicLogBlock.Kind kind) {
        return BLOCKS.register(id, () -> new ThaumicLogBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OAK_LOG), kind));
    }

    /**
     * The grower is stored by reference in the sapling, so several saplings could share one
     * TreeGrower instance.
     */
    private static DeferredBlock<Block> sapling(String id, net.minecraft.world.level.block.grower.TreeGrower grower) {
        return BLOCKS.register(id, () -> new ThaumicSaplingBlock(grower, BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OAK_SAPLING)));
    }

    /**
     * Wooden slabs get destroy time 2.0 but resistance only 1.0, lower than the planks' 45.0.
     */
    private static DeferredBlock<Block> slab(String id) {
        return BLOCKS.register(id, () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OAK_SLAB).strength(2.0F, 1.0F)));
    }

    /**
     * Stone slabs use destroy time 1.0 and resistance 10.0 over a stone copy.
     */
    private static DeferredBlock<Block> stoneSlab(String id) {
        return BLOCKS.register(id, () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.STONE).strength(1.0F, 10.0F)));
    }

    /**
     * Mirrors crystal's properties but builds InfusionStabilizerSlabBlock instead of going through
     * stabilizer, so the full and slab crystal forms must be kept in step by hand.
     */
    private static DeferredBlock<Block> crystalSlab(String id) {
        return BLOCKS.register(id, () -> new InfusionStabilizerSlabBlock(BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.GLASS).strength(0.7F, 1.0F).lightLevel(state -> 8).noOcclusion()));
    }

    /**
     * Wraps the given properties in a vanilla Block with no extra behaviour.
     */
    private static DeferredBlock<Block> simple(String id, BlockBehaviour.Properties properties) {
        return BLOCKS.register(id, () -> new Block(properties));
    }

    /**
     * The two-argument strength replaces whatever hardness and resistance came from the source, so
     * every old stone variant ends at 1.0 and 1.0.
     */
    private static DeferredBlock<Block> oldStone(String id, Block source) {
        return simple(id, BlockBehaviour.Properties.ofFullCopy(source).strength(1.0F, 1.0F));
    }

    /**
     * Only the stages value picks the block class; the other arguments go to the chosen
     * constructor unchanged. The seed and produce stay suppliers so the items they point to need
     * not exist until the crop uses them.
     */
    private static DeferredBlock<Block> crop(String id, int stages, int delay, boolean farmland, Supplier<? extends net.minecraft.world.item.Item> seed, Supplier<? extends net.minecraft.world.item.Item> produce, int produceCount) {
        // The test is exact equality with 8, so 8 yields EightStage and any other value, 4 or
        // otherwise, yields FourStage. The choice happens inside the supplier, when the block is
        // actually created.
        return BLOCKS.register(id, () -> stages == 8
                ? new ThaumicCropBlock.EightStage(delay, farmland, seed, produce, produceCount, BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.WHEAT))
                : new ThaumicCropBlock.FourStage(delay, farmland, seed, produce, produceCount, BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.WHEAT)));
    }

    /**
     * The block item's registration lives in TBItems; this class only supplies the id and the
     * block holder.
     */
    private static DeferredItem<BlockItem> item(String id, DeferredBlock<Block> block) {
        return TBItems.blockItem(id, block);
    }

    /**
     * Must be called with the mod event bus during mod setup, before the registry events fire;
     * otherwise none of the block holders above ever bind. Only BLOCKS is attached here. The block
     * items are created through TBItems methods, not through BLOCKS, so this call does not cover
     * them.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}
