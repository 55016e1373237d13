/*
 * Registers the mod's block entity types with the game's block-entity-type registry through one
 * deferred register under the "thaumcraft" namespace. Each public constant is a supplier whose
 * lambda builds a type from a block entity factory and one or more blocks taken from TCBlocks. The
 * lambdas run only when the registry event fires, after blocks exist, so the block lookups inside
 * them resolve at that point. Several types are shared by more than one block, and a few are bound
 * to a block whose constant name differs from the type's. register must be given the mod event bus
 * during setup, before any supplier's get is called.
 */
package thaumcraft.common.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.common.blockentities.AdvancedAlchemicalFurnaceBlockEntity;
import thaumcraft.common.blockentities.AdvancedAlchemicalFurnaceNozzleBlockEntity;
import thaumcraft.common.blockentities.AlchemicalFurnaceBlockEntity;
import thaumcraft.common.blockentities.ArcaneAlembicBlockEntity;
import thaumcraft.common.blockentities.ArcaneBoreBaseBlockEntity;
import thaumcraft.common.blockentities.ArcaneBoreBlockEntity;
import thaumcraft.common.blockentities.ArcaneDoorBlockEntity;
import thaumcraft.common.blockentities.ArcaneEarBlockEntity;
import thaumcraft.common.blockentities.ArcaneFurnaceBlockEntity;
import thaumcraft.common.blockentities.ArcaneFurnaceNozzleBlockEntity;
import thaumcraft.common.blockentities.ArcaneLampBlockEntity;
import thaumcraft.common.blockentities.ArcaneLampFertilityBlockEntity;
import thaumcraft.common.blockentities.ArcaneLampGrowthBlockEntity;
import thaumcraft.common.blockentities.ArcaneLifterBlockEntity;
import thaumcraft.common.blockentities.ArcanePressurePlateBlockEntity;
import thaumcraft.common.blockentities.ArcaneWorkbenchBlockEntity;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.blockentities.BannerBlockEntity;
import thaumcraft.common.blockentities.BellowsBlockEntity;
import thaumcraft.common.blockentities.BrainJarBlockEntity;
import thaumcraft.common.blockentities.BrainboxBlockEntity;
import thaumcraft.common.blockentities.CrystalClusterBlockEntity;
import thaumcraft.common.blockentities.DeconstructionTableBlockEntity;
import thaumcraft.common.blockentities.EldritchAltarBlockEntity;
import thaumcraft.common.blockentities.EldritchCapBlockEntity;
import thaumcraft.common.blockentities.EldritchCrabSpawnerBlockEntity;
import thaumcraft.common.blockentities.EldritchCrystalBlockEntity;
import thaumcraft.common.blockentities.EldritchLockBlockEntity;
import thaumcraft.common.blockentities.EldritchNothingBlockEntity;
import thaumcraft.common.blockentities.EldritchObeliskBlockEntity;
import thaumcraft.common.blockentities.EldritchPortalBlockEntity;
import thaumcraft.common.blockentities.EldritchTrapBlockEntity;
import thaumcraft.common.blockentities.EssentiaCentrifugeBlockEntity;
import thaumcraft.common.blockentities.EssentiaCrystallizerBlockEntity;
import thaumcraft.common.blockentities.EssentiaMirrorBlockEntity;
import thaumcraft.common.blockentities.EssentiaReservoirBlockEntity;
import thaumcraft.common.blockentities.EssentiaTubeBlockEntity;
import thaumcraft.common.blockentities.EtherealBloomBlockEntity;
import thaumcraft.common.blockentities.FluxScrubberBlockEntity;
import thaumcraft.common.blockentities.FocalManipulatorBlockEntity;
import thaumcraft.common.blockentities.HungryChestBlockEntity;
import thaumcraft.common.blockentities.InfusionMatrixBlockEntity;
import thaumcraft.common.blockentities.InfusionPillarBlockEntity;
import thaumcraft.common.blockentities.ItemGrateBlockEntity;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.blockentities.MagicBoxBlockEntity;
import thaumcraft.common.blockentities.MagicMirrorBlockEntity;
import thaumcraft.common.blockentities.MagicWorkbenchChargerBlockEntity;
import thaumcraft.common.blockentities.ManaPodBlockEntity;
import thaumcraft.common.blockentities.NitorBlockEntity;
import thaumcraft.common.blockentities.NodeJarBlockEntity;
import thaumcraft.common.blockentities.NodeStabilizerBlockEntity;
import thaumcraft.common.blockentities.NodeTransducerBlockEntity;
import thaumcraft.common.blockentities.PedestalBlockEntity;
import thaumcraft.common.blockentities.PortableHoleBlockEntity;
import thaumcraft.common.blockentities.ResearchTableBlockEntity;
import thaumcraft.common.blockentities.SpaBlockEntity;
import thaumcraft.common.blockentities.TableBlockEntity;
import thaumcraft.common.blockentities.ThaumatoriumBlockEntity;
import thaumcraft.common.blockentities.ThaumatoriumTopBlockEntity;
import thaumcraft.common.blockentities.VisRelayBlockEntity;
import thaumcraft.common.blockentities.WandRechargePedestalBlockEntity;
import thaumcraft.common.blockentities.WardedGlassBlockEntity;
import thaumcraft.common.blockentities.WardedProxyBlockEntity;
import thaumcraft.common.blockentities.WardingStoneBlockEntity;
import thaumcraft.common.blockentities.WardingStoneFenceBlockEntity;

