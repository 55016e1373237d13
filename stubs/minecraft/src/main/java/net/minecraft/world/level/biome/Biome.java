// Stand-in for Minecraft's Biome: a biome's climate values (bodies come from data/<ns>/worldgen/biome JSON).
package net.minecraft.world.level.biome;

public class Biome {
    private final boolean hasPrecipitation;
    private final float temperature;
    private final float downfall;

    public Biome(boolean hasPrecipitation, float temperature, float downfall) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.downfall = downfall;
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

    /** Reads the climate fields of a biome JSON object. */
    public static Biome fromJson(com.google.gson.JsonObject json) {
        return new Biome(!json.has("has_precipitation") || json.get("has_precipitation").getAsBoolean(),
                json.has("temperature") ? json.get("temperature").getAsFloat() : 0.5F,
                json.has("downfall") ? json.get("downfall").getAsFloat() : 0.5F);
    }
}
