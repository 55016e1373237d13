package thaumcraft.client.particles;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;

import thaumcraft.api.aspects.Aspect;

/**
 * Wisp of one primal's colour flying out of a primal burst. The spawn's three "speed" values are
 * the point it flies to (see LegacyParticleEngine.primalBurst); it eases out to that point over
 * its life, shrinking as it goes. The colour type is the index into Aspect.primals().
 */
public class PrimalBurstWispParticle extends LegacyAtlasParticle {
    private final double targetX;
    private final double targetY;
    private final double targetZ;
    private final float baseSize;

    private PrimalBurstWispParticle(ClientLevel level, double x, double y, double z, double targetX, double targetY, double targetZ,
                                    int colorType, SpriteSet sprites) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites);
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
        this.hasPhysics = false;
        this.baseSize = 0.3F + random.nextFloat() * 0.1F;
        this.quadSize = baseSize;
        this.lifetime = 20 + random.nextInt(10);
        List<Aspect> primals = Aspect.primals();
        int color = primals.get(Math.floorMod(colorType, primals.size())).color();
        setColor(((color >> 16) & 255) / 255.0F, ((color >> 8) & 255) / 255.0F, (color & 255) / 255.0F);
        setAlpha(0.6F);
        setAtlasRegion(0.0F, 0.875F, 0.1249375F, 0.9999375F);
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
    public void tick() {
        this.xo = x;
        this.yo = y;
        this.zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // A tenth of the remaining way each tick: fast at first, slowing as it nears the point.
        move((targetX - x) * 0.1D, (targetY - y) * 0.1D, (targetZ - z) * 0.1D);
        this.quadSize = baseSize * (lifetime - age + 1.0F) / lifetime;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final int colorType;

        public Provider(SpriteSet sprites, int colorType) {
            this.sprites = sprites;
            this.colorType = colorType;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double targetX, double targetY, double targetZ) {
            return new PrimalBurstWispParticle(level, x, y, z, targetX, targetY, targetZ, colorType, sprites);
        }
    }
}
