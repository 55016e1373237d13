/*
 * Item that carries a legacy entity number in its custom data; stack() builds such a stack after
 * checking the range, and legacyId reads the number back.
 */
package thaumic.tinkerer.common.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import thaumic.tinkerer.common.registry.TTItems;

/// Preserves legacy spawn-egg IDs; using the item does nothing.
public final class LegacyAspectSpawnEggItem extends Item {

    private static final String LEGACY_ID = "ttLegacyEntityId";

    public LegacyAspectSpawnEggItem(Properties properties) {
        super(properties);
    }

    public static ItemStack stack(int legacyId) {
        // Accepts 0 to 23 inclusive; 24 or -1 throws before any stack is made.
        if (legacyId < 0 || legacyId > 23) {
            throw new IllegalArgumentException("legacy entity id must be 0..23");
        }
        ItemStack stack = new ItemStack(TTItems.LEGACY_ASPECT_SPAWN_EGG.get());
        CompoundTag tag = new CompoundTag();
        tag.putInt(LEGACY_ID, legacyId);
        // Sets the whole custom data component, replacing any earlier contents.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static int legacyId(ItemStack stack) {
        // A stack without the key reads as 0, the same result as a stored id of 0.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .getInt(LEGACY_ID);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Returns success for both block use and air use, so the click is consumed without any
        // effect.
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }
}
