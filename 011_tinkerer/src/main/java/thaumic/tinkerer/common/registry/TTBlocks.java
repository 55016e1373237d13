/*
 * Declares the mod's blocks in the thaumic_tinkerer namespace as deferred entries on one shared
 * DeferredRegister. Each block is built lazily by a supplier. The supplier starts from copied
 * vanilla block properties or a fresh set, then overrides strength, light, sound, occlusion or
 * loot. Private helpers build the repeated property sets and the quartz and imbued fire families,
 * so those entries differ only in name, kind and light. Nothing is constructed when the fields
 * initialise: register hands BLOCKS to the mod event bus, and the suppliers run only when the
 * block registry event fires.
 */
package thaumic.tinkerer.common.registry;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumic.tinkerer.common.block.AnimationTabletBlock;
import thaumic.tinkerer.common.block.AspectalyzerBlock;
import thaumic.tinkerer.common.block.AttractorBlock;
import thaumic.tinkerer.common.block.BedrockPortalBlock;
import thaumic.tinkerer.common.block.EssentiaFunnelBlock;
import thaumic.tinkerer.common.block.EtherealPlatformBlock;
import thaumic.tinkerer.common.block.ForcefieldBlock;
import thaumic.tinkerer.common.block.GasBlock;
import thaumic.tinkerer.common.block.GolemConnectorBlock;
import thaumic.tinkerer.common.block.ImbuedFireBlock;
import thaumic.tinkerer.common.block.InfusedFarmlandBlock;
import thaumic.tinkerer.common.block.InfusedGrainBlock;
import thaumic.tinkerer.common.block.LevitationalMachineBlock;
import thaumic.tinkerer.common.block.NecromancyTabletBlock;
import thaumic.tinkerer.common.block.NitorLightBlock;
import thaumic.tinkerer.common.block.OsmoticEnchanterBlock;
import thaumic.tinkerer.common.block.RemotePlacerBlock;
import thaumic.tinkerer.common.block.ThaumicRestorerBlock;
import thaumic.tinkerer.common.block.TransvectorBlock;
import thaumic.tinkerer.common.block.TravelSlabBlock;
import thaumic.tinkerer.common.block.TravelStairBlock;
import thaumic.tinkerer.common.block.WardedSlabBlock;
import thaumic.tinkerer.common.block.WarpGateBlock;

