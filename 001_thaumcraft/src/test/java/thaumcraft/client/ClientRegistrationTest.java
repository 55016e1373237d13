/*
 * Checks that the client setup registers a renderer for each entity type and a particle provider
 * for each particle type in the "thaumcraft" namespace, and that each one can be used. The
 * renderer test lets TCClientSetup fill two maps owned by the test through a RegisterRenderers
 * event, then hands those maps to the game's entity and block entity dispatchers. The particle
 * test creates each mod particle on a client level and ticks it until it dies.
 */
package thaumcraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

import org.junit.jupiter.api.Test;

import thaumcraft.common.items.TCLaunch;

class ClientRegistrationTest {
    /** Every entity type of the mod gets a renderer, and every renderer it registers can be made from its layers. */
    @Test
    void everyEntityTypeGetsARendererThatCanBeMade() throws Exception {
        TCLaunch.player();
        Minecraft minecraft = Minecraft.getInstance();
        // Layer definitions go in before any renderer is built, so the models the renderers are
        // made from exist when createRenderers runs.
        TCClientSetup.registerLayerDefinitions(new EntityRenderersEvent.RegisterLayerDefinitions(minecraft.getEntityModels()));
        Map<EntityType<?>, EntityRendererProvider<?>> entities = new HashMap<>();
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntities = new HashMap<>();
        // The event writes into these fresh maps, so afterwards they hold only what TCClientSetup
        // registered.
        TCClientSetup.registerRenderers(new EntityRenderersEvent.RegisterRenderers(entities, blockEntities));

        var entityTypes = BuiltInRegistries.registry(Registries.ENTITY_TYPE);
        for (var id : entityTypes.keySet()) {
            if (id.getNamespace().equals("thaumcraft")) {
                assertTrue(entities.containsKey(entityTypes.get(id)), id + " has no renderer");
            }
        }
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(minecraft.getEntityRenderDispatcher(),
                minecraft.getItemRenderer(), minecraft.getBlockRenderer(), minecraft.gameRenderer.itemInHandRenderer,
                minecraft.getResourceManager(), minecraft.getEntityModels(), minecraft.getModelManager(), minecraft.font);
        minecraft.getEntityRenderDispatcher().createRenderers(entities, context);
        // Equal sizes show that the dispatcher holds one renderer for every registered provider,
        // with none dropped.
        assertEquals(entities.size(), minecraft.getEntityRenderDispatcher().getRenderers().size());
        // Block entity renderers are only built here; nothing is asserted about them beyond
        // construction succeeding.
        minecraft.getBlockEntityRenderDispatcher().createRenderers(blockEntities, new BlockEntityRendererProvider.Context(
                minecraft.getBlockEntityRenderDispatcher(), minecraft.getBlockRenderer(), minecraft.getItemRenderer(),
                minecraft.getEntityRenderDispatcher(), minecraft.getEntityModels(), minecraft.font));
    }

    /** Every particle type of the mod gets a provider whose particle ends by itself. */
    @Test
    void everyParticleTypeMakesAParticleThatDies() throws Exception {
        TCLaunch.player();
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setLevel(new ClientLevel(Level.OVERWORLD));
        TCClientSetup.registerParticleProviders(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        // The cast below requires each mod particle type to be a SimpleParticleType; any other
        // kind fails with a ClassCastException rather than an assertion.
        for (var id : BuiltInRegistries.PARTICLE_TYPE.keySet()) {
            if (!id.getNamespace().equals("thaumcraft")) {
                continue;
            }
            // Three small values: a speed, a colour or a nearby target point, depending on the particle.
            Particle particle = minecraft.particleEngine.createParticle((SimpleParticleType) BuiltInRegistries.PARTICLE_TYPE.get(id),
                    0.5D, 64.0D, 0.5D, 0.5D, 64.5D, 0.5D);
            assertNotNull(particle, id + " has no provider");
            // The loop runs at most 5000 ticks, 250 seconds of game time at 20 ticks a second, and
            // stops early once the particle dies; one still alive at the cap fails below.
            for (int tick = 0; tick < 5000 && particle.isAlive(); tick++) {
                particle.tick();
            }
            assertTrue(!particle.isAlive(), id + " never dies");
        }
    }
}
