/*
 * Defines the wand caps, wand rods and staff rods once per run. Each helper first looks up an
 * existing component by key and constructs a new one only when none is found, so a component
 * defined elsewhere keeps its own values. Return values are discarded except where glow or runes
 * are then set. The two special caps also take an aspect list and a separate aspect discount.
 */
package thaumcraft.common.lib.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.wands.StaffRod;
import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;
import thaumcraft.common.registry.TCItems;

/** Registers the wand caps, wand rods and staff rods. */
public final class TCWandComponents {
    /**
     * Read and written only inside the synchronized bootstrap.
     */
    private static boolean initialized;

    private TCWandComponents() {}

    public static synchronized void bootstrap() {
        if (initialized) return;
        initialized = true;

        cap("iron", 1.1F, new ItemStack(TCItems.WAND_CAP_IRON.get()), 1);
        cap("gold", 1.0F, new ItemStack(TCItems.WAND_CAP_GOLD.get()), 3);
        cap("thaumium", 0.9F, new ItemStack(TCItems.WAND_CAP_THAUMIUM.get()), 6);
        cap("void", 0.8F, new ItemStack(TCItems.WAND_CAP_VOID.get()), 9);

        // Wand rods take a capacity and a craft cost. The wood rod uses the vanilla stick as its
        // item.
        rod("wood", 25, new ItemStack(Items.STICK), 1);
        rod("greatwood", 50, new ItemStack(TCItems.WAND_ROD_GREATWOOD.get()), 3);
        rod("obsidian", 75, new ItemStack(TCItems.WAND_ROD_OBSIDIAN.get()), 6);
        // setGlowing is applied to whatever rod returns, including one that already existed.
        rod("blaze", 75, new ItemStack(TCItems.WAND_ROD_BLAZE.get()), 6).setGlowing(true);
        rod("ice", 75, new ItemStack(TCItems.WAND_ROD_ICE.get()), 6);
        rod("quartz", 75, new ItemStack(TCItems.WAND_ROD_QUARTZ.get()), 6);
        rod("bone", 75, new ItemStack(TCItems.WAND_ROD_BONE.get()), 6);
        rod("reed", 75, new ItemStack(TCItems.WAND_ROD_REED.get()), 6);
        rod("silverwood", 100, new ItemStack(TCItems.WAND_ROD_SILVERWOOD.get()), 9);

        // Staff capacities here are at least 125, and each staff shares its base name with a wand
        // rod but is looked up under a separate key.
        staff("greatwood", 125, new ItemStack(TCItems.STAFF_ROD_GREATWOOD.get()), 8);
        staff("obsidian", 175, new ItemStack(TCItems.STAFF_ROD_OBSIDIAN.get()), 14);
        staff("blaze", 175, new ItemStack(TCItems.STAFF_ROD_BLAZE.get()), 14).setGlowing(true);
        staff("ice", 175, new ItemStack(TCItems.STAFF_ROD_ICE.get()), 14);
        staff("quartz", 175, new ItemStack(TCItems.STAFF_ROD_QUARTZ.get()), 14);
        staff("bone", 175, new ItemStack(TCItems.STAFF_ROD_BONE.get()), 14);
        staff("reed", 175, new ItemStack(TCItems.STAFF_ROD_REED.get()), 14);
        staff("silverwood", 250, new ItemStack(TCItems.STAFF_ROD_SILVERWOOD.get()), 24);
        // staff returns a WandRod, and an existing entry found under "primal_staff" might not be a
        // StaffRod, so runes are set only after the type check. Primal is the only staff that gets
        // runes here.
        WandRod primalStaff = staff("primal", 250, new ItemStack(TCItems.STAFF_ROD_PRIMAL.get()), 32);
        if (primalStaff instanceof StaffRod rod) rod.setRunes(true);

        // Copper and silver caps use the special constructor with the listed aspects and an aspect
        // discount (1.0F and 0.95F) in addition to the general discount.
        specialCap("copper", 1.1F, List.of(Aspect.ORDER, Aspect.ENTROPY), 1.0F,
                new ItemStack(TCItems.WAND_CAP_COPPER.get()), 2);
        specialCap("silver", 1.0F, List.of(Aspect.AIR, Aspect.EARTH, Aspect.FIRE, Aspect.WATER), 0.95F,
                new ItemStack(TCItems.WAND_CAP_SILVER.get()), 4);
    }

    private static WandCap cap(String tag, float discount, ItemStack item, int craftCost) {
        WandCap existing = WandCap.get(tag);
        return existing != null ? existing : new WandCap(tag, discount, item, craftCost);
    }

    private static WandCap specialCap(String tag, float discount, List<Aspect> aspects,
            float aspectDiscount, ItemStack item, int craftCost) {
        WandCap existing = WandCap.get(tag);
        return existing != null ? existing
                : new WandCap(tag, discount, aspects, aspectDiscount, item, craftCost);
    }

    private static WandRod rod(String tag, int capacity, ItemStack item, int craftCost) {
        WandRod existing = WandRod.get(tag);
        return existing != null ? existing : new WandRod(tag, capacity, item, craftCost);
    }

    private static WandRod staff(String tag, int capacity, ItemStack item, int craftCost) {
        // The lookup key is the tag with "_staff" appended, e.g. "greatwood_staff", so a staff
        // never matches the wand rod "greatwood". The StaffRod is constructed with the bare tag.
        WandRod existing = WandRod.get(tag + "_staff");
        return existing != null ? existing
                : new StaffRod(tag, capacity, item, craftCost);
    }
}
