package thaumcraft.api.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.research.TCResearchManager;

/**
 * Infuses one more level of an enchantment into whatever item sits on the matrix. The essentia
 * and experience costs are paid once per level the item will have after the infusion.
 */
public class InfusionEnchantmentRecipe extends InfusionRecipe {
    private final ResourceKey<Enchantment> enchantment;
    private final int experience;

    public InfusionEnchantmentRecipe(String research, ResourceKey<Enchantment> enchantment, int inst, int experience,
            AspectList aspects, ItemStack... components) {
        super(research, ItemStack.EMPTY, inst, aspects, ItemStack.EMPTY, components);
        this.enchantment = enchantment;
        this.experience = experience;
    }

    public ResourceKey<Enchantment> enchantment() {
        return enchantment;
    }

    /** The level of this recipe's enchantment already on the stack. */
    public int currentLevel(ItemStack stack) {
        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        for (Map.Entry<Holder<Enchantment>, Integer> entry : enchantments.entrySet()) {
            if (entry.getKey().is(enchantment)) {
                return entry.getValue();
            }
        }
        return 0;
    }

    /**
     * Any non-empty central item the enchantment supports, below its highest level, with exactly
     * the listed components on the pedestals. Without a player nothing can be looked up and
     * nothing matches.
     */
    @Override
    public boolean matches(List<ItemStack> input, ItemStack central, Player player) {
        if (central.isEmpty() || player == null
                || !research.isEmpty() && !TCResearchManager.has(player, research)) {
            return false;
        }
        Enchantment value = player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(enchantment).value();
        if (!value.canEnchant(central) || currentLevel(central) >= value.getMaxLevel()) {
            return false;
        }
        ArrayList<ItemStack> remaining = new ArrayList<>();
        for (ItemStack stack : input) {
            if (!stack.isEmpty()) {
                remaining.add(stack.copyWithCount(1));
            }
        }
        for (ItemStack component : getComponents()) {
            int found = -1;
            for (int i = 0; i < remaining.size() && found < 0; i++) {
                if (sameForCrafting(remaining.get(i), component)) {
                    found = i;
                }
            }
            if (found < 0) {
                return false;
            }
            remaining.remove(found);
        }
        return remaining.isEmpty();
    }

    /** Without registries the enchantment cannot be resolved, so the central item comes back unchanged. */
    @Override
    public ItemStack output(ItemStack input) {
        return input.copyWithCount(1);
    }

    @Override
    public ItemStack output(ItemStack input, HolderLookup.Provider registries) {
        ItemStack out = input.copyWithCount(1);
        Holder<Enchantment> holder = registries.lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(enchantment);
        ItemEnchantments.Mutable levels = new ItemEnchantments.Mutable(out.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        levels.set(holder, currentLevel(input) + 1);
        out.set(DataComponents.ENCHANTMENTS, levels.toImmutable());
        return out;
    }

    @Override
    public AspectList aspects(ItemStack input) {
        int level = currentLevel(input) + 1;
        AspectList out = new AspectList();
        if (aspects != null) {
            for (Aspect aspect : aspects.aspects()) {
                out.add(aspect, aspects.amount(aspect) * level);
            }
        }
        return out;
    }

    @Override
    public int experienceCost(ItemStack input) {
        return experience * (currentLevel(input) + 1);
    }

    @Override
    public boolean isEnchantment() {
        return true;
    }
}
