// Stand-in for Minecraft's ContextAwarePredicate: a player condition of a criterion (the stand-in accepts any player).
package net.minecraft.advancements.critereon;

public record ContextAwarePredicate(String description) {
}
