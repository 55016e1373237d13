package thaumic.tinkerer.common.necromancy;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.monster.AbstractSkeleton;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.registry.TCEntityTypes;

/**
 * The mob -> triple-of-aspects mapping. A recipe is the entity type plus its aspects.
 */
public final class MobAspectRecipes {

    /** One recipe: the creature it stands for and the aspects that name it. */
    public record Recipe(EntityType<?> type, List<Aspect> aspects) {
    }

    /**
     * List order matters: find returns the first multiset match and the base-class pass in
     * aspectsFor takes the first recipe whose class fits, so an earlier entry shadows a later one.
     * Triples need not be distinct across recipes.
     */
    private static final List<Recipe> RECIPES = List.of(
            r(EntityType.SNOW_GOLEM, Aspect.WATER, Aspect.WATER, Aspect.MAN),
            r(EntityType.BAT, Aspect.AIR, Aspect.AIR, Aspect.FLIGHT),
            r(EntityType.BLAZE, Aspect.FIRE, Aspect.FIRE, Aspect.FIRE),
            r(TCEntityTypes.BRAINY_ZOMBIE.get(), Aspect.MAGIC, Aspect.UNDEAD, Aspect.FLESH),
            r(TCEntityTypes.FIRE_BAT.get(), Aspect.FLIGHT, Aspect.FIRE, Aspect.MAGIC),
            r(EntityType.CAVE_SPIDER, Aspect.BEAST, Aspect.POISON, Aspect.POISON),
            r(EntityType.CHICKEN, Aspect.CROP, Aspect.FLIGHT, Aspect.BEAST),
            r(EntityType.COW, Aspect.BEAST, Aspect.EARTH, Aspect.BEAST),
            r(EntityType.CREEPER, Aspect.MAGIC, Aspect.BEAST, Aspect.ELDRITCH),
            r(EntityType.ENDERMAN, Aspect.ELDRITCH, Aspect.ELDRITCH, Aspect.MAN),
            r(EntityType.GHAST, Aspect.FIRE, Aspect.FLIGHT, Aspect.FLIGHT),
            r(EntityType.HORSE, Aspect.BEAST, Aspect.BEAST, Aspect.TRAVEL),
            r(EntityType.IRON_GOLEM, Aspect.METAL, Aspect.METAL, Aspect.MAN),
            r(EntityType.MAGMA_CUBE, Aspect.FIRE, Aspect.SLIME, Aspect.SLIME),
            r(EntityType.MOOSHROOM, Aspect.BEAST, Aspect.EARTH, Aspect.CROP),
            r(EntityType.OCELOT, Aspect.BEAST, Aspect.EARTH, Aspect.ELDRITCH),
            r(EntityType.PIG, Aspect.BEAST, Aspect.EARTH, Aspect.TRAVEL),
            r(EntityType.ZOMBIFIED_PIGLIN, Aspect.UNDEAD, Aspect.FLESH, Aspect.FIRE),
            r(EntityType.SHEEP, Aspect.EARTH, Aspect.CLOTH, Aspect.BEAST),
            r(EntityType.SILVERFISH, Aspect.METAL, Aspect.METAL, Aspect.EARTH),
            r(EntityType.SKELETON, Aspect.UNDEAD, Aspect.MAN, Aspect.UNDEAD),
            r(EntityType.SLIME, Aspect.SLIME, Aspect.SLIME, Aspect.BEAST),
            r(EntityType.SPIDER, Aspect.BEAST, Aspect.UNDEAD, Aspect.UNDEAD),
            r(EntityType.SQUID, Aspect.WATER, Aspect.WATER, Aspect.WATER),
            r(EntityType.VILLAGER, Aspect.MAN, Aspect.MAN, Aspect.MAN),
            r(TCEntityTypes.WISP.get(), Aspect.AIR, Aspect.MAGIC, Aspect.MAGIC),
            r(EntityType.WITCH, Aspect.MAGIC, Aspect.UNDEAD, Aspect.ELDRITCH),
            r(EntityType.WOLF, Aspect.BEAST, Aspect.BEAST, Aspect.BEAST),
            r(EntityType.ZOMBIE, Aspect.FLESH, Aspect.FLESH, Aspect.UNDEAD));

    private MobAspectRecipes() {}

    /**
     * List.of makes the aspect list unmodifiable and throws on a null aspect, so a bad entry fails
     * when the class loads.
     */
    private static Recipe r(EntityType<?> type, Aspect... aspects) {
        return new Recipe(type, List.of(aspects));
    }

    public static List<Recipe> all() {
        return RECIPES;
    }

    /**
     * The aspect triple for a live entity: an exact entity type, then the skeleton or cat
     * family, then any recipe whose base class the entity is an instance of. Empty when
     * nothing on the list fits.
     */
    public static List<Aspect> aspectsFor(Entity entity) {
        // Exact type wins over every family rule below, so a listed type never falls through to
        // the skeleton, cat or base-class checks.
        EntityType<?> actual = entity.getType();
        for (Recipe recipe : RECIPES) {
            if (recipe.type() == actual) {
                return recipe.aspects();
            }
        }

        // Any skeleton variant answers to the skeleton's aspects.
        if (entity instanceof AbstractSkeleton) {
            return aspectsForType(EntityType.SKELETON);
        }
        // Cats answer to the ocelot's aspects.
        if (entity instanceof Cat) {
            return aspectsForType(EntityType.OCELOT);
        }

        // Last resort. A subclass of a listed mob's base class takes the first such recipe, and a
        // type whose base class is a broad supertype would catch many unrelated mobs.
        for (Recipe recipe : RECIPES) {
            if (recipe.type().getBaseClass().isAssignableFrom(entity.getClass())) {
                return recipe.aspects();
            }
        }
        return List.of();
    }

    /**
     * Returns an empty list, not null, when the type has no recipe.
     */
    private static List<Aspect> aspectsForType(EntityType<?> type) {
        for (Recipe recipe : RECIPES) {
            if (recipe.type() == type) {
                return recipe.aspects();
            }
        }
        return List.of();
    }

    /**
     * The recipe whose aspects contain and are contained in this triple (in any order), or null.
     */
    public static Recipe find(List<Aspect> input) {
        // Anything but exactly three non-null aspects returns null, so a partial or padded
        // selection never matches.
        if (input.size() != 3 || input.stream().anyMatch(Objects::isNull)) {
            return null;
        }
        for (Recipe recipe : RECIPES) {
            // Counts are compared, not just kinds: FIRE, FIRE, MAGIC does not match a recipe of
            // FIRE, MAGIC, MAGIC. A triple matching several recipes returns the
            // earliest.
            if (recipe.aspects().size() == input.size() && input.stream().allMatch(
                    a -> Collections.frequency(input, a) == Collections.frequency(recipe.aspects(), a))) {
                return recipe;
            }
        }
        return null;
    }
}
