/*
 * When a living entity dies from dissolve damage, adds crystallized essence drops rolled from the
 * aspects that ThaumometerScanManager assigns to it. Each drop spawns at the entity's eye height.
 */
package thaumcraft.common.events;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.damage.DissolveDamage;
import thaumcraft.common.items.AspectEssenceItem;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.ThaumometerScanManager;

@EventBusSubscriber(modid = "thaumcraft")
public final class ThaumcraftFluidEvents {
    private ThaumcraftFluidEvents() {
    }

    @SubscribeEvent
    public static void dissolvedDrops(LivingDropsEvent event) {
        if (!event.getSource().is(DissolveDamage.DISSOLVE)) {
            return;
        }

        LivingEntity entity = event.getEntity();
        for (ItemStack stack : rollCrystallizedEssence(ThaumometerScanManager.entityAspects(entity), entity.getRandom())) {
            event.getDrops().add(new ItemEntity(entity.level(), entity.getX(), entity.getY() + entity.getEyeHeight(), entity.getZ(), stack));
        }
    }

    /**
     * Each aspect drops on a coin flip. The stack size is a random value from 1 to the aspect's
     * amount, halved and raised to at least 1: an amount of 5 gives 1 or 2, and an amount of 1
     * gives 1.
     */
    public static List<ItemStack> rollCrystallizedEssence(AspectList aspects, RandomSource random) {
        List<ItemStack> drops = new ArrayList<>();
        // Null or empty aspects give an empty list, so no drops are added.
        if (aspects == null || aspects.isEmpty()) {
            return drops;
        }

        for (Aspect aspect : aspects.aspects()) {
            if (!random.nextBoolean()) {
                int amount = Math.max(1, aspects.amount(aspect));
                int size = Math.max(1, (1 + random.nextInt(amount)) / 2);
                ItemStack stack = new ItemStack(TCItems.CRYSTALLIZED_ESSENCE.get(), size);
                ((AspectEssenceItem) stack.getItem()).setAspect(stack, aspect);
                drops.add(stack);
            }
        }
        return drops;
    }
}
