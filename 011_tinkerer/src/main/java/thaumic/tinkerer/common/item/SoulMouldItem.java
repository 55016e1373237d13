/*
 * Records an entity type id on a mould stack's custom data when the stack is used on a non-player
 * mob. A Shift-use in the air erases it. The pattern accessor reads the id through
 * LegacyNbtMigration, which also brings over the older "pattern" key. The tooltip turns the id
 * into the entity's display name when possible.
 */
package thaumic.tinkerer.common.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import thaumic.tinkerer.common.migration.LegacyNbtMigration;

public final class SoulMouldItem extends Item{
    private static final String PATTERN = "ttEntityPattern";

    public SoulMouldItem(Properties properties){
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand){
        // Players are never recorded, yet success is still returned, so the interaction is
        // consumed and nothing else handles it.
        if(target instanceof Player)
            return InteractionResult.sidedSuccess(player.level().isClientSide);
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(target.getType()).toString();
        // Only the server writes the id. The client still gets the sided success result so both
        // sides agree on the outcome.
        if(!player.level().isClientSide)
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(PATTERN, id));
        return InteractionResult.sidedSuccess(player.level().isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand){
        ItemStack stack = player.getItemInHand(hand);
        // Without Shift the use passes, so ordinary item use and other handlers go on.
        if(!player.isShiftKeyDown())
            return InteractionResultHolder.pass(stack);
        if(!level.isClientSide)
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                tag.remove(PATTERN);
                // The older key is removed as well; otherwise pattern() could copy it back into
                // ttEntityPattern and the mould would not stay cleared.
                tag.remove("pattern");
            });
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * The result is an empty string when neither key holds a pattern, which is what the tooltip
     * tests for.
     */
    public static String pattern(ItemStack stack){
        return LegacyNbtMigration.itemData(stack, tag -> LegacyNbtMigration.copyEntityPattern(tag, "pattern", PATTERN))
                .getString(PATTERN);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag){
        String pattern = pattern(stack);
        if(pattern.isEmpty())
            tooltip.add(Component.translatable("tooltip.thaumic_tinkerer.soul_mould.unassigned"));
        else{
            // tryParse gives null for a malformed id, and a well-formed but unregistered id finds
            // no type. Both fall back to showing the raw string, while "minecraft:zombie" shows
            // the zombie's translated name.
            ResourceLocation id = ResourceLocation.tryParse(pattern);
            Component entityName = id == null ? Component.literal(pattern)
                    : BuiltInRegistries.ENTITY_TYPE.getOptional(id).map(type -> type.getDescription())
                    .orElseGet(() -> Component.literal(pattern));
            tooltip.add(Component.translatable("tooltip.thaumic_tinkerer.soul_mould.pattern", entityName));
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