/**
 * Block entity type registry. These bind block classes from {@link TCBlocks} to
 * implementations under {@code thaumcraft.common.blockentities}.
 */
@SuppressWarnings("DataFlowIssue")
public final class TCBlockEntityTypes {

    /**
     * The private constructor keeps this holder of static registry entries from being
     * instantiated.
     */
    private TCBlockEntityTypes() {}

    /**
     * Each name passed to register below becomes the id thaumcraft:<name>. That id is written into
     * saved block entity data, so renaming an entry leaves already-saved block entities with an id
     * the registry no longer knows. Entries are only queued here; nothing exists in the game
     * registry until register attaches this to the event bus. A name used twice in one deferred
     * register is rejected when it is registered.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "thaumcraft");

    /**
     * The supplier returned by register yields the built type only after the registry event has
     * run; calling get earlier fails. The lambda reads TCBlocks.PORTABLE_HOLE.get() at build time,
     * which works because blocks are registered before block entity types. build(null) passes no
     * data-fixer type.
     */
    public static final Supplier<BlockEntityType<PortableHoleBlockEntity>> PORTABLE_HOLE = BLOCK_ENTITY_TYPES.register("portable_hole",
            () -> BlockEntityType.Builder.of(PortableHoleBlockEntity::new, TCBlocks.PORTABLE_HOLE.get()).build(null));
    /**
     * Single-block binding: the type's valid-block set holds only WARDED_PROXY, so the type
     * reports any other block's state as invalid.
     */
    public static final Supplier<BlockEntityType<WardedProxyBlockEntity>> WARDED_PROXY = BLOCK_ENTITY_TYPES.register("warded_proxy",
            () -> BlockEntityType.Builder.of(WardedProxyBlockEntity::new, TCBlocks.WARDED_PROXY.get()).build(null));

