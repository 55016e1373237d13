/*
 * A dropped item that, on the server, gives off tinted dust every tick and a soft sound every 30
 * ticks. Once its item entity is 100 ticks old, it flips the weather (SKY) or jumps the clock
 * (TIME). It then bursts with end rod particles and a glass sound and removes itself.
 */
package com.telvatix.taintedmagic.common.item;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public final class SalisItem extends Item {
	public enum Kind {
		SKY, TIME
	}

	private final Kind kind;

	public SalisItem(Kind kind, Item.Properties properties) {
		super(properties);
		this.kind = kind;
	}

	@Override
	public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
		// Returning false keeps normal item entity handling; the final true is returned only after
		// the entity has been discarded.
		if (!(entity.level() instanceof ServerLevel level))
			return false;

		if (entity.tickCount % 30 == 1)
			level.playSound(null, entity.blockPosition(), SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.NEUTRAL,
					0.1F, 1.0F + level.random.nextFloat() * 0.5F);

		level.sendParticles(
				new DustParticleOptions(new Vector3f(kind == Kind.SKY ? 0.45F : 0.65F,
						kind == Kind.SKY ? 0.75F : 0.55F, 1.0F), 1.0F),
				entity.getX(), entity.getY() + 0.25D, entity.getZ(), 2, 0.2D, 0.2D, 0.2D, 0.01D);

		if (entity.tickCount < 100)
			return false;

		if (kind == Kind.SKY) {
			boolean clear = level.isRaining();
			// If it is raining, this sets 24000 ticks of clear weather. Otherwise it starts 24000
			// ticks of rain, with a 1 in 10 chance of thunder.
			level.setWeatherParameters(clear ? 24_000 : 0, clear ? 0 : 24_000, !clear,
					!clear && level.random.nextInt(10) == 0);
		}
		else
			level.setDayTime(level.getDayTime() - level.getDayTime() % 24_000L + (level.isDay() ? 14_000L : 24_000L));

		level.sendParticles(ParticleTypes.END_ROD, entity.getX(), entity.getY(), entity.getZ(), 200, 0.4D, 0.4D, 0.4D,
				0.15D);
		level.playSound(null, entity.blockPosition(), SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 0.3F,
				1.0F + level.random.nextFloat() * 0.25F);
		entity.discard();
		return true;
	}
}
