/*
 * Item for the node matrix, whose attunement is a list of aspect marks kept in the stack's custom
 * data. aspects reads the marks, preferring the NodalAspects compound and falling back to the
 * comma-separated "aspects" string; attuned writes both forms onto a single-item copy. Foil and
 * tooltip both derive from aspects, so a stack with marks in either form glints and lists them.
 */
package draletor.nodalmechanics.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

public final class NodeMatrixItem extends Item {
    public static final String ASPECTS_KEY = "NodalAspects";

    public NodeMatrixItem(Properties properties) {
        super(properties);
    }

    public static AspectList aspects(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        AspectList modern = AspectList.load(tag, ASPECTS_KEY);
        // A non-empty modern list wins, and the legacy string is then ignored.
        if (!modern.isEmpty()) return modern;

        AspectList legacy = new AspectList();
        // Fall back to the legacy comma-separated list of aspect tags, one mark per entry.
        if (tag.contains("aspects")) {
            for (String name : tag.getString("aspects").split(",")) {
                // Entries are trimmed and unknown names are skipped, so "aer, ignis" still gives
                // two marks while an unrecognised entry adds none.
                Aspect aspect = Aspect.get(name.trim());
                if (aspect != null) legacy.add(aspect, 1);
            }
        }
        return legacy;
    }

    public static ItemStack attuned(ItemStack source, AspectList aspects) {
        // A count-1 copy leaves the source stack unchanged and always yields a single matrix.
        ItemStack result = source.copyWithCount(1);
        CustomData.update(DataComponents.CUSTOM_DATA, result, tag -> {
            aspects.save(tag, ASPECTS_KEY);
            StringBuilder legacy = new StringBuilder();
            // The legacy string repeats each aspect's tag once per mark in asMap iteration order,
            // so AIR 1 and FIRE 2 become three comma-joined entries: one air tag and two fire
            // tags.
            aspects.asMap().forEach((aspect, amount) -> {
                for (int i = 0; i < amount; i++) {
                    if (!legacy.isEmpty()) legacy.append(',');
                    legacy.append(aspect.tag());
                }
            });
            tag.putString("aspects", legacy.toString());
        });
        return result;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return !aspects(stack).isEmpty() || super.isFoil(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        AspectList stored = aspects(stack);
        if (stored.isEmpty()) {
            tooltip.add(Component.translatable("tooltip.nodalmechanics.node_matrix.unattuned")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            return;
        }

        // Lines are sorted by aspect tag, and each shows the aspect name, its mark count and its
        // colour.
        for (Aspect aspect : stored.sortedByTag()) {
            tooltip.add(aspect.displayName().copy().append(" x " + stored.amount(aspect)).withColor(aspect.color()));
        }
        tooltip.add(Component.translatable("tooltip.nodalmechanics.node_matrix.attuned")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
