/*
 * Declares every entity type of the mod and the attribute sets of its living ones. The meteorite
 * and a tiny effects entity are misc types. Six bosses share CelestialBossEntity and three minions
 * share CelestialMinionEntity, each told apart by a Kind captured in its factory lambda. register
 * must hook the deferred register to the mod bus. registerAttributes must be subscribed to
 * EntityAttributeCreationEvent, which fires after the types exist, so its get calls can resolve.
 */
package thaumcraft.celestial.common.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.celestial.common.entity.CelestialBossEntity;
import thaumcraft.celestial.common.entity.CelestialBossVfxEntity;
import thaumcraft.celestial.common.entity.CelestialMinionEntity;
import thaumcraft.celestial.common.entity.MeteoriteEntity;

public final class CelestialEntities {

    private static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(
            Registries.ENTITY_TYPE, "thaumcraftcelestial");

    /**
     * A 1.4-block cube tracked within 32 chunks. updateInterval 1 sends position updates every
     * tick, and fireImmune keeps it from taking fire damage.
     */
    public static final Supplier<EntityType<MeteoriteEntity>> METEORITE =
            TYPES.register("meteorite", () -> EntityType.Builder
                    .<MeteoriteEntity>of(MeteoriteEntity::new, MobCategory.MISC)
                    .sized(1.4F, 1.4F)
                    .clientTrackingRange(32)
                    .updateInterval(1)
                    .fireImmune()
                    .build("meteorite"));

    /**
     * Only 0.1 blocks across, yet tracked out to 192 chunks: farther than the regular bosses at
     * 128, but not as far as the dragon at 256.
     */
    public static final Supplier<EntityType<CelestialBossVfxEntity>> BOSS_VFX =
            TYPES.register("boss_vfx", () -> EntityType.Builder
                    .<CelestialBossVfxEntity>of(CelestialBossVfxEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .clientTrackingRange(192)
                    .updateInterval(1)
                    .fireImmune()
                    .build("boss_vfx"));

    /**
     * Arguments are width, then height, in blocks; for example, the dragon is 7 wide and 6 tall.
     */
    public static final Supplier<EntityType<CelestialBossEntity>> DECEPTOR =
            boss("deceptor", CelestialBossEntity.Kind.DECEPTOR, 3.5F, 4.3F);
    public static final Supplier<EntityType<CelestialBossEntity>> AKAZA =
            boss("akaza", CelestialBossEntity.Kind.AKAZA, 1.3F, 2.9F);
    public static final Supplier<EntityType<CelestialBossEntity>> PIGLIN_GLUTTON =
            boss("piglin_glutton", CelestialBossEntity.Kind.PIGLIN_GLUTTON, 4.0F, 5.4F);
    public static final Supplier<EntityType<CelestialBossEntity>> ENCHANTER =
            boss("enchanter", CelestialBossEntity.Kind.ENCHANTER, 2.0F, 3.3F);
    public static final Supplier<EntityType<CelestialBossEntity>> CELESTIAL_DRAGON =
            boss("celestial_dragon", CelestialBossEntity.Kind.CELESTIAL_DRAGON, 7.0F, 6.0F);
    public static final Supplier<EntityType<CelestialBossEntity>> DIMMER_SISTER =
            boss("dimmer_sister", CelestialBossEntity.Kind.DIMMER_SISTER, 2.2F, 3.6F);

    /**
     * Minions share one class, and the Kind given here is what the factory passes to every new
     * instance of that type.
     */
    public static final Supplier<EntityType<CelestialMinionEntity>> DECEPTOR_MINION =
            minion("deceptor_minion", CelestialMinionEntity.Kind.DECEPTOR, 1.2F, 0.9F);
    public static final Supplier<EntityType<CelestialMinionEntity>> PIGLIN_GLUTTON_MINION =
            minion("piglin_glutton_minion", CelestialMinionEntity.Kind.PIGLIN_GLUTTON, 1.1F, 2.0F);
    public static final Supplier<EntityType<CelestialMinionEntity>> DIMMER_SKELETON =
            minion("dimmer_skeleton", CelestialMinionEntity.Kind.DIMMER_SKELETON, 1.0F, 2.2F);

    /**
     * The kind is captured in the factory, so every entity created by a type gets the same kind.
     * All six bosses use the MONSTER category and are fire immune.
     */
    private static Supplier<EntityType<CelestialBossEntity>> boss(String id,
                                                                  CelestialBossEntity.Kind kind,
                                                                  float width, float height) {
        // Only the dragon is tracked out to 256 chunks; the other bosses use 128. build receives
        // the same id string used for registration.
        return TYPES.register(id, () -> EntityType.Builder
                .<CelestialBossEntity>of((type, level) -> new CelestialBossEntity(type, level, kind),
                        MobCategory.MONSTER)
                .sized(width, height)
                .clientTrackingRange(kind == CelestialBossEntity.Kind.CELESTIAL_DRAGON ? 256 : 128)
                .updateInterval(1)
                .fireImmune()
                .build(id));
    }

    private static Supplier<EntityType<CelestialMinionEntity>> minion(String id,
                                                                      CelestialMinionEntity.Kind kind,
                                                                      float width, float height) {
        // Unlike the bosses, minions are not fire immune and use a shorter tracking range of 96.
        return TYPES.register(id, () -> EntityType.Builder
                .<CelestialMinionEntity>of((type, level) -> new CelestialMinionEntity(type, level, kind),
                        MobCategory.MONSTER)
                .sized(width, height)
                .clientTrackingRange(96)
                .updateInterval(1)
                .build(id));
    }

    /**
     * Each of the nine living types needs an entry here, built from the same Kind it was
     * registered with; the meteorite and the effects entity have none. A type left out here has no
     * attribute set when the game creates its entities.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(DECEPTOR.get(),
                CelestialBossEntity.attributes(CelestialBossEntity.Kind.DECEPTOR).build());
        event.put(AKAZA.get(),
                CelestialBossEntity.attributes(CelestialBossEntity.Kind.AKAZA).build());
        event.put(PIGLIN_GLUTTON.get(),
                CelestialBossEntity.attributes(CelestialBossEntity.Kind.PIGLIN_GLUTTON).build());
        event.put(ENCHANTER.get(),
                CelestialBossEntity.attributes(CelestialBossEntity.Kind.ENCHANTER).build());
        event.put(CELESTIAL_DRAGON.get(),
                CelestialBossEntity.attributes(CelestialBossEntity.Kind.CELESTIAL_DRAGON).build());
        event.put(DIMMER_SISTER.get(),
                CelestialBossEntity.attributes(CelestialBossEntity.Kind.DIMMER_SISTER).build());
        // Minion attributes come from CelestialMinionEntity.attributes, not the boss version, even
        // where a Kind name matches a boss.
        event.put(DECEPTOR_MINION.get(),
                CelestialMinionEntity.attributes(CelestialMinionEntity.Kind.DECEPTOR).build());
        event.put(PIGLIN_GLUTTON_MINION.get(),
                CelestialMinionEntity.attributes(CelestialMinionEntity.Kind.PIGLIN_GLUTTON).build());
        event.put(DIMMER_SKELETON.get(),
                CelestialMinionEntity.attributes(CelestialMinionEntity.Kind.DIMMER_SKELETON).build());
    }

    private CelestialEntities() {
    }

    /**
     * Must be called once with the mod event bus; until then the suppliers above cannot be
     * resolved.
     */
    public static void register(IEventBus modEventBus) {
        TYPES.register(modEventBus);
    }
}
