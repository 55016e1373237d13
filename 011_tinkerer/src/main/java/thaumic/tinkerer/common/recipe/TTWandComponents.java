/*
 * Creates the ichor wand cap and the ichorcloth wand rod once, stores them in static fields and
 * sets their textures, marking the rod as glowing. bootstrap must run before either field is read.
 * The ichor items must already be registered by then, because the constructors call get on those
 * item holders.
 */
package thaumic.tinkerer.common.recipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;

import thaumic.tinkerer.common.registry.TTItems;

/// <summary>
/// Registers Thaumic Tinkerer-owned wand components.
/// Keywords: wand cap, wand rod, ichor
/// </summary>
public final class TTWandComponents {
    /**
     * Null until bootstrap has run.
     */
    public static WandCap ICHOR_CAP;
    public static WandRod ICHORCLOTH_ROD;

    private static boolean bootstrapped;

    private TTWandComponents() {
    }

    /**
     * The synchronized modifier together with the flag makes repeated or concurrent calls return
     * early instead of building a second set of components.
     */
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        ICHOR_CAP = new IchorCap();
        ICHOR_CAP.setTexture(id("textures/models/wand_cap_ichor.png"));
        ICHORCLOTH_ROD = new IchorclothRod();
        ICHORCLOTH_ROD.setTexture(id("textures/models/wand_rod_ichorcloth.png"));
        ICHORCLOTH_ROD.setGlowing(true);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", path);
    }

    private static final class IchorCap extends WandCap {
        private IchorCap() {
            super("ichor", 0.7F, new ItemStack(TTItems.ICHORIUM_WAND_CAP.get()), 10);
        }

        @Override
        public String getResearch() {
            return "CAP_ICHOR";
        }
    }

    private static final class IchorclothRod extends WandRod {
        private IchorclothRod() {
            super("ichorcloth", 1000, new ItemStack(TTItems.ICHORCLOTH_WAND_ROD.get()), 10);
        }

        @Override
        public String getResearch() {
            return "ROD_ICHORCLOTH";
        }
    }
}
