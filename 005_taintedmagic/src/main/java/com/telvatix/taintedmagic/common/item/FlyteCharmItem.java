/*
 * Checks a server player's flight from a carried charm each time updateFlight is called. Flight is
 * granted through FlightAbilityManager under one fixed provider id. The player must carry a charm,
 * and a stack must pass the wand check, unless in creative. Outside creative, each call while
 * flying also draws air vis from the inventory. The same call adds a sprint boost while flying and
 * a sneak glide while falling.
 */
package com.telvatix.taintedmagic.common.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.FlightAbilityManager;
import thaumcraft.api.ThaumcraftApiHelper;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

/**
 * Flyte Charm. Grants flight while carried and vis is available; sprinting while flying boosts speed, and
 * sneaking while falling glides.
 */
public final class FlyteCharmItem extends Item {
    /**
     * The same id is passed on every grant and revoke in updateFlight.
     */
    private static final ResourceLocation FLIGHT_PROVIDER =
            ResourceLocation.fromNamespaceAndPath("taintedmagic", "flyte_charm_flight");
    /**
     * Flight costs 10 air per call; a glide step costs 5.
     */
    private static final AspectList FLIGHT_COST = new AspectList().add(Aspect.AIR, 10);
    private static final AspectList GLIDE_COST = new AspectList().add(Aspect.AIR, 5);

    public FlyteCharmItem(Properties properties) {
        super(properties);
    }

    public static void updateFlight(ServerPlayer player) {
        // Only the main inventory list is searched, not armour or offhand slots.
        boolean carrying = player.getInventory().items.stream()
                .anyMatch(stack -> stack.getItem() instanceof FlyteCharmItem);
        boolean creative = player.getAbilities().instabuild;
        // Each main-inventory stack is tried as a wand against the flight cost; creative skips
        // this check.
        boolean hasVis = creative || player.getInventory().items.stream()
                .anyMatch(stack -> ThaumcraftApiHelper.consumeVisFromWand(stack, player, FLIGHT_COST, false, false));

        boolean canFly = carrying && hasVis;
        // Permission is set before any early return, so losing the charm or the vis revokes flight
        // on this call.
        FlightAbilityManager.updateFlight(player, FLIGHT_PROVIDER, canFly);
        if (!canFly) {
            return;
        }

        // Vis is charged on each call spent flying; if the charge fails, flight is revoked at
        // once.
        if (player.getAbilities().flying && !creative
                && !ThaumcraftApiHelper.consumeVisFromInventory(player, FLIGHT_COST)) {
            FlightAbilityManager.updateFlight(player, FLIGHT_PROVIDER, false);
            return;
        }

        if (player.getAbilities().flying && player.isSprinting()) {
            Vec3 movement = player.getDeltaMovement();
            Vec3 look = player.getLookAngle();
            // Adds a fraction of the look vector: looking level along +x adds 0.045 to x speed per
            // call, with a smaller vertical share.
            player.setDeltaMovement(movement.add(look.x * 0.045, look.y * 0.018, look.z * 0.045));
        }

        // Glide needs no flight, sneaking, in the air and falling, plus 5 air vis unless creative.
        if (!player.getAbilities().flying && player.isShiftKeyDown() && !player.onGround()
                && player.getDeltaMovement().y < 0.0D
                && (creative || ThaumcraftApiHelper.consumeVisFromInventory(player, GLIDE_COST))) {
            Vec3 movement = player.getDeltaMovement();
            double glideSpeed = 0.1;
            // Adding 90 degrees turns head yaw into a facing vector: yaw 0 gives cos 0 and sin 1,
            // so the push goes toward +z.
            double rad = Math.toRadians(player.getYHeadRot() + 90.0F);
            // Vertical speed is pinned at -0.1 while gliding, which caps the fall rate.
            player.setDeltaMovement(movement.x + Math.cos(rad) * glideSpeed, -glideSpeed,
                    movement.z + Math.sin(rad) * glideSpeed);
            // Clearing fall distance means landing from a glide deals no fall damage.
            player.resetFallDistance();
        }
    }
}