    /**
     * Bound to FLUX_SCRUBBER alone; the factory is the entity's constructor reference, so the
     * constructor must match the position-and-state signature the builder expects.
     */
    public static final Supplier<BlockEntityType<FluxScrubberBlockEntity>> FLUX_SCRUBBER = BLOCK_ENTITY_TYPES.register("flux_scrubber",
            () -> BlockEntityType.Builder.of(FluxScrubberBlockEntity::new, TCBlocks.FLUX_SCRUBBER.get()).build(null));
    /**
     * The nitor entity type accepts only the NITOR block.
     */
    public static final Supplier<BlockEntityType<NitorBlockEntity>> NITOR = BLOCK_ENTITY_TYPES.register("nitor",
            () -> BlockEntityType.Builder.of(NitorBlockEntity::new, TCBlocks.NITOR.get()).build(null));
    /**
     * The plain arcane lamp gets its own type, separate from the growth and fertility variants
     * below. Each variant is bound only to its own block.
     */
    public static final Supplier<BlockEntityType<ArcaneLampBlockEntity>> ARCANE_LAMP = BLOCK_ENTITY_TYPES.register("arcane_lamp",
            () -> BlockEntityType.Builder.of(ArcaneLampBlockEntity::new, TCBlocks.ARCANE_LAMP.get()).build(null));
    /**
     * The growth lamp has a distinct entity class and type, so it is not interchangeable with
     * ARCANE_LAMP even if the blocks look alike.
     */
    public static final Supplier<BlockEntityType<ArcaneLampGrowthBlockEntity>> ARCANE_LAMP_GROWTH = BLOCK_ENTITY_TYPES.register("arcane_lamp_growth",
            () -> BlockEntityType.Builder.of(ArcaneLampGrowthBlockEntity::new, TCBlocks.ARCANE_LAMP_GROWTH.get()).build(null));
    /**
     * The fertility lamp also has its own class and type. Code that checks for a lamp entity by
     * type must test each of the three lamp types separately.
     */
    public static final Supplier<BlockEntityType<ArcaneLampFertilityBlockEntity>> ARCANE_LAMP_FERTILITY = BLOCK_ENTITY_TYPES.register("arcane_lamp_fertility",
            () -> BlockEntityType.Builder.of(ArcaneLampFertilityBlockEntity::new, TCBlocks.ARCANE_LAMP_FERTILITY.get()).build(null));
    /**
     * The type accepts only the ARCANE_LIFTER block.
     */
    public static final Supplier<BlockEntityType<ArcaneLifterBlockEntity>> ARCANE_LIFTER = BLOCK_ENTITY_TYPES.register("arcane_lifter",
            () -> BlockEntityType.Builder.of(ArcaneLifterBlockEntity::new, TCBlocks.ARCANE_LIFTER.get()).build(null));
    /**
     * The item grate entity type is bound to the ITEM_GRATE block alone.
     */
    public static final Supplier<BlockEntityType<ItemGrateBlockEntity>> ITEM_GRATE = BLOCK_ENTITY_TYPES.register("item_grate",
            () -> BlockEntityType.Builder.of(ItemGrateBlockEntity::new, TCBlocks.ITEM_GRATE.get()).build(null));
    /**
     * The type accepts only the HUNGRY_CHEST block.
     */
    public static final Supplier<BlockEntityType<HungryChestBlockEntity>> HUNGRY_CHEST = BLOCK_ENTITY_TYPES.register("hungry_chest",
            () -> BlockEntityType.Builder.of(HungryChestBlockEntity::new, TCBlocks.HUNGRY_CHEST.get()).build(null));
    /**
     * The bore base and the bore below are two separate types on two separate blocks. Each block
     * creates only its own entity class.
     */
    public static final Supplier<BlockEntityType<ArcaneBoreBaseBlockEntity>> ARCANE_BORE_BASE = BLOCK_ENTITY_TYPES.register("arcane_bore_base",
            () -> BlockEntityType.Builder.of(ArcaneBoreBaseBlockEntity::new, TCBlocks.ARCANE_BORE_BASE.get()).build(null));
    /**
     * The bore's type is distinct from ARCANE_BORE_BASE, so looking one up does not find the
     * other.
     */
    public static final Supplier<BlockEntityType<ArcaneBoreBlockEntity>> ARCANE_BORE = BLOCK_ENTITY_TYPES.register("arcane_bore",
            () -> BlockEntityType.Builder.of(ArcaneBoreBlockEntity::new, TCBlocks.ARCANE_BORE.get()).build(null));
    /**
     * Bound to ARCANE_EAR only.
     */
    public static final Supplier<BlockEntityType<ArcaneEarBlockEntity>> ARCANE_EAR = BLOCK_ENTITY_TYPES.register("arcane_ear",
            () -> BlockEntityType.Builder.of(ArcaneEarBlockEntity::new, TCBlocks.ARCANE_EAR.get()).build(null));
    /**
     * Bound to ARCANE_PRESSURE_PLATE only.
     */
    public static final Supplier<BlockEntityType<ArcanePressurePlateBlockEntity>> ARCANE_PRESSURE_PLATE = BLOCK_ENTITY_TYPES.register("arcane_pressure_plate",
            () -> BlockEntityType.Builder.of(ArcanePressurePlateBlockEntity::new, TCBlocks.ARCANE_PRESSURE_PLATE.get()).build(null));
    /**
     * Bound to ARCANE_DOOR only. If the door block is built from more than one block state, the
     * states still share this one type because validity is checked per block, not per state.
     */
    public static final Supplier<BlockEntityType<ArcaneDoorBlockEntity>> ARCANE_DOOR = BLOCK_ENTITY_TYPES.register("arcane_door",
            () -> BlockEntityType.Builder.of(ArcaneDoorBlockEntity::new, TCBlocks.ARCANE_DOOR.get()).build(null));
    /**
     * The type accepts only the ETHEREAL_BLOOM block.
     */
    public static final Supplier<BlockEntityType<EtherealBloomBlockEntity>> ETHEREAL_BLOOM = BLOCK_ENTITY_TYPES.register("ethereal_bloom",
            () -> BlockEntityType.Builder.of(EtherealBloomBlockEntity::new, TCBlocks.ETHEREAL_BLOOM.get()).build(null));
    /**
     * The type accepts only the MANA_POD block.
     */
    public static final Supplier<BlockEntityType<ManaPodBlockEntity>> MANA_POD = BLOCK_ENTITY_TYPES.register("mana_pod",
            () -> BlockEntityType.Builder.of(ManaPodBlockEntity::new, TCBlocks.MANA_POD.get()).build(null));
    /**
     * The type is named brainbox but bound to TCBlocks.MNEMONIC_MATRIX, so code working with that
     * block must use BRAINBOX rather than expect a matching constant name. The saved id is
     * thaumcraft:brainbox.
     */
    public static final Supplier<BlockEntityType<BrainboxBlockEntity>> BRAINBOX = BLOCK_ENTITY_TYPES.register("brainbox",
            () -> BlockEntityType.Builder.of(BrainboxBlockEntity::new, TCBlocks.MNEMONIC_MATRIX.get()).build(null));
    /**
     * The warding stone type is bound to TCBlocks.PAVING_STONE_WARDING, not to a block constant
     * sharing its name.
     */
    public static final Supplier<BlockEntityType<WardingStoneBlockEntity>> WARDING_STONE = BLOCK_ENTITY_TYPES.register("warding_stone",
            () -> BlockEntityType.Builder.of(WardingStoneBlockEntity::new, TCBlocks.PAVING_STONE_WARDING.get()).build(null));
    /**
     * The fence type is bound to TCBlocks.WARDING_AURA. Adding a real fence block later would mean
     * listing it here too, or the type would reject that block's states.
     */
    public static final Supplier<BlockEntityType<WardingStoneFenceBlockEntity>> WARDING_STONE_FENCE = BLOCK_ENTITY_TYPES.register("warding_stone_fence",
            () -> BlockEntityType.Builder.of(WardingStoneFenceBlockEntity::new, TCBlocks.WARDING_AURA.get()).build(null));
    /**
     * The type is named banner and bound to TCBlocks.BANNER; its id is thaumcraft:banner, so it
     * does not collide with the game's own banner entity id.
     */
    public static final Supplier<BlockEntityType<BannerBlockEntity>> BANNER = BLOCK_ENTITY_TYPES.register("banner",
            () -> BlockEntityType.Builder.of(BannerBlockEntity::new, TCBlocks.BANNER.get()).build(null));
    /**
     * The type accepts only the MAGIC_BOX block.
     */
    public static final Supplier<BlockEntityType<MagicBoxBlockEntity>> MAGIC_BOX = BLOCK_ENTITY_TYPES.register("magic_box",
            () -> BlockEntityType.Builder.of(MagicBoxBlockEntity::new, TCBlocks.MAGIC_BOX.get()).build(null));
    /**
     * The type accepts only the SPA block.
     */
    public static final Supplier<BlockEntityType<SpaBlockEntity>> SPA = BLOCK_ENTITY_TYPES.register("spa",
            () -> BlockEntityType.Builder.of(SpaBlockEntity::new, TCBlocks.SPA.get()).build(null));

