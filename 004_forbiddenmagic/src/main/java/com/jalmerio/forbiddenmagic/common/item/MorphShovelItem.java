/*
 * A shovel whose use action is delegated to MorphPhase, which switches between three saved
 * enchantment sets.
 */
package com.jalmerio.forbiddenmagic.common.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.Level;

/** Multi-phase shovel; sneak-use cycles its phase. */
public final class MorphShovelItem extends ShovelItem {
    public MorphShovelItem(Tier tier, Properties props) { super(tier, props); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // MorphPhase passes on non-sneaking use, so ordinary shovel use behaves as usual.
        return MorphPhase.use(level, player, hand);
    }
}
