// Stand-in for Minecraft's CriterionTrigger: a kind of advancement criterion, with the codec of its conditions.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    Codec<T> codec();
}
