// Stand-in for Minecraft's LootContextParamSet: the keys a kind of loot context must carry.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;

    public LootContextParamSet(Set<LootContextParam<?>> required) {
        this.required = Set.copyOf(required);
    }

    public Set<LootContextParam<?>> getRequired() {
        return required;
    }
}
