/*
 * Lets code outside this package create pollution particles by passing every argument unchanged to
 * the package-private factory, which returns null under the same condition.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;

public final class LegacyPollutionParticleAccess {
    private LegacyPollutionParticleAccess() {
    }

    public static Particle create(ClientLevel level, double x, double y, double z,
                                  double xSpeed, double ySpeed, double zSpeed,
                                  int lifetime, float rotation, float rotationSpeed,
                                  double windX, double windZ) {
        return LegacyPollutionParticle.create(level, x, y, z, xSpeed, ySpeed, zSpeed,
                lifetime, rotation, rotationSpeed, windX, windZ);
    }
}
