/*
 * Makes an item-breaking particle with a caller-chosen velocity, tint, alpha and lifetime.
 */
package thaumcraft.client.particles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.BreakingItemParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public final class LegacyTaintBreakingParticle extends BreakingItemParticle {
    public LegacyTaintBreakingParticle(ClientLevel level, double x, double y, double z,
                                       ItemStack stack, double velocityX, double velocityY, double velocityZ,
                                       float red, float green, float blue, float alpha, int lifetime) {
        super(level, x, y, z, velocityX, velocityY, velocityZ, stack);
        // Velocity is set again after the superclass constructor, so the particle starts at
        // exactly the given velocity.
        this.xd = velocityX;
        this.yd = velocityY;
        this.zd = velocityZ;
        // Colour and alpha are clamped to 0-1, and lifetime is held at a minimum of 1 tick.
        setColor(Mth.clamp(red, 0.0F, 1.0F), Mth.clamp(green, 0.0F, 1.0F), Mth.clamp(blue, 0.0F, 1.0F));
        setAlpha(Mth.clamp(alpha, 0.0F, 1.0F));
        this.lifetime = Math.max(1, lifetime);
    }
}
