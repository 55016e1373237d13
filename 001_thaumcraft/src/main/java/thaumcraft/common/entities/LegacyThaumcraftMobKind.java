/*
 * Fixed table of mob kinds. Each constant carries an id string, a display name, hitbox width and
 * height, base health, attack damage, movement speed, ranged and flying flags, and a render scale.
 * The constructor sets all of these once, and same-named accessors read them back. Experience
 * reward and cultist-armour use are not stored; they are worked out from the constant itself by
 * switch and equality tests.
 */
package thaumcraft.common.entities;

public enum LegacyThaumcraftMobKind {
    /**
     * Arguments run id, display name, width, height, health, damage, speed, ranged, flying, render
     * scale. This row gives a 0.6 by 1.8 hitbox with 25 health and 5 damage. Speed literals
     * written with F are float values widened to the double parameter, so they carry float
     * precision, unlike plain literals such as 0.3.
     */
    BRAINY_ZOMBIE("brainy_zombie", "睿智僵尸", 0.6F, 1.8F, 25.0, 5.0, 0.23F, false, false, 1.0F),
    GIANT_BRAINY_ZOMBIE("giant_brainy_zombie", "巨型红眼僵尸", 1.32F, 3.96F, 60.0, 7.0, 0.23F, false, false, 1.0F),
    INHABITED_ZOMBIE("inhabited_zombie", "寄生僵尸", 0.6F, 1.8F, 30.0, 5.0, 0.23F, false, false, 1.0F),
    CULTIST("cultist", "血腥教徒", 0.6F, 1.8F, 20.0, 4.0, 0.3, false, false, 1.0F),
    CULTIST_CLERIC("cultist_cleric", "血腥教士", 0.6F, 1.8F, 30.0, 4.0, 0.3, true, false, 1.0F),
    CULTIST_KNIGHT("cultist_knight", "血腥骑士", 0.6F, 1.8F, 36.0, 4.0, 0.3, false, false, 1.0F),
    CULTIST_LEADER("cultist_leader", "血腥主教", 0.75F, 2.25F, 125.0, 5.0, 0.32, true, false, 1.25F),
    /**
     * Damage and speed are both zero here, and the flying flag is set, as it is for the fire bat,
     * the three spore and swarm kinds, the watcher and the wisp.
     */
    CULTIST_PORTAL("cultist_portal", "血腥传送门", 1.5F, 3.0F, 500.0, 0.0, 0.0F, false, true, 1.0F),
    ELDRITCH_CRAB("eldritch_crab", "邪术蟹", 0.8F, 0.6F, 20.0, 4.0, 0.3, false, false, 0.65F),
    ELDRITCH_GUARDIAN("eldritch_guardian", "邪术守卫", 0.8F, 2.25F, 50.0, 7.0, 0.28, true, false, 1.0F),
    ELDRITCH_GOLEM("eldritch_golem", "邪术傀儡", 1.75F, 3.5F, 250.0, 10.0, 0.3, false, false, 2.15F),
    ELDRITCH_WARDEN("eldritch_warden", "邪术典狱长", 1.5F, 3.5F, 200.0, 10.0, 0.33, true, false, 1.5F),
    FIRE_BAT("fire_bat", "火蝠", 0.5F, 0.9F, 12.0, 3.0, 0.34, true, true, 0.55F),
    MIND_SPIDER("mind_spider", "心灵蜘蛛", 0.3F, 0.3F, 16.0, 3.0, 0.32, false, false, 0.3F),
    PECH("pech", "佩奇", 0.6F, 1.8F, 30.0, 6.0, 0.5F, true, false, 1.0F),
    /**
     * All three taintacle kinds have zero speed, while their damage and health still scale up from
     * small to giant.
     */
    TAINTACLE("taintacle", "腐化触手", 0.66F, 3.0F, 50.0, 7.0, 0.0F, false, false, 1.0F),
    TAINTACLE_SMALL("taintacle_small", "小型腐化触手", 0.22F, 1.0F, 8.0, 2.0, 0.0F, false, false, 1.0F),
    TAINTACLE_GIANT("taintacle_giant", "巨型腐化触手", 1.1F, 6.0F, 125.0, 9.0, 0.0F, false, false, 1.33F),
    TAINT_CHICKEN("taint_chicken", "腐化鸡", 0.5F, 0.8F, 8.0, 3.0, 0.4, false, false, 1.0F),
    TAINT_COW("taint_cow", "腐化牛", 0.9F, 1.3F, 40.0, 6.0, 0.27, false, false, 1.0F),
    TAINT_CREEPER("taint_creeper", "腐化苦力怕", 0.6F, 1.7F, 30.0, 2.0, 0.25F, false, false, 1.0F),
    TAINT_PIG("taint_pig", "腐化猪", 0.9F, 0.9F, 20.0, 4.0, 0.275, false, false, 1.0F),
    TAINT_SHEEP("taint_sheep", "腐化羊", 0.9F, 1.3F, 20.0, 3.0, 0.25F, false, false, 1.0F),
    TAINT_SPIDER("taint_spider", "腐化蜘蛛", 0.4F, 0.3F, 5.0, 2.0, 0.32, false, false, 0.4F),
    TAINT_SPORE("taint_spore", "腐化孢子", 0.5F, 0.5F, 1.0, 1.0, 0.0F, false, true, 1.0F),
    TAINT_SPORE_SWARMER("taint_spore_swarmer", "腐化孢子母体", 1.0F, 1.0F, 75.0, 1.0, 0.0F, false, true, 1.0F),
    TAINT_SWARM("taint_swarm", "腐化虫群", 2.0F, 2.0F, 30.0, 2.0, 0.35, false, true, 1.0F),
    TAINT_VILLAGER("taint_villager", "腐化村民", 0.6F, 1.8F, 30.0, 4.0, 0.3, false, false, 0.9375F),
    THAUMIC_SLIME("thaumic_slime", "神秘史莱姆", 0.6F, 0.6F, 4.0, 4.0, 0.26, false, false, 1.0F),
    WATCHER("watcher", "窥视者", 0.85F, 0.85F, 30.0, 6.0, 0.5F, false, true, 1.0F),
    WISP("wisp", "幽灵", 0.9F, 0.9F, 22.0, 4.0, 0.32, true, true, 0.5F),
    TRAVELING_TRUNK("traveling_trunk", "旅行箱", 0.8F, 0.8F, 75.0, 4.0, 0.25F, false, false, 0.7F);

