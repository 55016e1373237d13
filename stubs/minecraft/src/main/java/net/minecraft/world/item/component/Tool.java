// Stand-in for Minecraft's Tool component: per-block mining speeds, the default speed and the damage taken per block mined.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public record Tool(List<Tool.Rule> rules, float defaultMiningSpeed, int damagePerBlock) {
    /** Blocks of a tag mined at a speed, and whether the tool counts as right for their drops. */
    public record Rule(TagKey<Block> blocks, float speed, boolean correctForDrops) {
    }
}
