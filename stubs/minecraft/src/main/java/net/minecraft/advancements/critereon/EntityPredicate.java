// Stand-in for Minecraft's EntityPredicate: the codec of a criterion's player condition.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;

public final class EntityPredicate {
    public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC = Codec.STRING.xmap(ContextAwarePredicate::new, ContextAwarePredicate::description);

    private EntityPredicate() {
    }
}
