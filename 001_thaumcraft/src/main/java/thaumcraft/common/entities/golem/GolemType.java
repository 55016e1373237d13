package thaumcraft.common.entities.golem;

/**
 * The golem body materials and their base stats.
 *
 * <p>Display colours are packed RGB values.</p>
 */
public enum GolemType {
    /**
     * Arguments are, in order: health, armor, speed, fire immunity, upgrade slots, carry,
     * regeneration delay in ticks, strength, and RGB color. STRAW has 10 health, 0 armor and 1
     * upgrade slot. Order matters because GolemApi.materials() lists the values in declaration
     * order, and the ordinal is the id saved with a golem.
     */
    STRAW(10, 0, 0.38f, false, 1, 1, 75, 0, 0x9F7C58),
    WOOD(20, 6, 0.35f, false, 1, 4, 75, 1, 0x4D3D2F),
    TALLOW(20, 9, 0.33f, false, 2, 8, 75, 2, 0xE0C997),
    CLAY(25, 9, 0.33f, true, 1, 8, 100, 2, 0xAC543C),
    FLESH(15, 6, 0.35f, false, 2, 4, 40, 1, 0xC3917F),
    STONE(30, 12, 0.32f, true, 1, 16, 100, 3, 0x6B7073),
    IRON(35, 15, 0.31f, true, 1, 32, 125, 4, 0xA3A3A2),
    THAUMIUM(40, 15, 0.32f, true, 2, 32, 100, 4, 0x483D66);

    /** Base health. */
    public final int health;
    /** Base armour. */
    public final int armor;
    /** Movement speed. */
    public final float speed;
    /** Whether the golem is fire-immune. */
    public final boolean fireResistant;
    /** Number of upgrade slots. */
    public final int upgradeSlots;
    /** Base carrying capacity. */
    public final int carry;
    /** Ticks between health-regeneration attempts. */
    public final int regenDelay;
    /** Strength value of the material. */
    public final int strength;
    /** Display colour as packed RGB. */
    public final int primaryColor;

    GolemType(int health, int armor, float speed, boolean fireResistant, int upgradeSlots,
              int carry, int regenDelay, int strength, int primaryColor) {
        this.health = health;
        this.armor = armor;
        this.speed = speed;
        this.fireResistant = fireResistant;
        this.upgradeSlots = upgradeSlots;
        this.carry = carry;
        this.regenDelay = regenDelay;
        this.strength = strength;
        this.primaryColor = primaryColor;
    }

    /** The type saved under this id; an unknown id falls back to WOOD, the default type. */
    public static GolemType byId(int id) {
        GolemType[] values = values();
        return id >= 0 && id < values.length ? values[id] : WOOD;
    }

    /** Stone and metal golems sink: they walk through water and move faster in it. */
    public boolean isHeavyWaterType() {
        return this == STONE || this == IRON || this == THAUMIUM;
    }
}
