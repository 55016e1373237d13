package garlebex.common.container;

import appeng.api.config.Actionable;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;
import thaumcraft.common.items.JarBlockItem;

import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.tc.TCReflection;
import garlebex.common.integration.tc.ThEEssentiaContainers;

/**
 * Server-side helpers for moving essentia between the ME grid and phials or jars.
 *
 * Filled containers are built with {@code IEssentiaContainerItem.setAspects} and handed to the
 * player through {@code Inventory.add}, dropping them if the inventory is full.
 */
public final class EssentiaFillHelper {

	/** Capacity of a single phial in essentia units. */
	public static final int PHIAL_CAPACITY = 8;

	/** Capacity of a single jar in essentia units. */
	public static final int JAR_CAPACITY = 64;

	private EssentiaFillHelper() {
	}

	/**
	 * Fill the carried item with as much of {@code aspectId} essentia as both the grid and the
	 * container will allow. Empty phials require a full phial's worth (8); jars are filled with
	 * whatever the grid has available, capped at the jar's capacity. Jars that already contain
	 * essentia are skipped (no mixing).
	 *
	 * @return {@code true} if any essentia was transferred into the carried container.
	 */
	public static boolean fillContainerFromGrid(
		final MEStorage storage,
		final IEnergySource energySource,
		final IActionSource actionSource,
		final Player player,
		final ItemStack carried,
		final ResourceLocation aspectId) {

		if (carried.isEmpty() || aspectId == null) {
			return false;
		}

		AEKey key = AEssentiaKey.of(aspectId);
		if (key == null) {
			return false;
		}

		long amountInGrid = storage.getAvailableStacks().get(key);
		if (amountInGrid <= 0) {
			return false;
		}

		// Phial path
		if (carried.getItem() == BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("thaumcraft", "glass_phial"))) {
			// Early out on the listed amount so no extraction is attempted when a full phial can't
			// be met.
			if (amountInGrid < PHIAL_CAPACITY) {
				return false;
			}

			// Extraction is applied for real here, so a grid that delivers less than a full phial
			// gets the partial amount put back before giving up; a phial is never filled below 8.
			long extracted = storage.extract(key, PHIAL_CAPACITY, Actionable.MODULATE, actionSource);
			if (extracted < PHIAL_CAPACITY) {
				if (extracted > 0) {
					storage.insert(key, extracted, Actionable.MODULATE, actionSource);
				}
				return false;
			}

			// Only one phial from the carried stack is consumed per call, even when several are
			// carried.
			carried.shrink(1);
			// When no phial item of that aspect is registered, the generic filled phial carries it.
			ItemStack filled = filledPhialStack(aspectId.getPath());
			// A full inventory drops the filled container at the player instead of losing it.
			if (!player.getInventory().add(filled)) {
				player.drop(filled, false);
			}
			return true;
		}

		// Jar path
		if (!ThEEssentiaContainers.isJar(carried)) {
			return false;
		}

		IEssentiaContainerItem container = (IEssentiaContainerItem) carried.getItem();
		AspectList existing = container.getAspects(carried);
		if (existing != null && !existing.isEmpty()) {
			// Don't overwrite or mix — require empty jar.
			return false;
		}

		// Jars take whatever the grid has up to 64, so a grid holding 20 yields a jar with 20.
		long toExtract = Math.min(amountInGrid, JAR_CAPACITY);
		long extracted = storage.extract(key, toExtract, Actionable.MODULATE, actionSource);
		if (extracted <= 0) {
			return false;
		}

		// The essentia was already removed, so an unknown aspect puts the whole extracted amount
		// back into the grid.
		Aspect aspect = Aspect.getAspect(aspectId.getPath());
		if (aspect == null) {
			storage.insert(key, extracted, Actionable.MODULATE, actionSource);
			return false;
		}

		// The copy is taken before shrinking; shrinking first would leave nothing to copy when the
		// player carries a single jar.
		ItemStack filledJar = carried.copyWithCount(1);
		carried.shrink(1);

		AspectList newAspects = new AspectList();
		// The narrowing cast is bounded by JAR_CAPACITY, so it cannot overflow.
		newAspects.add(aspect, (int) extracted);
		container.setAspects(filledJar, newAspects);

