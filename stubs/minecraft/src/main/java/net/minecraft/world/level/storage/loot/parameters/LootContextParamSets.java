// Stand-in for Minecraft's LootContextParamSets: the context kinds the code creates.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    public static final LootContextParamSet FISHING = new LootContextParamSet(Set.of(LootContextParams.ORIGIN, LootContextParams.TOOL));

    private LootContextParamSets() {
    }
}
