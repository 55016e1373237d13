/*
 * Client-side setup that connects this mod's items and experience effects to the renderer. During
 * client setup it installs an experience-effects handler into TTNetwork, so orb absorption and
 * bottled experience show particles. It then queues the registration of "active" and "variant"
 * model properties, whose values the item models read to pick a texture. A separate colour-handler
 * subscription tints the spellbinding cloth. Each property value is computed per stack from that
 * item's own state: an active flag, the ring's enabled flag, or an aspect turned into an index.
 */
package thaumic.tinkerer.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.client.effects.LegacyParticleEngine;
import thaumcraft.client.network.LegacyNetworkEffectRuntime;

import thaumic.tinkerer.common.item.BlackHoleRingItem;
import thaumic.tinkerer.common.item.InfusedGrainItem;
import thaumic.tinkerer.common.item.InfusedSeedsItem;
import thaumic.tinkerer.common.item.MobAspectItem;
import thaumic.tinkerer.common.item.SpellbindingClothItem;
import thaumic.tinkerer.common.item.TTUtilityItemModelPredicates;
import thaumic.tinkerer.common.network.TTNetwork;
import thaumic.tinkerer.common.registry.TTItems;

@EventBusSubscriber(modid = "thaumic_tinkerer", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TTUtilityItemClientSetup {
    /**
     * Shared property names; item model overrides match on these. For the black hole ring the
     * value is exactly 1.0 when enabled and 0.0 otherwise.
     */
    public static final ResourceLocation ACTIVE = ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "active");
    public static final ResourceLocation VARIANT = ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "variant");

    private TTUtilityItemClientSetup() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The two callbacks run whenever TTNetwork invokes them. absorbedOrb draws one wisp at the
        // orb position, passing the orb value straight through. bottledXp delegates to
        // spawnBottleSparkles.
        TTNetwork.installExperienceEffects(new TTNetwork.ExperienceEffects() {
            @Override
            public void absorbedOrb(double x, double y, double z, float value) {
                // The colour components 0.1, 0.9 and 0.1 make the wisp green.
                LegacyParticleEngine.wispColored(new Vec3(x, y, z), value, 0.1F, 0.9F, 0.1F, false, 0.02F, false);
            }

            @Override
            public void bottledXp(double x, double y, double z) {
                spawnBottleSparkles(x, y, z);
            }
        });
        // ItemProperties.register is deferred with enqueueWork so it runs on the main thread
        // rather than in the parallel mod-setup phase.
        event.enqueueWork(() -> {
            ItemProperties.register(TTItems.EXPERIENCE_TALISMAN.get(), ACTIVE, (stack, level, entity, seed) ->
                    TTUtilityItemModelPredicates.active(stack));
            ItemProperties.register(TTItems.CLEANSING_TALISMAN.get(), ACTIVE, (stack, level, entity, seed) ->
                    TTUtilityItemModelPredicates.active(stack));
            ItemProperties.register(TTItems.CURSED_SPIRIT_BLADE.get(), ACTIVE, (stack, level, entity, seed) ->
                    TTUtilityItemModelPredicates.active(stack));
            ItemProperties.register(TTItems.BLACK_HOLE_RING.get(), ACTIVE, (stack, level, entity, seed) ->
                    BlackHoleRingItem.enabled(stack) ? 1.0F : 0.0F);
            // The three mob-aspect item forms share one index function, so the same aspect maps to
            // the same variant number on each of them.
            ItemProperties.register(TTItems.MOB_ASPECT.get(), VARIANT, (stack, level, entity, seed) ->
                    mobAspectIndex(stack));
            ItemProperties.register(TTItems.CONDENSED_MOB_ASPECT.get(), VARIANT, (stack, level, entity, seed) ->
                    mobAspectIndex(stack));
            ItemProperties.register(TTItems.INFUSED_MOB_ASPECT.get(), VARIANT, (stack, level, entity, seed) ->
                    mobAspectIndex(stack));
            ItemProperties.register(TTItems.IMBUED_GRAIN.get(), VARIANT, (stack, level, entity, seed) ->
                    grainIndex(stack));
            // Seeds take their index from the crop block entity renderer, so the item texture
            // follows the same aspect-to-texture mapping as the planted crop.
            ItemProperties.register(TTItems.INFUSED_SEEDS.get(), VARIANT, (stack, level, entity, seed) ->
                    InfusedGrainBlockEntityRenderer.legacyTextureIndex(InfusedSeedsItem.aspect(stack)));
        });
    }

    /**
     * The index is the aspect's position in LEGACY_ASPECTS, so the third entry gives 2.0. An
     * aspect not in the list makes indexOf return -1, which is clamped to 0, so the stack falls
     * back to the first variant.
     */
    private static float mobAspectIndex(ItemStack stack) {
        int index = MobAspectItem.LEGACY_ASPECTS.indexOf(MobAspectItem.aspect(stack));
        return Math.max(0, index);
    }

    /**
     * Fixed mapping: fire gives 1, earth 2 and water 3. Any other aspect, or none, gives 0.
     */
    private static float grainIndex(ItemStack stack) {
        Aspect aspect = InfusedGrainItem.aspect(stack);
        if (aspect == Aspect.FIRE) return 1.0F;
        if (aspect == Aspect.EARTH) return 2.0F;
        if (aspect == Aspect.WATER) return 3.0F;
        return 0.0F;
    }

    /**
     * Does nothing when no client level is loaded. Each of the six candidate sparkles sits within
     * ±0.5 of the given point on every axis. A sparkle is drawn when nextInt(6) is below the
     * threshold, so a threshold of 2 draws each with chance 2/6, 6 or more draws all six, and 0
     * draws none.
     */
    private static void spawnBottleSparkles(double x, double y, double z) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        int particleThreshold = LegacyNetworkEffectRuntime.particleCount(2);
        for (int i = 0; i < 6; i++) {
            Vec3 position = new Vec3(x + Math.random() - 0.5,
                    y + Math.random() - 0.5,
                    z + Math.random() - 0.5);
            if (level.random.nextInt(6) < particleThreshold)
                LegacyParticleEngine.sparkle(position, 3, 1.5F, 0.0F, false);
        }
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Only tint layer 0 gets the cloth's colour. Every other layer returns -1, which leaves it
        // untinted.
        event.register((stack, tintIndex) -> tintIndex == 0 ? SpellbindingClothItem.legacyColor(stack) : -1,
                TTItems.SPELLBINDING_CLOTH.get());
    }
}
