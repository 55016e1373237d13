/*
 * Declares every block of the mod in one NeoForge DeferredRegister under the "thaumcraft"
 * namespace and exposes each one as a public DeferredBlock holder. Each holder gets a supplier
 * that builds the block and its BlockBehaviour.Properties only when the block registry event
 * fires, and that event reaches BLOCKS only after register(IEventBus) has attached it to the mod
 * bus. Private helpers build families that share properties, such as stones, ores, wood, leaves,
 * saplings, crystals, candles, tubes and jars, and each helper returns a fresh Properties builder
 * per call. Tree growers, sound types and crystal colour reads are evaluated eagerly when the
 * class loads, while block constructors wait inside suppliers. Some suppliers call get() on blocks
 * queued earlier here, on fluids from TCFluids, or lazily on items from TCItems, so the order of
 * declarations and of registry events matters.
 */
package thaumcraft.common.registry;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.common.blocks.AdvancedAlchemicalFurnaceBlock;
import thaumcraft.common.blocks.AdvancedAlchemicalFurnaceNozzleBlock;
import thaumcraft.common.blocks.AiryLightBlock;
import thaumcraft.common.blocks.AlchemicalFurnaceBlock;
import thaumcraft.common.blocks.AmberBlock;
import thaumcraft.common.blocks.AncientStoneStairsBlock;
import thaumcraft.common.blocks.ArcaneAlembicBlock;
import thaumcraft.common.blocks.ArcaneBoreBaseBlock;
import thaumcraft.common.blocks.ArcaneBoreBlock;
import thaumcraft.common.blocks.ArcaneDoorBlock;
import thaumcraft.common.blocks.ArcaneEarBlock;
import thaumcraft.common.blocks.ArcaneEssentiaLampBlock;
import thaumcraft.common.blocks.ArcaneFurnaceBlock;
import thaumcraft.common.blocks.ArcaneFurnaceCasingBlock;
import thaumcraft.common.blocks.ArcaneLampBlock;
import thaumcraft.common.blocks.ArcaneLifterBlock;
import thaumcraft.common.blocks.ArcanePressurePlateBlock;
import thaumcraft.common.blocks.ArcaneWorkbenchBlock;
import thaumcraft.common.blocks.AuraNodeBlock;
import thaumcraft.common.blocks.BannerBlock;
import thaumcraft.common.blocks.BellowsBlock;
import thaumcraft.common.blocks.BrainJarBlock;
import thaumcraft.common.blocks.ChargedArcaneWorkbenchBlock;
import thaumcraft.common.blocks.ChargedObsidianTotemBlock;
import thaumcraft.common.blocks.CrucibleBlock;
import thaumcraft.common.blocks.CrystalClusterBlock;
import thaumcraft.common.blocks.DeathFluidBlock;
import thaumcraft.common.blocks.DeconstructionTableBlock;
import thaumcraft.common.blocks.EldritchCrystalBlock;
import thaumcraft.common.blocks.EldritchDeviceBlock;
import thaumcraft.common.blocks.EldritchNothingBlock;
import thaumcraft.common.blocks.EldritchObeliskBlock;
import thaumcraft.common.blocks.EldritchPortalBlock;
import thaumcraft.common.blocks.EssentiaCentrifugeBlock;
import thaumcraft.common.blocks.EssentiaCrystallizerBlock;
import thaumcraft.common.blocks.EssentiaMirrorBlock;
import thaumcraft.common.blocks.EssentiaReservoirBlock;
import thaumcraft.common.blocks.EssentiaTubeBlock;
import thaumcraft.common.blocks.EtherealBloomBlock;
import thaumcraft.common.blocks.FluxBlock;
import thaumcraft.common.blocks.FluxGooBlock;
import thaumcraft.common.blocks.FluxScrubberBlock;
import thaumcraft.common.blocks.FocalManipulatorBlock;
import thaumcraft.common.blocks.GolemFetterBlock;
import thaumcraft.common.blocks.HungryChestBlock;
import thaumcraft.common.blocks.InfusedStoneBlock;
import thaumcraft.common.blocks.InfusionMatrixBlock;
import thaumcraft.common.blocks.InfusionPillarBlock;
import thaumcraft.common.blocks.ItemGrateBlock;
import thaumcraft.common.blocks.JarBlock;
import thaumcraft.common.blocks.LootContainerBlock;
import thaumcraft.common.blocks.MagicBoxBlock;
import thaumcraft.common.blocks.MagicMirrorBlock;
import thaumcraft.common.blocks.MagicWorkbenchChargerBlock;
import thaumcraft.common.blocks.ManaPodBlock;
import thaumcraft.common.blocks.MnemonicMatrixBlock;
import thaumcraft.common.blocks.NitorBlock;
import thaumcraft.common.blocks.NodeJarBlock;
import thaumcraft.common.blocks.NodeStabilizerBlock;
import thaumcraft.common.blocks.NodeTransducerBlock;
import thaumcraft.common.blocks.PavingStoneTravelBlock;
import thaumcraft.common.blocks.PedestalBlock;
import thaumcraft.common.blocks.PortableHoleBlock;
import thaumcraft.common.blocks.PurifyingFluidBlock;
import thaumcraft.common.blocks.ResearchTableBlock;
import thaumcraft.common.blocks.SpaBlock;
import thaumcraft.common.blocks.TableBlock;
import thaumcraft.common.blocks.TaintBlock;
import thaumcraft.common.blocks.TaintFibreBlock;
import thaumcraft.common.blocks.TallowCandleBlock;
import thaumcraft.common.blocks.ThaumatoriumBlock;
import thaumcraft.common.blocks.ThaumatoriumTopBlock;
import thaumcraft.common.blocks.ThaumcraftPlantBlock;
import thaumcraft.common.blocks.VisRelayBlock;
import thaumcraft.common.blocks.WandRechargePedestalBlock;
import thaumcraft.common.blocks.WardedGlassBlock;
import thaumcraft.common.blocks.WardedProxyBlock;
import thaumcraft.common.blocks.WardenFieldBlock;
import thaumcraft.common.blocks.WardingAuraBlock;
import thaumcraft.common.blocks.WardingStoneBlock;
import thaumcraft.common.blocks.WoodenDeviceBlock;
import thaumcraft.common.essentia.EssentiaTubeKind;

/**
 * Every member is static and the private constructor stops instances, so the class serves only as
 * a namespace. Loading it runs the field initialisers from top to bottom, which queues each entry
 * in BLOCKS in declaration order. It also evaluates the eager arguments: the growers, sounds,
 * crystal colour reads and the Properties handed to registerSimpleBlock.
 */
