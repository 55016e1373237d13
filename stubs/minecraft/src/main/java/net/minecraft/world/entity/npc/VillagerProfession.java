// Stand-in for Minecraft's VillagerProfession: a job, the workstations that give it, and its work sound.
package net.minecraft.world.entity.npc;

import java.util.function.Predicate;

import com.google.common.collect.ImmutableSet;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public record VillagerProfession(String name, Predicate<Holder<PoiType>> heldJobSite, Predicate<Holder<PoiType>> acquirableJobSite,
                                 ImmutableSet<Item> requestedItems, ImmutableSet<Block> secondaryPoi, SoundEvent workSound) {
    /**
     * NONE accepts no job site here, while Minecraft's NONE can acquire any job site.
     */
    public static final VillagerProfession NONE = new VillagerProfession("none", poi -> false, poi -> false, ImmutableSet.of(), ImmutableSet.of(), null);

    @Override
    public String toString() {
        return name;
    }
}
