/*
 * Defines the infusion recipe that turns an attuned node matrix into a node in a jar. The essentia
 * cost is not fixed in the constructor: aspects works it out from the matrix marks at 150 essentia
 * per mark. The output comes from createNode, which sets the node's vis at 1500 per mark and draws
 * a random node type and modifier from the weighted tables below. The two roll methods are public
 * and take the roll as an argument, so their results can be checked without chance.
 */
package draletor.nodalmechanics.recipe;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import draletor.nodalmechanics.item.NodeMatrixItem;

import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.registry.TCItems;

public final class NodeCatalyzationRecipe extends InfusionRecipe {
    private static final int NODE_CENTIVIS_PER_MARK = 1500;
    private static final int ESSENTIA_PER_MARK = 150;

    public NodeCatalyzationRecipe(ItemStack matrix, ItemStack... components) {
        // The base aspect list is empty because the real cost comes from the aspects override.
        super(NodalRecipes.RESEARCH, NodeCatalyzationRecipe::createNode, 10, new AspectList(),
                matrix, true, components);
    }

    @Override
    public AspectList aspects(ItemStack input) {
        var cost = new AspectList();
        // A matrix with Fire 8 costs Fire 1200 essentia; an unattuned matrix costs nothing.
        NodeMatrixItem.aspects(input).asMap()
                .forEach((aspect, count) -> cost.add(aspect, count * ESSENTIA_PER_MARK));
        return cost;
    }

    public AspectList getAspects(ItemStack input) {
        return aspects(input);
    }

    public static ItemStack createNode(ItemStack matrix) {
        var marks = NodeMatrixItem.aspects(matrix);
        // An unattuned matrix produces no node.
        if (marks.isEmpty()) return ItemStack.EMPTY;
        var nodeVis = new AspectList();
        // Fire 8 gives the node Fire 12000.
        marks.asMap().forEach((aspect, count) -> nodeVis.add(aspect, count * NODE_CENTIVIS_PER_MARK));
        var result = new ItemStack(TCItems.NODE_IN_A_JAR.get());
        var type = rollType(ThreadLocalRandom.current().nextInt(100));
        var modifier = rollModifier(ThreadLocalRandom.current().nextInt(100));
        CustomData.update(DataComponents.CUSTOM_DATA, result, tag -> {
            nodeVis.save(tag, "Vis");
            // Current vis and base vis start out equal.
            nodeVis.save(tag, "Base");
            tag.putString("Type", type.name());
            // No modifier is stored as an empty string, not left out.
            tag.putString("Modifier", modifier == null ? "" : modifier.name());
            // A new random id is made on each craft, so no two crafted nodes share one.
            tag.putString("NodeId", UUID.randomUUID().toString());
        });
        return result;
    }

    /**
     * The roll is in 0 to 99: Normal 80%, Pure 4%, Dark 3%, Tainted 3%, Hungry 5%, Unstable 5%.
     * For example, 86 gives Dark.
     */
    public static NodeType rollType(int roll) {
        if (roll < 80) return NodeType.NORMAL;
        if (roll < 84) return NodeType.PURE;
        if (roll < 87) return NodeType.DARK;
        if (roll < 90) return NodeType.TAINTED;
        if (roll < 95) return NodeType.HUNGRY;
        return NodeType.UNSTABLE;
    }

    /**
     * Bright 24%, no modifier 40%, Pale 24%, Fading 12%. For example, 70 gives Pale.
     */
    public static NodeModifier rollModifier(int roll) {
        if (roll < 24) return NodeModifier.BRIGHT;
        if (roll < 64) return null;
        if (roll < 88) return NodeModifier.PALE;
        return NodeModifier.FADING;
    }
}
