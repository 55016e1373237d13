// Stand-in for Minecraft's StructureTemplateManager: the structure template files (none are loaded here).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