    /**
     * The focal manipulator entity type accepts only FOCAL_MANIPULATOR.
     */
    public static final Supplier<BlockEntityType<FocalManipulatorBlockEntity>> FOCAL_MANIPULATOR = BLOCK_ENTITY_TYPES.register("focal_manipulator",
            () -> BlockEntityType.Builder.of(FocalManipulatorBlockEntity::new, TCBlocks.FOCAL_MANIPULATOR.get()).build(null));

    /**
     * The eldritch crystal type accepts only ELDRITCH_CRYSTAL. This and the next three constants
     * each bind one block to one entity class.
     */
    public static final Supplier<BlockEntityType<EldritchCrystalBlockEntity>> ELDRITCH_CRYSTAL = BLOCK_ENTITY_TYPES.register("eldritch_crystal",
            () -> BlockEntityType.Builder.of(EldritchCrystalBlockEntity::new, TCBlocks.ELDRITCH_CRYSTAL.get()).build(null));
    /**
     * Bound to ELDRITCH_ALTAR only.
     */
    public static final Supplier<BlockEntityType<EldritchAltarBlockEntity>> ELDRITCH_ALTAR = BLOCK_ENTITY_TYPES.register("eldritch_altar",
            () -> BlockEntityType.Builder.of(EldritchAltarBlockEntity::new, TCBlocks.ELDRITCH_ALTAR.get()).build(null));
    /**
     * Bound to ELDRITCH_OBELISK only.
     */
    public static final Supplier<BlockEntityType<EldritchObeliskBlockEntity>> ELDRITCH_OBELISK = BLOCK_ENTITY_TYPES.register("eldritch_obelisk",
            () -> BlockEntityType.Builder.of(EldritchObeliskBlockEntity::new, TCBlocks.ELDRITCH_OBELISK.get()).build(null));
    /**
     * Bound to ELDRITCH_CAP only.
     */
    public static final Supplier<BlockEntityType<EldritchCapBlockEntity>> ELDRITCH_CAP = BLOCK_ENTITY_TYPES.register("eldritch_cap",
            () -> BlockEntityType.Builder.of(EldritchCapBlockEntity::new, TCBlocks.ELDRITCH_CAP.get()).build(null));

