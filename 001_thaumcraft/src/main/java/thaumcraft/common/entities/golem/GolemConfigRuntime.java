package thaumcraft.common.entities.golem;

import thaumcraft.common.config.TCServerConfig;

/**
 * Golem settings from the server config, clamped so that zero or negative values cannot give a
 * zero search delay or an immediate ignore deadline.
 */
public final class GolemConfigRuntime {
    private GolemConfigRuntime() {
    }

    /** Configured search delay in ticks, at least one. */
    public static int searchIntervalTicks() {
        return Math.max(1, TCServerConfig.golemDelayTicks());
    }

    /** Ignore delay is in milliseconds, clamped to at least one second; the deadline saturates at Long.MAX_VALUE. */
    public static long sortingIgnoreDeadlineMillis(long nowMillis) {
        long value = Math.max(1000L, TCServerConfig.golemIgnoreDelayMillis());
        return nowMillis > Long.MAX_VALUE - value ? Long.MAX_VALUE : nowMillis + value;
    }

    public static boolean animateContainerInteraction() {
        return TCServerConfig.golemChestInteract();
    }
}
