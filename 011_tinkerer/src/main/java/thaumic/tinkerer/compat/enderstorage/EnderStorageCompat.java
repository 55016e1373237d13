/*
 * Binds an Ender Rift focus item to an EnderStorage chest frequency and later opens that
 * frequency's item storage for a player. The public methods check that the mod is loaded before
 * they reach into the nested Loaded class. Loaded holds every direct use of EnderStorage types.
 * Binding stores the encoded frequency on the focus through EnderRiftBinding. Opening decodes that
 * stored frequency again.
 */
package thaumic.tinkerer.compat.enderstorage;

import codechicken.enderstorage.api.Frequency;
import codechicken.enderstorage.manager.EnderStorageManager;
import codechicken.enderstorage.storage.EnderItemStorage;
import codechicken.enderstorage.tile.TileEnderChest;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.ThaumicTinkerer;
import thaumic.tinkerer.common.item.EnderRiftBinding;

public final class EnderStorageCompat {
	public static final String MOD_ID = "enderstorage";

	public enum OpenResult {
		NOT_BOUND,
		OPENED,
		FAILED
	}

	private EnderStorageCompat() {
	}

	/**
	 * This is true when the mod with id "enderstorage" appears in the mod list.
	 */
	public static boolean isAvailable() {
		return ModList.get().isLoaded(MOD_ID);
	}

	/**
	 * Returns true only when the focus was bound. An absent mod, a block entity that is not an
	 * ender chest, or any runtime or linkage error all yield false, and errors are logged.
	 */
	public static boolean bindFromChest(ServerLevel level, @Nullable BlockEntity blockEntity, ItemStack focus) {
		if (!isAvailable()) {
			return false;
		}
		try {
			return Loaded.bindFromChest(level, blockEntity, focus);
		} catch (RuntimeException | LinkageError exception) {
			ThaumicTinkerer.LOGGER.error("Could not bind Ender Rift to EnderStorage chest", exception);
			return false;
		}
	}

	/**
	 * NOT_BOUND is returned before any EnderStorage code runs when the focus carries no binding or
	 * the mod is absent. Runtime and linkage errors become FAILED.
	 */
	public static OpenResult openBound(ServerLevel level, ServerPlayer player, ItemStack focus) {
		if (!EnderRiftBinding.isBound(focus) || !isAvailable()) {
			return OpenResult.NOT_BOUND;
		}
		try {
			return Loaded.openBound(level, player, focus);
		} catch (RuntimeException | LinkageError exception) {
			ThaumicTinkerer.LOGGER.error("Could not open EnderStorage from Ender Rift", exception);
			return OpenResult.FAILED;
		}
	}

	/**
	 * Java resolves a nested class only on first use, so the EnderStorage classes named here load
	 * only once an availability check has passed.
	 */
	private static final class Loaded {
		private static boolean bindFromChest(
				ServerLevel level,
				@Nullable BlockEntity blockEntity,
				ItemStack focus
		) {
			if (!(blockEntity instanceof TileEnderChest chest)) {
				return false;
			}
			Frequency frequency = chest.getFrequency();
			Tag encoded = Frequency.CODEC.encodeStart(level.registryAccess().createSerializationContext(NbtOps.INSTANCE),
					frequency).getOrThrow();
			// A non-compound result throws. The outer catch turns that into a logged false.
			if (!(encoded instanceof CompoundTag frequencyTag)) {
				throw new IllegalStateException("EnderStorage frequency did not encode as a compound tag");
			}
			// A frequency with no owner stores an empty owner string.
			String owner = frequency.ownerName().map(Component::getString).orElse("");
			// Packs the three wool meta values into 4-bit fields, in the order left, middle,
			// right. For example, 1, 2 and 3 give 0x123, which is 291.
			int legacyFrequency = (frequency.left().getWoolMeta() << 8)
					| (frequency.middle().getWoolMeta() << 4)
					| frequency.right().getWoolMeta();
			EnderRiftBinding.bind(focus, frequencyTag, owner, legacyFrequency);
			return true;
		}

		private static OpenResult openBound(ServerLevel level, ServerPlayer player, ItemStack focus) {
			// The binding can be present yet hold no frequency tag. That case is also reported as
			// NOT_BOUND.
			CompoundTag encoded = EnderRiftBinding.frequency(focus).orElse(null);
			if (encoded == null) {
				return OpenResult.NOT_BOUND;
			}
			// A stored tag that no longer parses throws here. The outer method then reports
			// FAILED.
			Frequency frequency = Frequency.CODEC.parse(level.registryAccess().createSerializationContext(NbtOps.INSTANCE),
					encoded).getOrThrow();
			EnderItemStorage storage = EnderStorageManager.instance(false).getStorage(frequency, EnderItemStorage.TYPE);
			// The opened container takes the focus item's display name as its title.
			storage.openContainer(player, focus.getHoverName());
			return OpenResult.OPENED;
		}
	}
}
