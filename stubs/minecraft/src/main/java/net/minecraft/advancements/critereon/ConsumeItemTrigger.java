// Stand-in for Minecraft's ConsumeItemTrigger: met when a player eats or drinks the item the criterion names (any item when none).
package net.minecraft.advancements.critereon;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ConsumeItemTrigger extends SimpleCriterionTrigger<ConsumeItemTrigger.TriggerInstance> {
    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    public void trigger(ServerPlayer player, ItemStack stack) {
        // The condition is a plain item id string compared for equality; Minecraft tests an
        // ItemPredicate, which can also match tags and counts.
        trigger(player, instance -> instance.item().isEmpty()
                || instance.item().get().equals(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
    }

    public record TriggerInstance(Optional<ContextAwarePredicate> player, Optional<String> item)
            implements SimpleCriterionTrigger.SimpleInstance {
        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
                Codec.STRING.optionalFieldOf("item").forGetter(TriggerInstance::item))
                .apply(instance, TriggerInstance::new));
    }
}
