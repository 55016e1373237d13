/*
 * Owns the mod's deferred register for block entity types and declares the wrath cage type, whose
 * instances are made by the WrathCageBlockEntity constructor. The register method must be given
 * the mod event bus, or the entry is never created.
 */
package com.jalmerio.forbiddenmagic.common.registry;

import com.jalmerio.forbiddenmagic.common.blockentity.WrathCageBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FMBlockEntityTypes {
    private static final DeferredRegister<BlockEntityType<?>> TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "forbiddenmagic");

    /**
     * FMBlocks.WRATH_CAGE is resolved only when the registry runs this lambda, so that block must
     * be registered by then.
     */
    public static final Supplier<BlockEntityType<WrathCageBlockEntity>> WRATH_CAGE =
            TYPES.register("wrath_cage", () -> BlockEntityType.Builder
                    .of(WrathCageBlockEntity::new, FMBlocks.WRATH_CAGE.get()).build(null));

    private FMBlockEntityTypes() {
    }

    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }
}
