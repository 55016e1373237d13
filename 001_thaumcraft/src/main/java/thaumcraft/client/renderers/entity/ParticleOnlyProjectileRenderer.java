/*
 * Gives an entity type a renderer with no body of its own: render is inherited from EntityRenderer
 * unchanged and the shadow is switched off. getTextureLocation returns the block atlas only to
 * satisfy the abstract method.
 */
package thaumcraft.client.renderers.entity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class ParticleOnlyProjectileRenderer<T extends Entity> extends EntityRenderer<T> {

    public ParticleOnlyProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
