/*
 * Checks the mod's client registrations inside the launched test server: menu screens, particle
 * providers and the wings armour model. Each test first calls TTLaunch.player so the mods and
 * registries are loaded. It then fires a client setup handler with a fresh event and inspects the
 * result through the game's own lookups.
 */
package thaumic.tinkerer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.junit.jupiter.api.Test;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.menu.AspectalyzerMenu;
import thaumic.tinkerer.common.registry.TTItems;
import thaumic.tinkerer.common.registry.TTMenuTypes;

class ClientJobsTest {

    @Test
    void everyMenuOfTheModOpensItsOwnScreen() throws Exception {
        ServerPlayer player = TTLaunch.player();
        TTClientSetup.registerMenuScreens(new RegisterMenuScreensEvent());
        // Only menu types in the thaumic_tinkerer namespace are checked, so a newly registered
        // menu without a screen fails here, named by its id.
        for (var id : BuiltInRegistries.MENU.keySet()) {
            if (id.getNamespace().equals("thaumic_tinkerer")) {
                assertTrue(MenuScreens.hasScreen(BuiltInRegistries.MENU.get(id)), id + " has no screen");
            }
        }
        AspectalyzerMenu menu = new AspectalyzerMenu(1, player.getInventory(), new SimpleContainer(1));
        // Opening a screen for an actual menu checks that the factory builds the
        // AspectalyzerScreen class and sets it as the current screen.
        assertTrue(MenuScreens.create(TTMenuTypes.ASPECTALYZER.get(), menu, player.getInventory(), Component.literal("Aspectalyzer")));
        assertInstanceOf(AspectalyzerScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void theModsParticlesAreMadeByTheirProvidersAndDieByThemselves() throws Exception {
        TTLaunch.player();
        Minecraft minecraft = Minecraft.getInstance();
        // The particle engine builds particles in the client's level, so a level is set before any
        // particle is created.
        minecraft.setLevel(new ClientLevel(Level.OVERWORLD));
        TTClientSetup.registerParticleProviders(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        for (var id : BuiltInRegistries.PARTICLE_TYPE.keySet()) {
            if (!id.getNamespace().equals("thaumic_tinkerer")) {
                continue;
            }
            // Every mod particle type is taken to be a SimpleParticleType; any other kind would
            // fail this cast.
            Particle particle = minecraft.particleEngine.createParticle((SimpleParticleType) BuiltInRegistries.PARTICLE_TYPE.get(id),
                    0.5D, 64.0D, 0.5D, 0.0D, 0.0D, 0.0D);
            assertNotNull(particle, id + " has no provider");
            // Each particle gets at most 100 ticks to end its own life; one still alive after that
            // fails the test.
            for (int tick = 0; tick < 100 && particle.isAlive(); tick++) {
                particle.tick();
            }
            assertTrue(!particle.isAlive(), id + " never dies");
        }
    }

    @Test
    void theStratosphereRobesAreDrawnWithWingsPosedFromTheWearer() throws Exception {
        ServerPlayer player = TTLaunch.player();
        TTClientSetup.registerClientExtensions(new RegisterClientExtensionsEvent());
        ItemStack robes = new ItemStack(TTItems.ROBES_STRATOSPHERE.get());
        HumanoidModel<LivingEntity> original = new HumanoidModel<>(
                LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 32).bakeRoot());
        // A distinctive body rotation on the source model lets the test see that the wings model
        // copies the wearer's pose.
        original.body.xRot = 0.5F;

        HumanoidModel<?> model = IClientItemExtensions.of(robes).getHumanoidArmorModel(player, robes, EquipmentSlot.CHEST, original);

        assertInstanceOf(KamiWingsArmorModel.class, model);
        assertEquals(0.5F, model.body.xRot);
        assertTrue(model.body.visible && !model.head.visible);
        // Only the chest slot gets the wings model; for the head slot the given model comes back.
        assertEquals(original, IClientItemExtensions.of(robes).getHumanoidArmorModel(player, robes, EquipmentSlot.HEAD, original));
    }
}
