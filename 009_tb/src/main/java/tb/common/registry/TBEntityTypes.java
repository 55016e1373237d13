/*
 * Keeps a deferred register of entity types under the thaumicbases namespace, with two entries on
 * it. The suppliers the entries return resolve to built types only after registration has run, so
 * nothing should call get on them before that.
 */
package tb.common.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

import tb.common.entity.RevolverBulletEntity;
import thaumcraft.common.entities.AspectOrbEntity;

/**
 * The mod's entity types: the revolver bullet, and the old aspect-orb id kept so orbs in old
 * saves still load as Thaumcraft aspect orbs.
 */
public final class TBEntityTypes {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "thaumicbases");

    /**
     * A MISC-category entity 0.125 blocks on each side, tracked by clients within 8 chunks and
     * sent position updates every tick.
     */
    public static final Supplier<EntityType<RevolverBulletEntity>> REVOLVER_BULLET = ENTITY_TYPES.register("revolver_bullet", () -> EntityType.Builder
            .<RevolverBulletEntity>of(RevolverBulletEntity::new, MobCategory.MISC)
            .sized(0.125F, 0.125F)
            .clientTrackingRange(8)
            .updateInterval(1)
            .build("revolver_bullet"));
    /**
     * The dotted id is kept exactly as written. The type builds Thaumcraft's own orb class and
     * sends updates only every 20 ticks.
     */
    public static final Supplier<EntityType<AspectOrbEntity>> LEGACY_ASPECT_ORB = ENTITY_TYPES.register("tb.old.tc.aspectorb", () -> EntityType.Builder
            .<AspectOrbEntity>of(AspectOrbEntity::new, MobCategory.MISC)
            .sized(0.125F, 0.125F)
            .clientTrackingRange(8)
            .updateInterval(20)
            .build("tb.old.tc.aspectorb"));

    private TBEntityTypes() {
    }

    /**
     * Attaches the register to the mod event bus. This has to happen before the bus fires
     * registration, or neither entry is created.
     */
    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
    }
}
