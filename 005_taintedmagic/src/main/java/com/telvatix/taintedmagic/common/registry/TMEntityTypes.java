/*
 * Declares three projectile entity types in one deferred register under the taintedmagic
 * namespace. Each public Supplier yields its type only after register has attached the register to
 * the mod event bus and registration has run. HomingShardEntity's launch constructor calls
 * HOMING_SHARD.get(), so shards cannot be made before that.
 */
package com.telvatix.taintedmagic.common.registry;

import com.telvatix.taintedmagic.common.entity.DarkMatterEntity;
import com.telvatix.taintedmagic.common.entity.DiffusionEntity;
import com.telvatix.taintedmagic.common.entity.HomingShardEntity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The projectiles the foci fire: homing vis shard, dark matter orb and diffusion mote.
 */
public final class TMEntityTypes {
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "taintedmagic");

    /**
     * A small 0.25 cube hitbox, tracked by clients within 8 chunks and resynced every tick so
     * clients see each steering change.
     */
    public static final Supplier<EntityType<HomingShardEntity>> HOMING_SHARD =
            ENTITY_TYPES.register("homing_shard",
                    () -> EntityType.Builder.<HomingShardEntity>of(HomingShardEntity::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(8)
                            .updateInterval(1)
                            .build("homing_shard"));
    public static final Supplier<EntityType<DarkMatterEntity>> DARK_MATTER =
            ENTITY_TYPES.register("dark_matter",
                    () -> EntityType.Builder.<DarkMatterEntity>of(DarkMatterEntity::new, MobCategory.MISC)
                            .sized(0.5F, 0.5F)
                            .clientTrackingRange(8)
                            .updateInterval(1)
                            .build("dark_matter"));
    /**
     * Updated every tick like the other two, but with a shorter 4-chunk tracking range.
     */
    public static final Supplier<EntityType<DiffusionEntity>> DIFFUSION =
            ENTITY_TYPES.register("diffusion",
                    () -> EntityType.Builder.<DiffusionEntity>of(DiffusionEntity::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(4)
                            .updateInterval(1)
                            .build("diffusion"));

    private TMEntityTypes() {
    }

    /**
     * This must be given the mod's event bus during mod setup, before registry events fire; until
     * then every Supplier above is unresolved.
     */
    public static void register(IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }
}