    private final String id;
    private final String displayName;
    private final float width;
    private final float height;
    private final double health;
    private final double damage;
    private final double speed;
    private final boolean ranged;
    private final boolean flying;
    /**
     * Kept apart from width and height, so the drawn size can differ from the hitbox. For example,
     * ELDRITCH_GOLEM is drawn at 2.15 while its hitbox is 1.75 by 3.5.
     */
    private final float renderScale;

    LegacyThaumcraftMobKind(
        String id,
        String displayName,
        float width,
        float height,
        double health,
        double damage,
        double speed,
        boolean ranged,
        boolean flying,
        float renderScale
    ) {
        this.id = id;
        this.displayName = displayName;
        this.width = width;
        this.height = height;
        this.health = health;
        this.damage = damage;
        this.speed = speed;
        this.ranged = ranged;
        this.flying = flying;
        this.renderScale = renderScale;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public double health() {
        return health;
    }

    public double damage() {
        return damage;
    }

    public double speed() {
        return speed;
    }

    public boolean ranged() {
        return ranged;
    }

    public boolean flying() {
        return flying;
    }

    public float renderScale() {
        return renderScale;
    }

    /**
     * Listed cases take precedence over the default of 5, so unlisted kinds such as BRAINY_ZOMBIE,
     * PECH or WISP give 5. ELDRITCH_WARDEN gives 50, and TAINTACLE_SMALL and TRAVELING_TRUNK give
     * 0.
     */
    public int legacyExperience() {
        // The default branch means a newly added constant compiles without an entry here and
        // silently gets 5.
        return switch (this) {
            case CULTIST_PORTAL -> 30;
            case CULTIST_LEADER -> 40;
            case ELDRITCH_GUARDIAN, TAINTACLE_GIANT -> 20;
            case ELDRITCH_GOLEM, ELDRITCH_WARDEN -> 50;
            case CULTIST, CULTIST_CLERIC, CULTIST_KNIGHT, TAINTACLE, TAINT_SPORE_SWARMER, WATCHER -> 10;
            case GIANT_BRAINY_ZOMBIE -> 15;
            case ELDRITCH_CRAB -> 6;
            case MIND_SPIDER, THAUMIC_SLIME -> 1;
            case TAINT_SPIDER, TAINT_SPORE -> 2;
            case TAINTACLE_SMALL, TRAVELING_TRUNK -> 0;
            default -> 5;
        };
    }

    /**
     * True for exactly the four cultist mob kinds. CULTIST_PORTAL shares the name prefix but is
     * not included.
     */
    public boolean isCultistArmorUser() {
        return this == CULTIST_KNIGHT || this == CULTIST_LEADER || this == CULTIST_CLERIC || this == CULTIST;
    }
}
