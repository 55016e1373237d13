// Stand-in for Minecraft's TextureAtlasSprite: a named region of an atlas, with its texture corners.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation name;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name, float u0, float v0, float u1, float v1) {
        this.atlasLocation = atlasLocation;
        this.name = name;
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
    }

    public SpriteContents contents() {
        // Builds a new record holding only the name on each call; Minecraft's sprite returns its
        // stored contents, which also carry the image and its size.
        return new SpriteContents(name);
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    /** The atlas u of a fraction 0..1 across this sprite. */
    public float getU(float fraction) {
        return u0 + (u1 - u0) * fraction;
    }

    public float getV(float fraction) {
        return v0 + (v1 - v0) * fraction;
    }

    /** A consumer that maps 0..1 texture coordinates onto this sprite's region before passing them on. */
    public VertexConsumer wrap(VertexConsumer consumer) {
        TextureAtlasSprite sprite = this;
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                consumer.addVertex(x, y, z);
                return this;
            }

            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                consumer.setColor(red, green, blue, alpha);
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                consumer.setUv(sprite.getU(u), sprite.getV(v));
                return this;
            }

            @Override
            public VertexConsumer setUv1(int u, int v) {
                consumer.setUv1(u, v);
                return this;
            }

            @Override
            public VertexConsumer setUv2(int u, int v) {
                consumer.setUv2(u, v);
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                consumer.setNormal(x, y, z);
                return this;
            }
        };
    }
}
