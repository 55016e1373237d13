/*
 * Essentia-holding items (phials, wisps, crystals) whose aspects come from a fixed aspect given at
 * construction or from the stack's custom data. aspects() is the single reader: it tries the
 * "Aspects" list first, then a bare "Aspect" name, then the crystal's orb keys. setAspects writes
 * the list and copies the first aspect into the key for the item's kind. Crystals with no aspect
 * get a random one on the server, either when ticked in an inventory or when crafted.
 */
package thaumcraft.common.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;

public final class AspectEssenceItem extends Item implements IEssentiaContainerItem {
    private final Kind kind;
    /**
     * When non-null, the stack data is ignored: reads return this aspect at the kind's amount, and
     * writes are dropped.
     */
    private final Aspect fixedAspect;

    public AspectEssenceItem(Kind kind, Aspect fixedAspect, Properties properties) {
        super(properties);
        this.kind = kind;
        this.fixedAspect = fixedAspect;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
        // Client ticks skip this, so only the server rolls the aspect.
        if (!level.isClientSide && kind == Kind.CRYSTAL) initializeRandomAspect(stack, level);
        super.inventoryTick(stack, level, entity, slotId, selected);
    }

    @Override
    public void onCraftedBy(ItemStack stack, Level level, Player player) {
        if (!level.isClientSide && kind == Kind.CRYSTAL) initializeRandomAspect(stack, level);
        super.onCraftedBy(stack, level, player);
    }

    private void initializeRandomAspect(ItemStack stack, Level level) {
        // Stacks that already resolve an aspect, fixed-aspect ones included, are left alone, so
        // the roll happens only once.
        if (aspect(stack) != null) return;
        List<Aspect> aspects = Aspect.ordered();
        // Picks uniformly from Aspect.ordered(). setAspect stores the pick at CRYSTAL's amount of
        // 1.
        if (!aspects.isEmpty()) setAspect(stack, aspects.get(level.random.nextInt(aspects.size())));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        AspectList aspects = aspects(stack);
        // An empty list shows the unknown-aspect line rather than nothing.
        if (aspects.isEmpty()) {
            tooltip.add(Component.translatable("tc.aspect.unknown").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            for (Aspect aspect : aspects.aspects()) {
                tooltip.add(aspect.displayName().copy()
                        .append(" x" + aspects.amount(aspect))
                        .withStyle(ChatFormatting.DARK_PURPLE));
            }
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }

    public Kind kind() {
        return kind;
    }

    public Aspect aspect(ItemStack stack) {
        AspectList aspects = aspects(stack);
        // The first entry, in the list's own order, counts as the main aspect. Returns null when
        // nothing resolves.
        return aspects.isEmpty() ? null : aspects.aspects().getFirst();
    }

    public AspectList aspects(ItemStack stack) {
        // A fixed aspect is rebuilt into a new list on every call.
        if (fixedAspect != null) return new AspectList().add(fixedAspect, kind.amount);
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        AspectList stored = AspectList.load(tag, "Aspects");
        if (!stored.isEmpty()) return stored;
        // These fallbacks apply only when the list is empty. A bare "Aspect" name takes the kind's
        // amount, such as 8 on a phial. An orb name takes its stored vis, raised to at least 1.
        if (tag.contains("Aspect")) {
            Aspect aspect = Aspect.get(tag.getString("Aspect"));
            if (aspect != null) return new AspectList().add(aspect, kind.amount);
        }
        if (tag.contains("tc_aspect_orb")) {
            Aspect aspect = Aspect.get(tag.getString("tc_aspect_orb"));
            if (aspect != null) return new AspectList().add(aspect, Math.max(1, tag.getInt("tc_aspect_orb_vis")));
        }
        // Missing keys and unknown aspect names both end in an empty list.
        return new AspectList();
    }

    @Override
    public AspectList getAspects(ItemStack stack) {
        AspectList stored = aspects(stack);
        // Interface callers receive null instead of an empty list.
        return stored.isEmpty() ? null : stored;
    }

    @Override
    public void setAspects(ItemStack stack, AspectList aspects) {
        if (fixedAspect != null) return;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            // A null or empty list clears all four keys, so aspects() then finds nothing.
            if (aspects == null || aspects.isEmpty()) {
                tag.remove("Aspects");
                tag.remove("Aspect");
                tag.remove("tc_aspect_orb");
                tag.remove("tc_aspect_orb_vis");
                return;
            }
            aspects.save(tag, "Aspects");
            Aspect first = aspects.aspects().getFirst();
            // The first aspect is also copied to the key the fallbacks read. For a crystal holding
            // 3 of an aspect, its tag goes to "tc_aspect_orb" and 3 goes to "tc_aspect_orb_vis".
            // Wisps store only the list.
            if (kind == Kind.PHIAL) tag.putString("Aspect", first.tag());
            if (kind == Kind.CRYSTAL) {
                tag.putString("tc_aspect_orb", first.tag());
                tag.putInt("tc_aspect_orb_vis", aspects.amount(first));
            }
        });
    }

    public void setAspect(ItemStack stack, Aspect aspect) {
        // Stores one aspect at the kind's default amount: 8 for phials, 2 for wisps, 1 for
        // crystals.
        if (aspect == null || fixedAspect != null) return;
        setAspects(stack, new AspectList().add(aspect, kind.amount));
    }

    /**
     * amount is the quantity counted for a fixed aspect or a bare single-aspect name.
     */
    public enum Kind {
        PHIAL(8),
        WISP(2),
        CRYSTAL(1);

        private final int amount;

        Kind(int amount) {
            this.amount = amount;
        }
    }
}
