/*
 * Turns stored block and item names into registry locations so old world data can still be found.
 * The public resolvers normalize the input and look it up in a fixed alias table of old Thaumcraft
 * names. When there is no alias, they fall back to parsing the normalized text as an ordinary
 * resource location. The tables are built once at class load through the alias helper, which
 * applies the same lowercase and namespace form that the lookup uses.
 */
package thaumcraft.common.registry;

import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Maps legacy registry names to current snake_case paths so existing world
 * data still resolves.
 */
public final class LegacyResourceAliases {

	/**
	 * Keys are stored as lowercase "thaumcraft:" strings so they match the normalized lookup text.
	 * Map.ofEntries rejects duplicate keys, so a repeated legacy name fails class initialization.
	 */
	private static final Map<String, ResourceLocation> BLOCKS =
			Map.ofEntries(
					block("blockFluxGoo", "flux_goo"),
					block("blockFluxGas", "flux_gas"),
					block("blockHole", "portable_hole"),
					block("blockChestHungry", "hungry_chest"),
					block("blockArcaneDoor", "arcane_door"),
					block("blockEssentiaReservoir", "essentia_reservoir"),
					block("blockPortalEldritch", "eldritch_portal"),
					block("blockLootUrn", "loot_urn"),
					block("blockLootCrate", "loot_crate"));

	private static final Map<String, ResourceLocation> ITEMS =
			Map.ofEntries(
					item("FocusPouch", "focus_pouch"),
					item("FocusFire", "focus_fire"),
					item("FocusShock", "focus_shock"),
					item("FocusFrost", "focus_frost"),
					item("FocusExcavation", "focus_excavation"),
					item("FocusPortableHole", "focus_portablehole"),
					item("FocusPech", "focus_pech"),
					item("FocusWarding", "focus_warding"),
					item("FocusPrimal", "focus_primal"),
					item("ItemThaumonomicon", "thaumonomicon"),
					item("ItemThaumometer", "thaumometer"),
					item("ItemGoggles", "goggles_revealing"),
					item("BootsTraveller", "boots_traveller"));

	private LegacyResourceAliases() {
	}

	public static ResourceLocation resolveBlock(String encoded) {
		return resolve(encoded, BLOCKS);
	}

	public static ResourceLocation resolveItem(String encoded) {
		return resolve(encoded, ITEMS);
	}

	private static ResourceLocation resolve(
			String encoded,
			Map<String, ResourceLocation> aliases) {
		// Null and blank input both give null and never reach the table.
		if (encoded == null || encoded.isBlank()) {
			return null;
		}

		// Trimming and the root locale make the match independent of case and surrounding spaces,
		// whatever the default locale is.
		String normalized = encoded.trim().toLowerCase(Locale.ROOT);

		// Only bare paths get the namespace. For example, " ItemGoggles " becomes
		// "thaumcraft:itemgoggles" and resolves to thaumcraft:goggles_revealing.
		if (!normalized.contains(":")) {
			normalized = "thaumcraft:" + normalized;
		}

		ResourceLocation alias = aliases.get(normalized);

		// Unaliased names pass through, so "minecraft:stone" stays itself, and text that tryParse
		// cannot read gives null.
		return alias != null ? alias : ResourceLocation.tryParse(normalized);
	}

	private static Map.Entry<String, ResourceLocation> block(
			String legacyPath,
			String currentPath) {
		return alias(legacyPath, currentPath);
	}

	private static Map.Entry<String, ResourceLocation> item(
			String legacyPath,
			String currentPath) {
		return alias(legacyPath, currentPath);
	}

	/**
	 * Only the legacy side is lowercased; the current path is used as written.
	 */
	private static Map.Entry<String, ResourceLocation> alias(
			String legacyPath,
			String currentPath) {
		return Map.entry(
				"thaumcraft:" + legacyPath.toLowerCase(Locale.ROOT),
				ResourceLocation.fromNamespaceAndPath("thaumcraft", currentPath));
	}
}
