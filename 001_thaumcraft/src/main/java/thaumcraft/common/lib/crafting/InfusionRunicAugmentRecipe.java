/*
 * Infusion recipe that adds one level of runic hardening to any item implementing IRunicArmor. Its
 * components, vis cost and instability all derive from RunicShieldManager.finalCharge of the
 * central item, so the cost grows with the charge already on it. matches compares the supplied
 * items against that same component list.
 */
package thaumcraft.common.lib.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import thaumcraft.api.IRunicArmor;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.vis.RunicShieldManager;

public final class InfusionRunicAugmentRecipe extends InfusionRecipe {
    public InfusionRunicAugmentRecipe() {
        super("RUNICAUGMENTATION", ItemStack.EMPTY, 0, new AspectList(), ItemStack.EMPTY);
    }

    @Override
    public boolean matches(List<ItemStack> suppliedComponents, ItemStack central, Player player) {
        // A null player fails here, unlike in the arcane recipes, and the player must hold the
        // research passed to the base constructor.
        if (central.isEmpty() || !(central.getItem() instanceof IRunicArmor) || player == null || !TCResearchManager.has(player, research())) {
            return false;
        }
        ArrayList<ItemStack> remaining = new ArrayList<>();
        for (ItemStack stack : suppliedComponents) {
            if (!stack.isEmpty()) {
                // Each non-empty stack counts as one item, whatever its stack size.
                remaining.add(stack.copyWithCount(1));
            }
        }
        // Each expected item consumes the first matching leftover. Any leftover after the loop
        // means extra items were supplied, so the match fails.
        for (ItemStack expected : components(central)) {
            int found = -1;
            for (int i = 0; i < remaining.size(); i++) {
                if (InfusionRecipe.sameForCrafting(remaining.get(i), expected)) {
                    found = i;
                    break;
                }
            }
            if (found < 0) {
                return false;
            }
            remaining.remove(found);
        }
        return remaining.isEmpty();
    }

    @Override
    public ItemStack output(ItemStack input) {
        if (input.isEmpty() || !(input.getItem() instanceof IRunicArmor)) {
            return ItemStack.EMPTY;
        }
        ItemStack output = input.copyWithCount(1);
        int current = RunicShieldManager.hardening(input);
        // Hardening at or above 127 resets to 1 instead of rising further.
        RunicShieldManager.setHardening(output, current >= 127 ? 1 : current + 1);
        return output;
    }

    @Override
    public AspectList aspects(ItemStack input) {
        int finalCharge = RunicShieldManager.finalCharge(input);
        // The cost doubles per charge level: charge 2 gives 128, which is 64 armor, 64 magic and
        // 128 energy. Very large charges are capped at Integer.MAX_VALUE before halving.
        double scaled = 32.0 * Math.pow(2.0, finalCharge);
        int vis = scaled >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) scaled;
        return new AspectList()
                .add(Aspect.ARMOR, vis / 2)
                .add(Aspect.MAGIC, vis / 2)
                .add(Aspect.ENERGY, vis);
    }

    @Override
    public int instability(ItemStack input) {
        // Integer division, so charge 3 gives 5 + 1 = 6.
        return 5 + RunicShieldManager.finalCharge(input) / 2;
    }

    @Override
    public List<ItemStack> components(ItemStack input) {
        int finalCharge = RunicShieldManager.finalCharge(input);
        // One diamond plus finalCharge + 1 salis mundus, so charge 0 needs a diamond and one
        // salis.
        ArrayList<ItemStack> components = new ArrayList<>(finalCharge + 2);
        components.add(new ItemStack(Items.DIAMOND));
        for (int i = 0; i <= finalCharge; i++) {
            components.add(new ItemStack(TCItems.SALIS_MUNDUS.get()));
        }
        return components;
    }

    @Override
    public boolean isTransforming() {
        return true;
    }
}
