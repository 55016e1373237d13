// Stand-in for Minecraft's FlowerBlock: a small flower planted on dirt, with the effect suspicious stew made from it gives.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class FlowerBlock extends BushBlock {
    private final Holder<MobEffect> suspiciousStewEffect;
    private final float seconds;

    public FlowerBlock(Holder<MobEffect> effect, float seconds, BlockBehaviour.Properties properties) {
        super(properties);
        this.suspiciousStewEffect = effect;
        this.seconds = seconds;
    }

    @Override
    protected MapCodec<? extends FlowerBlock> codec() {
        return simpleCodec(properties -> new FlowerBlock(suspiciousStewEffect, seconds, properties));
    }
}
