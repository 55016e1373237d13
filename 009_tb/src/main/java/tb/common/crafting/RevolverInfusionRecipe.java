/*
 * Defines an infusion recipe that adds one more level of a single upgrade to a revolver, taking
 * its output from the central item. The essentia cost and the instability both grow with the level
 * already installed. Matching first checks that the centre is a revolver able to take the upgrade,
 * then normalizes bed and silver components before handing off to InfusionRecipe.
 */
package tb.common.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import tb.api.RevolverUpgrade;
import tb.common.item.RevolverItem;
import tb.common.registry.TBItems;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.common.registry.TCItems;

public final class RevolverInfusionRecipe extends InfusionRecipe {
    /**
     * Common-namespace silver ingot tag, so silver ingots from any mod that tags them count.
     */
    private static final TagKey<Item> SILVER_INGOTS = TagKey.create(
        Registries.ITEM,
        ResourceLocation.fromNamespaceAndPath("c", "ingots/silver")
    );

    private final RevolverUpgrade upgrade;
    private final int baseInstability;
    private final AspectList baseAspects;

    public RevolverInfusionRecipe(
        String research,
        RevolverUpgrade upgrade,
        int instability,
        AspectList aspects,
        ItemStack... components
    ) {
        super(
            research,
            input -> upgraded(input, upgrade),
            instability,
            aspects,
            new ItemStack(TBItems.REVOLVER.get()),
            true,
            components
        );
        this.upgrade = upgrade;
        this.baseInstability = instability;
        this.baseAspects = aspects.copy();
    }

    @Override
    public boolean matches(List<ItemStack> suppliedComponents, ItemStack central, Player player) {
        // Rejects early, so the base matcher never sees a non-revolver or a revolver that cannot
        // take this upgrade.
        if (!central.is(TBItems.REVOLVER.get()) || !RevolverItem.canInstall(central, upgrade)) {
            return false;
        }
        return super.matches(normalizeLegacyAlternatives(suppliedComponents), central, player);
    }

    @Override
    public AspectList aspects(ItemStack input) {
        // Doubles the cost for each level already present: level 0 gives x1 and level 2 gives x4,
        // so a base of 8 ignis becomes 32. Math.max clamps a negative level to 0 before the shift.
        int multiplier = 1 << Math.max(0, RevolverItem.upgradeLevel(input, upgrade));
        AspectList result = new AspectList();
        for (Aspect aspect : this.baseAspects.aspects()) {
            result.add(aspect, this.baseAspects.amount(aspect) * multiplier);
        }
        return result;
    }

    @Override
    public int instability(ItemStack input) {
        // The upgrade's own per-level term, for the level installed before this craft, is added to
        // the fixed base instability.
        return this.baseInstability + this.upgrade.instabilityForLevel(RevolverItem.upgradeLevel(input, upgrade));
    }

    public RevolverUpgrade upgrade() {
        return this.upgrade;
    }

    private static ItemStack upgraded(ItemStack input, RevolverUpgrade upgrade) {
        // Works on a single-item copy so the input stack's count is not carried into the result;
        // the stored level becomes the current level plus one, so 0 becomes 1.
        ItemStack result = input.copyWithCount(1);
        RevolverItem.addUpgrade(result, upgrade, RevolverItem.upgradeLevel(result, upgrade) + 1);
        return result;
    }

    /**
     * Replaces any bed with a white bed and any silver ingot with a Primal Charm before the base recipe matching.
     */
    private static List<ItemStack> normalizeLegacyAlternatives(List<ItemStack> supplied) {
        // Keeps the order and size of the supplied list, so each supplied stack maps to exactly
        // one entry.
        ArrayList<ItemStack> normalized = new ArrayList<>(supplied.size());
        for (ItemStack stack : supplied) {
            if (stack.is(ItemTags.BEDS)) {
                normalized.add(new ItemStack(Items.WHITE_BED));
            } else if (stack.is(SILVER_INGOTS)) {
                normalized.add(new ItemStack(TCItems.PRIMAL_CHARM.get()));
            } else {
                normalized.add(stack);
            }
        }
        return normalized;
    }
}
