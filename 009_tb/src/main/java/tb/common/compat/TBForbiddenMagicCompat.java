/*
 * Chooses the aspect that stands for the Nether: the "infernus" aspect when forbiddenmagic is
 * loaded and that aspect is registered, otherwise Fire.
 */
package tb.common.compat;

import net.neoforged.fml.ModList;

import thaumcraft.api.aspects.Aspect;

public final class TBForbiddenMagicCompat {
    public static final String TARGET = "forbiddenmagic";

    private TBForbiddenMagicCompat() {
    }

    public static Aspect netherAspect() {
        if (!ModList.get().isLoaded(TARGET)) {
            return Aspect.FIRE;
        }
        Aspect infernus = Aspect.get("infernus");
        return infernus == null ? Aspect.FIRE : infernus;
    }
}
