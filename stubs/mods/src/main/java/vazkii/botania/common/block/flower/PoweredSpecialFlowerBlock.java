// Stand-in for Botania's PoweredSpecialFlowerBlock: the special flower block of functional flowers.
package vazkii.botania.common.block.flower;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

import vazkii.botania.api.block_entity.SpecialFlowerBlockEntity;

/**
 * Passes every argument on to SpecialFlowerBlock unchanged and adds nothing of its own.
 */
public class PoweredSpecialFlowerBlock extends SpecialFlowerBlock {
    public PoweredSpecialFlowerBlock(Holder<MobEffect> effect, int effectDuration, BlockBehaviour.Properties properties,
            Supplier<BlockEntityType<? extends SpecialFlowerBlockEntity>> blockEntityType) {
        super(effect, effectDuration, properties, blockEntityType);
    }
}
