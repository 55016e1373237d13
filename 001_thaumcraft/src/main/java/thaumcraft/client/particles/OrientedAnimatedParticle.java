/*
 * Base for flat quads that ShieldRuneParticle and SonicParticle orient by a stored yaw and pitch
 * rather than by the camera, and animate by picking frames from a sprite set. Subclasses set yaw,
 * pitch, halfWidth and halfHeight and call selectFrame from tick. render rebuilds the quad from
 * those fields every frame, so changes made in tick show on the next draw. The particles have no
 * physics, draw with additive blending and use one fixed light value.
 */
package thaumcraft.client.particles;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

abstract class OrientedAnimatedParticle extends TextureSheetParticle {
    protected final SpriteSet sprites;
    /**
     * Degrees. render turns the quad about Y by 180 minus yaw, then tilts it about its own X axis
     * by minus pitch.
     */
    protected float yaw;
    protected float pitch;
    /**
     * Half extents in blocks along the quad's local X and Y, so the drawn quad is twice these
     * sizes.
     */
    protected float halfWidth;
    protected float halfHeight;

    protected OrientedAnimatedParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.hasPhysics = false;
        // Starts on the first sprite, so the particle has a texture before a subclass picks a
        // frame.
        this.setSprite(sprites.get(0, 1));
    }

    @Override
    public ParticleRenderType getRenderType() {
        return LegacyParticleRenderTypes.ADDITIVE;
    }

    @Override
    protected int getLightColor(float partialTick) {
        return 0xF000F0;
    }

    @Override
    public void render(VertexConsumer consumer, Camera camera, float partialTicks) {
        Vec3 cameraPos = camera.getPosition();
        // Interpolates between last and current tick positions and makes the result
        // camera-relative. This is why subclasses copy x, y, z into xo, yo, zo at the start of
        // tick.
        float renderX = (float) (Mth.lerp(partialTicks, this.xo, this.x) - cameraPos.x);
        float renderY = (float) (Mth.lerp(partialTicks, this.yo, this.y) - cameraPos.y);
        float renderZ = (float) (Mth.lerp(partialTicks, this.zo, this.z) - cameraPos.z);

        Quaternionf rotation = new Quaternionf()
                .rotationY((180.0F - this.yaw) * Mth.DEG_TO_RAD)
                .rotateX(-this.pitch * Mth.DEG_TO_RAD);
        // Corners in the order top-left, top-right, bottom-right, bottom-left, in the quad's own
        // plane at z = 0.
        Vector3f[] vertices = new Vector3f[] {
                new Vector3f(-this.halfWidth, this.halfHeight, 0.0F),
                new Vector3f(this.halfWidth, this.halfHeight, 0.0F),
                new Vector3f(this.halfWidth, -this.halfHeight, 0.0F),
                new Vector3f(-this.halfWidth, -this.halfHeight, 0.0F)
        };
        for (Vector3f vertex : vertices) {
            vertex.rotate(rotation).add(renderX, renderY, renderZ);
        }

        // Scales each channel to a byte and clamps it: an rCol of 1.2 gives 306, which is stored
        // as 255.
        int r = Mth.clamp((int) (this.rCol * 255.0F), 0, 255);
        int g = Mth.clamp((int) (this.gCol * 255.0F), 0, 255);
        int b = Mth.clamp((int) (this.bCol * 255.0F), 0, 255);
        int a = Mth.clamp((int) (this.alpha * 255.0F), 0, 255);
        // U1 goes on the negative-X corners and U0 on the positive-X ones, so the sprite is
        // mirrored left to right against the local X axis.
        vertex(consumer, vertices[0], this.getU1(), this.getV0(), r, g, b, a);
        vertex(consumer, vertices[1], this.getU0(), this.getV0(), r, g, b, a);
        vertex(consumer, vertices[2], this.getU0(), this.getV1(), r, g, b, a);
        vertex(consumer, vertices[3], this.getU1(), this.getV1(), r, g, b, a);
    }

    /**
     * Clamps frame into 0..lastFrame and passes it to SpriteSet.get as an age over a lifetime, so
     * frame 7 of lastFrame 14 picks the sprite halfway through the set. max(1, ...) keeps that
     * lifetime non-zero when lastFrame is 0.
     */
    protected final void selectFrame(int frame, int lastFrame) {
        this.setSprite(sprites.get(Mth.clamp(frame, 0, lastFrame), Math.max(1, lastFrame)));
    }

    private static void vertex(VertexConsumer consumer, Vector3f vertex, float u, float v, int r, int g, int b, int a) {
        consumer.addVertex(vertex.x, vertex.y, vertex.z)
                .setUv(u, v)
                .setColor(r, g, b, a)
                .setLight(0xF000F0);
    }
}