    /**
     * The portal type is bound to ELDRITCH_PORTAL alone. This and the following eldritch entries
     * each register a separate type.
     */
    public static final Supplier<BlockEntityType<EldritchPortalBlockEntity>> ELDRITCH_PORTAL = BLOCK_ENTITY_TYPES.register("eldritch_portal",
            () -> BlockEntityType.Builder.of(EldritchPortalBlockEntity::new, TCBlocks.ELDRITCH_PORTAL.get()).build(null));
    /**
     * Bound to ELDRITCH_NOTHING only. Every block listed in a type must actually create that
     * type's entity for the pairing to hold.
     */
    public static final Supplier<BlockEntityType<EldritchNothingBlockEntity>> ELDRITCH_NOTHING = BLOCK_ENTITY_TYPES.register("eldritch_nothing",
            () -> BlockEntityType.Builder.of(EldritchNothingBlockEntity::new, TCBlocks.ELDRITCH_NOTHING.get()).build(null));
    /**
     * Bound to ELDRITCH_LOCK only.
     */
    public static final Supplier<BlockEntityType<EldritchLockBlockEntity>> ELDRITCH_LOCK = BLOCK_ENTITY_TYPES.register("eldritch_lock",
            () -> BlockEntityType.Builder.of(EldritchLockBlockEntity::new, TCBlocks.ELDRITCH_LOCK.get()).build(null));
    /**
     * Bound to ELDRITCH_CRAB_SPAWNER only.
     */
    public static final Supplier<BlockEntityType<EldritchCrabSpawnerBlockEntity>> ELDRITCH_CRAB_SPAWNER = BLOCK_ENTITY_TYPES.register("eldritch_crab_spawner",
            () -> BlockEntityType.Builder.of(EldritchCrabSpawnerBlockEntity::new, TCBlocks.ELDRITCH_CRAB_SPAWNER.get()).build(null));
    /**
     * Bound to ELDRITCH_TRAP only.
     */
    public static final Supplier<BlockEntityType<EldritchTrapBlockEntity>> ELDRITCH_TRAP = BLOCK_ENTITY_TYPES.register("eldritch_trap",
            () -> BlockEntityType.Builder.of(EldritchTrapBlockEntity::new, TCBlocks.ELDRITCH_TRAP.get()).build(null));

    /* ---- Crystal clusters ----
     * One type covers all seven crystal cluster blocks.
     */
    public static final Supplier<BlockEntityType<CrystalClusterBlockEntity>> CRYSTAL_CLUSTER = BLOCK_ENTITY_TYPES.register("crystal_cluster",
            () -> BlockEntityType.Builder.of(CrystalClusterBlockEntity::new,
                    TCBlocks.AIR_CRYSTAL_CLUSTER.get(),
                    TCBlocks.FIRE_CRYSTAL_CLUSTER.get(),
                    TCBlocks.WATER_CRYSTAL_CLUSTER.get(),
                    TCBlocks.EARTH_CRYSTAL_CLUSTER.get(),
                    TCBlocks.ORDER_CRYSTAL_CLUSTER.get(),
                    TCBlocks.ENTROPY_CRYSTAL_CLUSTER.get(),
                    TCBlocks.MIXED_CRYSTAL_CLUSTER.get()
            ).build(null));

    /**
     * The warded glass type is bound to WARDED_GLASS only, separate from the WARDED_PROXY type
     * above.
     */
    public static final Supplier<BlockEntityType<WardedGlassBlockEntity>> WARDED_GLASS = BLOCK_ENTITY_TYPES.register("warded_glass",
            () -> BlockEntityType.Builder.of(WardedGlassBlockEntity::new, TCBlocks.WARDED_GLASS.get()).build(null));

    /* ---- Aura nodes ----
     * One {@link AuraNodeBlockEntity} covers both the main aura node block
     * and the charged obsidian totem.
     */
    public static final Supplier<BlockEntityType<AuraNodeBlockEntity>> AURA_NODE = BLOCK_ENTITY_TYPES.register("aura_node",
            () -> BlockEntityType.Builder.of(AuraNodeBlockEntity::new,
                    TCBlocks.AURA_NODE.get(),
                    TCBlocks.CHARGED_OBSIDIAN_TOTEM.get()
            ).build(null));

    /* ---- Node Stabilizer ----
     * Basic and advanced stabilizer share one type. */
    public static final Supplier<BlockEntityType<NodeStabilizerBlockEntity>> NODE_STABILIZER = BLOCK_ENTITY_TYPES.register("node_stabilizer",
            () -> BlockEntityType.Builder.of(NodeStabilizerBlockEntity::new,
                    TCBlocks.NODE_STABILIZER.get(),
                    TCBlocks.NODE_STABILIZER_ADVANCED.get()
            ).build(null));

    /* ---- Node Transducer ---- */
    public static final Supplier<BlockEntityType<NodeTransducerBlockEntity>> NODE_TRANSDUCER = BLOCK_ENTITY_TYPES.register("node_transducer",
            () -> BlockEntityType.Builder.of(NodeTransducerBlockEntity::new,
                    TCBlocks.NODE_TRANSDUCER.get()
            ).build(null));

