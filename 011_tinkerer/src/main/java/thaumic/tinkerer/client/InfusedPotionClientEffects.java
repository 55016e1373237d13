/*
 * Gives the infused-potion network class a client callback. Given a centre and a seed, the
 * callback scatters 30 wisp particles over a sphere of radius 2.5 whose centre is one block above
 * that point.
 */
package thaumic.tinkerer.client;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import thaumcraft.client.effects.LegacyParticleEngine;

import thaumic.tinkerer.common.network.TTInfusedPotionNetwork;

@EventBusSubscriber(modid = "thaumic_tinkerer", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class InfusedPotionClientEffects {
    private InfusedPotionClientEffects() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The network class receives this method reference once, during client setup.
        TTInfusedPotionNetwork.installClientEffects(InfusedPotionClientEffects::fireSphere);
    }

    public static void fireSphere(double centerX, double centerY, double centerZ, long seed) {
        // Seeding from the argument makes the pattern reproducible: the same seed always yields
        // the same 30 positions.
        RandomSource random = RandomSource.create(seed);
        for (int index = 0; index < 30; index++) {
            // Both angles are drawn from 0 to 2π. For example, theta = π/2 with phi = 0 gives the
            // offset (2.5, 0, 0).
            double theta = random.nextFloat() * Math.PI * 2.0D;
            double phi = random.nextFloat() * Math.PI * 2.0D;
            double radius = 2.5D;
            double x = radius * Math.sin(theta) * Math.cos(phi);
            double y = radius * Math.sin(theta) * Math.sin(phi);
            double z = radius * Math.cos(theta);
            LegacyParticleEngine.wisp(
                    new Vec3(centerX + x, centerY + y + 1.0D, centerZ + z),
                    0.1F,
                    4,
                    true,
                    1.0F,
                    true);
        }
    }
}
