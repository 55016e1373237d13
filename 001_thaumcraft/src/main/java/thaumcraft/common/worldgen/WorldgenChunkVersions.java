/*
 * Keeps a per-chunk map from feature name to the version last applied, stored as a serialized
 * NeoForge data attachment registered on the mod bus. version reads it with 0 for unknown names,
 * and isCurrent compares that against a target. mark only ever raises a stored number, and flags
 * the chunk unsaved so the change is written out.
 */
package thaumcraft.common.worldgen;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "thaumcraft", bus = EventBusSubscriber.Bus.MOD)
public final class WorldgenChunkVersions {
    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "worldgen_feature_versions");
    /**
     * The decoded map is copied into a HashMap so that mark can put into it after the chunk is
     * loaded.
     */
    private static final Codec<Map<String, Integer>> CODEC =
            Codec.unboundedMap(Codec.STRING, Codec.INT).xmap(HashMap::new, map -> map);
    private static final AttachmentType<Map<String, Integer>> VERSIONS =
            AttachmentType.<Map<String, Integer>>builder(() -> new HashMap<>()).serialize(CODEC).build();

    private WorldgenChunkVersions() {
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, ID, () -> VERSIONS);
    }

    public static int version(ChunkAccess chunk, String feature) {
        return chunk.getData(VERSIONS).getOrDefault(feature, 0);
    }

    public static boolean isCurrent(ChunkAccess chunk, String feature, int targetVersion) {
        return version(chunk, feature) >= targetVersion;
    }

    /**
     * A target at or below the stored value leaves both the map and the save flag alone: with 3
     * stored, marking 2 does nothing and marking 4 stores 4.
     */
    public static void mark(ChunkAccess chunk, String feature, int targetVersion) {
        Map<String, Integer> versions = chunk.getData(VERSIONS);
        if (versions.getOrDefault(feature, 0) < targetVersion) {
            versions.put(feature, targetVersion);
            chunk.setUnsaved(true);
        }
    }

    /**
     * An immutable copy, so later marks do not show through it.
     */
    public static Map<String, Integer> snapshot(ChunkAccess chunk) {
        return Map.copyOf(chunk.getData(VERSIONS));
    }
}
