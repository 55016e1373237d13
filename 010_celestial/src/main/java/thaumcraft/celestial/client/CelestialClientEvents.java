/*
 * On each client tick this advances the gale VFX and skill HUD timers and turns key input into
 * server packets. Every astral pressure click sends one packet. For the torrent key it sends a
 * start when the key is pressed and a release when it is let go. Every fury click sends a packet
 * while the Astral Blade is in the main hand. Each level render stage event is passed to
 * GaleVfxRenderer.
 */
package thaumcraft.celestial.client;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.celestial.CelestialThaumaturgy;
import thaumcraft.celestial.client.render.GaleVfxRenderer;
import thaumcraft.celestial.common.registry.CelestialItems;
import thaumcraft.celestial.common.registry.CelestialNetwork;

@EventBusSubscriber(modid = CelestialThaumaturgy.MODID, value = Dist.CLIENT)
public final class CelestialClientEvents {
    /**
     * Whether the torrent was down on the previous tick; comparing it with the current tick gives
     * the press and release edges.
     */
    private static boolean torrentHeld;

    private CelestialClientEvents() {
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        GaleVfxRenderer.tick();
        AstralSkillHud.tick();
        // consumeClick drains the queued presses, so several presses in one tick each send a
        // packet, with no check for the blade.
        while (CelestialClientSetup.ACTIVATE_ASTRAL_PRESSURE.consumeClick()) {
            PacketDistributor.sendToServer(new CelestialNetwork.ActivateAstralPressurePayload());
        }
        var minecraft = Minecraft.getInstance();
        // Torrent only counts as down while the blade is in the main hand. Switching items
        // mid-hold therefore reads as a release and sends payload 1.
        boolean holdingBlade = minecraft.player != null
                && minecraft.player.getMainHandItem().is(CelestialItems.ASTRAL_BLADE.get());
        boolean torrentDown = holdingBlade && CelestialClientSetup.ASTRAL_TORRENT.isDown();
        // Torrent is held: send start on press and release on let-go
        if (torrentDown && !torrentHeld) {
            PacketDistributor.sendToServer(new CelestialNetwork.AstralBladeSkillPayload(0));
        } else if (!torrentDown && torrentHeld) {
            PacketDistributor.sendToServer(new CelestialNetwork.AstralBladeSkillPayload(1));
        }
        torrentHeld = torrentDown;
        // Clicks are drained even without the blade, so they do not fire later once it is held.
        while (CelestialClientSetup.ASTRAL_FURY.consumeClick()) {
            if (holdingBlade) PacketDistributor.sendToServer(new CelestialNetwork.AstralBladeSkillPayload(2));
        }
    }

    @SubscribeEvent
    public static void renderGaleVfx(RenderLevelStageEvent event) {
        GaleVfxRenderer.render(event);
    }
}
