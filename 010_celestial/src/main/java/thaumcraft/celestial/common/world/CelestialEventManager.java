/*
 * Schedules four sky events on a fixed twelve-day cycle of the overworld day clock, each active
 * only inside a tick window of its cycle day, and reports none while raining or outside the
 * overworld. activeEvent maps the current day time to an event, while nextEvent and ticksUntil
 * measure waits to each event's start. tick runs its effects once per 20 game ticks during an
 * active event, sending particles and sounds around each player who can see the sky. During a
 * meteor shower it may also spawn one MeteoriteEntity per day on natural ground far from spawn and
 * players. The day of the last meteorite is kept in one static field shared by every level passed
 * in.
 */
package thaumcraft.celestial.common.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import thaumcraft.celestial.common.entity.MeteoriteEntity;

public final class CelestialEventManager {
	/**
	 * Held only in memory; Long.MIN_VALUE matches no real day, so the first shower can always
	 * spawn a meteorite.
	 */
	private static long lastMeteoriteDay = Long.MIN_VALUE;

	public static final int CYCLE_DAYS = 12;
	public static final int SOLAR_ECLIPSE_DAY = 2;
	public static final int LUNAR_ECLIPSE_DAY = 5;
	public static final int METEOR_DAY = 7;
	public static final int FORBIDDEN_STAR_DAY = 10;

	/**
	 * start and end are inclusive ticks within the 24000-tick day; for example, SOLAR_ECLIPSE is
	 * active from 3000 to 9000 on every day whose index mod 12 is 2.
	 */
	public enum Event {
		NONE(-1, 0, 0),
		SOLAR_ECLIPSE(SOLAR_ECLIPSE_DAY, 3000, 9000),
		LUNAR_ECLIPSE(LUNAR_ECLIPSE_DAY, 13000, 23000),
		METEOR_SHOWER(METEOR_DAY, 13000, 23000),
		FORBIDDEN_STAR(FORBIDDEN_STAR_DAY, 15000, 23000);

		private final int cycleDay;
		private final int start;
		private final int end;

		Event(int cycleDay, int start, int end) {
			this.cycleDay = cycleDay;
			this.start = start;
			this.end = end;
		}
	}

	private CelestialEventManager() {
	}

	public static Event activeEvent(Level level) {
		if (!level.dimension().equals(Level.OVERWORLD) || level.isRaining()) {
			return Event.NONE;
		}

		// Example: a day time of 175000 gives day 7 and time 7000, so cycle day 7, which is before
		// the meteor window opens at 13000. floorMod keeps negative day times within 0..11.
		long day = Math.floorDiv(level.getDayTime(), 24000L);
		long time = Math.floorMod(level.getDayTime(), 24000L);
		int cycleDay = Math.floorMod(day, CYCLE_DAYS);

		// Each event has its own cycle day, so at most one window can match.
		for (Event event : Event.values()) {
			if (event != Event.NONE && event.cycleDay == cycleDay && time >= event.start && time <= event.end) {
				return event;
			}
		}

		return Event.NONE;
	}

	public static Event nextEvent(Level level) {
		long now = level.getDayTime();
		// Ties keep the earlier declared event because the comparison is strict.
		Event next = Event.SOLAR_ECLIPSE;
		long best = Long.MAX_VALUE;
		for (Event event : Event.values()) {
			if (event == Event.NONE) {
				continue;
			}
			long wait = ticksUntil(level, event);
			if (wait < best) {
				best = wait;
				next = event;
			}
		}
		return next;
	}

	public static long ticksUntilNextEvent(Level level) {
		return ticksUntil(level, nextEvent(level));
	}

	public static boolean isMeteorShower(Level level) {
		return activeEvent(level) == Event.METEOR_SHOWER;
	}

	public static long ticksUntilMeteorShower(Level level) {
		return ticksUntil(level, Event.METEOR_SHOWER);
	}

	private static long ticksUntil(Level level, Event event) {
		long now = level.getDayTime();
		long day = Math.floorDiv(now, 24000L);
		long cycleDay = Math.floorMod(day, CYCLE_DAYS);
		// Example: at 175000 (cycle day 7) the meteor shower is 0 days away, so the target is
		// 7*24000+13000=181000 and the wait is 6000.
		long days = Math.floorMod(event.cycleDay - cycleDay, CYCLE_DAYS);
		long target = (day + days) * 24000L + event.start;
		// Once an event's start has passed, even while it is still active, the wait counts to the
		// next cycle, 288000 ticks later.
		if (target <= now) {
			target += CYCLE_DAYS * 24000L;
		}
		return target - now;
	}

	public static void tick(ServerLevel level) {
		Event event = activeEvent(level);
		// Throttles to every 20th game tick; game time keeps counting even when day time is
		// changed.
		if (event == Event.NONE || level.getGameTime() % 20 != 0) {
			return;
		}

		for (ServerPlayer player : level.players()) {
			// Sky is tested two blocks above the player's block position.
			BlockPos eye = player.blockPosition().above(2);
			if (!level.canSeeSky(eye)) {
				continue;
			}
			switch (event) {
				case SOLAR_ECLIPSE -> eclipseParticles(level, player, ParticleTypes.SMOKE, 0.25D);
				case LUNAR_ECLIPSE -> eclipseParticles(level, player, ParticleTypes.SOUL_FIRE_FLAME, 0.12D);
				case METEOR_SHOWER -> meteorShower(level, player);
				case FORBIDDEN_STAR -> forbiddenStar(level, player);
				default -> {
				}
			}
		}

		// Runs once per level per call, not once per player.
		if (event == Event.METEOR_SHOWER) {
			trySpawnMeteorite(level);
		}
	}

