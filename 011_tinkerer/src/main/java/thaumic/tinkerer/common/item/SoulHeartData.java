/*
 * Keeps a player's soul-heart points as an integer clamped to 0..20 in the player's persistent
 * data, and every read clamps again. A server-side write also sends the clamped value to that
 * player through TTNetwork. A separate volatile static holds a client-side copy, which
 * setClientPoints fills and clientPoints reads.
 */
package thaumic.tinkerer.common.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import thaumic.tinkerer.common.network.TTNetwork;

public final class SoulHeartData{
    public static final int MAX_POINTS = 20;
    private static final String KEY = "ThaumicTinkererSoulHearts";
    private static volatile int clientPoints;

    private SoulHeartData(){}

    public static int get(Player player){
        return Mth.clamp(player.getPersistentData().getInt(KEY), 0, MAX_POINTS);
    }

    public static int set(Player player, int points){
        int clamped = Mth.clamp(points, 0, MAX_POINTS);
        player.getPersistentData().putInt(KEY, clamped);
        if(player instanceof ServerPlayer serverPlayer)
            TTNetwork.sendSoulHearts(serverPlayer, clamped);
        return clamped;
    }

    public static int add(Player player, int points){
        return set(player, get(player) + Math.max(0, points));
    }

    /**
     * Damage is truncated to whole points before absorbing. With 5 points stored and 7.8 damage, 5
     * are consumed and 2 is returned. With 9 stored and 3.5 damage, 3 are consumed, 6 remain and 0
     * is returned.
     */
    public static float absorb(Player player, float damage){
        int stored = get(player);
        int integerDamage = Math.max(0, (int)damage);
        int consumed = Math.min(stored, integerDamage);
        set(player, stored - consumed);
        return Math.max(0, integerDamage - stored);
    }

    public static int clientPoints(){
        return clientPoints;
    }

    public static void setClientPoints(int points){
        clientPoints = Mth.clamp(points, 0, MAX_POINTS);
    }
}
