/*
 * Hooks champion behaviour into game events, server side only. Monsters joining a level go to the
 * spawn rules, and monsters run their champion tick after each entity tick. Incoming damage passes
 * through a champion victim's defence and then a champion attacker's effect. Champion deaths add
 * reward drops. Client-side events return early, so effects and random rolls happen once, on the
 * server.
 */
package thaumcraft.common.entities.champion;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "thaumcraft")
public final class ChampionEvents {
    private ChampionEvents() {
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof Monster monster)) {
            return;
        }
        ChampionSpawnRules.tryAssign(monster);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide || !(event.getEntity() instanceof Monster monster)) {
            return;
        }
        ChampionManager.tick(monster);
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }

        float amount = event.getAmount();
        // Only a living direct entity counts, so a projectile hit reaches the defence code with a
        // null attacker and no attack effect.
        LivingEntity attacker = event.getSource().getDirectEntity() instanceof LivingEntity living ? living : null;

        // Defence runs before attack, so an attack effect sees the already reduced amount. For
        // example, a vampiric champion hitting an armored one heals from the 76% figure.
        if (event.getEntity() instanceof Monster championVictim && ChampionManager.isChampion(championVictim)) {
            boolean proc = championVictim.getRandom().nextFloat() < 0.4F;
            amount = ChampionManager.modifyDefenseDamage(championVictim, attacker, event.getSource(), amount, proc);
        }

        if (attacker instanceof Monster championAttacker && ChampionManager.isChampion(championAttacker)) {
            // Warp champions proc at 33% and all others at 40%. The defence roll above is a
            // separate 40% roll.
            boolean proc = championAttacker.getRandom().nextFloat() < attackProcChance(championAttacker);
            amount = ChampionManager.applyAttackEffect(championAttacker, event.getEntity(), amount, proc);
        }

        event.setAmount(amount);
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (event.getEntity() instanceof Monster champion && ChampionManager.isChampion(champion)) {
            ChampionManager.awardDeathRewards(champion, event.getSource(), event.getDrops(), event.isRecentlyHit());
        }
    }

    private static float attackProcChance(Monster champion) {
        return ChampionManager.modifier(champion).orElse(null) == ChampionModifier.WARP ? 0.33F : 0.4F;
    }
}
