/*
 * Stores one linked-inventory reference on a focus stack: an encoded frequency compound, a 12-bit
 * numeric frequency and an optional owner name, all inside custom data. Callers bind a focus, read
 * it back through the accessors, and either clear it fully or, with clearToVanilla, drop the
 * frequency while keeping or replacing the owner. Every read goes through data, which copies the
 * tag, so reads never change the stack.
 */
package thaumic.tinkerer.common.item;

import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Stores one compact linked-inventory reference on an Ender Rift Focus. */
public final class EnderRiftBinding {
	private static final String FREQUENCY = "tt_ender_rift_frequency";
	private static final String LEGACY_FREQUENCY = "tt_ender_rift_legacy_frequency";
	private static final String OWNER = "tt_ender_rift_owner";

	private EnderRiftBinding() {
	}

	public static boolean isBound(ItemStack focus) {
		// Only a compound under FREQUENCY counts as bound; the numeric frequency or owner alone
		// does not.
		return data(focus).contains(FREQUENCY, Tag.TAG_COMPOUND);
	}

	public static Optional<CompoundTag> frequency(ItemStack focus) {
		CompoundTag data = data(focus);
		return data.contains(FREQUENCY, Tag.TAG_COMPOUND)
				? Optional.of(data.getCompound(FREQUENCY).copy())
				: Optional.empty();
	}

	public static String owner(ItemStack focus) {
		return data(focus).getString(OWNER);
	}

	public static OptionalInt legacyFrequency(ItemStack focus) {
		CompoundTag data = data(focus);
		return data.contains(LEGACY_FREQUENCY, Tag.TAG_INT)
				? OptionalInt.of(data.getInt(LEGACY_FREQUENCY))
				: OptionalInt.empty();
	}

	public static void bind(ItemStack focus, CompoundTag encodedFrequency, String owner) {
		// Derives the numeric frequency from the compound's hash; the & 0xFFF in bind keeps it in
		// 0..4095, so a hash of -1 gives 4095.
		bind(focus, encodedFrequency, owner, encodedFrequency.hashCode() & 0xFFF);
	}

	public static void bind(ItemStack focus, CompoundTag encodedFrequency, String owner, int legacyFrequency) {
		// Copied before the update so later changes to the caller's compound cannot reach the
		// stored one.
		CompoundTag storedFrequency = encodedFrequency.copy();
		CustomData.update(DataComponents.CUSTOM_DATA, focus, data -> {
			data.put(FREQUENCY, storedFrequency);
			data.putInt(LEGACY_FREQUENCY, legacyFrequency & 0xFFF);
			// A null or blank owner removes the key rather than storing it.
			if (owner == null || owner.isBlank()) {
				data.remove(OWNER);
			} else {
				data.putString(OWNER, owner);
			}
		});
	}

	public static void clear(ItemStack focus) {
		CustomData.update(DataComponents.CUSTOM_DATA, focus, data -> {
			data.remove(FREQUENCY);
			data.remove(LEGACY_FREQUENCY);
			data.remove(OWNER);
		});
	}

	public static void clearToVanilla(ItemStack focus, String owner) {
		// Same as clear for the frequency keys, but the owner is set or removed by the same rule
		// as bind instead of always being dropped.
		CustomData.update(DataComponents.CUSTOM_DATA, focus, data -> {
			data.remove(FREQUENCY);
			data.remove(LEGACY_FREQUENCY);
			if (owner == null || owner.isBlank()) {
				data.remove(OWNER);
			} else {
				data.putString(OWNER, owner);
			}
		});
	}

	private static CompoundTag data(ItemStack focus) {
		return focus.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
	}
}