    /* ---- Wand Recharge Pedestal ---- */
    public static final Supplier<BlockEntityType<WandRechargePedestalBlockEntity>> WAND_RECHARGE_PEDESTAL = BLOCK_ENTITY_TYPES.register("wand_recharge_pedestal",
            () -> BlockEntityType.Builder.of(WandRechargePedestalBlockEntity::new,
                    TCBlocks.WAND_RECHARGE_PEDESTAL.get()
            ).build(null));

    /* ---- Infusion ----
     * Pedestal + Matrix + Pillar. */
    public static final Supplier<BlockEntityType<PedestalBlockEntity>> PEDESTAL = BLOCK_ENTITY_TYPES.register("pedestal",
            () -> BlockEntityType.Builder.of(PedestalBlockEntity::new,
                    TCBlocks.INFUSION_PEDESTAL.get()
            ).build(null));

    /**
     * The matrix has its own type, apart from the pedestal and pillar types. Each is bound to its
     * single infusion block, so the three entity classes stay separate.
     */
    public static final Supplier<BlockEntityType<InfusionMatrixBlockEntity>> INFUSION_MATRIX = BLOCK_ENTITY_TYPES.register("infusion_matrix",
            () -> BlockEntityType.Builder.of(InfusionMatrixBlockEntity::new,
                    TCBlocks.INFUSION_MATRIX.get()
            ).build(null));

    /**
     * The pillar type accepts only INFUSION_PILLAR. Any block meant to behave as a pillar must be
     * added to this builder's block list, or the type will not accept its states.
     */
    public static final Supplier<BlockEntityType<InfusionPillarBlockEntity>> INFUSION_PILLAR = BLOCK_ENTITY_TYPES.register("infusion_pillar",
            () -> BlockEntityType.Builder.of(InfusionPillarBlockEntity::new,
                    TCBlocks.INFUSION_PILLAR.get()
            ).build(null));

    /* ---- Vis Relays ---- */
    public static final Supplier<BlockEntityType<VisRelayBlockEntity>> VIS_RELAY = BLOCK_ENTITY_TYPES.register("vis_relay",
            () -> BlockEntityType.Builder.of(VisRelayBlockEntity::new,
                    TCBlocks.VIS_RELAY.get()
            ).build(null));

    /* ---- Magic Workbench Charger ----
     * Bound to the vis charge relay block. */
    public static final Supplier<BlockEntityType<MagicWorkbenchChargerBlockEntity>> MAGIC_WORKBENCH_CHARGER = BLOCK_ENTITY_TYPES.register("magic_workbench_charger",
            () -> BlockEntityType.Builder.of(MagicWorkbenchChargerBlockEntity::new,
                    TCBlocks.VIS_CHARGE_RELAY.get()
            ).build(null));

    /* ---- Jars of Essentia ----
     * Storage jar + void jar. */
    public static final Supplier<BlockEntityType<JarBlockEntity>> ESSENTIA_JAR = BLOCK_ENTITY_TYPES.register("essentia_jar",
            () -> BlockEntityType.Builder.of(JarBlockEntity::new,
                    TCBlocks.JAR_OF_ESSENTIA.get(),
                    TCBlocks.VOID_JAR_OF_ESSENTIA.get()
            ).build(null));

    /* ---- Brain in a Jar ---- */
    public static final Supplier<BlockEntityType<BrainJarBlockEntity>> BRAIN_JAR = BLOCK_ENTITY_TYPES.register("brain_jar",
            () -> BlockEntityType.Builder.of(BrainJarBlockEntity::new,
                    TCBlocks.BRAIN_JAR.get()
            ).build(null));

    /* ---- Alchemical Furnace ---- */
    public static final Supplier<BlockEntityType<AlchemicalFurnaceBlockEntity>> ALCHEMICAL_FURNACE = BLOCK_ENTITY_TYPES.register("alchemical_furnace",
            () -> BlockEntityType.Builder.of(AlchemicalFurnaceBlockEntity::new,
                    TCBlocks.ALCHEMICAL_FURNACE.get()
            ).build(null));

    /* ---- Arcane Furnace ----
     * The nozzle type is bound to the furnace casing block. */
    public static final Supplier<BlockEntityType<ArcaneFurnaceBlockEntity>> ARCANE_FURNACE = BLOCK_ENTITY_TYPES.register("arcane_furnace",
            () -> BlockEntityType.Builder.of(ArcaneFurnaceBlockEntity::new,
                    TCBlocks.ARCANE_FURNACE.get()
            ).build(null));

