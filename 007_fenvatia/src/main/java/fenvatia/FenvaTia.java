package fenvatia;

import net.neoforged.fml.common.Mod;

/**
 * TC-KubeJS-Bridge mod entry point. It registers no content of its own; the
 * functionality is provided by the KubeJS plugin.
 */
@Mod(FenvaTia.MODID)
public final class FenvaTia {
    /**
     * Used as the namespace for the recipe component type ids and recipe factory ids.
     */
    public static final String MODID = "fenvatia";
}
