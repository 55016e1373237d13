/*
 * Registers nine block entity types, each binding a block entity constructor to the one block that
 * may host it. Every supplier resolves its block from TBBlocks only when the type is built, so
 * those blocks must already be registered at that point. register attaches the deferred register
 * to the mod event bus. The Supplier fields hand out built types only after that registry event
 * has fired.
 */
package tb.common.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

import tb.common.blockentity.AdvancedAlchemicalFurnaceBlockEntity;
import tb.common.blockentity.AuraLinkerBlockEntity;
import tb.common.blockentity.BrazierBlockEntity;
import tb.common.blockentity.CampfireBlockEntity;
import tb.common.blockentity.EntityDeconstructorBlockEntity;
import tb.common.blockentity.NodeLinkerBlockEntity;
import tb.common.blockentity.NodeManipulatorBlockEntity;
import tb.common.blockentity.OverchanterBlockEntity;
import tb.common.blockentity.RelocatorBlockEntity;

public final class TBBlockEntityTypes {
    /**
     * This register is public, so code outside this class can reach the register itself and not
     * only the typed suppliers.
     */
    public static final DeferredRegister<BlockEntityType<?>> TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "thaumicbases");

    /**
     * build(null) passes no data-fixer type. Each builder lists exactly one valid block, so a
     * block entity of this type is accepted only on that block.
     */
    public static final Supplier<BlockEntityType<CampfireBlockEntity>> CAMPFIRE = TYPES.register("campfire",
            () -> BlockEntityType.Builder.of(CampfireBlockEntity::new, TBBlocks.CAMPFIRE.get()).build(null));

    public static final Supplier<BlockEntityType<BrazierBlockEntity>> BRAZIER = TYPES.register("brazier",
            () -> BlockEntityType.Builder.of(BrazierBlockEntity::new, TBBlocks.BRAZIER.get()).build(null));

    /**
     * The registry name string is independent of the field name. Changing it changes the id
     * written into saved block entity data, for example thaumicbases:advanced_alchemical_furnace.
     */
    public static final Supplier<BlockEntityType<AdvancedAlchemicalFurnaceBlockEntity>> ADVANCED_ALCHEMICAL_FURNACE =
            TYPES.register("advanced_alchemical_furnace",
                    () -> BlockEntityType.Builder.of(AdvancedAlchemicalFurnaceBlockEntity::new,
                            TBBlocks.ADVANCED_ALCHEMICAL_FURNACE.get()).build(null));

    public static final Supplier<BlockEntityType<EntityDeconstructorBlockEntity>> ENTITY_DECONSTRUCTOR =
            TYPES.register("entity_deconstructor",
                    () -> BlockEntityType.Builder.of(EntityDeconstructorBlockEntity::new,
                            TBBlocks.ENTITY_DECONSTRUCTOR.get()).build(null));

    public static final Supplier<BlockEntityType<OverchanterBlockEntity>> OVERCHANTER =
            TYPES.register("overchanter",
                    () -> BlockEntityType.Builder.of(OverchanterBlockEntity::new, TBBlocks.OVERCHANTER.get()).build(null));

    public static final Supplier<BlockEntityType<RelocatorBlockEntity>> RELOCATOR =
            TYPES.register("relocator",
                    () -> BlockEntityType.Builder.of(RelocatorBlockEntity::new, TBBlocks.RELOCATOR.get()).build(null));

    public static final Supplier<BlockEntityType<NodeLinkerBlockEntity>> NODE_LINKER =
            TYPES.register("node_linker",
                    () -> BlockEntityType.Builder.of(NodeLinkerBlockEntity::new, TBBlocks.NODE_LINKER.get()).build(null));

    public static final Supplier<BlockEntityType<NodeManipulatorBlockEntity>> NODE_MANIPULATOR =
            TYPES.register("node_manipulator",
                    () -> BlockEntityType.Builder.of(NodeManipulatorBlockEntity::new, TBBlocks.NODE_MANIPULATOR.get()).build(null));

    public static final Supplier<BlockEntityType<AuraLinkerBlockEntity>> AURA_LINKER =
            TYPES.register("aura_linker",
                    () -> BlockEntityType.Builder.of(AuraLinkerBlockEntity::new, TBBlocks.AURA_LINKER.get()).build(null));

    private TBBlockEntityTypes() {
    }

    /**
     * Call once with the mod event bus during mod setup. Until the registry event fires, calling
     * get on any field here fails.
     */
    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
    }
}
