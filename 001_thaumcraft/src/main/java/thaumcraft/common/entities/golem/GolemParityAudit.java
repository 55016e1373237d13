/*
 * Holds reference tables for golem cores, upgrades, decorations, legacy AI task names and
 * per-material stats, and checks the GolemType enum against them. validate compares each material
 * profile with the enum constant at the same ordinal. It also checks the core and upgrade id
 * sequences against their name lists and checks the legacy task count. Every problem found is
 * returned as a message, and an empty result means everything matched.
 */
package thaumcraft.common.entities.golem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Side-effect-free constants and validation for golem cores, upgrades, tasks and materials. */
public final class GolemParityAudit {
    /**
     * Twelve names indexed by core id, so "fish" is core 11.
     */
    public static final List<String> CORE_NAMES = List.of(
            "fill", "empty", "gather", "harvest", "guard", "liquid", "essentia",
            "lumber", "use", "butcher", "sorting", "fish");
    public static final List<String> UPGRADE_NAMES = List.of(
            "air", "earth", "fire", "water", "order", "entropy");
    public static final List<String> DECORATION_CODES = List.of(
            "H", "G", "B", "F", "R", "V", "P", "M");
    public static final Set<String> LEGACY_TASKS = Set.of(
            "AIAvoidCreeperSwell", "AIDartAttack", "AIGolemAttackOnCollide",
            "AINearestAttackableTarget", "AINearestButcherTarget",
            "AILiquidEmpty", "AILiquidGather", "AILiquidGoto",
            "AIEssentiaEmpty", "AIEssentiaGather", "AIEssentiaGoto", "AIFish",
            "AIHarvestCrops", "AIHarvestLogs", "AIUseItem",
            "AIEmptyDrop", "AIEmptyGoto", "AIEmptyPlace",
            "AIFillGoto", "AIFillTake",
            "AIHomeDrop", "AIHomePlace", "AIHomeReplace", "AIHomeTake",
            "AIHomeTakeSorting", "AIItemPickup",
            "AISortingGoto", "AISortingPlace",
            "AIOpenDoor", "AIReturnHome", "AIHurtByTarget",
            "EntityAIWatchClosest", "EntityAILookIdle");
    /**
     * The order must follow GolemType declaration order, because validate compares by index.
     * Columns follow MaterialProfile: name, health, armor, speed, fire resistance, upgrade slots,
     * carry, regen delay, strength, primary colour.
     */
    private static final List<MaterialProfile> MATERIALS = List.of(
            new MaterialProfile("STRAW", 10, 0, 0.38F, false, 1, 1, 75, 0, 0x9F7C58),
            new MaterialProfile("WOOD", 20, 6, 0.35F, false, 1, 4, 75, 1, 0x4D3D2F),
            new MaterialProfile("TALLOW", 20, 9, 0.33F, false, 2, 8, 75, 2, 0xE0C997),
            new MaterialProfile("CLAY", 25, 9, 0.33F, true, 1, 8, 100, 2, 0xAC543C),
            new MaterialProfile("FLESH", 15, 6, 0.35F, false, 2, 4, 40, 1, 0xC3917F),
            new MaterialProfile("STONE", 30, 12, 0.32F, true, 1, 16, 100, 3, 0x6B7073),
            new MaterialProfile("IRON", 35, 15, 0.31F, true, 1, 32, 125, 4, 0xA3A3A2),
            new MaterialProfile("THAUMIUM", 40, 15, 0.32F, true, 2, 32, 100, 4, 0x483D66));

    private GolemParityAudit() {
    }

    public static List<String> validate() {
        List<String> errors = new ArrayList<>();
        GolemType[] actual = GolemType.values();
        // A count mismatch is reported, but the shared prefix is still checked; one missing
        // constant at the end therefore gives only this message.
        if (actual.length != MATERIALS.size()) {
            errors.add("material count " + actual.length + " != " + MATERIALS.size());
        }
        for (int i = 0; i < Math.min(actual.length, MATERIALS.size()); i++) {
            MaterialProfile expected = MATERIALS.get(i);
            GolemType type = actual[i];
            if (!expected.matches(type)) {
                errors.add("material mismatch at " + i + ": " + type.name());
            }
        }
        // The ids are the literals 0..11, so this check fails only if CORE_NAMES changes size.
        int[] cores = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        validateOrdinalSet("core", cores, CORE_NAMES.size(), errors);
        int[] upgrades = {0, 1, 2, 3, 4, 5};
        validateOrdinalSet("upgrade", upgrades, UPGRADE_NAMES.size(), errors);
        // Set.of rejects duplicate entries, so this size equals the number of distinct literal
        // names, currently 33.
        if (LEGACY_TASKS.size() != 33) {
            errors.add("legacy task count " + LEGACY_TASKS.size() + " != 33");
        }
        // Returned as an unmodifiable copy, so callers cannot change the collected errors.
        return List.copyOf(errors);
    }

    private static void validateOrdinalSet(String name, int[] values, int expectedSize,
            List<String> errors) {
        // On a size mismatch the per-ordinal check is skipped, because the indices would not line
        // up.
        if (values.length != expectedSize) {
            errors.add(name + " count " + values.length + " != " + expectedSize);
            return;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] != i) {
                errors.add(name + " id " + values[i] + " at ordinal " + i);
            }
        }
    }

    private record MaterialProfile(String name, int health, int armor, float speed,
            boolean fireResistant, int upgradeSlots, int carry, int regenDelay,
            int strength, int primaryColor) {
        private boolean matches(GolemType type) {
            // Every field must match exactly; speed uses Float.compare with no tolerance.
            return this.name.equals(type.name()) && this.health == type.health
                    && this.armor == type.armor
                    && Float.compare(this.speed, type.speed) == 0
                    && this.fireResistant == type.fireResistant
                    && this.upgradeSlots == type.upgradeSlots
                    && this.carry == type.carry
                    && this.regenDelay == type.regenDelay
                    && this.strength == type.strength
                    && this.primaryColor == type.primaryColor;
        }
    }
}
