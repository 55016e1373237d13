/*
 * Holds the fixed numbers and small formulas the legacy particle effects use: colours, sound odds,
 * volumes and pitches, swarm movement, crucible boiling and taint splash values. Callers read the
 * constants directly and call the static helpers with their own random rolls. The helpers hold no
 * state, and the lightning palette is looked up by index through a clamped accessor.
 */
package thaumcraft.common.particles;

import net.minecraft.util.Mth;

/**
 * Constants and formulas for the legacy particle effects, kept free of
 * client-only renderer types.
 */
public final class LegacyParticleProfiles {

	/**
	 * Matches the number of entries in LIGHTNING_TYPES below; lightningType clamps to the array
	 * length, not to this constant.
	 */
	public static final int LIGHTNING_TYPE_COUNT = 7;
	/**
	 * The should...Tinkle and shouldSwarmBuzz checks ignore these chance values and only test for
	 * a roll of zero, so the odds depend entirely on how the caller draws the roll.
	 */
	public static final int WISP_TINKLE_CHANCE = 3;
	public static final int SPARKLE_TINKLE_CHANCE = 10;
	public static final float TINKLE_VOLUME = 0.02F;
	public static final int SWARM_BUZZ_CHANCE = 50;
	public static final int SWARM_BUZZ_MAXIMUM = 3;
	public static final double SWARM_BUZZ_RANGE = 8.0D;
	public static final float SWARM_BUZZ_VOLUME = 0.03F;
	/**
	 * 1,500,000 nanoseconds is 1.5 milliseconds.
	 */
	public static final long SWARM_BUZZ_WINDOW_NANOS = 1_500_000L;
	public static final int SWARM_FAST_RENDER_DISTANCE = 32;
	public static final int SWARM_FANCY_RENDER_DISTANCE = 64;
	public static final float SWARM_FULL_SPEED = 0.22F;
	public static final float SWARM_FULL_TURN_SPEED = 15.0F;
	public static final float SWARM_FULL_GRAVITY = 0.08F;
	public static final float SWARM_SPORE_SPEED = 0.1F;
	public static final float SWARM_SPORE_TURN_SPEED = 10.0F;
	public static final float SWARM_SPORE_GRAVITY = 0.0F;
	public static final int SWARM_BASE_COUNT = 25;
	public static final int SWARM_MINIMUM_COUNT = 10;
	public static final int SWARM_DEATH_FADE_TICKS = 50;
	public static final int CRUCIBLE_BOIL_ITERATIONS = 10;
	public static final double CRUCIBLE_BUBBLE_SPEED_FACTOR = 0.003D;
	public static final float CRUCIBLE_BOIL_SOUND_VOLUME = 0.2F;
	public static final float CRUCIBLE_BOIL_SOUND_PITCH = 1.0F;
	public static final float TAINT_BRIGHT_RED = 0.6F;
	public static final float TAINT_DARK_RED = 0.3F;
	public static final float TAINT_GREEN = 0.0F;
	public static final float TAINT_BLUE = 0.3F;
	public static final float TAINT_BRIGHT_ALPHA = 0.4F;
	public static final float TAINT_DARK_ALPHA = 0.6F;
	public static final float TAINT_SPLAT_DISTANCE_MIN = 0.5F;
	public static final float TAINT_SPLAT_DISTANCE_SPAN = 0.5F;
	public static final float TAINT_EXPLOSION_SPEED_FACTOR = 0.15F;
	public static final double TAINT_EXPLOSION_DAMPING = 0.964D;
	public static final double TAINT_EXPLOSION_VERTICAL_LIFT = 0.1D;
	public static final int TAINT_LIFETIME_NUMERATOR = 66;
	public static final float TAINT_LIFETIME_RANDOM_SPAN = 0.9F;
	public static final float TAINT_LIFETIME_RANDOM_MINIMUM = 0.1F;
	public static final int BOTTLED_TAINT_FRAGMENT_COUNT = 8;
	public static final double BOTTLED_TAINT_HORIZONTAL_SPEED = 0.15D;
	public static final double BOTTLED_TAINT_VERTICAL_SPEED = 0.2D;
	public static final float BOTTLED_TAINT_SOUND_VOLUME = 1.0F;
	public static final float BOTTLED_TAINT_SOUND_PITCH_MINIMUM = 0.9F;
	public static final float BOTTLED_TAINT_SOUND_PITCH_SPAN = 0.1F;
	/**
	 * Indexed by lightning type. Entries 0 to 4 draw additively at full alpha. Entry 5 is
	 * non-additive with a black inner colour. Entry 6 is non-additive, pale cyan on both layers
	 * and scaled to 0.2 alpha.
	 */
	private static final LightningType[] LIGHTNING_TYPES = {
			new LightningType(new Color(0.6F, 0.3F, 0.6F), new Color(1.0F, 0.6F, 1.0F), true, 1.0F),
			new LightningType(new Color(0.6F, 0.6F, 0.1F), new Color(1.0F, 1.0F, 0.1F), true, 1.0F),
			new LightningType(new Color(0.1F, 0.1F, 0.6F), new Color(0.1F, 0.1F, 1.0F), true, 1.0F),
			new LightningType(new Color(0.1F, 1.0F, 0.1F), new Color(0.1F, 0.6F, 0.1F), true, 1.0F),
			new LightningType(new Color(0.6F, 0.1F, 0.1F), new Color(1.0F, 0.1F, 0.1F), true, 1.0F),
			new LightningType(new Color(0.6F, 0.2F, 0.6F), new Color(0.0F, 0.0F, 0.0F), false, 1.0F),
			new LightningType(new Color(0.75F, 1.0F, 1.0F), new Color(0.75F, 1.0F, 1.0F), false, 0.2F),
	};

	private LegacyParticleProfiles() {
	}

	public static LightningType lightningType(int type) {
		// Out-of-range types are clamped rather than rejected, so -3 picks entry 0 and 12 picks
		// entry 6; no index can throw.
		return LIGHTNING_TYPES[Mth.clamp(type, 0, LIGHTNING_TYPES.length - 1)];
	}

	public static boolean shouldWispTinkle(int roll) {
		return roll == 0;
	}

	public static boolean shouldSparkleTinkle(int roll) {
		return roll == 0;
	}

	public static boolean shouldSwarmBuzz(int roll) {
		return roll == 0;
	}

	/**
	 * Equal inputs give a pitch of 1.0, since 0.5 × 2.0 = 1.0. With first 0.8 and second 0.3 the
	 * pitch is 0.5 × (0.3 + 2.0) = 1.15.
	 */
	public static float wispTinklePitch(float first, float second) {
		return 0.5F * ((first - second) * 0.6F + 2.0F);
	}

	/**
	 * Same shape as the wisp pitch but scaled by 0.7, so equal inputs give 1.4 and a difference of
	 * 0.5 gives 0.7 × 2.3 = 1.61.
	 */
	public static float sparkleTinklePitch(float first, float second) {
		return 0.7F * ((first - second) * 0.6F + 2.0F);
	}

	/**
	 * Linear from 0.5 at input 0 to 0.9 at input 1, so an input of 0.5 gives 0.7.
	 */
	public static float swarmBuzzPitch(float random) {
		return 0.5F + random * 0.4F;
	}

	/**
	 * Outer and inner are the two colour layers of a bolt. additive selects the blend mode, and
	 * alphaMultiplier scales opacity.
	 */
	public record LightningType(Color outer, Color inner, boolean additive, float alphaMultiplier) {
	}

	public record Color(float red, float green, float blue) {
	}
}
