/*
 * Defines focus upgrade types and keeps a shared table of them indexed by id. Each constructor
 * call checks the id, grows the table when needed, and claims the slot only if it is empty. Ids 21
 * and up that claim a slot are also handed to FocusUpgrade.registerCustom. The static fields
 * create built-in types 0 to 20 through builtin, each costing one of every listed aspect, and byId
 * and values read the table under the same class lock used for writing.
 */
package thaumcraft.api.wands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.foci.FocusUpgrade;

/**
 * Identity, localized metadata, texture and aspect cost for one focus upgrade.
 *
 * <p>
 * The built-in types use ids 0..20 and texture paths
 * {@code thaumcraft:textures/foci/<name>.png}. Types with ids from 21 upward
 * are also registered with {@link FocusUpgrade} as addon upgrades.
 */
public class FocusUpgradeType {

	/**
	 * Starts with 20 slots, so creating built-in id 20 triggers the first growth, to length 21.
	 */
	public static FocusUpgradeType[] types = new FocusUpgradeType[20];

	public static FocusUpgradeType potency = builtin(0, "potency", Aspect.WEAPON);
	public static FocusUpgradeType frugal = builtin(1, "frugal", Aspect.HUNGER);
	public static FocusUpgradeType treasure = builtin(2, "treasure", Aspect.GREED);
	public static FocusUpgradeType enlarge = builtin(3, "enlarge", Aspect.TRAVEL);
	public static FocusUpgradeType alchemistsfire = builtin(4, "alchemistsfire", Aspect.ENERGY, Aspect.SLIME);
	public static FocusUpgradeType alchemistsfrost = builtin(5, "alchemistsfrost", Aspect.COLD, Aspect.TRAP);
	public static FocusUpgradeType architect = builtin(6, "architect", Aspect.CRAFT);
	public static FocusUpgradeType extend = builtin(7, "extend", Aspect.EXCHANGE);
	public static FocusUpgradeType silktouch = builtin(8, "silktouch", Aspect.GREED);
	public static FocusUpgradeType fireball = builtin(9, "fireball", Aspect.DARKNESS);
	public static FocusUpgradeType firebeam = builtin(10, "firebeam", Aspect.ENERGY, Aspect.AIR);
	public static FocusUpgradeType scattershot = builtin(11, "scattershot", Aspect.COLD, Aspect.WEAPON);
	public static FocusUpgradeType iceboulder = builtin(12, "iceboulder", Aspect.COLD, Aspect.CRYSTAL);
	public static FocusUpgradeType batbombs = builtin(13, "batbombs", Aspect.ENERGY, Aspect.TRAP);
	public static FocusUpgradeType devilbats = builtin(14, "devilbats", Aspect.ARMOR);
	public static FocusUpgradeType nightshade = builtin(15, "nightshade", Aspect.LIFE, Aspect.POISON, Aspect.MAGIC);
	public static FocusUpgradeType seeker = builtin(16, "seeker", Aspect.SENSES, Aspect.MIND);
	public static FocusUpgradeType chainlightning = builtin(17, "chainlightning", Aspect.WEATHER);
	public static FocusUpgradeType earthshock = builtin(18, "earthshock", Aspect.WEATHER);
	public static FocusUpgradeType vampirebats = builtin(19, "vampirebats", Aspect.HUNGER, Aspect.LIFE);
	public static FocusUpgradeType dowsing = builtin(20, "dowsing", Aspect.MINE);

	public short id;
	public ResourceLocation icon;
	public String name;
	public String text;
	public AspectList aspects;

	public FocusUpgradeType(int id, ResourceLocation icon, String name, String text, AspectList aspects) {
		// The upper bound keeps the cast to short lossless.
		if (id < 0 || id > Short.MAX_VALUE) {
			throw new IllegalArgumentException("focus upgrade id " + id);
		}
		this.id = (short) id;
		this.icon = icon;
		this.name = name;
		this.text = text;
		this.aspects = aspects;
		boolean added = false;
		// Locks on the class object, the same lock byId and values use. The first instance for an
		// id wins; a later one with the same id is still built but neither stored nor registered.
		synchronized (FocusUpgradeType.class) {
			if (id >= types.length || types[id] == null) {
				if (id >= types.length) {
					// Grows to exactly id + 1; for example, id 40 on a table of length 21 gives
					// length 41, leaving slots 21 to 39 null.
					types = Arrays.copyOf(types, id + 1);
				}
				types[id] = this;
				added = true;
			}
		}
		// Only upgrades that took a fresh slot with id 21 or higher reach FocusUpgrade, under the
		// name "addon_<id>" and with an empty list in place of null aspects.
		if (added && id >= 21) {
			FocusUpgrade.registerCustom(id, "addon_" + id, icon, name, text,
					aspects == null ? new AspectList() : aspects);
		}
	}

	/** Built-in types carry texture paths and translation keys derived from their name. */
	private static FocusUpgradeType builtin(int id, String path, Aspect... aspectList) {
		AspectList list = new AspectList();
		for (Aspect aspect : aspectList) {
			list.add(aspect, 1);
		}
		return new FocusUpgradeType(id,
				ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/foci/" + path + ".png"),
				"focus.upgrade." + path + ".name",
				"focus.upgrade." + path + ".text",
				list);
	}

	public String getLocalizedName() {
		// name holds a translation key, which is resolved to text in the current language.
		return Component.translatable(name).getString();
	}

	public String getLocalizedText() {
		return Component.translatable(text).getString();
	}

	public static FocusUpgradeType byId(int id) {
		synchronized (FocusUpgradeType.class) {
			// Ids outside the table return null, and so do empty slots inside it.
			if (id >= 0 && id < types.length) {
				return types[id];
			}
		}
		return null;
	}

	public static List<FocusUpgradeType> values() {
		synchronized (FocusUpgradeType.class) {
			ArrayList<FocusUpgradeType> values = new ArrayList<>();
			for (FocusUpgradeType type : types) {
				if (type != null) {
					values.add(type);
				}
			}
			// Returns an unmodifiable snapshot in id order that skips empty slots.
			return List.copyOf(values);
		}
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses only the id, so an unregistered duplicate still equals the registered type
		// with that id.
		return o instanceof FocusUpgradeType other && id == other.id;
	}

	@Override
	public int hashCode() {
		return Short.hashCode(id);
	}
}
