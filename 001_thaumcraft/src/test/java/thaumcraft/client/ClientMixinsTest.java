package thaumcraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

import thaumcraft.client.particles.LegacyParticleRenderTypes;
import thaumcraft.common.config.TCClientConfig;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.worldgen.TCBiomes;

/**
 * Started as the client (a test JVM of its own, see the pom), the launcher has Mixin apply 001's client mixins: the
 * game's armour layer texture, particle layer order and grass colour, which the renderers ask for, go through them.
 */
class ClientMixinsTest {
    @Test
    @SuppressWarnings("unchecked")
    void theRobesTextureTheParticleLayerOrderAndTheForestGrassColourGoThroughTheClientMixins() throws Exception {
        ServerPlayer player = TCLaunch.player();
        ItemStack robe = new ItemStack(TCItems.THAUMATURGE_ROBE.get());
        ArmorMaterial.Layer layer = ((ArmorItem) robe.getItem()).getMaterial().value().layers().getFirst();
        assertEquals(ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/robes_1.png"),
                ClientHooks.getArmorTexture(player, robe, layer, false, EquipmentSlot.CHEST));

        var order = ClientHooks.makeParticleRenderTypeComparator(List.of(ParticleRenderType.PARTICLE_SHEET_OPAQUE, ParticleRenderType.CUSTOM));
        assertTrue(order.compare(LegacyParticleRenderTypes.ADDITIVE, ParticleRenderType.CUSTOM) < 0);

        // With TC4's blue forest turned on in the client config, a magical forest's grass is tinted blue.
        ((ModConfigSpec.ConfigValue<Boolean>) TCClientConfig.SPEC.getValues().get("client.blue_magical_forest")).set(true);
        ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD);
        BlockPos pos = new BlockPos(0, 64, 0);
        Holder<Biome> forest = clientLevel.registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(TCBiomes.MAGICAL_FOREST);
        clientLevel.getChunk(pos).fillBiomesFromNoise((x, y, z, sampler) -> forest, Climate.empty());
        assertEquals(0x66aacc, BiomeColors.getAverageGrassColor(clientLevel, pos));
    }
}
