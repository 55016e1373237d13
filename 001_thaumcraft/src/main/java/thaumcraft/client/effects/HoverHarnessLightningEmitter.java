/*
 * Spawns short lightning arcs on the client around every player who wears a hover harness in the
 * chest slot while it reports hovering. Each client tick, clientTick drops timers for entities
 * that no longer resolve and walks the level's players. For each qualifying player it checks and
 * reschedules a per-player timer. When the timer is due, emitArc casts a ray from behind the
 * player's body and sends a bolt to LegacyEffects only if the ray hits a block.
 */
package thaumcraft.client.effects;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import thaumcraft.common.items.TCFunctionalItems;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class HoverHarnessLightningEmitter {
    /**
     * Maps entity id to the game tick at or after which that player may emit its next arc.
     */
    private static final Map<Integer, Long> NEXT_ARC_TICK = new HashMap<>();

    private HoverHarnessLightningEmitter() {}

    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // Without a level or while paused, no timers advance and no arcs are emitted.
        if (level == null || minecraft.isPaused())
            return;

        long gameTime = level.getGameTime();
        // Pruning by id lookup keeps the map from keeping entries for players who left or changed
        // level.
        NEXT_ARC_TICK.keySet().removeIf(id -> level.getEntity(id) == null);
        for (AbstractClientPlayer player : level.players()) {
            ItemStack harness = player.getItemBySlot(EquipmentSlot.CHEST);
            if (!(harness.getItem() instanceof TCFunctionalItems.HoverHarnessItem)
                    || !TCFunctionalItems.HoverHarnessItem.isHovering(harness))
                continue;
            // A missing entry defaults to 0, so a newly hovering player fires at once. nextInt(2)
            // yields 0 or 1, so at tick 100 the next arc is due at 101 or 102.
            if (NEXT_ARC_TICK.getOrDefault(player.getId(), 0L) <= gameTime) {
                NEXT_ARC_TICK.put(player.getId(), gameTime + 1 + level.random.nextInt(2));
                emitArc(level, player);
            }
        }
    }

    private static void emitArc(ClientLevel level, AbstractClientPlayer player) {
        float yawRadians = (player.yBodyRot + 90F) * ((float)Math.PI / 180F);
        double sneakOffset = player.isCrouching() ? 0.075D : 0D;
        // Arcs start from behind the player's body, slightly lower while crouching.
        Vec3 origin = new Vec3(
                player.getX() - Math.cos(yawRadians) * 0.5D,
                player.getY() - 0.45D - sneakOffset,
                player.getZ() - Math.sin(yawRadians) * 0.5D);

        // nextInt(180) gives 0 to 179, so yaw spans from yBodyRot-269 to yBodyRot-90 degrees, and
        // pitch spans -80 to 79.
        float yaw = player.yBodyRot - 90F - level.random.nextInt(180);
        float pitch = -80F + level.random.nextInt(160);
        Vec3 end = origin.add(Vec3.directionFromRotation(pitch, yaw).scale(6.0D));
        // The ray is tested against block collision shapes only and ignores fluids, with the
        // player as the context entity.
        ClipContext clip = new ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        var hit = level.clip(clip);
        // A ray that reaches its 6-block end without touching a block draws nothing, so arcs
        // appear only near surfaces.
        if (hit.getType() != HitResult.Type.MISS)
            LegacyEffects.hoverHarnessLightning(origin, hit.getLocation(), level.random.nextLong());
    }
}
