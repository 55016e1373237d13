/*
 * Method names that other mods put on InterModComms messages sent here; the private constructor
 * prevents instances.
 */
package thaumic.tinkerer.api;

/**
 * InterModComms operation names consumed by Thaumic Tinkerer.
 */
public final class InterModCommsOperations {
	public static final String ADD_RESEARCH_BLACKLIST = "AddResearchBlacklist";
	public static final String ADD_CC_BLACKLIST = "AddCCBlacklist";
	public static final String ADD_OSMOTIC_ENCHANTMENT = "AddOsmoticEnchantment";

	private InterModCommsOperations() {
	}
}
