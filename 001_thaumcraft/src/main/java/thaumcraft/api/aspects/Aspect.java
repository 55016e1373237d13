/*
 * Defines aspects as constants that register themselves in a static, insertion-ordered map while
 * the class initializes. Each constructor call puts the new aspect under its tag and throws on a
 * tag already present. Each compound names two aspects declared above it, so its components
 * already exist when it is built. Lookups go through the map by lower-cased tag, and the primal
 * and compound lists are derived from it by whether an aspect has components. Each icon path is
 * built from the tag.
 */
package thaumcraft.api.aspects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * One aspect: a primal, or a compound of two earlier aspects. Every aspect made is registered
 * under its tag in {@link #aspects}, in the order it was made, so components always come first.
 */
public class Aspect {
    /** Every aspect by tag, in definition order (primals first). */
    public static final LinkedHashMap<String, Aspect> aspects = new LinkedHashMap<>();

    // Primals, in the order air, fire, water, earth, order, entropy.
    public static final Aspect AIR = new Aspect("aer", 0xF2F28C, null);
    /**
     * Primals pass null components, which become an empty list, and an empty list is what isPrimal
     * tests.
     */
    public static final Aspect FIRE = new Aspect("ignis", 0xF0641E, null);
    public static final Aspect WATER = new Aspect("aqua", 0x4FB4F0, null);
    public static final Aspect EARTH = new Aspect("terra", 0x5AA02C, null);
    public static final Aspect ORDER = new Aspect("ordo", 0xDCDCF0, null);
    public static final Aspect ENTROPY = new Aspect("perditio", 0x505050, null);

    // Compounds: each is made from two aspects defined above it.
    public static final Aspect VOID = compound("void", 0x8C8C8C, AIR, ENTROPY);
    /**
     * A compound may only name constants declared above it; naming one declared below by its
     * simple name is an illegal forward reference and does not compile.
     */
    public static final Aspect LIGHT = compound("light", 0xFFF4B0, AIR, FIRE);
    public static final Aspect MOTION = compound("motion", 0xD0D0D0, AIR, ORDER);
    public static final Aspect COLD = compound("cold", 0xDDF6FF, FIRE, VOID);
    public static final Aspect CRYSTAL = compound("crystal", 0x9FE9FF, EARTH, ORDER);
    public static final Aspect LIFE = compound("life", 0xE0283C, WATER, EARTH);
    public static final Aspect POISON = compound("poison", 0x8BE03C, WATER, ENTROPY);
    public static final Aspect ENERGY = compound("energy", 0xC8F0FF, ORDER, FIRE);
    public static final Aspect EXCHANGE = compound("exchange", 0x5A8A4A, ENTROPY, ORDER);
    public static final Aspect WEATHER = compound("weather", 0xEEEEFA, AIR, WATER);
    /**
     * A component may itself be a compound, as CRYSTAL is here, so a compound can rest on several
     * levels of earlier aspects.
     */
    public static final Aspect METAL = compound("metal", 0xB0B0C8, EARTH, CRYSTAL);
    public static final Aspect DEATH = compound("death", 0x7A5A78, LIFE, ENTROPY);
    public static final Aspect FLIGHT = compound("flight", 0xE8E8F0, AIR, MOTION);
    public static final Aspect DARKNESS = compound("darkness", 0x2A2A2A, VOID, LIGHT);
    public static final Aspect SOUL = compound("soul", 0xEBEBD2, LIFE, DEATH);
    public static final Aspect HEAL = compound("heal", 0xFF3C3C, LIFE, ORDER);
    public static final Aspect TRAVEL = compound("travel", 0x34D060, MOTION, EARTH);
    /**
     * An aspect may appear at more than one depth; VOID is a component here and also one of
     * DARKNESS.
     */
    public static final Aspect ELDRITCH = compound("eldritch", 0x7A0A8A, VOID, DARKNESS);
    public static final Aspect MAGIC = compound("magic", 0x9A3CDC, ENERGY, VOID);
    public static final Aspect AURA = compound("aura", 0xFFC8F0, MAGIC, AIR);
    public static final Aspect TAINT = compound("taint", 0x8A0A9A, MAGIC, ENTROPY);
    /**
     * The constructor checks only the tag and not the pair of components, so two compounds with
     * the same pair would both register.
     */
    public static final Aspect SLIME = compound("slime", 0x20E020, LIFE, WATER);
    public static final Aspect PLANT = compound("plant", 0x00B000, LIFE, EARTH);
    public static final Aspect TREE = compound("tree", 0x8A5A2A, AIR, PLANT);
    public static final Aspect BEAST = compound("beast", 0xA0703A, MOTION, LIFE);
    public static final Aspect FLESH = compound("flesh", 0xF08080, DEATH, BEAST);
    public static final Aspect UNDEAD = compound("undead", 0x3A4A2A, MOTION, DEATH);
    public static final Aspect MIND = compound("mind", 0xF0C8A0, FIRE, SOUL);
    public static final Aspect SENSES = compound("senses", 0x10D0E0, AIR, SOUL);
    public static final Aspect MAN = compound("man", 0xFFD8B8, BEAST, MIND);
    public static final Aspect CROP = compound("crop", 0xE0A020, PLANT, MAN);
    public static final Aspect MINE = compound("mine", 0xC08040, MAN, EARTH);
    public static final Aspect TOOL = compound("tool", 0x40409A, MAN, ORDER);
    public static final Aspect HUNGER = compound("hunger", 0xA01010, LIFE, VOID);
    public static final Aspect GREED = compound("greed", 0xE6C814, MAN, HUNGER);
    public static final Aspect HARVEST = compound("harvest", 0xE8A850, CROP, TOOL);
    public static final Aspect WEAPON = compound("weapon", 0xC01818, TOOL, ENTROPY);
    public static final Aspect ARMOR = compound("armor", 0x00C0C0, TOOL, EARTH);
    public static final Aspect MECHANISM = compound("mechanism", 0x8A8AA0, MOTION, TOOL);
    public static final Aspect TRAP = compound("trap", 0x9A6A3A, MOTION, ENTROPY);
    public static final Aspect CLOTH = compound("cloth", 0xEAEAD0, TOOL, BEAST);
    public static final Aspect CRAFT = compound("craft", 0x8090A0, MAN, TOOL);
    public static final Aspect FUNGUS = compound("fungus", 0xB8A090, PLANT, DARKNESS);
    public static final Aspect ADHAESIO = compound("adhaesio", 0xC8E070, SLIME, ORDER);
    public static final Aspect AESTUS = compound("aestus", 0x3AA0C8, FIRE, WATER);
    public static final Aspect ARDOR = compound("ardor", 0xFF8A20, FIRE, ENERGY);
    public static final Aspect FAVILLA = compound("favilla", 0x9A8070, FIRE, ENTROPY);
    public static final Aspect FULMEN = compound("fulmen", 0xE0E8FF, ENERGY, WEATHER);
    public static final Aspect GRAVITAS = compound("gravitas", 0x4A4A6A, EARTH, METAL);
    public static final Aspect ILLECEBRA = compound("illecebra", 0xE060A0, GREED, MIND);
    public static final Aspect IMPERIUM = compound("imperium", 0xC8A0FF, MIND, ORDER);
    public static final Aspect MAGNETIS = compound("magnetis", 0x6A7AC8, METAL, ENERGY);
    public static final Aspect ORBITA = compound("orbita", 0x7AA0E0, MOTION, GRAVITAS);
    public static final Aspect PROFUNDUM = compound("profundum", 0x1A2A3A, DARKNESS, EARTH);
    public static final Aspect RELIQUIAE = compound("reliquiae", 0xA89A7A, DEATH, EARTH);
    public static final Aspect SONUS = compound("sonus", 0x60C0A0, AIR, SENSES);
    public static final Aspect TEMPUS = compound("tempus", 0xB0A060, EXCHANGE, MOTION);
    public static final Aspect TEXTUS = compound("textus", 0xD8C8A8, CLOTH, ORDER);
    /**
     * The last compound, so the map ends here unless other code constructs more aspects, which are
     * appended after it.
     */
    public static final Aspect VAS = compound("vas", 0x8A6A4A, VOID, CRAFT);

    private final String tag;
    private final int color;
    /**
     * An immutable copy made in the constructor, empty for a primal.
     */
    private final List<Aspect> components;
    private final ResourceLocation image;
    /**
     * Defaults to 1 through the shorter constructors.
     */
    private final int blend;

    /**
     * Makes and registers an aspect. {@code components} is null or empty for a primal, else the
     * two aspects it is made of; {@code blend} is the blend mode its icon is drawn with.
     */
    public Aspect(String tag, int color, Aspect[] components, ResourceLocation image, int blend) {
        // Throws before any field is set or the map is touched, so a duplicate leaves the registry
        // unchanged.
        if (aspects.containsKey(tag)) {
            throw new IllegalArgumentException(tag + " already registered!");
        }
        this.tag = tag;
        this.color = color;
        // List.of copies the array, so later changes to the caller's array do not reach the
        // aspect; it throws on a null element.
        this.components = components == null ? List.of() : List.of(components);
        this.image = image;
        this.blend = blend;
        // Tags are stored as given, while get lower-cases its argument, so only a lower-case tag
        // can be found through get.
        aspects.put(tag, this);
    }

    public Aspect(String tag, int color, Aspect[] components, int blend) {
        // For the tag "aer" the icon is thaumcraft:textures/aspects/aer.png.
        this(tag, color, components, ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/aspects/" + tag + ".png"), blend);
    }

    public Aspect(String tag, int color, Aspect[] components) {
        this(tag, color, components, 1);
    }

    private static Aspect compound(String tag, int color, Aspect first, Aspect second) {
        return new Aspect(tag, color, new Aspect[] {first, second});
    }

    /** The aspect with this tag, or null. */
    public static Aspect get(String tag) {
        // Locale.ROOT keeps the lower-casing the same under any default locale, so "AER" finds
        // AIR; a null tag gives null without touching the map.
        return tag == null ? null : aspects.get(tag.toLowerCase(Locale.ROOT));
    }

    public static Aspect getAspect(String tag) {
        return get(tag);
    }

    /** The six primals, in the order air, fire, water, earth, order, entropy. */
    public static List<Aspect> primals() {
        // Walks the map in insertion order, which yields the six primal constants first, followed
        // by any primal registered later.
        List<Aspect> out = new ArrayList<>();
        for (Aspect aspect : aspects.values()) {
            if (aspect.isPrimal()) {
                out.add(aspect);
            }
        }
        return out;
    }

    public static ArrayList<Aspect> getPrimalAspects() {
        // A fresh mutable copy, so callers may change it freely.
        return new ArrayList<>(primals());
    }

    /** Every non-primal aspect, in definition order. */
    public static List<Aspect> compounds() {
        List<Aspect> out = new ArrayList<>();
        for (Aspect aspect : aspects.values()) {
            if (!aspect.isPrimal()) {
                out.add(aspect);
            }
        }
        return out;
    }

    /** Every aspect in definition order: primals, then compounds after their components. */
    public static List<Aspect> ordered() {
        // An unmodifiable snapshot; aspects registered after the call are not in it.
        return Collections.unmodifiableList(new ArrayList<>(aspects.values()));
    }

    public static List<Aspect> all() {
        return ordered();
    }

    public String tag() {
        return tag;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        // Capitalises only the first letter of the tag, so "aer" gives "Aer".
        return tag.substring(0, 1).toUpperCase(Locale.ROOT) + tag.substring(1);
    }

    public int color() {
        return color;
    }

    public int getColor() {
        return color;
    }

    public List<Aspect> components() {
        return components;
    }

    public Aspect[] getComponents() {
        // Builds a new array on each call, so writing into it does not change the aspect.
        return components.toArray(new Aspect[0]);
    }

    public boolean isPrimal() {
        return components.isEmpty();
    }

    public ResourceLocation image() {
        return image;
    }

    public int blend() {
        return blend;
    }

    public Component displayName() {
        // The translation key is the tag after "tc.aspect.", as in tc.aspect.aer.
        return Component.translatable("tc.aspect." + tag);
    }

    @Override
    public String toString() {
        // Printing an AspectList's map therefore shows tags, as in {aer=3}.
        return tag;
    }
}
