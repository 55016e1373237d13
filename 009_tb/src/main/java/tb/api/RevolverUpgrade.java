/*
 * Defines the revolver upgrades as constant instances created when the class loads. Each
 * constructor call adds the instance to UPGRADES and to both name/id maps. The static block then
 * links conflicting pairs, in both directions, once all constants exist. Lookups go by legacy id
 * through a linear scan of the list, or by name through textToIntMapping and then the id scan.
 * Anonymous subclasses override the speed, damage or texture hooks; every other upgrade keeps the
 * defaults, which return their input unchanged or null.
 */
package tb.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.entities.IEldritchMob;

/**
 * An upgrade a revolver can carry. A plain class, not an enum, so other mods can add their own;
 * every upgrade keeps the numeric id that old saves store.
 */
public class RevolverUpgrade {
    /**
     * The list and the two maps are declared above the constants on purpose. Static fields
     * initialise in source order, and the constructor writes to all three, so moving them below
     * the constants would leave them null during registration.
     */
    private static final List<RevolverUpgrade> UPGRADES = new ArrayList<>();

    /** Upgrade name to legacy id and back; public and changeable so add-ons can extend them. */
    public static Map<String, Integer> textToIntMapping = new HashMap<>();
    /**
     * Constructors overwrite entries on a repeated name or id, while UPGRADES keeps every
     * instance.
     */
    public static Map<Integer, String> intToTextMapping = new HashMap<>();
    /** The barrel texture of a void-metal revolver. */
    public static ResourceLocation voidTextures = ResourceLocation.fromNamespaceAndPath("thaumicbases", "textures/item/revolver/barrel_void.png");

    /**
     * An anonymous subclass with no overrides, so it behaves like a plain upgrade with max level
     * 5.
     */
    public static final RevolverUpgrade ACCURACY = new RevolverUpgrade("ACCURACY", 0, 5) {
    };
    public static final RevolverUpgrade SPEED = new RevolverUpgrade("SPEED", 1, 5) {
        @Override
        public float modifySpeed(Player player, ItemStack revolver, float speed, int level) {
            // The speed is compounded by 1.09 per level; at level 2 a speed of 10 becomes 10 ×
            // 1.1881 ≈ 11.88.
            return speed * (float) Math.pow(1.09F, level);
        }
    };
    public static final RevolverUpgrade POWER = new RevolverUpgrade("POWER", 2, 5) {
        @Override
        public float modifyDamage_start(Entity target, ItemStack revolver, float damage, int level) {
            // Adds a flat 2 damage per level; level 3 turns 5 damage into 11.
            return damage + 2.0F * level;
        }
    };
    public static final RevolverUpgrade EFFICIENCY = new RevolverUpgrade("EFFICIENCY", 3, 5);
    public static final RevolverUpgrade HEAVY = new RevolverUpgrade("HEAVY", 4, 5);
    public static final RevolverUpgrade PIERCING = new RevolverUpgrade("PIERCING", 5, 1);
    public static final RevolverUpgrade DUELING = new RevolverUpgrade("DUELING", 6, 5) {
        @Override
        public float modifyDamage_start(Entity target, ItemStack revolver, float damage, int level) {
            // Scales damage only against players, by 20% per level; level 5 doubles it.
            return target instanceof Player ? damage * (1.0F + 0.2F * level) : damage;
        }
    };
    public static final RevolverUpgrade BANE_OF_ATROPODS = new RevolverUpgrade("BANE_OF_ATROPODS", 7, 5) {
        @Override
        public float modifyDamage_start(Entity target, ItemStack revolver, float damage, int level) {
            // Adds 2.5 per level only against Spider instances; level 2 adds 5.
            return target instanceof Spider ? damage + 2.5F * level : damage;
        }
    };
    public static final RevolverUpgrade BANE_OF_ELDRITCH = new RevolverUpgrade("BANE_OF_ELDRITCH", 8, 5) {
        @Override
        public float modifyDamage_start(Entity target, ItemStack revolver, float damage, int level) {
            // The same 2.5-per-level bonus applies to endermen or any entity implementing
            // IEldritchMob.
            return target instanceof EnderMan || target instanceof IEldritchMob ? damage + 2.5F * level : damage;
        }
    };
    public static final RevolverUpgrade SILVER = new RevolverUpgrade("SILVER", 9, 1) {
        @Override
        public float modifyDamage_start(Entity target, ItemStack revolver, float damage, int level) {
            // Doubles damage only when the target is a player that isWerewolf accepts.
            return target instanceof Player player && isWerewolf(player) ? damage * 2.0F : damage;
        }
    };
    public static final RevolverUpgrade PRIMAL = new RevolverUpgrade("PRIMAL", 10, 1);
    public static final RevolverUpgrade ELDRITCH = new RevolverUpgrade("ELDRITCH", 11, 1);
    public static final RevolverUpgrade TAINTED = new RevolverUpgrade("TAINTED", 12, 1);
    public static final RevolverUpgrade VOID = new RevolverUpgrade("VOID", 13, 1) {
        @Override
        public ResourceLocation partTexture(int part) {
            // Only part 0 gets the void barrel texture; other parts keep their own.
            return part == 0 ? voidTextures : null;
        }
    };
    public static final RevolverUpgrade KNOWLEDGE = new RevolverUpgrade("KNOWLEDGE", 14, 1);
    public static final RevolverUpgrade POISONED = new RevolverUpgrade("POISONED", 15, 1);

