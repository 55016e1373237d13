/*
 * Registers the shadowbeam entity type through a DeferredRegister that register attaches to the
 * mod event bus; the Supplier field yields the built type only after registration has run.
 */
package thaumic.tinkerer.common.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumic.tinkerer.common.entity.ShadowbeamEntity;

public final class TTEntityTypes {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "thaumic_tinkerer");

    /**
     * Builds a 0.25 by 0.25 hitbox, tracked by clients within 12 chunks, with position updates
     * sent every tick.
     */
    public static final Supplier<EntityType<ShadowbeamEntity>> SHADOWBEAM =
            ENTITY_TYPES.register("shadowbeam",
                    () -> EntityType.Builder.<ShadowbeamEntity>of(ShadowbeamEntity::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(12)
                            .updateInterval(1)
                            .build("shadowbeam"));

    private TTEntityTypes() {
    }

    public static void register(IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }
}
