package garlebex.integration.jei;

import thaumcraft.api.aspects.Aspect;

/**
 * An aspect as a JEI ingredient, so aspects can be listed, looked up and dragged onto the
 * add-on's screens.
 */
public record AspectIngredient(Aspect aspect) {
}