	private static void eclipseParticles(ServerLevel level, ServerPlayer player, net.minecraft.core.particles.SimpleParticleType particle, double speed) {
		// Over 20 ticks the angle advances 0.5 rad, orbiting a ring of radius 7 nine blocks above
		// the player.
		double angle = level.getGameTime() * 0.025D;
		double x = player.getX() + Math.cos(angle) * 7.0D;
		double z = player.getZ() + Math.sin(angle) * 7.0D;
		level.sendParticles(particle, x, player.getY() + 9.0D, z, 3, 0.15D, 0.05D, 0.15D, speed);
	}

	private static void forbiddenStar(ServerLevel level, ServerPlayer player) {
		double angle = level.getGameTime() * 0.012D;
		double x = player.getX() + Math.cos(angle) * 14.0D;
		double z = player.getZ() + Math.sin(angle) * 14.0D;
		level.sendParticles(ParticleTypes.PORTAL, x, player.getY() + 18.0D, z, 5, 0.25D, 0.25D, 0.25D, 0.05D);
		if (level.random.nextInt(40) == 0) {
			level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.AMBIENT, 0.5F, 0.45F);
		}
	}

	private static void meteorShower(ServerLevel level, ServerPlayer player) {
		// Offsets range from -32 to 32 blocks, and the height is 45 to 64 blocks above the player.
		double sx = player.getX() + level.random.nextInt(65) - 32.0D;
		double sz = player.getZ() + level.random.nextInt(65) - 32.0D;
		double sy = player.getY() + 45.0D + level.random.nextInt(20);
		// Twelve points step down and sideways to draw one diagonal streak.
		for (int step = 0; step < 12; step++) {
			level.sendParticles(ParticleTypes.END_ROD, sx - step * 1.35D, sy - step, sz + step * 0.45D, 1, 0.04D, 0.04D, 0.04D, 0.0D);
		}
	}

	private static void trySpawnMeteorite(ServerLevel level) {
		long day = Math.floorDiv(level.getDayTime(), 24000L);
		// Beyond the once-per-day limit, each call has a 1 in 18 chance.
		if (day == lastMeteoriteDay || level.players().isEmpty() || level.random.nextInt(18) != 0) {
			return;
		}

		ServerPlayer anchor = level.players().get(level.random.nextInt(level.players().size()));
		for (int attempt = 0; attempt < 24; attempt++) {
			double angle = level.random.nextDouble() * Math.PI * 2.0D;
			// Distance from the anchor is 144 to 240 blocks.
			int distance = 144 + level.random.nextInt(97);
			int x = anchor.blockPosition().getX() + (int) Math.round(Math.cos(angle) * distance);
			int z = anchor.blockPosition().getZ() + (int) Math.round(Math.sin(angle) * distance);
			int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			BlockPos target = new BlockPos(x, y, z);
			if (isRemoteNaturalSite(level, target)) {
				// Launches 110 blocks above the surface, capped 8 below the build limit.
				int launchY = Math.min(level.getMaxBuildHeight() - 8, y + 110);
				level.addFreshEntity(new MeteoriteEntity(level, target, launchY));
				level.playSound(null, target, SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.AMBIENT, 3.0F, 0.45F);
				// Set only on success, so failed searches can retry on later calls that day.
				lastMeteoriteDay = day;
				return;
			}
		}
	}

	private static boolean isRemoteNaturalSite(ServerLevel level, BlockPos target) {
		// Squared distances avoid square roots; the site must be at least 192 blocks from world
		// spawn and 112 from every player.
		if (target.distSqr(level.getSharedSpawnPos()) < 192.0D * 192.0D) {
			return false;
		}
		for (ServerPlayer player : level.players()) {
			if (target.distSqr(player.blockPosition()) < 112.0D * 112.0D) {
				return false;
			}
		}

		// The heightmap gives the first open block, so the block below is the surface.
		BlockState surface = level.getBlockState(target.below());
		if (!(surface.is(BlockTags.DIRT) || surface.is(BlockTags.SAND) || surface.is(BlockTags.BASE_STONE_OVERWORLD) || surface.is(BlockTags.SNOW) || surface.is(BlockTags.TERRACOTTA))) {
			return false;
		}
		if (!level.getFluidState(target).isEmpty() || !level.canSeeSky(target)) {
			return false;
		}

		// Samples an 11 by 11 grid, 8 blocks apart, across 81 blocks and rejects the site if any
		// sampled top block is a block entity or a listed building block.
		for (int dx = -40; dx <= 40; dx += 8) {
			for (int dz = -40; dz <= 40; dz += 8) {
				int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target.getX() + dx, target.getZ() + dz);
				BlockPos sample = new BlockPos(target.getX() + dx, y - 1, target.getZ() + dz);
				BlockState state = level.getBlockState(sample);
				if (level.getBlockEntity(sample) != null || state.is(BlockTags.PLANKS) || state.is(BlockTags.WOOL) || state.is(Blocks.BRICKS) || state.is(Blocks.CRAFTING_TABLE) || state.is(Blocks.FURNACE) || state.is(Blocks.CHEST) || state.is(Blocks.TORCH) || state.is(Blocks.REDSTONE_WIRE)) {
					return false;
				}
			}
		}
		return true;
	}
}
