/*
 * Lists the champion modifiers, each with a numeric id, a short name that forms its translation
 * key, and a phase grouping it by when it acts. Saved data uses the lowercased constant name, not
 * the short name, so SPINED is stored as spined. Renaming a constant leaves saved champions
 * unrecognised.
 */
package thaumcraft.common.entities.champion;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

public enum ChampionModifier {
    BOLD(0, "bold", Phase.STATIC),
    SPINED(1, "spine", Phase.DEFENSE),
    ARMORED(2, "armor", Phase.DEFENSE),
    MIGHTY(3, "mighty", Phase.STATIC),
    GRIM(4, "grim", Phase.ATTACK),
    WARDED(5, "warded", Phase.TICK),
    WARP(6, "warp", Phase.ATTACK),
    UNDYING(7, "undying", Phase.TICK),
    FIRE(8, "fiery", Phase.ATTACK),
    SICKLY(9, "sickly", Phase.ATTACK),
    POISON(10, "venomous", Phase.ATTACK),
    VAMPIRE(11, "vampiric", Phase.ATTACK),
    INFESTED(12, "infested", Phase.DEFENSE);

    private final int legacyId;
    private final String legacyName;
    private final Phase phase;

    ChampionModifier(int legacyId, String legacyName, Phase phase) {
        this.legacyId = legacyId;
        this.legacyName = legacyName;
        this.phase = phase;
    }

    public int legacyId() {
        return this.legacyId;
    }

    public String legacyName() {
        return this.legacyName;
    }

    public String serializedName() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "champion.mod." + this.legacyName;
    }

    public Phase phase() {
        return this.phase;
    }

    /**
     * Searches every constant in turn. An unknown name yields an empty Optional, which isChampion
     * treats as not a champion.
     */
    public static Optional<ChampionModifier> bySerializedName(String name) {
        return Arrays.stream(values()).filter(value -> value.serializedName().equals(name)).findFirst();
    }

    public enum Phase {
        STATIC,
        TICK,
        ATTACK,
        DEFENSE
    }
}
