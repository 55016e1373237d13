/*
 * Wires NeoForge event handlers into the celestial gameplay. Wearing the full astral armor set
 * lets a right-click capture an aura node, prevents death and blocks all incoming damage. Every
 * server player tick and server level tick is passed to the equipment, affinity, dominion, event
 * and blade managers. A completed scan of another player reveals that player's affinity profile.
 * All state lives in the managers this class calls; the handlers themselves keep none.
 */
package thaumcraft.celestial.common;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import thaumcraft.api.events.ScanCompletedEvent;
import thaumcraft.celestial.common.item.AstralBladeSkills;
import thaumcraft.celestial.common.item.CelestialEquipmentItems;
import thaumcraft.celestial.common.world.AstralDominionManager;
import thaumcraft.celestial.common.world.CelestialAffinityManager;
import thaumcraft.celestial.common.world.CelestialEventManager;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.nodes.NodeCaptureService;

public final class CelestialEvents {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void captureNode(PlayerInteractEvent.RightClickBlock event) {
        if (!CelestialEquipmentItems.AstralArmorItem.wearsFullSet(event.getEntity())) return;
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof AuraNodeBlockEntity)) return;
        // On the server, a failed capture returns early and leaves the event alone, so the block's
        // normal interaction still runs. On the client the level is not a ServerLevel, so no
        // capture is tried but the click is still cancelled as a success, which stops the client
        // from also running the block's own interaction.
        if (event.getLevel() instanceof ServerLevel level && !NodeCaptureService.captureDirectly(level, event.getPos())) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public void entityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only ServerPlayer entities reach these calls. They run in this fixed order each tick:
        // armor set abilities, then affinity, then dominion, then blade skills.
        CelestialEquipmentItems.AstralArmorItem.tickSetAbilities(player);
        CelestialAffinityManager.tickPlayer(player);
        AstralDominionManager.tick(player);
        AstralBladeSkills.tickPlayer(player);
    }

    @SubscribeEvent
    public void levelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        CelestialEventManager.tick(level);
        AstralBladeSkills.tickLevel(level);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void preventAstralDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof ServerPlayer player)) return;
        if (!CelestialEquipmentItems.AstralArmorItem.wearsFullSet(player)) return;
        if (!(entity.level() instanceof ServerLevel level)) return;
        // Cancelling at highest priority stops the death from happening. The player is then
        // restored: full health, death animation and fall distance reset, fire put out and every
        // effect cleared before the new one is added. The new effect is Regeneration at amplifier
        // 9 (level X) for 100 ticks, marked ambient and not visible.
        event.setCanceled(true);
        player.setHealth(player.getMaxHealth());
        player.deathTime = 0;
        player.fallDistance = 0.0F;
        player.setRemainingFireTicks(0);
        player.removeAllEffects();
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 9, true, false));
        level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 1.0F, 0.65F);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void preventAstralDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Either the full armor set or an active blade fury is enough. Any damage to such a player
        // is cancelled whatever its source or amount.
        if (!CelestialEquipmentItems.AstralArmorItem.wearsFullSet(player) && !AstralBladeSkills.isFuryActive(player)) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void scanCompleted(ScanCompletedEvent event) {
        if (!(event.player() instanceof ServerPlayer observer)) return;
        String key = event.scanKey();
        if (!key.startsWith("ENTITY:minecraft:player:PLAYER=")) return;
        // The name is the text after the first ":PLAYER=". Anything after the next colon is
        // dropped, so "ENTITY:minecraft:player:PLAYER=Name:x" yields "Name".
        String name = key.substring(key.indexOf(":PLAYER=") + ":PLAYER=".length());
        int suffix = name.indexOf(':');
        if (suffix >= 0) name = name.substring(0, suffix);
        // The lookup only finds players who are online under that exact name; if it returns null,
        // nothing is revealed.
        ServerPlayer scanned = observer.server.getPlayerList().getPlayerByName(name);
        if (scanned != null) CelestialAffinityManager.revealProfile(scanned);
    }
}
