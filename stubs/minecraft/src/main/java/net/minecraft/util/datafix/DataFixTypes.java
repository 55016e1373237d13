// Stand-in for Minecraft's DataFixTypes: the kind of saved data a fixer upgrades (no fixing here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL,
    SAVED_DATA_COMMAND_STORAGE,
    SAVED_DATA_RANDOM_SEQUENCES
}