    /** The names the first release used. */
    public static final RevolverUpgrade power = POWER;
    /**
     * Aliases of the same instances, so they add no registry entries.
     */
    public static final RevolverUpgrade piercig = PIERCING;

    static {
        // Runs after every constant above is constructed. conflict adds each side to the other's
        // list, so conflictsWith is symmetric for these pairs.
        conflict(POWER, SILVER);
        conflict(ACCURACY, SPEED);
        conflict(ACCURACY, EFFICIENCY);
        conflict(PRIMAL, KNOWLEDGE);
        conflict(PRIMAL, ELDRITCH);
        conflict(ELDRITCH, TAINTED);
    }

    private final String name;
    private final int legacyId;
    private final int maxLevel;
    /**
     * Filled only by conflict, in the static block.
     */
    private final List<RevolverUpgrade> conflicts = new ArrayList<>();

    public RevolverUpgrade(String name, int legacyId, int maxLevel) {
        this.name = name;
        this.legacyId = legacyId;
        this.maxLevel = maxLevel;
        // Registration happens in the constructor, so any new RevolverUpgrade, including one made
        // by an add-on, appears in values() and both maps.
        UPGRADES.add(this);
        textToIntMapping.put(name, legacyId);
        intToTextMapping.put(legacyId, name);
    }

    private static void conflict(RevolverUpgrade first, RevolverUpgrade second) {
        first.conflicts.add(second);
        second.conflicts.add(first);
    }

    public static RevolverUpgrade[] values() {
        // Returns a new array each call, so changing the array does not alter the registry.
        return UPGRADES.toArray(new RevolverUpgrade[0]);
    }

    public static RevolverUpgrade byLegacyId(int id) {
        // Scans in registration order and returns the first match, so with duplicate ids the
        // earliest instance wins; an unknown id gives null.
        for (RevolverUpgrade upgrade : UPGRADES) {
            if (upgrade.legacyId == id) {
                return upgrade;
            }
        }
        return null;
    }

    public static RevolverUpgrade byName(String name) {
        Integer id = textToIntMapping.get(name);
        // An unknown name gives null. Because the map is public, a name re-pointed to another id
        // resolves to whatever byLegacyId finds for that id.
        return id == null ? null : byLegacyId(id);
    }

    public String name() {
        return this.name;
    }

    public int legacyId() {
        return this.legacyId;
    }

    public int maxLevel() {
        return this.maxLevel;
    }

    /** Extra infusion instability for a revolver already carrying this upgrade at the level. */
    public int instabilityForLevel(int level) {
        // Two per level, with negative levels clamped to 0; level 3 gives 6.
        return 2 * Math.max(0, level);
    }

    public boolean conflictsWith(RevolverUpgrade other) {
        // Uses the list's contains. RevolverUpgrade does not override equals, so this compares
        // instances.
        return this.conflicts.contains(other);
    }

    /** Scales the bullet's speed; unchanged by default. */
    public float modifySpeed(Player player, ItemStack revolver, float speed, int level) {
        return speed;
    }

    /** Changes a bullet's damage before it hits the target; unchanged by default. */
    public float modifyDamage_start(Entity target, ItemStack revolver, float damage, int level) {
        return damage;
    }

    /** A texture that replaces the revolver part's own, or null to keep it. */
    public ResourceLocation partTexture(int part) {
        return null;
    }

    /** A player another mod marks as a werewolf (level 1 or more in its persistent data). */
    public boolean isWerewolf(Player player) {
        CompoundTag data = player.getPersistentData().getCompound("WitcheryExtendedPlayer");
        // getCompound yields an empty tag when the key is absent, and getInt then yields 0, so a
        // player without that data is not a werewolf.
        return data.getInt("WerewolfLevel") >= 1;
    }

    @Override
    public String toString() {
        // Returns the same text as name(), the key used in textToIntMapping.
        return this.name;
    }
}
