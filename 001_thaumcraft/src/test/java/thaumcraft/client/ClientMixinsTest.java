package thaumcraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.client.ClientHooks;

import org.junit.jupiter.api.Test;

import thaumcraft.client.particles.LegacyParticleRenderTypes;
import thaumcraft.common.registry.TCItems;

/**
 * Started as the client (a test JVM of its own, see the pom), the launcher has Mixin apply 001's client mixins: the
 * game's armour layer texture and particle layer order, which the renderers ask for, go through them.
 */
class ClientMixinsTest {
    @Test
    void theRobeGetsItsOwnArmourTextureAndLegacyParticleLayersDrawBeforeCustomOnes() throws Exception {
        Launcher launcher = new Launcher(Dist.CLIENT, new PrintStream(OutputStream.nullOutputStream()));
        launcher.load();
        launcher.startServer();
        ServerPlayer player = launcher.joinPlayer("tester");
        ItemStack robe = new ItemStack(TCItems.THAUMATURGE_ROBE.get());
        ArmorMaterial.Layer layer = ((ArmorItem) robe.getItem()).getMaterial().value().layers().getFirst();
        assertEquals(ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/robes_1.png"),
                ClientHooks.getArmorTexture(player, robe, layer, false, EquipmentSlot.CHEST));

        var order = ClientHooks.makeParticleRenderTypeComparator(List.of(ParticleRenderType.PARTICLE_SHEET_OPAQUE, ParticleRenderType.CUSTOM));
        assertTrue(order.compare(LegacyParticleRenderTypes.ADDITIVE, ParticleRenderType.CUSTOM) < 0);
    }
}
