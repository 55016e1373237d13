/*
 * Declares each block entity type the mod registers, each bound to the blocks that may host it,
 * through one deferred register under the thaumic_tinkerer namespace. The register holds lazy
 * lambdas, and nothing is built until register(eventBus) attaches it to the mod bus and the
 * registry event fires. At that point each lambda resolves its blocks from TTBlocks. Callers use
 * the Supplier fields, which must not be read before that event because the types do not exist
 * until then.
 */
package thaumic.tinkerer.common.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumic.tinkerer.common.blockentity.AnimationTabletBlockEntity;
import thaumic.tinkerer.common.blockentity.AspectalyzerBlockEntity;
import thaumic.tinkerer.common.blockentity.AttractorBlockEntity;
import thaumic.tinkerer.common.blockentity.CamouflageBlockEntity;
import thaumic.tinkerer.common.blockentity.EssentiaFunnelBlockEntity;
import thaumic.tinkerer.common.blockentity.ForcefieldBlockEntity;
import thaumic.tinkerer.common.blockentity.GolemConnectorBlockEntity;
import thaumic.tinkerer.common.blockentity.InfusedFarmlandBlockEntity;
import thaumic.tinkerer.common.blockentity.InfusedGrainBlockEntity;
import thaumic.tinkerer.common.blockentity.LevitationalMachineBlockEntity;
import thaumic.tinkerer.common.blockentity.NecromancyTabletBlockEntity;
import thaumic.tinkerer.common.blockentity.OsmoticEnchanterBlockEntity;
import thaumic.tinkerer.common.blockentity.RemotePlacerBlockEntity;
import thaumic.tinkerer.common.blockentity.ThaumicRestorerBlockEntity;
import thaumic.tinkerer.common.blockentity.TransvectorBlockEntity;
import thaumic.tinkerer.common.blockentity.WardedSlabBlockEntity;
import thaumic.tinkerer.common.blockentity.WarpGateBlockEntity;

/// <summary>NeoForge deferred registry for all block entity types contributed by Thaumic Tinkerer
/// Keywords: block entity registry</summary>
public final class TTBlockEntityTypes {private TTBlockEntityTypes() {}