    /**
     * The nozzle type is bound to TCBlocks.ARCANE_FURNACE_CASING, not to a block named for the
     * nozzle. So the casing block creates a nozzle entity, while the ARCANE_FURNACE block creates
     * the main furnace entity.
     */
    public static final Supplier<BlockEntityType<ArcaneFurnaceNozzleBlockEntity>> ARCANE_FURNACE_NOZZLE = BLOCK_ENTITY_TYPES.register("arcane_furnace_nozzle",
            () -> BlockEntityType.Builder.of(ArcaneFurnaceNozzleBlockEntity::new,
                    TCBlocks.ARCANE_FURNACE_CASING.get()
            ).build(null));

    /* ---- Advanced Alchemical Furnace ----
     * Master and nozzle each have their own type. */
    public static final Supplier<BlockEntityType<AdvancedAlchemicalFurnaceBlockEntity>> ADVANCED_ALCHEMICAL_FURNACE = BLOCK_ENTITY_TYPES.register("advanced_alchemical_furnace",
            () -> BlockEntityType.Builder.of(AdvancedAlchemicalFurnaceBlockEntity::new,
                    TCBlocks.ADVANCED_ALCHEMICAL_FURNACE.get()
            ).build(null));

    /**
     * The advanced nozzle has its own type on its own block. Unlike the arcane furnace above, its
     * block constant matches its type name.
     */
    public static final Supplier<BlockEntityType<AdvancedAlchemicalFurnaceNozzleBlockEntity>> ADVANCED_ALCHEMICAL_FURNACE_NOZZLE = BLOCK_ENTITY_TYPES.register("advanced_alchemical_furnace_nozzle",
            () -> BlockEntityType.Builder.of(AdvancedAlchemicalFurnaceNozzleBlockEntity::new,
                    TCBlocks.ADVANCED_ALCHEMICAL_FURNACE_NOZZLE.get()
            ).build(null));

    /* ---- Crucible ---- */
    public static final Supplier<BlockEntityType<thaumcraft.common.blockentities.CrucibleBlockEntity>> CRUCIBLE = BLOCK_ENTITY_TYPES.register("crucible",
            () -> BlockEntityType.Builder.of(
                    thaumcraft.common.blockentities.CrucibleBlockEntity::new,
                    TCBlocks.CRUCIBLE.get()
            ).build(null));

    /* ---- Tables ---- */
    public static final Supplier<BlockEntityType<TableBlockEntity>> TABLE = BLOCK_ENTITY_TYPES.register("table",
            () -> BlockEntityType.Builder.of(TableBlockEntity::new, TCBlocks.TABLE.get()).build(null));
    /**
     * One type serves both the plain and the charged arcane workbench. A block entity of this type
     * is valid on either block, so swapping one block for the other can keep the same entity
     * class.
     */
    public static final Supplier<BlockEntityType<ArcaneWorkbenchBlockEntity>> ARCANE_WORKBENCH = BLOCK_ENTITY_TYPES.register("arcane_workbench",
            () -> BlockEntityType.Builder.of(ArcaneWorkbenchBlockEntity::new,
                    TCBlocks.ARCANE_WORKBENCH.get(), TCBlocks.CHARGED_ARCANE_WORKBENCH.get()).build(null));
    /**
     * The type accepts only DECONSTRUCTION_TABLE.
     */
    public static final Supplier<BlockEntityType<DeconstructionTableBlockEntity>> DECONSTRUCTION_TABLE = BLOCK_ENTITY_TYPES.register("deconstruction_table",
            () -> BlockEntityType.Builder.of(DeconstructionTableBlockEntity::new,
                    TCBlocks.DECONSTRUCTION_TABLE.get()).build(null));
    /**
     * The type accepts only RESEARCH_TABLE, distinct from the plain TABLE type above.
     */
    public static final Supplier<BlockEntityType<ResearchTableBlockEntity>> RESEARCH_TABLE = BLOCK_ENTITY_TYPES.register("research_table",
            () -> BlockEntityType.Builder.of(ResearchTableBlockEntity::new,
                    TCBlocks.RESEARCH_TABLE.get()).build(null));
    /**
     * The type accepts only ARCANE_ALEMBIC.
     */
    public static final Supplier<BlockEntityType<ArcaneAlembicBlockEntity>> ARCANE_ALEMBIC = BLOCK_ENTITY_TYPES.register("arcane_alembic",
            () -> BlockEntityType.Builder.of(ArcaneAlembicBlockEntity::new,
                    TCBlocks.ARCANE_ALEMBIC.get()).build(null));

