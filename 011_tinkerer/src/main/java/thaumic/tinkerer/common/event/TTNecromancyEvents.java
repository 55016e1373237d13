package thaumic.tinkerer.common.event;

import java.util.List;

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import thaumcraft.api.aspects.Aspect;

import thaumic.tinkerer.common.item.CursedSpiritBladeItem;
import thaumic.tinkerer.common.item.MobAspectItem;
import thaumic.tinkerer.common.necromancy.MobAspectRecipes;
import thaumic.tinkerer.common.registry.TTItems;

/**
 * Event hooks for the Necromancy subsystem: soul aspect drops from kills with
 * the harvesting Cursed Spirit Blade, and the blade's backlash damage.
 */
@EventBusSubscriber(modid = "thaumic_tinkerer")
public final class TTNecromancyEvents {

    private TTNecromancyEvents() {}

    /**
     * When a player kills a mob by direct attack with a harvesting Cursed
     * Spirit Blade, the mob's drops are replaced by one {@code mob_aspect}
     * item per aspect resolved for it. Mobs without aspects keep their drops.
     */
    @SubscribeEvent
    public static void replaceDropsWithSoulAspects(LivingDropsEvent event) {
        // Only the player melee damage type counts, so projectile or indirect kills keep their
        // drops.
        if (!event.getSource().is(DamageTypes.PLAYER_ATTACK)) return;
        Entity attackerEntity = event.getSource().getEntity();
        if (!(attackerEntity instanceof Player player)) return;

        ItemStack main = player.getMainHandItem();
        if (!(main.getItem() instanceof CursedSpiritBladeItem)) return;
        if (!CursedSpiritBladeItem.isHarvesting(main)) return;

        List<Aspect> aspects = MobAspectRecipes.aspectsFor(event.getEntity());
        // Checked before clearing, so mobs with no aspects keep their normal drops.
        if (aspects.isEmpty()) return;
        event.getDrops().clear();
        // One mob aspect item for each of the listed aspects.
        for (Aspect aspect : aspects) {
            ItemStack drop = MobAspectItem.withAspect(TTItems.MOB_ASPECT.get(), aspect);
            ItemEntity entity = new ItemEntity(event.getEntity().level(),
                    event.getEntity().getX(), event.getEntity().getY(), event.getEntity().getZ(),
                    drop);
            // 10-tick pickup delay for each aspect item.
            entity.setPickUpDelay(10);
            event.getDrops().add(entity);
        }
    }

    /**
     * Static and shared by every level and entity on the server. It counts the damage events still
     * to be skipped.
     */
    private static int cursedBladeHandleNext = 0;

    /**
     * Blade backlash. Damage to a player who is using the Cursed Spirit Blade
     * is cancelled and replaced by 3 magic damage; a direct attacker holding
     * the blade in the main hand takes 2 magic damage.
     *
     * <p>In the blocking case the guard skips the nested damage event,
     * so the magic damage applied here does not re-enter this handler.
     */
    @SubscribeEvent
    public static void cursedBladeBacklash(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;

        // While the counter is non-zero, each event decrements it and both backlash effects are
        // skipped.
        boolean active = cursedBladeHandleNext == 0;
        if (!active) cursedBladeHandleNext--;

        // A player using the blade takes magic damage instead.
        if (active && event.getEntity() instanceof Player player) {
            if (player.isUsingItem() && player.getUseItem().getItem() instanceof CursedSpiritBladeItem) {
                event.setCanceled(true);
                // The guard is set before hurt, so the nested damage event this call raises is
                // skipped rather than handled again.
                cursedBladeHandleNext = 1;
                player.hurt(player.damageSources().magic(), 3.0f);
                cursedBladeHandleNext = 0;
            }
        }

        // An attacker striking with the blade hurts themselves.
        if (active && event.getSource().getDirectEntity() instanceof LivingEntity attacker) {
            ItemStack main = attacker.getMainHandItem();
            if (main.getItem() instanceof CursedSpiritBladeItem) {
                attacker.hurt(attacker.damageSources().magic(), 2.0f);
            }
        }
    }

    /**
     * Returns the current value of the backlash recursion guard counter.
     */
    public static int cursedBladeBacklashGuard() {
        return cursedBladeHandleNext;
    }

    /**
     * Clears the backlash recursion guard.
     */
    public static void resetCursedBladeBacklashGuard() {
        cursedBladeHandleNext = 0;
    }
}
