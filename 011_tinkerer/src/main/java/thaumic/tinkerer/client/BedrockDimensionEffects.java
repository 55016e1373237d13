/*
 * Supplies fixed client visuals for the bedrock dimension. The fog colour, fog flag and lightmap
 * each ignore the biome, brightness and light values passed in.
 */
package thaumic.tinkerer.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import thaumic.tinkerer.common.world.LegacyBedrockDimensionRules;

/**
 * Bedrock dimension visuals: no sky, a constant fog colour and a full-bright lightmap.
 */
public final class BedrockDimensionEffects extends DimensionSpecialEffects {
	/**
	 * Each channel is converted by LegacyBedrockDimensionRules.fogComponent from the integer
	 * levels 160, 128 and 160, so red and blue match.
	 */
	public static final Vec3 FOG_COLOR = new Vec3(
			LegacyBedrockDimensionRules.fogComponent(160),
			LegacyBedrockDimensionRules.fogComponent(128),
			LegacyBedrockDimensionRules.fogComponent(160)
	);

	public BedrockDimensionEffects() {
		// In order, these set no cloud height (NaN), no ground, no sky type, a forced bright
		// lightmap and constant ambient light.
		super(Float.NaN, false, SkyType.NONE, true, true);
	}

	@Override
	public Vec3 getBrightnessDependentFogColor(Vec3 biomeFogColor, float brightness) {
		return FOG_COLOR;
	}

	@Override
	public boolean isFoggyAt(int x, int z) {
		return false;
	}

	@Override
	public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken, float blockLightRedFlicker, float skyLight, int pixelX, int pixelY, Vector3f colors) {
		// Every lightmap entry becomes white, whatever the sky light, block light and flicker
		// inputs are.
		colors.set(1.0F, 1.0F, 1.0F);
	}
}
