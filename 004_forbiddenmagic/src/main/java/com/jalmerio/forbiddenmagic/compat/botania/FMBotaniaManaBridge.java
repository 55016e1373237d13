/*
 * Asks Botania, through reflection, to take an exact amount of mana for a stack and player, so
 * this code links without Botania present. A missing class or method, or a linkage problem,
 * becomes a false result.
 */
package com.jalmerio.forbiddenmagic.compat.botania;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class FMBotaniaManaBridge {
    private static Method instanceMethod;
    private static Method requestExactMethod;
    /**
     * Set only after both methods are found, so a failed lookup is tried again on the next call.
     */
    private static boolean resolved;

    private FMBotaniaManaBridge() {}

    public static boolean available() {
        return ModList.get().isLoaded("botania");
    }

    public static boolean requestExact(ItemStack source, Player player, int mana, boolean commit) {
        // Zero or negative amounts never reach Botania; false always means nothing was granted.
        if (!available() || mana <= 0) return false;
        try {
            resolve();
            // instance is a static method, so it is invoked with a null target.
            Object manaHandler = instanceMethod.invoke(null);
            // Boolean.TRUE.equals also turns a null return into false.
            return Boolean.TRUE.equals(requestExactMethod.invoke(manaHandler, source, player, mana, commit));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
        }
    }

    private static synchronized void resolve() throws ReflectiveOperationException {
        if (resolved) return;
        Class<?> manaHandler = Class.forName("vazkii.botania.api.mana.ManaItemHandler");
        instanceMethod = manaHandler.getMethod("instance");
        requestExactMethod = manaHandler.getMethod("requestManaExact", ItemStack.class, Player.class, int.class, boolean.class);
        resolved = true;
    }
}
