// Stand-in for Minecraft's BreakingItemParticle: a fleck of an item stack's texture.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public class BreakingItemParticle extends TextureSheetParticle {
    public BreakingItemParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
            ItemStack stack) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        // In this stub the sprite is named by the item's id and covers the whole texture, unlike
        // Minecraft, which uses the item model's particle sprite.
        setSprite(new TextureAtlasSprite(TextureAtlas.LOCATION_BLOCKS, BuiltInRegistries.ITEM.getKey(stack.getItem()),
                0.0F, 0.0F, 1.0F, 1.0F));
        this.gravity = 1.0F;
        this.quadSize /= 2.0F;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.TERRAIN_SHEET;
    }
}