public final class TCBlocks {
    /**
     * Every block id in this class is formed from this namespace, for example
     * thaumcraft:taint_fibres. A DeferredBlock.get() on any holder below throws until the block
     * registry event has bound it, so no field may be dereferenced during class loading itself.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("thaumcraft");

    /**
     * The light function reads VARIANT each time light is queried. Variant 2 gives 8, variant 4
     * gives 10, and any other value, such as 0 or 3, gives 0. In strength(1.0F, 5.0F), as in every
     * two-argument strength call here, the first number is break time and the second is explosion
     * resistance. The block can be overwritten by placement, takes random ticks, has no collision
     * box and does not hide neighbouring faces.
     */
    public static final DeferredBlock<Block> TAINT_FIBRES = BLOCKS.register("taint_fibres",
            () -> new TaintFibreBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .replaceable()
                    .randomTicks()
                    .noCollission()
                    .noOcclusion()
                    .strength(1.0F, 5.0F)
                    .sound(SoundType.SLIME_BLOCK)
                    .lightLevel(state -> state.getValue(TaintFibreBlock.VARIANT) == 2
                            ? 8
                            : state.getValue(TaintFibreBlock.VARIANT) == 4 ? 10 : 0)));
    /**
     * Plain taint uses the single-argument TaintBlock constructor. Tainted soil below has
     * identical properties and differs only by the extra 1 it passes.
     */
    public static final DeferredBlock<Block> TAINT_BLOCK = BLOCKS.register("taint_block",
            () -> new TaintBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(1.75F, 10.0F)
                    .sound(SoundType.MUD)
                    .randomTicks()));
    /**
     * Same class and properties as TAINT_BLOCK; the trailing 1 is the only distinguishing input,
     * so any behaviour split between the two lives in TaintBlock.
     */
    public static final DeferredBlock<Block> TAINTED_SOIL = BLOCKS.register("tainted_soil",
            () -> new TaintBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(1.75F, 10.0F)
                    .sound(SoundType.MUD)
                    .randomTicks(), 1));
    /**
     * When the supplier runs, it fetches the source fluid from TCFluids and casts it to
     * FlowingFluid. That holder must already be bound at that moment, and its value must be a
     * FlowingFluid, or the cast throws ClassCastException. liquid() marks the block as a fluid and
     * noLootTable() means nothing drops. PushReaction.DESTROY makes pistons break it instead of
     * moving it. The light level is a constant 7.
     */
    public static final DeferredBlock<FluxGooBlock> FLUX_GOO = BLOCKS.register("flux_goo",
            () -> new FluxGooBlock((FlowingFluid) TCFluids.FLUX_GOO_SOURCE.get(),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .replaceable()
                            .randomTicks()
                            .noCollission()
                            .strength(100.0F)
                            .noLootTable()
                            .liquid()
                            .pushReaction(PushReaction.DESTROY)
                            .lightLevel(state -> 7)
                            .sound(SoundType.SLIME_BLOCK)));
    /**
     * strength(0.0F) sets both break time and resistance to zero, so the gas breaks at once and
     * any explosion clears it. Replaceable and collisionless, it lets players build into and walk
     * through it.
     */
    public static final DeferredBlock<FluxBlock> FLUX_GAS = BLOCKS.register("flux_gas",
            () -> new FluxBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .replaceable()
                    .randomTicks()
                    .noCollission()
                    .noOcclusion()
                    .strength(0.0F)
                    .sound(SoundType.WOOL)));
    /**
     * With requiresCorrectToolForDrops, breaking drops loot only when the tool is correct for the
     * block. noOcclusion keeps the neighbouring faces behind its partial model rendered.
     */
    public static final DeferredBlock<Block> FLUX_SCRUBBER = BLOCKS.register("flux_scrubber",
            () -> new FluxScrubberBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(2.0F, 10.0F)
                    .sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()));
    /**
     * A break time of -1 makes the block unbreakable by players, and the resistance of 3,600,000
     * matches bedrock. The block is still replaceable and has no collision, so entities pass
     * through it and placement can overwrite it. It has no loot table, so it never drops through
     * loot.
     */
    public static final DeferredBlock<Block> PORTABLE_HOLE = BLOCKS.register("portable_hole",
            () -> new PortableHoleBlock(BlockBehaviour.Properties.of()
                    .replaceable()
                    .noCollission()
                    .noOcclusion()
                    .noLootTable()
                    .strength(-1.0F, 3_600_000.0F)));
    /**
     * Unbreakable, with resistance 599.4, the same value as ARCANE_DOOR. Mobs can never spawn on
     * it. The three predicates ignore the proxy's own state: each call asks
     * WardedProxyBlock.delegatedState for a state at the same level and position and forwards the
     * question, so redstone conduction, suffocation and view blocking follow that state.
     * dynamicShape turns off per-state shape caching, which matters because the answers depend on
     * the position and not only on the state.
     */
    public static final DeferredBlock<Block> WARDED_PROXY = BLOCKS.register("warded_proxy",
            () -> new WardedProxyBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(-1.0F, 599.4F)
                    .sound(SoundType.STONE)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, type) -> false)
                    .isRedstoneConductor((state, level, pos) ->
                            WardedProxyBlock.delegatedState(level, pos)
                                    .isRedstoneConductor(level, pos))
                    .isSuffocating((state, level, pos) ->
                            WardedProxyBlock.delegatedState(level, pos)
                                    .isSuffocating(level, pos))
                    .isViewBlocking((state, level, pos) ->
                            WardedProxyBlock.delegatedState(level, pos)
                                    .isViewBlocking(level, pos))
                    .dynamicShape()
                    .noLootTable()));
    /**
     * Light is a constant 15, the maximum block light. There is no collision and break time is
     * zero, so it breaks in one hit and entities move through it.
     */
    public static final DeferredBlock<Block> NITOR = BLOCKS.register("nitor",
            () -> new NitorBlock(BlockBehaviour.Properties.of()
                    .noCollission()
                    .noOcclusion()
                    .lightLevel(state -> 15)
                    .strength(0.0F)
                    .sound(SoundType.WOOL)));
    /**
     * air() makes the game report these states as air, so checks that look for empty space treat
     * the block as empty while it still emits light 15. It is replaceable, has no collision and no
     * loot table, so it leaves nothing behind when overwritten.
     */
    public static final DeferredBlock<Block> AIRY_LIGHT = BLOCKS.register("airy_light",
            () -> new AiryLightBlock(BlockBehaviour.Properties.of()
                    .air()
                    .replaceable()
                    .noCollission()
                    .noOcclusion()
                    .noLootTable()
                    .lightLevel(state -> 15)));
    /**
     * The light stays at 15 whatever the state. Compare the essentia lamps below, which dim when
     * not LIT.
     */
    public static final DeferredBlock<Block> ARCANE_LAMP = BLOCKS.register("arcane_lamp",
            () -> new ArcaneLampBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(3.0F, 10.2F)
                    .sound(SoundType.METAL)
                    .lightLevel(state -> 15)
                    .noOcclusion()));
    /**
     * The growth and fertility lamps share one class and differ only in Kind and map colour. The
     * light reads LIT: true gives 15 and false gives 8, so an unlit lamp still glows at 8.
     */
    public static final DeferredBlock<Block> ARCANE_LAMP_GROWTH = BLOCKS.register("arcane_lamp_growth",
            () -> new ArcaneEssentiaLampBlock(ArcaneEssentiaLampBlock.Kind.GROWTH,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GREEN)
                            .strength(3.0F, 10.2F)
                            .sound(SoundType.METAL)
                            .lightLevel(state -> state.getValue(ArcaneEssentiaLampBlock.LIT) ? 15 : 8)
                            .noOcclusion()));
    /**
     * Apart from Kind.FERTILITY and the red map colour, this matches the growth lamp, including
     * its LIT-based light of 15 or 8. The two lambdas are separate, so a change to one lamp's
     * light must be made in both places.
     */
    public static final DeferredBlock<Block> ARCANE_LAMP_FERTILITY = BLOCKS.register("arcane_lamp_fertility",
            () -> new ArcaneEssentiaLampBlock(ArcaneEssentiaLampBlock.Kind.FERTILITY,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_RED)
                            .strength(3.0F, 10.2F)
                            .sound(SoundType.METAL)
                            .lightLevel(state -> state.getValue(ArcaneEssentiaLampBlock.LIT) ? 15 : 8)
                            .noOcclusion()));
    /**
     * Wooden device with break time 2.5 and resistance 9.0. Without requiresCorrectToolForDrops it
     * has no tool gate on its drops.
     */
    public static final DeferredBlock<Block> ARCANE_LIFTER = BLOCKS.register("arcane_lifter",
            () -> new ArcaneLifterBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F, 9.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));
    /**
     * Metal grate with break time 3.0 and resistance 10.2, the same strength as ARCANE_LAMP.
     * noOcclusion keeps the faces behind it rendered.
     */
    public static final DeferredBlock<Block> ITEM_GRATE = BLOCKS.register("item_grate",
            () -> new ItemGrateBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.0F, 10.2F)
                    .sound(SoundType.METAL)
                    .noOcclusion()));
    /**
     * Resistance 0.0 means any explosion can destroy the chest, even though it takes 2.5 to break
     * by hand. MAGIC_BOX, TABLE and the workbench family below use the same 2.5 and 0.0 pair.
     */
    public static final DeferredBlock<Block> HUNGRY_CHEST = BLOCKS.register("hungry_chest",
            () -> new HungryChestBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F, 0.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));
    /**
     * Wooden, with break time 2.5 and resistance 6.0, like BELLOWS and ARCANE_EAR.
     */
    public static final DeferredBlock<Block> BANNER = BLOCKS.register("banner",
            () -> new BannerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));
    /**
     * The properties copy HUNGRY_CHEST's: break time 2.5, resistance 0.0 and wood sound.
     */
    public static final DeferredBlock<Block> MAGIC_BOX = BLOCKS.register("magic_box",
            () -> new MagicBoxBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F, 0.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));

    /**
     * Built the same way as FLUX_GOO, but around TCFluids.FLUID_PURE_SOURCE, which is also cast to
     * FlowingFluid when the supplier runs. SoundType.EMPTY gives it no block sounds, and the
     * constant light is 10.
     */
    public static final DeferredBlock<PurifyingFluidBlock> PURIFYING_FLUID = BLOCKS.register("purifying_fluid",
            () -> new PurifyingFluidBlock((FlowingFluid) TCFluids.FLUID_PURE_SOURCE.get(),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_LIGHT_BLUE)
                            .replaceable()
                            .noCollission()
                            .noLootTable()
                            .liquid()
                            .pushReaction(PushReaction.DESTROY)
                            .strength(100.0F)
                            .sound(SoundType.EMPTY)
                            .lightLevel(state -> 10)));
    /**
     * Same pattern as PURIFYING_FLUID, with TCFluids.FLUID_DEATH_SOURCE as the cast source fluid,
     * a purple map colour and a constant light of 8.
     */
    public static final DeferredBlock<DeathFluidBlock> DEATH_FLUID = BLOCKS.register("death_fluid",
            () -> new DeathFluidBlock((FlowingFluid) TCFluids.FLUID_DEATH_SOURCE.get(),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .replaceable()
                            .noCollission()
                            .noLootTable()
                            .liquid()
                            .pushReaction(PushReaction.DESTROY)
                            .strength(100.0F)
                            .sound(SoundType.EMPTY)
                            .lightLevel(state -> 8)));
    /**
     * Stone device with break time 3.0, resistance 17.0 and a tool-gated drop. FOCAL_MANIPULATOR
     * below has exactly the same properties.
     */
    public static final DeferredBlock<Block> SPA = BLOCKS.register("spa",
            () -> new SpaBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(3.0F, 17.0F)
                    .sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()));
    /**
     * Same stone properties as SPA: 3.0 break time, 17.0 resistance and the correct tool needed
     * for drops.
     */
    public static final DeferredBlock<Block> FOCAL_MANIPULATOR = BLOCKS.register("focal_manipulator",
            () -> new FocalManipulatorBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(3.0F, 17.0F)
                    .sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()));
    /**
     * Uses the amethyst sound and a constant light of 12. Resistance 30.0 is well above its 2.0
     * break time, so explosions shift it much less readily than tools do.
     */
    public static final DeferredBlock<Block> ELDRITCH_CRYSTAL = BLOCKS.register("eldritch_crystal",
            () -> new EldritchCrystalBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(2.0F, 30.0F)
                    .sound(SoundType.AMETHYST)
                    .lightLevel(s -> 12)
                    .noOcclusion()));
    /**
     * Built by eldritchDevice with Kind.ALTAR and light 8. The helper also applies the rule that
     * only LOCK gets an unbreakable break time.
     */
    public static final DeferredBlock<Block> ELDRITCH_ALTAR = eldritchDevice("eldritch_altar", EldritchDeviceBlock.Kind.ALTAR, 8);
    /**
     * Break time 50.0 with resistance 20,000, the same resistance the eldritch devices get. It
     * glows at 8 and, unlike the lock, can be mined.
     */
    public static final DeferredBlock<Block> ELDRITCH_OBELISK = BLOCKS.register("eldritch_obelisk",
            () -> new EldritchObeliskBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(50.0F, 20_000.0F)
                    .sound(SoundType.STONE)
                    .lightLevel(state -> 8)
                    .noOcclusion()));
    /**
     * Passes Kind.CAP and light 8 to eldritchDevice, so it has break time 15 like every kind
     * except LOCK.
     */
    public static final DeferredBlock<Block> ELDRITCH_CAP = eldritchDevice("eldritch_cap", EldritchDeviceBlock.Kind.CAP, 8);
    /**
     * For Kind.LOCK, eldritchDevice sets break time to -1, so this is the one eldritch device
     * players cannot break. It emits light 5.
     */
    public static final DeferredBlock<Block> ELDRITCH_LOCK = eldritchDevice("eldritch_lock", EldritchDeviceBlock.Kind.LOCK, 5);
    /**
     * Kind.CRAB_SPAWNER with light 4, breakable at 15 through the shared helper.
     */
    public static final DeferredBlock<Block> ELDRITCH_CRAB_SPAWNER = eldritchDevice("eldritch_crab_spawner", EldritchDeviceBlock.Kind.CRAB_SPAWNER, 4);
    /**
     * Kind.TRAP with light 0, so lightLevel always yields 0 and the trap gives off no light.
     */
    public static final DeferredBlock<Block> ELDRITCH_TRAP = eldritchDevice("eldritch_trap", EldritchDeviceBlock.Kind.TRAP, 0);
    /**
     * Unbreakable, with resistance 200,000. With no collision, entities can enter its space, and
     * it gives full light 15. Without a loot table it drops nothing.
     */
    public static final DeferredBlock<Block> ELDRITCH_PORTAL = BLOCKS.register("eldritch_portal",
            () -> new EldritchPortalBlock(BlockBehaviour.Properties.of()
                    .noCollission()
                    .noOcclusion()
                    .noLootTable()
                    .strength(-1.0F, 200_000.0F)
                    .lightLevel(s -> 15)));
    /**
     * Unlike the portal, this keeps its collision box because noCollission is absent. It is
     * unbreakable with resistance 6,000,000 and glows faintly at 3.
     */
    public static final DeferredBlock<Block> ELDRITCH_NOTHING = BLOCKS.register("eldritch_nothing",
            () -> new EldritchNothingBlock(BlockBehaviour.Properties.of()
                    .noOcclusion()
                    .noLootTable()
                    .strength(-1.0F, 6_000_000.0F)
                    .lightLevel(s -> 3)
                    .sound(SoundType.WOOL)));
    /**
     * The base and the bore share wood properties: break time 2.5 and resistance 10.0.
     */
    public static final DeferredBlock<Block> ARCANE_BORE_BASE = BLOCKS.register("arcane_bore_base",
            () -> new ArcaneBoreBaseBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F, 10.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));
    /**
     * Same properties as ARCANE_BORE_BASE. The class is the only difference.
     */
    public static final DeferredBlock<Block> ARCANE_BORE = BLOCKS.register("arcane_bore",
            () -> new ArcaneBoreBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F, 10.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));
    /**
     * Wooden, with break time 2.5 and resistance 6.0, and no occlusion for its partial model.
     */
    public static final DeferredBlock<Block> ARCANE_EAR = BLOCKS.register("arcane_ear",
            () -> new ArcaneEarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F, 6.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));
    /**
     * noCollission lets entities move into its space, which the plate's own class can react to.
     * Resistance 999 makes it hard to blow up even though it breaks in 2.0.
     */
    public static final DeferredBlock<Block> ARCANE_PRESSURE_PLATE = BLOCKS.register("arcane_pressure_plate",
            () -> new ArcanePressurePlateBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.0F, 999.0F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .noCollission()));
    /**
     * Break time 15 and resistance 599.4, the same resistance as the warded proxy. noLootTable
     * means the standard block-loot path drops nothing when it breaks.
     */
    public static final DeferredBlock<Block> ARCANE_DOOR = BLOCKS.register("arcane_door",
            () -> new ArcaneDoorBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(15.0F, 599.4F)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .noLootTable()));

    /**
     * This grower only has the single-tree feature: the first and third Optionals are empty, so
     * there is no mega-tree variant and no variant for when flowers are nearby. It is built
     * eagerly during class loading, reads TCConfiguredFeatures.GREATWOOD_TREE at that time, and is
     * passed by value into sapling() for GREATWOOD_SAPLING. It must therefore stay declared above
     * that field, or sapling() would receive null.
     */
    private static final TreeGrower GREATWOOD_GROWER = new TreeGrower(
            "thaumcraft_greatwood", Optional.empty(), Optional.of(TCConfiguredFeatures.GREATWOOD_TREE), Optional.empty());
    /**
     * Marked as air like AIRY_LIGHT, but with break time 100 and resistance 50. It gives light 8
     * and drops nothing. Being replaceable and collisionless, it is both built over and walked
     * through.
     */
    public static final DeferredBlock<Block> WARDEN_FIELD = BLOCKS.register("warden_field",
            () -> new WardenFieldBlock(BlockBehaviour.Properties.of()
                    .air()
                    .noCollission()
                    .replaceable()
                    .noLootTable()
                    .noOcclusion()
                    .strength(100.0F, 50.0F)
                    .lightLevel(state -> 8)
                    .sound(SoundType.WOOL)));
    /**
     * Same layout as GREATWOOD_GROWER, keyed to TCConfiguredFeatures.SILVERWOOD_TREE. It too is
     * read by value at SILVERWOOD_SAPLING, so it must stay above that field.
     */
    private static final TreeGrower SILVERWOOD_GROWER = new TreeGrower(
            "thaumcraft_silverwood", Optional.empty(), Optional.of(TCConfiguredFeatures.SILVERWOOD_TREE), Optional.empty());
    /**
     * The SoundType arguments are volume, pitch, and then the break, step, place, hit and fall
     * events. This one reuses the vanilla wool events at volume 0.0, which scales the volume
     * vanilla works out for each of those sounds. Only AURA_NODE uses it.
     */
    private static final SoundType AIRY_NODE_SOUND = new SoundType(0.0F, 1.0F,
            SoundEvents.WOOL_BREAK, SoundEvents.WOOL_STEP, SoundEvents.WOOL_PLACE, SoundEvents.WOOL_HIT, SoundEvents.WOOL_FALL);
    /**
     * A variable-range event, so how far away it can be heard scales with its playback volume. It
     * is built here directly from the thaumcraft:crystal id.
     */
    private static final SoundEvent CRYSTAL_EVENT = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "crystal"));
    /**
     * The one crystal event fills all five slots, so breaking, stepping, placing, hitting and
     * falling all play the same sound, at volume 1 and pitch 1.
     */
    private static final SoundType CRYSTAL_SOUND = new SoundType(1.0F, 1.0F, CRYSTAL_EVENT, CRYSTAL_EVENT, CRYSTAL_EVENT, CRYSTAL_EVENT, CRYSTAL_EVENT);
    /**
     * Built from the thaumcraft:urnbreak id in the same way as the crystal event.
     */
    private static final SoundEvent URN_BREAK_EVENT = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "urnbreak"));
    /**
     * The urn event fills all five slots at pitch 0.7, so it plays lower than the recorded sound.
     * Only LOOT_URN uses it.
     */
    private static final SoundType URN_SOUND = new SoundType(1.0F, 0.7F, URN_BREAK_EVENT, URN_BREAK_EVENT, URN_BREAK_EVENT, URN_BREAK_EVENT, URN_BREAK_EVENT);
    /**
     * Built from the thaumcraft:jar id and shared by every jar through jarProperties().
     */
    private static final SoundEvent JAR_EVENT = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "jar"));
    /**
     * One jar event fills all five slots at volume 1 and pitch 1.
     */
    private static final SoundType JAR_SOUND = new SoundType(1.0F, 1.0F, JAR_EVENT, JAR_EVENT, JAR_EVENT, JAR_EVENT, JAR_EVENT);

    /**
     * stone() makes a plain Block with stone sound and tool-gated drops. Arcane stone and its
     * bricks both get break time 4.0 and resistance 20.0.
     */
    public static final DeferredBlock<Block> ARCANE_STONE =
            stone("arcane_stone", MapColor.COLOR_PURPLE, 4.0F, 20.0F);
    public static final DeferredBlock<Block> ARCANE_STONE_BRICKS =
            stone("arcane_stone_bricks", MapColor.COLOR_PURPLE, 4.0F, 20.0F);
    /**
     * Both amber blocks come from amber(), so they share the AmberBlock class and the same fixed
     * gold properties, and differ only in id.
     */
    public static final DeferredBlock<Block> AMBER_BLOCK =
            amber("amber_block");
    public static final DeferredBlock<Block> AMBER_BRICKS =
            amber("amber_bricks");
    /**
     * Break time 5.0 and resistance 999, with glass sound. noOcclusion keeps the faces behind the
     * glass rendered.
     */
    public static final DeferredBlock<Block> WARDED_GLASS = BLOCKS.register("warded_glass",
            () -> new WardedGlassBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(5.0F, 999.0F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()));
    /**
     * A plain block with oreProperties, so it drops no experience of its own, unlike
     * AMBER_BEARING_STONE.
     */
    public static final DeferredBlock<Block> CINNABAR_ORE = ore("cinnabar_ore");
    /**
     * Each infused stone receives its shard as a lambda rather than a value, so
     * TCItems.AIR_SHARD.get() runs only when the block asks for it. A direct call here would run
     * during class loading, before any item holder is bound. All six stones share oreProperties
     * and an experience range of 0 to 3.
     */
    public static final DeferredBlock<Block> AIR_INFUSED_STONE =
            infusedStone("air_infused_stone", () -> TCItems.AIR_SHARD.get());
    public static final DeferredBlock<Block> FIRE_INFUSED_STONE =
            infusedStone("fire_infused_stone", () -> TCItems.FIRE_SHARD.get());
    public static final DeferredBlock<Block> WATER_INFUSED_STONE =
            infusedStone("water_infused_stone", () -> TCItems.WATER_SHARD.get());
    public static final DeferredBlock<Block> EARTH_INFUSED_STONE =
            infusedStone("earth_infused_stone", () -> TCItems.EARTH_SHARD.get());
    public static final DeferredBlock<Block> ORDER_INFUSED_STONE =
            infusedStone("order_infused_stone", () -> TCItems.ORDER_SHARD.get());
    public static final DeferredBlock<Block> ENTROPY_INFUSED_STONE =
            infusedStone("entropy_infused_stone", () -> TCItems.ENTROPY_SHARD.get());
    /**
     * A DropExperienceBlock with UniformInt.of(1, 4), so breaking it without Silk Touch drops 1,
     * 2, 3 or 4 experience, each inclusive bound reachable.
     */
    public static final DeferredBlock<Block> AMBER_BEARING_STONE =
            experienceOre("amber_bearing_stone", 1, 4);
    /**
     * A plain stone block with break time 30 and resistance 999. OBSIDIAN_TILE has the same
     * numbers.
     */
    public static final DeferredBlock<Block> OBSIDIAN_TOTEM =
            stone("obsidian_totem", MapColor.COLOR_BLACK, 30.0F, 999.0F);
    /**
     * Same strength as OBSIDIAN_TOTEM, but with its own class and noOcclusion.
     */
    public static final DeferredBlock<Block> CHARGED_OBSIDIAN_TOTEM = BLOCKS.register("charged_obsidian_totem",
            () -> new ChargedObsidianTotemBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(30.0F, 999.0F)
                    .sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()));
    public static final DeferredBlock<Block> OBSIDIAN_TILE =
            stone("obsidian_tile", MapColor.COLOR_BLACK, 30.0F, 999.0F);
    /**
     * Glows at 9, mobs can never spawn on it, and the correct tool is needed for drops.
     */
    public static final DeferredBlock<Block> PAVING_STONE_TRAVEL = BLOCKS.register("paving_stone_travel",
            () -> new PavingStoneTravelBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(2.0F, 6.0F)
                    .sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 9)
                    .isValidSpawn((state, level, pos, type) -> false)));
    /**
     * Like the travel stone, mobs can never spawn on it. However, it lacks
     * requiresCorrectToolForDrops and gives no light.
     */
    public static final DeferredBlock<Block> PAVING_STONE_WARDING = BLOCKS.register("paving_stone_warding",
            () -> new WardingStoneBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(2.0F, 6.0F)
                    .sound(SoundType.STONE)
                    .isValidSpawn((state, level, pos, type) -> false)));
    /**
     * strength(0.0F, 0.0F) lets it break instantly and lets any explosion clear it. It is
     * replaceable and has no loot table, so overwriting it leaves nothing behind.
     */
    public static final DeferredBlock<Block> WARDING_AURA = BLOCKS.register("warding_aura",
            () -> new WardingAuraBlock(BlockBehaviour.Properties.of()
                    .replaceable()
                    .noOcclusion()
                    .noLootTable()
                    .strength(0.0F, 0.0F)
                    .sound(SoundType.EMPTY)));
    /**
     * Made through stone(), so it plays the stone sound with its metal map colour. Break time is
     * 4.0 and resistance 20.0.
     */
    public static final DeferredBlock<Block> THAUMIUM_BLOCK =
            stone("thaumium_block", MapColor.METAL, 4.0F, 20.0F);
    public static final DeferredBlock<Block> TALLOW_BLOCK =
            stone("tallow_block", MapColor.SAND, 2.0F, 6.0F);
    public static final DeferredBlock<Block> WARDED_STONE =
            stone("warded_stone", MapColor.STONE, 2.0F, 10.0F);
    /**
     * Both fetters use the same class and cosmeticSolidProperties values (2.0 and 6.0). The
     * boolean passed first is false here and true for the active one.
     */
    public static final DeferredBlock<Block> GOLEM_FETTER = BLOCKS.register("golem_fetter",
            () -> new GolemFetterBlock(false, cosmeticSolidProperties(MapColor.METAL, 2.0F, 6.0F)));
    /**
     * Same as GOLEM_FETTER except for the leading true. Each supplier calls
     * cosmeticSolidProperties afresh, so the two never share a builder.
     */
    public static final DeferredBlock<Block> ACTIVE_GOLEM_FETTER = BLOCKS.register("active_golem_fetter",
            () -> new GolemFetterBlock(true, cosmeticSolidProperties(MapColor.METAL, 2.0F, 6.0F)));
    /**
     * ofFullCopy(Blocks.GLASS) starts from every glass property. The block then overrides map
     * colour, strength (2.0 and 200), sound and light 8. Any glass setting not overridden here,
     * such as its spawn, suffocation and view-blocking predicates, carries over unchanged.
     */
    public static final DeferredBlock<Block> AURA_NODE = BLOCKS.register("aura_node",
            () -> new AuraNodeBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.GLASS)
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(2.0F, 200.0F)
                    .sound(AIRY_NODE_SOUND)
                    .lightLevel(state -> 8)
                    .noOcclusion()));
    /**
     * Stone, with break time 2.0 and resistance 8.0. Without noOcclusion, it occludes the faces of
     * neighbouring blocks like a full block.
     */
    public static final DeferredBlock<Block> WAND_RECHARGE_PEDESTAL =
            BLOCKS.register("wand_recharge_pedestal", () -> new WandRechargePedestalBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(2.0F, 8.0F)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()));
    /**
     * The pedestal and matrix share break time 3.0 and resistance 25.0 with tool-gated drops. Both
     * are partial models with noOcclusion.
     */
    public static final DeferredBlock<Block> INFUSION_PEDESTAL =
            BLOCKS.register("infusion_pedestal", () -> new PedestalBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(3.0F, 25.0F)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));
    /**
     * Same numbers as INFUSION_PEDESTAL, with a purple map colour and its own class.
     */
    public static final DeferredBlock<Block> INFUSION_MATRIX =
            BLOCKS.register("infusion_matrix", () -> new InfusionMatrixBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(3.0F, 25.0F)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));
    /**
     * Unlike the pedestal and matrix, the pillar has no loot table and no tool requirement, so
     * breaking it drops nothing through loot.
     */
    public static final DeferredBlock<Block> INFUSION_PILLAR =
            BLOCKS.register("infusion_pillar", () -> new InfusionPillarBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(3.0F, 25.0F)
                            .sound(SoundType.STONE)
                            .noLootTable()
                            .noOcclusion()));
    /**
     * registerSimpleBlock takes the Properties object itself, so this builder is created during
     * class loading, while the plain Block is constructed at registration. It glows at 6.
     */
    public static final DeferredBlock<Block> COMPOUND_RECHARGE_FOCUS =
            BLOCKS.registerSimpleBlock("compound_recharge_focus", BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(1.0F, 4.0F)
                    .sound(SoundType.AMETHYST)
                    .lightLevel(state -> 6)
                    .noOcclusion());
    /**
     * The basic and advanced stabilizers share a class and differ in the trailing flag (false
     * here) and in their properties.
     */
    public static final DeferredBlock<Block> NODE_STABILIZER =
            BLOCKS.register("node_stabilizer", () -> new NodeStabilizerBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(2.0F, 8.0F)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()
                            .noOcclusion(), false));
    /**
     * The trailing flag is true. The properties differ from the basic stabilizer: metal sound,
     * break time 3.0, resistance 10.0 and light 3.
     */
    public static final DeferredBlock<Block> NODE_STABILIZER_ADVANCED =
            BLOCKS.register("node_stabilizer_advanced", () -> new NodeStabilizerBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0F, 10.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .lightLevel(state -> 3)
                            .noOcclusion(), true));
    /**
     * Amethyst sound, break time 2.0 and resistance 8.0, light 5, and tool-gated drops.
     */
    public static final DeferredBlock<Block> NODE_TRANSDUCER =
            BLOCKS.register("node_transducer", () -> new NodeTransducerBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(2.0F, 8.0F)
                            .sound(SoundType.AMETHYST)
                            .requiresCorrectToolForDrops()
                            .lightLevel(state -> 5)
                            .noOcclusion()));
    /**
     * Break time 1.0 and resistance 4.0 with light 5. There is no tool gate, so it drops without a
     * specific tool.
     */
    public static final DeferredBlock<Block> VIS_RELAY =
            BLOCKS.register("vis_relay", () -> new VisRelayBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(1.0F, 4.0F)
                            .sound(SoundType.AMETHYST)
                            .lightLevel(state -> 5)
                            .noOcclusion()));
    /**
     * Registered as vis_charge_relay but built from MagicWorkbenchChargerBlock. Its properties
     * match VIS_RELAY except that light is 8.
     */
    public static final DeferredBlock<Block> VIS_CHARGE_RELAY =
            BLOCKS.register("vis_charge_relay", () -> new MagicWorkbenchChargerBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(1.0F, 4.0F)
                            .sound(SoundType.AMETHYST)
                            .lightLevel(state -> 8)
                            .noOcclusion()));
    /**
     * Ancient stone and ancient rock are plain stone blocks with break time 2.0 and resistance
     * 6.0. The stairs and slab below copy ANCIENT_STONE's properties.
     */
    public static final DeferredBlock<Block> ANCIENT_STONE =
            stone("ancient_stone", MapColor.STONE, 2.0F, 6.0F);
    public static final DeferredBlock<Block> ANCIENT_ROCK =
            stone("ancient_rock", MapColor.STONE, 2.0F, 6.0F);
    /**
     * A plain block with light 12 and resistance 30. GLYPH_STONE below repeats these properties
     * but adds an experience drop.
     */
    public static final DeferredBlock<Block> GLOWING_ANCIENT_STONE =
            BLOCKS.registerSimpleBlock("glowing_ancient_stone", BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(2.0F, 30.0F)
                    .sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 12));
    /**
     * Same strength and light as GLOWING_ANCIENT_STONE. As a DropExperienceBlock with
     * UniformInt.of(1, 4), it drops 1 to 4 experience when broken without Silk Touch.
     */
    public static final DeferredBlock<Block> GLYPH_STONE = BLOCKS.register("glyph_stone",
            () -> new DropExperienceBlock(UniformInt.of(1, 4),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(2.0F, 30.0F)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()
                            .lightLevel(state -> 12)));
    /**
     * A plain stone block that glows at 4, with the ancient stone strength of 2.0 and 6.0.
     */
    public static final DeferredBlock<Block> CRUSTED_STONE = BLOCKS.registerSimpleBlock("crusted_stone",
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(2.0F, 6.0F)
                    .sound(SoundType.STONE)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 4));
    /**
     * Despite its name, this is a plain Block from stone(), with no class of its own.
     */
    public static final DeferredBlock<Block> ANCIENT_STONE_PEDESTAL =
            stone("ancient_stone_pedestal", MapColor.STONE, 2.0F, 6.0F);
    /**
     * The supplier reads ANCIENT_STONE.get() twice: once for the base state the stairs mimic, and
     * once for ofFullCopy of all its properties. ANCIENT_STONE is queued earlier in BLOCKS, and
     * DeferredRegister registers entries in the order they were added, so it is bound by the time
     * this runs. If this field is moved above ANCIENT_STONE, get() throws during registration.
     */
    public static final DeferredBlock<StairBlock> ANCIENT_STONE_STAIRS =
            BLOCKS.register("ancient_stone_stairs",
                    () -> new AncientStoneStairsBlock(ANCIENT_STONE.get().defaultBlockState(),
                            BlockBehaviour.Properties.ofFullCopy(ANCIENT_STONE.get())));
    /**
     * Copies ANCIENT_STONE's properties in full, so its strength is 2.0 and 6.0, and it relies on
     * the same registration order as the stairs above.
     */
    public static final DeferredBlock<SlabBlock> ANCIENT_STONE_SLAB =
            BLOCKS.register("ancient_stone_slab",
                    () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(ANCIENT_STONE.get())));
    /**
     * Writes its properties out instead of copying ARCANE_STONE, so the slab gets 2.0 and 6.0
     * rather than the stone's 4.0 and 20.0.
     */
    public static final DeferredBlock<SlabBlock> ARCANE_STONE_SLAB =
            BLOCKS.register("arcane_stone_slab", () -> new SlabBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(2.0F, 6.0F)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()));
    /**
     * The base state comes from ARCANE_STONE_BRICKS, which is queued earlier and so bound first.
     * Its own properties are written out with 2.0 and 6.0 and are not copied from the bricks.
     */
    public static final DeferredBlock<StairBlock> ARCANE_STONE_STAIRS =
            BLOCKS.register("arcane_stone_stairs", () -> new StairBlock(
                    ARCANE_STONE_BRICKS.get().defaultBlockState(),
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(2.0F, 6.0F)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()));
    /**
     * The urn and crate share the LootContainerBlock class and differ in the leading flag, true
     * here and false for the crate. Break time 0.15 with resistance 0 means a punch or any blast
     * breaks them. noLootTable means the standard block-loot path yields nothing.
     */
    public static final DeferredBlock<LootContainerBlock> LOOT_URN =
            BLOCKS.register("loot_urn", () -> new LootContainerBlock(
                    true,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(0.15F, 0.0F)
                            .sound(URN_SOUND)
                            .noOcclusion()
                            .noLootTable()));
    /**
     * Same strength and loot setting as LOOT_URN, with wood sound in place of URN_SOUND and the
     * flag set to false.
     */
    public static final DeferredBlock<LootContainerBlock> LOOT_CRATE =
            BLOCKS.register("loot_crate", () -> new LootContainerBlock(
                    false,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(0.15F, 0.0F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()
                            .noLootTable()));
    /**
     * magicalLog builds a RotatedPillarBlock, so each log keeps the axis it was placed along.
     */
    public static final DeferredBlock<Block> GREATWOOD_LOG =
            magicalLog("greatwood_log");
    public static final DeferredBlock<Block> SILVERWOOD_LOG =
            magicalLog("silverwood_log");
    /**
     * The planks come from deviceWood and are WoodenDeviceBlock instances rather than plain
     * blocks. The stairs below use their default state as the base state.
     */
    public static final DeferredBlock<Block> GREATWOOD_PLANKS =
            deviceWood("greatwood_planks");
    public static final DeferredBlock<Block> SILVERWOOD_PLANKS =
            deviceWood("silverwood_planks");
    /**
     * The base state is GREATWOOD_PLANKS.get(), which is bound first because the planks are queued
     * above. The properties come from woodStairProperties, which matches the planks' 2.5 and 6.0.
     */
    public static final DeferredBlock<StairBlock> GREATWOOD_STAIRS =
            BLOCKS.register("greatwood_stairs", () -> new StairBlock(
                    GREATWOOD_PLANKS.get().defaultBlockState(), woodStairProperties()));
    /**
     * Same as GREATWOOD_STAIRS, with SILVERWOOD_PLANKS as the base state.
     */
    public static final DeferredBlock<StairBlock> SILVERWOOD_STAIRS =
            BLOCKS.register("silverwood_stairs", () -> new StairBlock(
                    SILVERWOOD_PLANKS.get().defaultBlockState(), woodStairProperties()));
    /**
     * Each slab calls woodSlabProperties afresh, so each gets break time 2.0 and resistance 3.0
     * rather than the planks' 2.5 and 6.0.
     */
    public static final DeferredBlock<SlabBlock> GREATWOOD_SLAB =
            BLOCKS.register("greatwood_slab", () -> new SlabBlock(woodSlabProperties()));
    public static final DeferredBlock<SlabBlock> SILVERWOOD_SLAB =
            BLOCKS.register("silverwood_slab", () -> new SlabBlock(woodSlabProperties()));
    /**
     * Vanilla LeavesBlock instances built by leaves(), so they decay and let light through like
     * vanilla leaves.
     */
    public static final DeferredBlock<Block> GREATWOOD_LEAVES =
            leaves("greatwood_leaves");
    public static final DeferredBlock<Block> SILVERWOOD_LEAVES =
            leaves("silverwood_leaves");
    /**
     * The grower is passed by value, so GREATWOOD_GROWER must already be initialised above. Random
     * ticks give the sapling its chances to grow.
     */
    public static final DeferredBlock<Block> GREATWOOD_SAPLING =
            sapling("greatwood_sapling", GREATWOOD_GROWER);
    public static final DeferredBlock<Block> SILVERWOOD_SAPLING =
            sapling("silverwood_sapling", SILVERWOOD_GROWER);
    /**
     * Each herb is a nested subclass of ThaumcraftPlantBlock and uses plantProperties, which sets
     * light 8 and a random horizontal offset. Only the map colour changes per herb.
     */
    public static final DeferredBlock<Block> SHIMMERLEAF =
            BLOCKS.register("shimmerleaf", () -> new ThaumcraftPlantBlock.Shimmerleaf(
                    plantProperties(MapColor.COLOR_LIGHT_BLUE)));
    public static final DeferredBlock<Block> CINDERPEARL =
            BLOCKS.register("cinderpearl", () -> new ThaumcraftPlantBlock.Cinderpearl(
                    plantProperties(MapColor.FIRE)));
    public static final DeferredBlock<Block> MANASHROOM =
            BLOCKS.register("manashroom", () -> new ThaumcraftPlantBlock.Manashroom(
                    plantProperties(MapColor.COLOR_PURPLE)));
    /**
     * Breaks instantly, has no collision and glows at full 15, with grass sound.
     */
    public static final DeferredBlock<Block> ETHEREAL_BLOOM =
            BLOCKS.register("ethereal_bloom", () -> new EtherealBloomBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_LIGHT_BLUE)
                            .noCollission()
                            .noOcclusion()
                            .strength(0.0F)
                            .sound(SoundType.GRASS)
                            .lightLevel(state -> 15)));
    /**
     * Each of the sixteen candles comes from candle(), so they share the same properties, with
     * light 14, and differ only in id and in the colour integer passed to TallowCandleBlock.
     */
    public static final DeferredBlock<TallowCandleBlock> CANDLE_WHITE =
            candle("candle_white", 0xF0F0F0);
    public static final DeferredBlock<TallowCandleBlock> CANDLE_ORANGE =
            candle("candle_orange", 0xEB8844);
    public static final DeferredBlock<TallowCandleBlock> CANDLE_MAGENTA =
            candle("candle_magenta", 0xC354CD);
    public static final DeferredBlock<TallowCandleBlock> CANDLE_LIGHT_BLUE =
            candle("candle_light_blue", 0x6689D3);
    public static final DeferredBlock<TallowCandleBlock> CANDLE_YELLOW =
            candle("candle_yellow", 0xDECF2A);
    public static final DeferredBlock<TallowCandleBlock> CANDLE_LIME =
            candle("candle_lime", 0x41CD34);
    public static final DeferredBlock<TallowCandleBlock> CANDLE_PINK =
            candle("candle_pink", 0xD88198);
    public static final DeferredBlock<TallowCandleBlock> CANDLE_GRAY =
            candle("candle_gray", 0x434343);
    public static final DeferredBlock<TallowCandleBlock> CANDLE_LIGHT_GRAY =
            candle("candle_light_gray", 0xA0A0A0);
    public static final DeferredBlock<TallowCandleBlock> CANDLE_CYAN =
            candle("candle_cyan", 0x287697);
    public static final DeferredBlock<TallowCandleBlock> CANDLE_PURPLE =
            candle("candle_purple", 0x7B2FBE);
    public static final DeferredBlock<TallowCandleBlock> CANDLE_BLUE =
            candle("candle_blue", 0x253192);
    public static final DeferredBlock<TallowCandleBlock> CANDLE_BROWN =
            candle("candle_brown", 0x51301A);
    public static final DeferredBlock<TallowCandleBlock> CANDLE_GREEN =
            candle("candle_green", 0x3B511A);
    public static final DeferredBlock<TallowCandleBlock> CANDLE_RED =
            candle("candle_red", 0xB3312C);
    public static final DeferredBlock<TallowCandleBlock> CANDLE_BLACK =
            candle("candle_black", 0x1E1B1B);
    /**
     * The light equals the AGE property, so age 0 gives no light and age 3 gives light 3. The
     * values of AGE must therefore stay within the 0 to 15 range of block light. Random ticks
     * drive its changes of state.
     */
    public static final DeferredBlock<Block> MANA_POD =
            BLOCKS.register("mana_pod", () -> new ManaPodBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_GREEN)
                            .randomTicks()
                            .noOcclusion()
                            .strength(0.5F)
                            .sound(SoundType.GRASS)
                            .lightLevel(state -> state.getValue(ManaPodBlock.AGE))));
    /**
     * CrystalClusterBlock.COLORS is indexed while the class loads, not inside the supplier.
     * Reading entries 0 to 5 initialises CrystalClusterBlock early, and it throws
     * ArrayIndexOutOfBoundsException if the array has fewer than six entries.
     */
    public static final DeferredBlock<Block> AIR_CRYSTAL_CLUSTER =
            crystal("air_crystal_cluster", CrystalClusterBlock.COLORS[0]);
    public static final DeferredBlock<Block> FIRE_CRYSTAL_CLUSTER =
            crystal("fire_crystal_cluster", CrystalClusterBlock.COLORS[1]);
    public static final DeferredBlock<Block> WATER_CRYSTAL_CLUSTER =
            crystal("water_crystal_cluster", CrystalClusterBlock.COLORS[2]);
    public static final DeferredBlock<Block> EARTH_CRYSTAL_CLUSTER =
            crystal("earth_crystal_cluster", CrystalClusterBlock.COLORS[3]);
    public static final DeferredBlock<Block> ORDER_CRYSTAL_CLUSTER =
            crystal("order_crystal_cluster", CrystalClusterBlock.COLORS[4]);
    public static final DeferredBlock<Block> ENTROPY_CRYSTAL_CLUSTER =
            crystal("entropy_crystal_cluster", CrystalClusterBlock.COLORS[5]);
    /**
     * The mixed cluster passes -1 instead of a COLORS entry. All clusters otherwise share
     * crystal()'s properties.
     */
    public static final DeferredBlock<Block> MIXED_CRYSTAL_CLUSTER =
            crystal("mixed_crystal_cluster", -1);
    /**
     * Light follows LIT: 12 while lit, 0 otherwise. The block state therefore has to be updated
     * for the glow to change.
     */
    public static final DeferredBlock<Block> ALCHEMICAL_FURNACE =
            BLOCKS.register("alchemical_furnace", () -> new AlchemicalFurnaceBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(3.0F, 17.0F)
                            .sound(SoundType.STONE)
                            .requiresCorrectToolForDrops()
                            .lightLevel(state -> state.getValue(AlchemicalFurnaceBlock.LIT) ? 12 : 0)));
    /**
     * Both constructs are plain Block instances with identical metal properties (3.0 and 17.0,
     * tool-gated) and differ only by id.
     */
    public static final DeferredBlock<Block> ALCHEMICAL_CONSTRUCT =
            BLOCKS.register("alchemical_construct", () -> new Block(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0F, 17.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()));
    public static final DeferredBlock<Block> ADVANCED_ALCHEMICAL_CONSTRUCT =
            BLOCKS.register("advanced_alchemical_construct", () -> new Block(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0F, 17.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()));
    /**
     * Break time 10 and resistance 500 with light 13. It has no loot table and no tool gate, so
     * breaking it drops nothing through loot.
     */
    public static final DeferredBlock<Block> ARCANE_FURNACE =
            BLOCKS.register("arcane_furnace", () -> new ArcaneFurnaceBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.FIRE)
                            .strength(10.0F, 500.0F)
                            .sound(SoundType.STONE)
                            .lightLevel(state -> 13)
                            .noLootTable()
                            .noOcclusion()));
    /**
     * Same strength and loot settings as ARCANE_FURNACE, with a black map colour and a dimmer
     * light of 3.
     */
    public static final DeferredBlock<Block> ARCANE_FURNACE_CASING =
            BLOCKS.register("arcane_furnace_casing", () -> new ArcaneFurnaceCasingBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(10.0F, 500.0F)
                            .sound(SoundType.STONE)
                            .lightLevel(state -> 3)
                            .noLootTable()
                            .noOcclusion()));
    /**
     * Metal, 3.0 and 17.0 with tool-gated drops and light 6. The nozzle below shares the strength
     * but has no loot table.
     */
    public static final DeferredBlock<Block> ADVANCED_ALCHEMICAL_FURNACE =
            BLOCKS.register("advanced_alchemical_furnace", () -> new AdvancedAlchemicalFurnaceBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0F, 17.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .lightLevel(state -> 6)
                            .noOcclusion()));
    /**
     * Matches the advanced furnace's strength but has no loot table, no light and no tool gate.
     */
    public static final DeferredBlock<Block> ADVANCED_ALCHEMICAL_FURNACE_NOZZLE =
            BLOCKS.register("advanced_alchemical_furnace_nozzle",
                    () -> new AdvancedAlchemicalFurnaceNozzleBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0F, 17.0F)
                            .sound(SoundType.METAL)
                            .noOcclusion()
                            .noLootTable()));
    /**
     * Metal, with break time 3.0 and resistance 10.0, tool-gated drops and no occlusion for its
     * open shape.
     */
    public static final DeferredBlock<Block> CRUCIBLE =
            BLOCKS.register("crucible", () -> new CrucibleBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0F, 10.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));
    /**
     * The table and the workbench, deconstruction and research tables below all take 2.5 to break
     * and have 0.0 resistance, so any explosion removes them.
     */
    public static final DeferredBlock<Block> TABLE =
            BLOCKS.register("table", () -> new TableBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5F, 0.0F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));
    /**
     * Same wooden properties as TABLE; only the class differs.
     */
    public static final DeferredBlock<Block> ARCANE_WORKBENCH =
            BLOCKS.register("arcane_workbench", () -> new ArcaneWorkbenchBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5F, 0.0F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));
    /**
     * Same wooden properties as ARCANE_WORKBENCH, built from ChargedArcaneWorkbenchBlock.
     */
    public static final DeferredBlock<Block> CHARGED_ARCANE_WORKBENCH =
            BLOCKS.register("charged_arcane_workbench", () -> new ChargedArcaneWorkbenchBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5F, 0.0F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));
    /**
     * Shares the workbench family's 2.5 and 0.0 wooden properties.
     */
    public static final DeferredBlock<Block> DECONSTRUCTION_TABLE =
            BLOCKS.register("deconstruction_table", () -> new DeconstructionTableBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5F, 0.0F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));
    /**
     * Shares the workbench family's 2.5 and 0.0 wooden properties.
     */
    public static final DeferredBlock<Block> RESEARCH_TABLE =
            BLOCKS.register("research_table", () -> new ResearchTableBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5F, 0.0F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));
    /**
     * Metal, with break time 2.0 and resistance 8.0 and tool-gated drops, the same numbers as
     * MNEMONIC_MATRIX and the essentia centrifuge and crystallizer.
     */
    public static final DeferredBlock<Block> ARCANE_ALEMBIC =
            BLOCKS.register("arcane_alembic", () -> new ArcaneAlembicBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.0F, 8.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));
    /**
     * Break time 3.0 and resistance 10.0 with tool-gated drops. THAUMATORIUM_TOP shares the
     * strength but not the drops.
     */
    public static final DeferredBlock<Block> THAUMATORIUM =
            BLOCKS.register("thaumatorium", () -> new ThaumatoriumBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0F, 10.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));
    /**
     * Has no collision and no loot table, so entities pass through it and breaking it drops
     * nothing through loot.
     */
    public static final DeferredBlock<Block> THAUMATORIUM_TOP =
            BLOCKS.register("thaumatorium_top", () -> new ThaumatoriumTopBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(3.0F, 10.0F)
                            .sound(SoundType.METAL)
                            .noCollission()
                            .noOcclusion()
                            .noLootTable()));
    /**
     * Metal device with 2.0 and 8.0 and tool-gated drops.
     */
    public static final DeferredBlock<Block> MNEMONIC_MATRIX =
            BLOCKS.register("mnemonic_matrix", () -> new MnemonicMatrixBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.0F, 8.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));
    /**
     * Wooden, with break time 2.5 and resistance 6.0, and no tool gate on drops.
     */
    public static final DeferredBlock<Block> BELLOWS =
            BLOCKS.register("bellows", () -> new BellowsBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.5F, 6.0F)
                            .sound(SoundType.WOOD)
                            .noOcclusion()));
    /**
     * Same metal properties as ESSENTIA_CRYSTALLIZER: 2.0 and 8.0, tool-gated.
     */
    public static final DeferredBlock<Block> ESSENTIA_CENTRIFUGE =
            BLOCKS.register("essentia_centrifuge", () -> new EssentiaCentrifugeBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.0F, 8.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));
    /**
     * Same metal properties as ESSENTIA_CENTRIFUGE, built from its own class.
     */
    public static final DeferredBlock<Block> ESSENTIA_CRYSTALLIZER =
            BLOCKS.register("essentia_crystallizer", () -> new EssentiaCrystallizerBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.0F, 8.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));
    /**
     * Uses the same class as the creative reservoir below. This one is mineable at 2.0, has
     * resistance 17 and keeps its loot behind the correct tool.
     */
    public static final DeferredBlock<Block> ESSENTIA_RESERVOIR =
            BLOCKS.register("essentia_reservoir", () -> new EssentiaReservoirBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.METAL)
                            .strength(2.0F, 17.0F)
                            .sound(SoundType.METAL)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()));
    /**
     * Same EssentiaReservoirBlock class as ESSENTIA_RESERVOIR, but unbreakable with resistance
     * 3,600,000 and no loot table. Any behaviour split between the two is not set by the
     * properties.
     */
    public static final DeferredBlock<Block> CREATIVE_ESSENTIA_RESERVOIR =
            BLOCKS.register("creative_essentia_reservoir", () -> new EssentiaReservoirBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(-1.0F, 3_600_000.0F)
                            .sound(SoundType.METAL)
                            .noLootTable()
                            .noOcclusion()));
    /**
     * The essentia mirror and the magic mirror have identical glass-sounding, collisionless
     * properties and differ only in class.
     */
    public static final DeferredBlock<Block> ESSENTIA_MIRROR =
            BLOCKS.register("essentia_mirror", () -> new EssentiaMirrorBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(1.0F, 10.0F)
                            .sound(SoundType.GLASS)
                            .noCollission()
                            .noOcclusion()));
    /**
     * Same properties as ESSENTIA_MIRROR: 1.0 and 10.0, no collision and no occlusion.
     */
    public static final DeferredBlock<Block> MAGIC_MIRROR =
            BLOCKS.register("magic_mirror", () -> new MagicMirrorBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_PURPLE)
                            .strength(1.0F, 10.0F)
                            .sound(SoundType.GLASS)
                            .noCollission()
                            .noOcclusion()));
    /**
     * All six tube variants come from tube(), share the same metal properties, and differ only in
     * the EssentiaTubeKind passed to EssentiaTubeBlock.
     */
    public static final DeferredBlock<Block> ESSENTIA_TUBE =
            tube("essentia_tube", EssentiaTubeKind.NORMAL);
    public static final DeferredBlock<Block> ESSENTIA_VALVE =
            tube("essentia_valve", EssentiaTubeKind.VALVE);
    public static final DeferredBlock<Block> ESSENTIA_BUFFER =
            tube("essentia_buffer", EssentiaTubeKind.BUFFER);
    public static final DeferredBlock<Block> ESSENTIA_FILTER =
            tube("essentia_filter", EssentiaTubeKind.FILTER);
    public static final DeferredBlock<Block> ESSENTIA_ONEWAY =
            tube("essentia_oneway", EssentiaTubeKind.ONEWAY);
    public static final DeferredBlock<Block> ESSENTIA_RESTRICT =
            tube("essentia_restrict", EssentiaTubeKind.RESTRICT);
    /**
     * The normal and void jars are both plain JarBlock instances from jar(); only the id tells
     * them apart here.
     */
    public static final DeferredBlock<Block> JAR_OF_ESSENTIA =
            jar("jar_of_essentia");
    public static final DeferredBlock<Block> VOID_JAR_OF_ESSENTIA =
            jar("void_jar_of_essentia");
    /**
     * jarProperties() returns a new builder on each call, so adding lightLevel 2 here changes only
     * the brain jar and leaves the other jars without light.
     */
    public static final DeferredBlock<Block> BRAIN_JAR =
            BLOCKS.register("brain_jar", () -> new BrainJarBlock(jarProperties().lightLevel(state -> 2)));
    /**
     * Uses jarProperties() unchanged, so it has the jar sound and no light.
     */
    public static final DeferredBlock<Block> NODE_IN_A_JAR =
            BLOCKS.register("node_in_a_jar", () -> new NodeJarBlock(jarProperties()));

    private TCBlocks() {}

    /**
     * Attaches BLOCKS to the mod event bus so that NeoForge runs every queued supplier during the
     * block registry event. It must be called during mod construction, before that event fires. If
     * it is never called, every DeferredBlock here stays unbound and get() throws.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }

    /**
     * registerSimpleBlock builds a plain Block from oreProperties, which is evaluated now during
     * class loading. The Block itself is built at registration.
     */
    private static DeferredBlock<Block> ore(String name) {
        return BLOCKS.registerSimpleBlock(name, oreProperties());
    }

    /**
     * The bounds are captured by the supplier and fed to UniformInt.of, so both are inclusive. For
     * example, (1, 4) yields any of 1, 2, 3 or 4 experience per break.
     */
    private static DeferredBlock<Block> experienceOre(String name, int minimumExperience,
                                                      int maximumExperience) {
        return BLOCKS.register(name, () -> new DropExperienceBlock(
                UniformInt.of(minimumExperience, maximumExperience), oreProperties()));
    }

    /**
     * Every infused stone drops 0 to 3 experience, a fixed range. The shard supplier is forwarded
     * unchanged, so its get() happens only when InfusedStoneBlock calls it.
     */
    private static DeferredBlock<Block> infusedStone(String name,
                                                     Supplier<? extends Item> shard) {
        return BLOCKS.register(name, () -> new InfusedStoneBlock(
                shard, UniformInt.of(0, 3), oreProperties()));
    }

    /**
     * Builds a new Properties on every call. Blocks created from it never share a mutable builder,
     * so a later change to one block's properties cannot leak into another.
     */
    private static BlockBehaviour.Properties oreProperties() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .strength(1.5F, 3.0F)
                .sound(SoundType.STONE)
                .requiresCorrectToolForDrops();
    }

    /**
     * Unlike the register-with-supplier fields, this Properties builder is created when the helper
     * is called, during class loading. registerSimpleBlock then wraps it in a plain Block at
     * registration. All callers get stone sound and tool-gated drops.
     */
    private static DeferredBlock<Block> stone(String name, MapColor color, float strength,
                                              float resistance) {
        return BLOCKS.registerSimpleBlock(name, BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(strength, resistance)
                .sound(SoundType.STONE)
                .requiresCorrectToolForDrops());
    }

    /**
     * Every amber block shares fixed properties: 1.5 and 3.0, gold map colour, tool-gated drops
     * and no occlusion.
     */
    private static DeferredBlock<Block> amber(String name) {
        return BLOCKS.register(name, () -> new AmberBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.GOLD)
                .strength(1.5F, 3.0F)
                .sound(SoundType.STONE)
                .requiresCorrectToolForDrops()
                .noOcclusion()));
    }

    /**
     * The break time depends on kind: LOCK gets -1, which makes it unbreakable, and every other
     * kind gets 15. All kinds have resistance 20,000. The light argument is captured as a
     * constant, so eldritchDevice("x", LOCK, 5) yields an unbreakable block that always glows at
     * 5.
     */
    private static DeferredBlock<Block> eldritchDevice(String name, EldritchDeviceBlock.Kind kind,
                                                       int light) {
        return BLOCKS.register(name, () -> new EldritchDeviceBlock(kind, BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_BLACK)
                .strength(kind == EldritchDeviceBlock.Kind.LOCK ? -1.0F : 15.0F, 20_000.0F)
                .sound(SoundType.STONE)
                .lightLevel(state -> light)
                .noOcclusion()));
    }

    private static DeferredBlock<Block> metal(String name) {
        return BLOCKS.registerSimpleBlock(name, BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(5.0F, 6.0F)
                .sound(SoundType.METAL)
                .requiresCorrectToolForDrops());
    }

    /**
     * Logs take 2.5 to break but have resistance 0.0, so explosions remove them easily.
     * RotatedPillarBlock stores their placement axis.
     */
    private static DeferredBlock<Block> magicalLog(String name) {
        return BLOCKS.register(name, () -> new RotatedPillarBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD)
                .strength(2.5F, 0.0F)
                .sound(SoundType.WOOD)));
    }

    /**
     * Planks built as WoodenDeviceBlock with 2.5 and 6.0; the wooden stairs copy these numbers
     * through woodStairProperties.
     */
    private static DeferredBlock<Block> deviceWood(String name) {
        return BLOCKS.register(name, () -> new WoodenDeviceBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD)
                .strength(2.5F, 6.0F)
                .sound(SoundType.WOOD)));
    }

    /**
     * Matches deviceWood's 2.5 and 6.0 so the stairs break and resist like their planks.
     */
    private static BlockBehaviour.Properties woodStairProperties() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD)
                .strength(2.5F, 6.0F)
                .sound(SoundType.WOOD);
    }

    /**
     * Slabs get 2.0 and 3.0, slightly weaker than the planks they pair with.
     */
    private static BlockBehaviour.Properties woodSlabProperties() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD)
                .strength(2.0F, 3.0F)
                .sound(SoundType.WOOD);
    }

    /**
     * A parameterised builder with stone sound and tool-gated drops. It is fresh on every call, so
     * the two golem fetters each get their own copy.
     */
    private static BlockBehaviour.Properties cosmeticSolidProperties(MapColor color, float strength,
                                                                     float resistance) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(strength, resistance)
                .sound(SoundType.STONE)
                .requiresCorrectToolForDrops();
    }

    /**
     * Vanilla LeavesBlock uses random ticks for decay. The spawn predicate delegates to
     * Blocks.ocelotOrParrot, so only ocelots and parrots may spawn on these leaves. Suffocation
     * and view blocking are both always false, so an entity inside leaves is neither damaged nor
     * has its view covered.
     */
    private static DeferredBlock<Block> leaves(String name) {
        return BLOCKS.register(name, () -> new LeavesBlock(BlockBehaviour.Properties.of()
                .mapColor(MapColor.PLANT)
                .strength(0.2F)
                .randomTicks()
                .sound(SoundType.GRASS)
                .noOcclusion()
                .isValidSpawn((state, level, pos, type) -> Blocks.ocelotOrParrot(
                        state, level, pos, type))
                .isSuffocating((state, level, pos) -> false)
                .isViewBlocking((state, level, pos) -> false)));
    }

    /**
     * Random ticks give the sapling chances to grow into the grower's feature. It breaks
     * instantly, has no collision, and PushReaction.DESTROY makes pistons break it rather than
     * move it.
     */
    private static DeferredBlock<Block> sapling(String name, TreeGrower grower) {
        return BLOCKS.register(name, () -> new SaplingBlock(
                grower, BlockBehaviour.Properties.of()
                        .mapColor(MapColor.PLANT)
                        .noCollission()
                        .randomTicks()
                        .instabreak()
                        .sound(SoundType.GRASS)
                        .pushReaction(PushReaction.DESTROY)));
    }

    /**
     * OffsetType.XZ shifts each plant horizontally by an amount derived from its position, so rows
     * of herbs do not line up exactly. Every herb also breaks instantly, has no collision and
     * glows at 8.
     */
    private static BlockBehaviour.Properties plantProperties(MapColor color) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .noCollission()
                .instabreak()
                .sound(SoundType.GRASS)
                .lightLevel(state -> 8)
                .offsetType(BlockBehaviour.OffsetType.XZ);
    }

    private static DeferredBlock<Block> glass(String name, MapColor color) {
        return BLOCKS.registerSimpleBlock(name,
                BlockBehaviour.Properties.of()
                        .mapColor(color)
                        .strength(0.3F)
                        .sound(SoundType.GLASS)
                        .noOcclusion());
    }

    /**
     * Every cluster shares break time 0.7, resistance 0.6, light 7 and CRYSTAL_SOUND.
     * CRYSTAL_SOUND is read when the supplier runs, after class loading has set it. The colour
     * integer is forwarded unchanged to CrystalClusterBlock.
     */
    private static DeferredBlock<Block> crystal(String name, int color) {
        return BLOCKS.register(name, () -> new CrystalClusterBlock(
                color, BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_BLUE)
                .strength(0.7F, 0.6F)
                .sound(CRYSTAL_SOUND)
                .lightLevel(state -> 7)
                .noOcclusion()));
    }

    /**
     * All candles share a yellow map colour, no collision, break time 0.1 and light 14. Only the
     * colour integer forwarded to TallowCandleBlock differs.
     */
    private static DeferredBlock<TallowCandleBlock> candle(String name, int color) {
        return BLOCKS.register(name, () -> new TallowCandleBlock(
                color, BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_YELLOW)
                .noCollission()
                .noOcclusion()
                .strength(0.1F)
                .sound(SoundType.WOOL)
                .lightLevel(state -> 14)));
    }

    /**
     * Each jar gets its own fresh jarProperties builder, so jars never share property state.
     */
    private static DeferredBlock<Block> jar(String name) {
        return BLOCKS.register(name, () -> new JarBlock(jarProperties()));
    }

    /**
     * Every tube kind gets break time 0.5, resistance 2.0 and metal sound. The kind argument is
     * the only input that varies.
     */
    private static DeferredBlock<Block> tube(String name, EssentiaTubeKind kind) {
        return BLOCKS.register(name, () -> new EssentiaTubeBlock(
                kind, BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(0.5F, 2.0F)
                .sound(SoundType.METAL)
                .noOcclusion()));
    }

    /**
     * Returns a new builder on each call with break time 0.3, resistance 1.0 and JAR_SOUND, so
     * callers such as BRAIN_JAR can add to it without affecting other jars.
     */
    private static BlockBehaviour.Properties jarProperties() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_LIGHT_BLUE)
                .strength(0.3F, 1.0F)
                .sound(JAR_SOUND)
                .noOcclusion();
    }
}