public final class TTBlocks {
    /**
     * Declared first because every field initialiser below calls BLOCKS.register during static
     * initialisation; placed after them, it would still be null at that point and class loading
     * would fail with a NullPointerException.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("thaumic_tinkerer");

    /**
     * The light argument of 0 is captured by the helper's lambda, so these blocks emit no light
     * while keeping the rest of the vanilla quartz block's properties.
     */
    public static final DeferredBlock<Block> DARK_QUARTZ_BLOCK = quartz("dark_quartz_block", 0);
    public static final DeferredBlock<Block> CHISELED_DARK_QUARTZ = quartz("chiseled_dark_quartz", 0);
    public static final DeferredBlock<RotatedPillarBlock> DARK_QUARTZ_PILLAR = BLOCKS.register("dark_quartz_pillar",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.QUARTZ_PILLAR)));
    public static final DeferredBlock<SlabBlock> DARK_QUARTZ_SLAB = BLOCKS.register("dark_quartz_slab",
            () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.QUARTZ_SLAB)));
    /**
     * The supplier calls get() on DARK_QUARTZ_BLOCK to use its default state as the stair's base
     * state, so it relies on that block being registered before this supplier runs.
     */
    public static final DeferredBlock<StairBlock> DARK_QUARTZ_STAIRS = BLOCKS.register("dark_quartz_stairs",
            () -> new StairBlock(DARK_QUARTZ_BLOCK.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(Blocks.QUARTZ_STAIRS)));

    /**
     * Calling lightLevel after the stone slab copy replaces the copied light function, so every
     * state of this slab emits light level 4.
     */
    public static final DeferredBlock<TravelSlabBlock> TRAVEL_SLAB = BLOCKS.register("travel_slab",
            () -> new TravelSlabBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE_SLAB).lightLevel(state -> 4)));
    /**
     * Uses the vanilla stone brick default state as the stair's base state, unlike the dark quartz
     * stairs, which use a block from this register.
     */
    public static final DeferredBlock<TravelStairBlock> TRAVEL_STAIRS = BLOCKS.register("travel_stairs",
            () -> new TravelStairBlock(Blocks.STONE_BRICKS.defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(Blocks.STONE_BRICK_STAIRS).lightLevel(state -> 4)));
    /**
     * strength(0.8F, 10.0F) sets hardness 0.8 and blast resistance 10, overriding the copied stone
     * slab values.
     */
    public static final DeferredBlock<WardedSlabBlock> WARD_SLAB = BLOCKS.register("ward_slab",
            () -> new WardedSlabBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.STONE_SLAB).strength(0.8F, 10.0F)));

    /**
     * Both transvector variants share one block class and one property set, and differ only in the
     * Kind passed to the constructor.
     */
    public static final DeferredBlock<TransvectorBlock> TRANSVECTOR_INTERFACE = BLOCKS.register("transvector_interface",
            () -> new TransvectorBlock(TransvectorBlock.Kind.INTERFACE, transvectorProperties()));
    public static final DeferredBlock<TransvectorBlock> TRANSVECTOR_DISLOCATOR = BLOCKS.register("transvector_dislocator",
            () -> new TransvectorBlock(TransvectorBlock.Kind.DISLOCATOR, transvectorProperties()));
    /**
     * noOcclusion is chained onto a fresh Properties object from machineProperties, so it changes
     * only this block; ESSENTIA_FUNNEL and GOLEM_CONNECTOR use the same helper without it and stay
     * occluding.
     */
    public static final DeferredBlock<AnimationTabletBlock> ANIMATION_TABLET = BLOCKS.register("animation_tablet",
            () -> new AnimationTabletBlock(machineProperties().noOcclusion()));
    public static final DeferredBlock<RemotePlacerBlock> REMOTE_PLACER = BLOCKS.register("remote_placer",
            () -> new RemotePlacerBlock(machineProperties().noOcclusion()));
    public static final DeferredBlock<AttractorBlock> KINETIC_ATTRACTOR = BLOCKS.register("kinetic_attractor",
            () -> new AttractorBlock(AttractorBlock.Target.ITEMS, machineProperties().noOcclusion()));
    public static final DeferredBlock<AttractorBlock> CORPOREAL_ATTRACTOR = BLOCKS.register("corporeal_attractor",
            () -> new AttractorBlock(AttractorBlock.Target.CREATURES, machineProperties().noOcclusion()));
    public static final DeferredBlock<OsmoticEnchanterBlock> OSMOTIC_ENCHANTER = BLOCKS.register("osmotic_enchanter",
            () -> new OsmoticEnchanterBlock(machineProperties().noOcclusion()));
    public static final DeferredBlock<EssentiaFunnelBlock> ESSENTIA_FUNNEL = BLOCKS.register("essentia_funnel",
            () -> new EssentiaFunnelBlock(machineProperties()));
    public static final DeferredBlock<ThaumicRestorerBlock> THAUMIC_RESTORER = BLOCKS.register("thaumic_restorer",
            () -> new ThaumicRestorerBlock(machineProperties().noOcclusion()));
    public static final DeferredBlock<AspectalyzerBlock> ASPECTALYZER = BLOCKS.register("aspectalyzer",
            () -> new AspectalyzerBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(1.7F)));
    public static final DeferredBlock<NecromancyTabletBlock> NECROMANCY_TABLET = BLOCKS.register("necromancy_tablet",
            () -> new NecromancyTabletBlock(machineProperties().noOcclusion()));
    public static final DeferredBlock<GolemConnectorBlock> GOLEM_CONNECTOR = BLOCKS.register("golem_connector",
            () -> new GolemConnectorBlock(machineProperties()));

    /**
     * Mobilizer properties start from an empty set rather than a vanilla copy, so these two blocks
     * break instantly, have zero blast resistance and set only the metal sound.
     */
    public static final DeferredBlock<LevitationalMachineBlock> LEVITATIONAL_LOCOMOTIVE = BLOCKS.register("levitational_locomotive",
            () -> new LevitationalMachineBlock(LevitationalMachineBlock.Kind.LOCOMOTIVE, mobilizerProperties()));
    public static final DeferredBlock<LevitationalMachineBlock> LEVITATIONAL_RELAY = BLOCKS.register("levitational_relay",
            () -> new LevitationalMachineBlock(LevitationalMachineBlock.Kind.RELAY, mobilizerProperties()));

    /**
     * Both gaseous blocks count as air, can be replaced by placement, have no collision or loot
     * table and break instantly; the light variant glows at 12, while the shadow variant sets no
     * light.
     */
    public static final DeferredBlock<GasBlock> GASEOUS_LIGHT = BLOCKS.register("gaseous_light",
            () -> new GasBlock(BlockBehaviour.Properties.of().air().replaceable().noCollission().noOcclusion()
                    .lightLevel(state -> 12).strength(0.0F).sound(SoundType.WOOL).noLootTable()));
    public static final DeferredBlock<GasBlock> GASEOUS_SHADOW = BLOCKS.register("gaseous_shadow",
            () -> new GasBlock(BlockBehaviour.Properties.of().air().replaceable().noCollission().noOcclusion()
                    .strength(0.0F).sound(SoundType.WOOL).noLootTable()));
    /**
     * The light function reads HIGH_POWER from each state, giving 15 when it is true and 12
     * otherwise, so NitorLightBlock's states must carry that property or getValue throws.
     */
    public static final DeferredBlock<NitorLightBlock> BRIGHT_NITOR_LIGHT = BLOCKS.register("bright_nitor_light",
            () -> new NitorLightBlock(BlockBehaviour.Properties.of().air().replaceable().noCollission().noOcclusion()
                    .lightLevel(state -> state.getValue(NitorLightBlock.HIGH_POWER) ? 15 : 12).strength(0.0F).noLootTable()));
    public static final DeferredBlock<EtherealPlatformBlock> ETHEREAL_PLATFORM = BLOCKS.register("ethereal_platform",
            () -> new EtherealPlatformBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.0F, 5.0F).noOcclusion()));
    /**
     * Zero hardness and zero blast resistance let the forcefield be broken instantly, and
     * noLootTable means it drops nothing.
     */
    public static final DeferredBlock<ForcefieldBlock> FORCEFIELD = BLOCKS.register("forcefield",
            () -> new ForcefieldBlock(BlockBehaviour.Properties.of().strength(0.0F, 0.0F).noOcclusion().noLootTable()));
    public static final DeferredBlock<InfusedFarmlandBlock> INFUSED_FARMLAND = BLOCKS.register("infused_farmland",
            () -> new InfusedFarmlandBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.FARMLAND).randomTicks()));
    public static final DeferredBlock<InfusedGrainBlock> INFUSED_GRAIN = BLOCKS.register("infused_grain",
            () -> new InfusedGrainBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHEAT).noCollission().randomTicks()));
    /**
     * Chaining strength after machineProperties replaces its hardness 3.5 and resistance 12 with
     * hardness 5 and blast resistance 2000.
     */
    public static final DeferredBlock<WarpGateBlock> WARP_GATE = BLOCKS.register("warp_gate",
            () -> new WarpGateBlock(machineProperties().strength(5.0F, 2000.0F).noOcclusion()));
    /**
     * Hardness -1 makes the block unbreakable by players, the convention vanilla uses for bedrock,
     * and the 3,600,000 resistance keeps explosions from removing it.
     */
    public static final DeferredBlock<BedrockPortalBlock> BEDROCK_PORTAL = BLOCKS.register("bedrock_portal",
            () -> new BedrockPortalBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.NETHER_PORTAL).strength(-1.0F, 3_600_000.0F).noCollission().noOcclusion().noLootTable()));

    /**
     * Each fire entry differs only in kind and fixed light level: IGNIS glows at the maximum of
     * 15, ORDO at 12, PERDITIO at 6 and the other three at 8.
     */
    public static final DeferredBlock<ImbuedFireBlock> AER_IMBUED_FIRE = fire("aer_imbued_fire", ImbuedFireBlock.Kind.AER, 8);
    public static final DeferredBlock<ImbuedFireBlock> AQUA_IMBUED_FIRE = fire("aqua_imbued_fire", ImbuedFireBlock.Kind.AQUA, 8);
    public static final DeferredBlock<ImbuedFireBlock> IGNIS_IMBUED_FIRE = fire("ignis_imbued_fire", ImbuedFireBlock.Kind.IGNIS, 15);
    public static final DeferredBlock<ImbuedFireBlock> TERRA_IMBUED_FIRE = fire("terra_imbued_fire", ImbuedFireBlock.Kind.TERRA, 8);
    public static final DeferredBlock<ImbuedFireBlock> ORDO_IMBUED_FIRE = fire("ordo_imbued_fire", ImbuedFireBlock.Kind.ORDO, 12);
    public static final DeferredBlock<ImbuedFireBlock> PERDITIO_IMBUED_FIRE = fire("perditio_imbued_fire", ImbuedFireBlock.Kind.PERDITIO, 6);

    private TTBlocks() {
    }

    /**
     * Call once during mod construction, before the block registry event fires. The call also
     * loads this class, which runs every field initialiser above and queues all entries before
     * BLOCKS is attached to the bus.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }

    /**
     * Copies the vanilla quartz block properties and replaces the light function with one that
     * returns the same level for every state.
     */
    private static DeferredBlock<Block> quartz(String name, int light) {
        return BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.QUARTZ_BLOCK)
                .lightLevel(state -> light)));
    }

    private static DeferredBlock<Block> machine(String name) {
        return BLOCKS.register(name, () -> new Block(machineProperties()));
    }

    /**
     * Returns a new Properties object on each call, so callers can chain settings such as
     * noOcclusion or a higher strength without affecting other blocks. Iron block properties are
     * copied, then overridden with hardness 3.5, blast resistance 12 and the metal sound.
     */
    private static BlockBehaviour.Properties machineProperties() {
        return BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                .strength(3.5F, 12.0F)
                .sound(SoundType.METAL);
    }

    /**
     * Same iron base as machineProperties, but with hardness 3, blast resistance 6 and noOcclusion
     * already applied, so both transvector blocks skip occlusion without further chaining.
     */
    private static BlockBehaviour.Properties transvectorProperties() {
        return BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK)
                .strength(3.0F, 6.0F)
                .sound(SoundType.METAL)
                .noOcclusion();
    }

    private static BlockBehaviour.Properties mobilizerProperties() {
        return BlockBehaviour.Properties.of()
                .strength(0.0F, 0.0F)
                .sound(SoundType.METAL);
    }

    /**
     * The light parameter is captured per call, so each fire block keeps its own constant light
     * level, and noLootTable means it drops nothing.
     */
    private static DeferredBlock<ImbuedFireBlock> fire(String name, ImbuedFireBlock.Kind kind, int light) {
        return BLOCKS.register(name, () -> new ImbuedFireBlock(kind, BlockBehaviour.Properties.ofFullCopy(Blocks.FIRE)
                .lightLevel(state -> light)
                .noLootTable()));
    }
}
