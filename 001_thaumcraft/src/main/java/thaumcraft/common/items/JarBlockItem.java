/*
 * Item form of jar blocks, storing at most one aspect with an amount clamped to 0–64 in the
 * stack's custom data. Reads and writes go through the essentia-container methods. Filled jars,
 * labeled jars and node jars stack to one. Tooltips split between node jars, whose type, modifier
 * and aspects come from `NodeJarBlockEntity` helpers, and essentia jars, which show contents,
 * label and void status.
 */
package thaumcraft.common.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.NodeJarBlockEntity;
import thaumcraft.common.registry.TCItems;

/**
 * BlockItem for jars; carries a contained aspect + amount via
 * DataComponents.CUSTOM_DATA. Tooltip shows the stored contents.
 */
public class JarBlockItem extends BlockItem implements IEssentiaContainerItem {
    public JarBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * The stored amount is clamped to 0–64. Stored 80 reads as 64, while stored 0 or less, or an
     * unknown aspect, gives null rather than an empty list.
     */
    @Override
    public AspectList getAspects(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        Aspect aspect = tag.contains("Aspect") ? Aspect.get(tag.getString("Aspect")) : null;
        int amount = Math.max(0, Math.min(64, tag.getInt("Amount")));
        return aspect != null && amount > 0 ? new AspectList().add(aspect, amount) : null;
    }

    @Override
    public void setAspects(ItemStack stack, AspectList aspects) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (aspects == null || aspects.isEmpty()) {
                tag.remove("Aspect");
                tag.remove("Amount");
                return;
            }

            Aspect aspect = aspects.aspects().getFirst();
            int amount = Math.max(0, Math.min(64, aspects.amount(aspect)));
            if (aspect != null && amount > 0) {
                tag.putString("Aspect", aspect.tag());
                tag.putInt("Amount", amount);
            } else {
                tag.remove("Aspect");
                tag.remove("Amount");
            }
        });
    }

    /**
     * The label check uses the same `AspectFilter` key that `JarLabelItem` writes. A jar with an
     * amount but no aspect still counts as filled here.
     */
    public int getMaxStackSize(ItemStack stack) {
        // Node jars and filled or labeled jars don't stack.
        if (stack.is(TCItems.NODE_IN_A_JAR.get())) return 1;

        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        boolean hasContents = tag.getInt("Amount") > 0;
        boolean hasLabel = tag.contains("AspectFilter");

        return hasContents || hasLabel ? 1 : 64;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (stack.is(TCItems.NODE_IN_A_JAR.get())) {
            appendNodeTooltip(stack, tooltip);
        } else {
            appendEssentiaTooltip(stack, tooltip);
        }
    }

    /**
     * The amount here is floored at 0 but not capped, and it is shown against a fixed capacity of
     * 64.
     */
    private static void appendEssentiaTooltip(ItemStack stack, List<Component> tooltip) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        Aspect aspect = tag.contains("Aspect") ? Aspect.get(tag.getString("Aspect")) : null;
        Aspect filter = tag.contains("AspectFilter") ? Aspect.get(tag.getString("AspectFilter")) : null;
        int amount = Math.max(0, tag.getInt("Amount"));
        if (aspect != null && amount > 0) {
            tooltip.add(Component.translatable("tooltip.thaumcraft.jar_amount",
                    aspect.displayName(), amount, 64).withStyle(ChatFormatting.AQUA));
        } else {
            tooltip.add(Component.translatable("tooltip.thaumcraft.jar_empty").withStyle(ChatFormatting.GRAY));
        }
        if (filter != null) {
            tooltip.add(Component.translatable("tooltip.thaumcraft.jar_filter", filter.displayName())
                    .withStyle(ChatFormatting.GOLD));
        }
        if (stack.is(TCItems.VOID_JAR_OF_ESSENTIA.get())) {
            tooltip.add(Component.translatable("tooltip.thaumcraft.jar_void").withStyle(ChatFormatting.DARK_PURPLE));
        }
    }

    /**
     * Stored node amounts are shown divided by 100, rounded, and at least 1. For example, 250
     * shows as 3 and 40 shows as 1. Aspects are listed in tag order.
     */
    private static void appendNodeTooltip(ItemStack stack, List<Component> tooltip) {
        NodeType type = NodeJarBlockEntity.nodeTypeFromItem(stack);
        NodeModifier modifier = NodeJarBlockEntity.nodeModifierFromItem(stack);

        Component typeName = Component.translatable("nodetype." + type.name() + ".name");
        if (modifier != null) {
            Component modName = Component.translatable("nodemod." + modifier.name() + ".name");
            tooltip.add(Component.translatable("tooltip.thaumcraft.node_jar_type", typeName, modName)
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        } else {
            tooltip.add(Component.translatable("tooltip.thaumcraft.node_jar_type_plain", typeName)
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }

        AspectList aspects = NodeJarBlockEntity.aspectsFromItem(stack);
        for (Aspect aspect : aspects.sortedByTag()) {
            int amount = Math.max(1, Math.round(aspects.amount(aspect) / 100.0f));
            tooltip.add(Component.translatable("tooltip.thaumcraft.node_jar_aspect",
                    aspect.displayName(), amount).withStyle(ChatFormatting.AQUA));
        }
    }

}
