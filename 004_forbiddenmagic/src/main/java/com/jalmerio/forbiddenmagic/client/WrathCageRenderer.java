/*
 * Draws the mob that a wrath cage holds by reusing SpawnerRenderer's spinning-entity drawing. Each
 * frame it reads the cage's mob id, then builds or reuses a cached entity for that cage. It turns
 * the entity by game time unless the cage block receives redstone power.
 */
package com.jalmerio.forbiddenmagic.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.jalmerio.forbiddenmagic.common.blockentity.WrathCageBlockEntity;

import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.SpawnerRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Renders the caged creature inside the cage, spinning unless the cage is powered.
 * The creature is a cached entity instance keyed by id to avoid per-frame allocation.
 */
public final class WrathCageRenderer implements BlockEntityRenderer<WrathCageBlockEntity> {

    /** Cached entity instance + the id it was built for, to detect when to rebuild. */
    private record Display(ResourceLocation id, Entity entity) {}

    /**
     * The weak keys let an entry drop away once its cage object is garbage collected, while the
     * single renderer keeps one entry per cage.
     */
    private final WeakHashMap<WrathCageBlockEntity, Display> displays = new WeakHashMap<>();
    private final EntityRenderDispatcher dispatcher;

    public WrathCageRenderer(BlockEntityRendererProvider.Context context) {
        this.dispatcher = context.getEntityRenderer();
    }

    @Override
    public void render(WrathCageBlockEntity cage, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (cage.getLevel() == null || cage.mob() == null) return;
        ResourceLocation id = cage.mob();

        Display cached = this.displays.get(cage);
        // The entity is rebuilt when the cage has no cache yet or its mob id has changed. An
        // unknown id or a failed creation draws nothing and caches nothing, so it is retried on
        // the next frame.
        if (cached == null || !cached.id().equals(id)) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
            if (type == null) return;
            Entity entity = type.create(cage.getLevel());
            if (entity == null) return;
            cached = new Display(id, entity);
            this.displays.put(cage, cached);
        }

        // When unpowered, the angle grows by 0.35 per tick of game time; for example, game time
        // 200 gives 70.0. Any neighbour signal pins it at 0.
        double spin = cage.getLevel().hasNeighborSignal(cage.getBlockPos())
                ? 0
                : cage.getLevel().getGameTime() * 0.35;
        // The previous and current angles differ by one tick's step, so the partialTick
        // interpolation turns the mob smoothly between ticks.
        SpawnerRenderer.renderEntityInSpawner(
                partialTick, pose, buffers, light, cached.entity(), this.dispatcher, spin - 0.35, spin);
    }
}
