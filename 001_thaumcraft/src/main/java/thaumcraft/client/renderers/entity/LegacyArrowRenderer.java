/*
 * Draws arrow entities with the stock arrow renderer but always binds the vanilla arrow texture.
 */
package thaumcraft.client.renderers.entity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.AbstractArrow;

/**
 * Draws arrow entities with vanilla's arrow renderer and texture.
 */
public final class LegacyArrowRenderer<T extends AbstractArrow> extends ArrowRenderer<T> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/projectiles/arrow.png");

    public LegacyArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Returns the same texture for every arrow, whatever the entity's own state.
     */
    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return TEXTURE;
    }
}
