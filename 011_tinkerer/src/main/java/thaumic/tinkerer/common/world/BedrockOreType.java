package thaumic.tinkerer.common.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The ores that bedrock veins may hold, in roll order, by their legacy ore-dictionary name. Each
 * resolves to the blocks of the matching common ore tag, so ores of absent mods drop out.
 * The weights add up to {@link BedrockOreClusterFeature#LEGACY_TOTAL_WEIGHT}.
 */
public enum BedrockOreType {
    COAL("oreCoal", "coal", 1700),
    IRON("oreIron", "iron", 2000),
    COPPER("oreCopper", "copper", 1500),
    TIN("oreTin", "tin", 1000),
    LEAD("oreLead", "lead", 800),
    SILVER("oreSilver", "silver", 600),
    GOLD("oreGold", "gold", 500),
    REDSTONE("oreRedstone", "redstone", 700),
    LAPIS("oreLapis", "lapis", 400),
    QUARTZ("oreQuartz", "quartz", 300),
    DIAMOND("oreDiamond", "diamond", 100),
    EMERALD("oreEmerald", "emerald", 71),
    CINNABAR("oreCinnabar", "cinnabar", 200),
    FIRESTONE("oreFirestone", "firestone", 800);

    private final String legacyOreName;
    private final TagKey<Block> tag;
    private final int weight;

    BedrockOreType(String legacyOreName, String material, int weight) {
        this.legacyOreName = legacyOreName;
        this.tag = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "ores/" + material));
        this.weight = weight;
    }

    public String legacyOreName() {
        return legacyOreName;
    }

    public int weight() {
        return weight;
    }

    /**
     * The default states of every registered block in this ore's tag, in registry order.
     */
    public List<BlockState> resolveStates() {
        List<BlockState> states = new ArrayList<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            BlockState state = block.defaultBlockState();
            if (state.is(tag)) {
                states.add(state);
            }
        }
        return states;
    }
}
