// Stand-in for NeoForge's ItemAbility: a named action a tool can perform (dig as a pickaxe, as a shovel, ...).
package net.neoforged.neoforge.common;

public record ItemAbility(String name) {
}