    /**
     * Entries added below become real only after register hooks this register to an event bus.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "thaumic_tinkerer");

    /**
     * The kinetic and corporeal attractor blocks share one type, so both create
     * AttractorBlockEntity. Passing null to build attaches no data-fixer type.
     */
    public static final Supplier<BlockEntityType<AttractorBlockEntity>> ATTRACTOR = BLOCK_ENTITY_TYPES.register("attractor", () -> BlockEntityType.Builder.of(AttractorBlockEntity::new, TTBlocks.KINETIC_ATTRACTOR.get(), TTBlocks.CORPOREAL_ATTRACTOR.get()).build(null));
    /**
     * Each lambda calls get on TTBlocks holders, so those blocks must already be bound when the
     * lambda runs.
     */
    public static final Supplier<BlockEntityType<ThaumicRestorerBlockEntity>> THAUMIC_RESTORER = BLOCK_ENTITY_TYPES.register("thaumic_restorer", () -> BlockEntityType.Builder.of(ThaumicRestorerBlockEntity::new, TTBlocks.THAUMIC_RESTORER.get()).build(null));
    public static final Supplier<BlockEntityType<EssentiaFunnelBlockEntity>> ESSENTIA_FUNNEL = BLOCK_ENTITY_TYPES.register("essentia_funnel", () -> BlockEntityType.Builder.of(EssentiaFunnelBlockEntity::new, TTBlocks.ESSENTIA_FUNNEL.get()).build(null));
    /**
     * The interface and dislocator blocks share one transvector type.
     */
    public static final Supplier<BlockEntityType<TransvectorBlockEntity>> TRANSVECTOR = BLOCK_ENTITY_TYPES.register("transvector", () -> BlockEntityType.Builder.of(TransvectorBlockEntity::new, TTBlocks.TRANSVECTOR_INTERFACE.get(), TTBlocks.TRANSVECTOR_DISLOCATOR.get()).build(null));
    public static final Supplier<BlockEntityType<AnimationTabletBlockEntity>> ANIMATION_TABLET = BLOCK_ENTITY_TYPES.register("animation_tablet", () -> BlockEntityType.Builder.of(AnimationTabletBlockEntity::new, TTBlocks.ANIMATION_TABLET.get()).build(null));
    public static final Supplier<BlockEntityType<RemotePlacerBlockEntity>> REMOTE_PLACER = BLOCK_ENTITY_TYPES.register("remote_placer", () -> BlockEntityType.Builder.of(RemotePlacerBlockEntity::new, TTBlocks.REMOTE_PLACER.get()).build(null));
    public static final Supplier<BlockEntityType<AspectalyzerBlockEntity>> ASPECTALYZER = BLOCK_ENTITY_TYPES.register("aspectalyzer", () -> BlockEntityType.Builder.of(AspectalyzerBlockEntity::new, TTBlocks.ASPECTALYZER.get()).build(null));
    public static final Supplier<BlockEntityType<NecromancyTabletBlockEntity>> NECROMANCY_TABLET = BLOCK_ENTITY_TYPES.register("necromancy_tablet", () -> BlockEntityType.Builder.of(NecromancyTabletBlockEntity::new, TTBlocks.NECROMANCY_TABLET.get()).build(null));
    public static final Supplier<BlockEntityType<OsmoticEnchanterBlockEntity>> OSMOTIC_ENCHANTER = BLOCK_ENTITY_TYPES.register("osmotic_enchanter", () -> BlockEntityType.Builder.of(OsmoticEnchanterBlockEntity::new, TTBlocks.OSMOTIC_ENCHANTER.get()).build(null));
    /**
     * The locomotive and relay blocks share one levitational machine type.
     */
    public static final Supplier<BlockEntityType<LevitationalMachineBlockEntity>> LEVITATIONAL_MACHINE = BLOCK_ENTITY_TYPES.register("levitational_machine", () -> BlockEntityType.Builder.of(LevitationalMachineBlockEntity::new, TTBlocks.LEVITATIONAL_LOCOMOTIVE.get(), TTBlocks.LEVITATIONAL_RELAY.get()).build(null));
    public static final Supplier<BlockEntityType<ForcefieldBlockEntity>> FORCEFIELD = BLOCK_ENTITY_TYPES.register("forcefield", () -> BlockEntityType.Builder.of(ForcefieldBlockEntity::new, TTBlocks.FORCEFIELD.get()).build(null));
    public static final Supplier<BlockEntityType<InfusedFarmlandBlockEntity>> INFUSED_FARMLAND = BLOCK_ENTITY_TYPES.register("infused_farmland", () -> BlockEntityType.Builder.of(InfusedFarmlandBlockEntity::new, TTBlocks.INFUSED_FARMLAND.get()).build(null));
    /**
     * Infused farmland and infused grain each get their own type, with one block apiece.
     */
    public static final Supplier<BlockEntityType<InfusedGrainBlockEntity>> INFUSED_GRAIN = BLOCK_ENTITY_TYPES.register("infused_grain", () -> BlockEntityType.Builder.of(InfusedGrainBlockEntity::new, TTBlocks.INFUSED_GRAIN.get()).build(null));
    public static final Supplier<BlockEntityType<WarpGateBlockEntity>> WARP_GATE = BLOCK_ENTITY_TYPES.register("warp_gate", () -> BlockEntityType.Builder.of(WarpGateBlockEntity::new, TTBlocks.WARP_GATE.get()).build(null));
    public static final Supplier<BlockEntityType<GolemConnectorBlockEntity>> GOLEM_CONNECTOR = BLOCK_ENTITY_TYPES.register("golem_connector", () -> BlockEntityType.Builder.of(GolemConnectorBlockEntity::new, TTBlocks.GOLEM_CONNECTOR.get()).build(null));
    /**
     * The camouflage type lists only the ethereal platform block as a valid host.
     */
    public static final Supplier<BlockEntityType<CamouflageBlockEntity>> CAMOUFLAGE = BLOCK_ENTITY_TYPES.register("camouflage", () -> BlockEntityType.Builder.of(CamouflageBlockEntity::new, TTBlocks.ETHEREAL_PLATFORM.get()).build(null));
    /**
     * Bound only to the ward slab block.
     */
    public static final Supplier<BlockEntityType<WardedSlabBlockEntity>> WARDED_SLAB = BLOCK_ENTITY_TYPES.register("warded_slab", () -> BlockEntityType.Builder.of(WardedSlabBlockEntity::new, TTBlocks.WARD_SLAB.get()).build(null));

    /**
     * Must be called once with the mod event bus; without this call none of the suppliers above
     * ever resolve.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITY_TYPES.register(eventBus);
    }
}