    /* ---- Thaumatorium ----
     * Bottom and top blocks each have their own type. */
    public static final Supplier<BlockEntityType<ThaumatoriumBlockEntity>> THAUMATORIUM = BLOCK_ENTITY_TYPES.register("thaumatorium",
            () -> BlockEntityType.Builder.of(ThaumatoriumBlockEntity::new,
                    TCBlocks.THAUMATORIUM.get()).build(null));
    /**
     * The top half has its own type on THAUMATORIUM_TOP, separate from the THAUMATORIUM type on
     * the bottom block.
     */
    public static final Supplier<BlockEntityType<ThaumatoriumTopBlockEntity>> THAUMATORIUM_TOP = BLOCK_ENTITY_TYPES.register("thaumatorium_top",
            () -> BlockEntityType.Builder.of(ThaumatoriumTopBlockEntity::new,
                    TCBlocks.THAUMATORIUM_TOP.get()).build(null));

    /* ---- Machinery: Bellows ---- */
    public static final Supplier<BlockEntityType<BellowsBlockEntity>> BELLOWS = BLOCK_ENTITY_TYPES.register("bellows",
            () -> BlockEntityType.Builder.of(BellowsBlockEntity::new, TCBlocks.BELLOWS.get()).build(null));

    /* ---- Essentia Centrifuge ---- */
    public static final Supplier<BlockEntityType<EssentiaCentrifugeBlockEntity>> ESSENTIA_CENTRIFUGE = BLOCK_ENTITY_TYPES.register("essentia_centrifuge",
            () -> BlockEntityType.Builder.of(EssentiaCentrifugeBlockEntity::new,
                    TCBlocks.ESSENTIA_CENTRIFUGE.get()).build(null));

    /* ---- Essentia Crystallizer ---- */
    public static final Supplier<BlockEntityType<EssentiaCrystallizerBlockEntity>> ESSENTIA_CRYSTALLIZER = BLOCK_ENTITY_TYPES.register("essentia_crystallizer",
            () -> BlockEntityType.Builder.of(EssentiaCrystallizerBlockEntity::new,
                    TCBlocks.ESSENTIA_CRYSTALLIZER.get()).build(null));

    /* ---- Essentia Reservoir - normal and creative ---- */
    public static final Supplier<BlockEntityType<EssentiaReservoirBlockEntity>> ESSENTIA_RESERVOIR = BLOCK_ENTITY_TYPES.register("essentia_reservoir",
            () -> BlockEntityType.Builder.of(EssentiaReservoirBlockEntity::new,
                    TCBlocks.ESSENTIA_RESERVOIR.get(),
                    TCBlocks.CREATIVE_ESSENTIA_RESERVOIR.get()).build(null));

    /* ---- Essentia Mirror ---- */
    public static final Supplier<BlockEntityType<EssentiaMirrorBlockEntity>> ESSENTIA_MIRROR = BLOCK_ENTITY_TYPES.register("essentia_mirror",
            () -> BlockEntityType.Builder.of(EssentiaMirrorBlockEntity::new,
                    TCBlocks.ESSENTIA_MIRROR.get()).build(null));

    /* ---- Magic Mirror ---- */
    public static final Supplier<BlockEntityType<MagicMirrorBlockEntity>> MAGIC_MIRROR = BLOCK_ENTITY_TYPES.register("magic_mirror",
            () -> BlockEntityType.Builder.of(MagicMirrorBlockEntity::new,
                    TCBlocks.MAGIC_MIRROR.get()).build(null));

    /* ---- Essentia Tube Network ----
     * Regular, valve, buffer, filter, one-way, restricted - one BET for the whole
     * family. */
    public static final Supplier<BlockEntityType<EssentiaTubeBlockEntity>> ESSENTIA_TUBE = BLOCK_ENTITY_TYPES.register("essentia_tube",
            () -> BlockEntityType.Builder.of(EssentiaTubeBlockEntity::create,
                    TCBlocks.ESSENTIA_TUBE.get(),
                    TCBlocks.ESSENTIA_VALVE.get(),
                    TCBlocks.ESSENTIA_BUFFER.get(),
                    TCBlocks.ESSENTIA_FILTER.get(),
                    TCBlocks.ESSENTIA_ONEWAY.get(),
                    TCBlocks.ESSENTIA_RESTRICT.get()
            ).build(null));

    /* ---- Node-in-a-Jar ---- */
    public static final Supplier<BlockEntityType<NodeJarBlockEntity>> NODE_IN_A_JAR = BLOCK_ENTITY_TYPES.register("node_in_a_jar",
            () -> BlockEntityType.Builder.of(NodeJarBlockEntity::new,
                    TCBlocks.NODE_IN_A_JAR.get()
            ).build(null));

    /**
     * Must be called once during mod construction with the mod event bus, before the registry
     * event fires. Without it no entry here is created, and every supplier's get fails.
     */
    public static void register(IEventBus modEventBus) {
        // Attaching the deferred register to the bus makes it add every queued entry when the
        // block-entity-type registry event fires. That is when the builder lambdas above run, in
        // the order the constants were declared.
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
