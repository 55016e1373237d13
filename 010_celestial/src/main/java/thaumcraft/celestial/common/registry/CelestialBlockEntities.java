/*
 * Registers the mod's block entity types under the thaumcraftcelestial namespace. The four
 * instrument blocks share one CelestialInstrumentBlockEntity type, and the arcane contemplator has
 * its own. register must be called with the mod event bus, or neither type is created.
 */
package thaumcraft.celestial.common.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.celestial.common.blockentity.ArcaneContemplatorBlockEntity;
import thaumcraft.celestial.common.blockentity.CelestialInstrumentBlockEntity;

public final class CelestialBlockEntities {

    private static final DeferredRegister<BlockEntityType<?>> TYPES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE, "thaumcraftcelestial");

    /**
     * The blocks are fetched inside the supplier, which runs only when the registry fires, after
     * blocks have been registered. Any block that should get this block entity must be listed
     * here. build(null) supplies no data-fixer type.
     */
    public static final Supplier<BlockEntityType<CelestialInstrumentBlockEntity>> CELESTIAL_INSTRUMENT =
            TYPES.register("celestial_instrument", () -> BlockEntityType.Builder
                    .of(CelestialInstrumentBlockEntity::new,
                            CelestialBlocks.STARGAZING_INSTRUMENT.get(),
                            CelestialBlocks.CELESTIAL_LENS.get(),
                            CelestialBlocks.ASTROLABE.get(),
                            CelestialBlocks.LUNAR_PHASE_INSTRUMENT.get())
                    .build(null));

    public static final Supplier<BlockEntityType<ArcaneContemplatorBlockEntity>> ARCANE_CONTEMPLATOR =
            TYPES.register("arcane_contemplator", () -> BlockEntityType.Builder
                    .of(ArcaneContemplatorBlockEntity::new, CelestialBlocks.ARCANE_CONTEMPLATOR.get())
                    .build(null));

    private CelestialBlockEntities() {
    }

    public static void register(IEventBus modEventBus) {
        TYPES.register(modEventBus);
    }
}
