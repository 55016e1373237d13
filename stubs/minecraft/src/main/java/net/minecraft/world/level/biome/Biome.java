// Stand-in for Minecraft's Biome: a biome's climate values and mob spawns (bodies come from data/<ns>/worldgen/biome JSON).
package net.minecraft.world.level.biome;

public class Biome {
    private final boolean hasPrecipitation;
    private final float temperature;
    private final float downfall;
    private final MobSpawnSettings mobSettings;

    public Biome(boolean hasPrecipitation, float temperature, float downfall) {
        this(hasPrecipitation, temperature, downfall, MobSpawnSettings.EMPTY);
    }

    public Biome(boolean hasPrecipitation, float temperature, float downfall, MobSpawnSettings mobSettings) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.downfall = downfall;
        this.mobSettings = mobSettings;
    }

    public MobSpawnSettings getMobSettings() {
        return mobSettings;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }

    public float getBaseTemperature() {
        return temperature;
    }

    public float getDownfall() {
        return downfall;
    }

    /** Reads the climate fields and spawners of a biome JSON object. */
    public static Biome fromJson(com.google.gson.JsonObject json) {
        // Missing fields fall back to defaults (precipitation on, temperature and downfall 0.5, no
        // spawners), where the game's codec requires the climate fields.
        return new Biome(!json.has("has_precipitation") || json.get("has_precipitation").getAsBoolean(),
                json.has("temperature") ? json.get("temperature").getAsFloat() : 0.5F,
                json.has("downfall") ? json.get("downfall").getAsFloat() : 0.5F,
                json.has("spawners") ? MobSpawnSettings.fromJson(json.getAsJsonObject("spawners")) : MobSpawnSettings.EMPTY);
    }
}