		if (!player.getInventory().add(filledJar)) {
			player.drop(filledJar, false);
		}
		return true;
	}

	/**
	 * Empty the aspects out of an arbitrary stack and push the result into the ME network.
	 *
	 * @return a stack to replace the input (empty phials for phial inputs, empty jars for jar
	 * inputs), the input unchanged if the grid can't accept all of the contents or nothing was
	 * inserted, or {@code null} if the stack isn't an essentia container.
	 */
	@Nullable
	public static ItemStack extractContainerContent(
		final MEStorage storage,
		final IEnergySource energySource,
		final IActionSource actionSource,
		final ItemStack stack) {

		if (!ThEEssentiaContainers.isEssentiaContainer(stack)) {
			return null;
		}

		if (!(stack.getItem() instanceof IEssentiaContainerItem container)) {
			return stack;
		}

		int count = stack.getCount();
		if (count <= 0) {
			return stack;
		}

		AspectList aspects = container.getAspects(stack);
		if (aspects == null || aspects.isEmpty()) {
			// Empty container — leave unchanged.
			return stack;
		}

		// Simulate every aspect first to make sure the grid can accept the whole stack.
		Aspect[] aspectArr = aspects.getAspects();
		ResourceLocation[] ids = new ResourceLocation[aspectArr.length];
		long[] totals = new long[aspectArr.length];
		int n = 0;
		for (Aspect aspect : aspectArr) {
			if (aspect == null) {
				continue;
			}
			int perItem = aspects.getAmount(aspect);
			if (perItem <= 0) {
				continue;
			}
			ResourceLocation aspectId = TCReflection.getAspectId(aspect);
			if (aspectId == null) {
				continue;
			}
			// Contents are per item, so a stack of 3 phials holding 8 each inserts 24; the long
			// multiply keeps large stacks from overflowing int.
			long total = (long) perItem * count;
			// Only a simulation here: nothing moves until every aspect is known to fit in full.
			long fits = storage.insert(AEssentiaKey.of(aspectId), total, Actionable.SIMULATE, actionSource);
			if (fits < total) {
				return stack; // partial — refuse rather than orphan essentia in the container
			}
			// Only aspects that passed every check are recorded, so n can end below the array
			// length.
			ids[n] = aspectId;
			totals[n] = total;
			n++;
		}

		if (n == 0) {
			return stack;
		}

		// Commit, with rollback if anything fails mid-way.
		for (int i = 0; i < n; i++) {
			// The real insert goes through the powered helper, so missing energy can make it fall
			// short even after the simulation succeeded.
			long injected = StorageHelper.poweredInsert(
				energySource,
				storage,
				AEssentiaKey.of(ids[i]),
				totals[i],
				actionSource);

			// On a shortfall the already-inserted amounts are extracted back out and the input stack
			// is returned unchanged to the caller.
			if (injected < totals[i]) {
				if (injected > 0) {
					storage.extract(AEssentiaKey.of(ids[i]), injected, Actionable.MODULATE, actionSource);
				}
				for (int j = 0; j < i; j++) {
					storage.extract(AEssentiaKey.of(ids[j]), totals[j], Actionable.MODULATE, actionSource);
				}
				return stack;
			}
		}

		// Phials are replaced with empty phials; jars come back as empty jars of the same item.
		if (stack.getItem() instanceof JarBlockItem) {
			// The whole stack is replaced with the same jar item and no data, so every jar in the
			// stack comes back empty.
			return new ItemStack(stack.getItem(), count);
		}

		ItemStack emptyPhial = new ItemStack(
			BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("thaumcraft", "glass_phial")),
			count);
		return emptyPhial;
	}

	private static ItemStack filledPhialStack(final String aspectTag) {
		ResourceLocation id = ResourceLocation.fromNamespaceAndPath("thaumcraft", "phial_of_essentia_" + aspectTag);
		ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getOptional(id).orElse(
			BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("thaumcraft", "phial_of_essentia"))));
		if (stack.getItem() instanceof IEssentiaContainerItem container && container.getAspects(stack) == null) {
			container.setAspects(stack, new AspectList().add(Aspect.getAspect(aspectTag), PHIAL_CAPACITY));
		}
		return stack;
	}
}
