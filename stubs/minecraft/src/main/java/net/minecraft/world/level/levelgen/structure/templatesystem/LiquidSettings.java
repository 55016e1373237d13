// Stand-in for Minecraft's LiquidSettings: whether placed pieces take water into waterloggable blocks.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public enum LiquidSettings {
    IGNORE_WATERLOGGING,
    APPLY_WATERLOGGING
}
