/*
 * Registers client-only rendering for the mod's content on the mod bus: renderers for its three
 * projectile entity types, and one shared set of fortress armor client extensions for six armor
 * pieces. The class is never instantiated, and the annotation makes the loader call its static
 * handlers on the physical client only.
 */
package com.telvatix.taintedmagic.client;

import com.telvatix.taintedmagic.TaintedMagic;
import com.telvatix.taintedmagic.common.registry.TMEntityTypes;
import com.telvatix.taintedmagic.common.registry.TMItems;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import thaumcraft.client.renderers.entity.ParticleOnlyProjectileRenderer;
import thaumcraft.client.renderers.models.gear.FortressArmorClientItemExtensions;

@EventBusSubscriber(modid = TaintedMagic.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TMClientEvents {
	private TMClientEvents() {}

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// Homing shards are drawn as their item sprite at 0.7 scale, and the true flag renders
		// them at full brightness.
		event.registerEntityRenderer(TMEntityTypes.HOMING_SHARD.get(),
				context -> new ThrownItemRenderer<>(context, 0.7f, true));
		// Both spell projectiles share one renderer class; their visible trail comes from the
		// particles each entity spawns client-side in tick.
		event.registerEntityRenderer(TMEntityTypes.DARK_MATTER.get(), ParticleOnlyProjectileRenderer::new);
		event.registerEntityRenderer(TMEntityTypes.DIFFUSION.get(), ParticleOnlyProjectileRenderer::new);
	}

	@SubscribeEvent
	public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
		// A single extensions instance serves all six items, covering helmets, chestplates and
		// leggings of both fortress sets but no boots.
		event.registerItem(new FortressArmorClientItemExtensions(),
				TMItems.VOID_FORTRESS_HELMET.get(), TMItems.VOID_FORTRESS_CHESTPLATE.get(),
				TMItems.VOID_FORTRESS_LEGGINGS.get(), TMItems.SHADOW_FORTRESS_HELMET.get(),
				TMItems.SHADOW_FORTRESS_CHESTPLATE.get(), TMItems.SHADOW_FORTRESS_LEGGINGS.get());
	}
}
