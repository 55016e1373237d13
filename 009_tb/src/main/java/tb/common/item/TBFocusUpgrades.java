package tb.common.item;

import net.minecraft.resources.ResourceLocation;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.foci.FocusUpgrade;

/**
 * The focus upgrades this mod adds to the Thaumcraft upgrade table. The ids 42..48 are stored on
 * focus stacks and must never change.
 */
public final class TBFocusUpgrades {
    public static final FocusUpgrade AQUATIC = upgrade(42, "aquatic", Aspect.WATER);
    public static final FocusUpgrade NETHERIC = upgrade(43, "netheric", Aspect.FIRE);
    public static final FocusUpgrade DECOMPOSING = upgrade(44, "decomposing", Aspect.ENTROPY);
    public static final FocusUpgrade VAPORIZING = upgrade(45, "vaporizing", Aspect.FIRE);
    public static final FocusUpgrade CALMING = upgrade(46, "calming", Aspect.MIND);
    public static final FocusUpgrade CRYSTALIZATION = upgrade(47, "crystalization", Aspect.CRYSTAL);
    public static final FocusUpgrade WARPING = upgrade(48, "warping", Aspect.ELDRITCH);

    private TBFocusUpgrades() {
    }

    /** Loading the class registers the upgrades. */
    public static void bootstrap() {
    }

    private static FocusUpgrade upgrade(int id, String path, Aspect aspect) {
        return FocusUpgrade.registerCustom(id, path,
                ResourceLocation.fromNamespaceAndPath("thaumicbases", "textures/foci/upgrade_" + path + ".png"),
                "tb.focus.upgrade." + path + ".name", "tb.focus.upgrade." + path + ".text",
                new AspectList().add(aspect, 1));
    }
}
