/*
 * Tracks a timed awakening sequence and a transformed flag for each player, keyed by entity id on
 * the client, and turns them into a 0..1 reveal value for an armor layer drawn on that player.
 * start stamps the level game time and clears the flag. setTransformed(true) sets the flag and
 * drops the timer. The render-event handlers hide the whole player model while its player is
 * transformed and restore it afterwards. PlayerArmorLayer asks revealFor for the value and hands
 * it to CrimsonHierophantMesh, and the two static maps are shared by every call.
 */
package thaumcraft.client.renderers.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class CrimsonAwakeningRenderer {
    /**
     * Reveal starts at age 108 ticks and reaches 1 at 108 + 112 = 220. After 1200 ticks the timer
     * entry is dropped and reveal falls back to 0.
     */
    private static final int TOTAL_RENDER_TICKS = 1200;
    private static final float ARMOR_START_TICKS = 108.0F;
    private static final float ARMOR_BUILD_TICKS = 112.0F;
    /**
     * Entity id to the game time at which start was called; TRANSFORMED holds the per-id flag.
     */
    private static final Map<Integer, Long> ACTIVE = new HashMap<>();
    private static final Map<Integer, Boolean> TRANSFORMED = new HashMap<>();

    private CrimsonAwakeningRenderer() {}

    /**
     * Does nothing while no client level is loaded, so no timer is recorded before a world exists.
     */
    public static void start(int playerId) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            ACTIVE.put(playerId, level.getGameTime());
            TRANSFORMED.put(playerId, false);
        }
    }

    public static void setTransformed(int playerId, boolean transformed) {
        if (transformed) {
            TRANSFORMED.put(playerId, true);
            ACTIVE.remove(playerId);
        } else {
            TRANSFORMED.remove(playerId);
        }
    }

    public static boolean isTransformed(int playerId) {
        return TRANSFORMED.getOrDefault(playerId, false);
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        // Visibility is set on both branches, so a transformed player's hidden state never leaks
        // onto the next player drawn with this renderer's model.
        if (isTransformed(event.getEntity().getId()))
            ((PlayerModel<?>) event.getRenderer().getModel()).setAllVisible(false);
        else
            ((PlayerModel<?>) event.getRenderer().getModel()).setAllVisible(true);
    }

    /**
     * Restores visibility after every player so the shared model is left fully visible for
     * anything else that uses it.
     */
    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        ((PlayerModel<?>) event.getRenderer().getModel()).setAllVisible(true);
    }

    /**
     * A transformed player always gets 1 and a player without a timer gets 0. Otherwise age is
     * whole ticks plus the partial tick, e.g. age 164 gives (164 - 108) / 112 = 0.5, which smooth
     * leaves at 0.5.
     */
    private static float revealFor(int playerId, long gameTime, float partialTick) {
        if (isTransformed(playerId)) return 1.0F;
        Long startTick = ACTIVE.get(playerId);
        if (startTick == null) return 0.0F;
        float age = (gameTime - startTick) + partialTick;
        if (age > TOTAL_RENDER_TICKS) {
            // Expiry is detected lazily here on render, so the entry only disappears once the
            // player is drawn past 1200 ticks.
            ACTIVE.remove(playerId);
            return 0.0F;
        }
        return smooth(Mth.clamp((age - ARMOR_START_TICKS) / ARMOR_BUILD_TICKS, 0.0F, 1.0F));
    }

    /**
     * Smoothstep 3v² - 2v³ on the clamped input; 0.25 maps to 0.0625 * 2.5 = 0.15625, and 0 and 1
     * map to themselves.
     */
    private static float smooth(float value) {
        float v = Mth.clamp(value, 0.0F, 1.0F);
        return v * v * (3.0F - 2.0F * v);
    }

    public static final class PlayerArmorLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        public PlayerArmorLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) { super(parent); }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer entity,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            float reveal = revealFor(entity.getId(), entity.level().getGameTime(), partialTick);
            // Values at or below 0.02 skip the mesh call entirely, as do spectators.
            if (reveal <= 0.02F || entity.isSpectator())
                return;
            poseStack.pushPose();
            // Moves the origin and flips X and Y into model space before the mesh draws in the
            // parent model's frame.
            poseStack.translate(0.0D, 1.501D, 0.0D);
            poseStack.scale(-1.0F, -1.0F, 1.0F);
            // Packed light is raised to at least 0xF000F0 by a plain integer comparison.
            CrimsonHierophantMesh.renderPlayerBoundAwakeningArmor(poseStack, buffer, Math.max(packedLight, 0xF000F0), reveal, ageInTicks, getParentModel());
            poseStack.popPose();
        }
    }
}
