/*
 * Sets up two wand caps and two wand rods once, on first use, and hands them out through
 * accessors. `bootstrap` runs under the class lock. It looks each component up by its tag and
 * builds one only when the lookup returns null. Each accessor calls `bootstrap` first, so callers
 * never need to call it themselves. Both rods share one recharge callback, which tops up a primal
 * aspect that is running low.
 */
package tb.common.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import tb.common.registry.TBItems;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.wands.IWandRodOnUpdate;
import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;
import thaumcraft.common.items.TCFunctionalItems;

public final class TBWandComponents {
    public static final String BRASS_CAP_TAG = "brass";
    public static final String THAUMINITE_CAP_TAG = "thauminite";
    public static final String THAUMIUM_ROD_TAG = "tbthaumium";
    public static final String VOID_ROD_TAG = "tbvoid";

    public static final int THAUMIUM_ROD_CAPACITY = 450;
    public static final int VOID_ROD_CAPACITY = 750;

    private static boolean initialized;

    private static WandCap brassCap;
    private static WandCap thauminiteCap;
    private static WandRod thaumiumRod;
    private static WandRod voidRod;

    private TBWandComponents() {
    }

    public static synchronized void bootstrap() {
        if (initialized) {
            return;
        }

        // The flag is set before anything is built. Because the lock is reentrant, a nested call
        // on the same thread returns at once instead of building a second time.
        initialized = true;

        brassCap = WandCap.get(BRASS_CAP_TAG);
        if (brassCap == null) {
            brassCap = new WandCap(BRASS_CAP_TAG, 1.0F, 1,
                    new ItemStack(TBItems.BRASS_WAND_CAP.get()),
                    3);
        }
        // The texture is set even on a cap that was found by the lookup, so this texture replaces
        // whatever that cap had.
        brassCap.setTexture(texture("textures/models/wand_cap_brass.png"));

        thauminiteCap = WandCap.get(THAUMINITE_CAP_TAG);
        if (thauminiteCap == null) {
            thauminiteCap = new WandCap(THAUMINITE_CAP_TAG, 0.85F,
                    new ItemStack(TBItems.THAUMINITE_WAND_CAP.get()),
                    6);
        }
        thauminiteCap.setTexture(texture("textures/models/wand_cap_thauminite_uv.png"));

        // A single callback instance is passed to both rods, so the thaumium and void rods
        // recharge by the same rule.
        IWandRodOnUpdate primalRecharge = TBWandComponents::rechargeRandomPrimal;

        thaumiumRod = WandRod.get(THAUMIUM_ROD_TAG);
        if (thaumiumRod == null) {
            thaumiumRod = new WandRod(THAUMIUM_ROD_TAG,
                    THAUMIUM_ROD_CAPACITY,
                    new ItemStack(TBItems.THAUMIUM_WAND_CORE.get()),
                    6,
                    primalRecharge,
                    texture("textures/models/wand_rod_thaumium_uv.png"));
        }

        voidRod = WandRod.get(VOID_ROD_TAG);
        if (voidRod == null) {
            voidRod = new WandRod(VOID_ROD_TAG,
                    VOID_ROD_CAPACITY,
                    new ItemStack(TBItems.VOID_WAND_CORE.get()),
                    16,
                    primalRecharge,
                    texture("textures/models/wand_rod_void_uv.png"));
        }
    }

    // Every 50 ticks on the server, adds 1 vis to a random primal that is below a tenth of the wand's maximum.
    private static void rechargeRandomPrimal(ItemStack stack, Player player) {
        // Only the server acts, and only on ticks that are multiples of 50. For example, tickCount
        // 100 passes and tickCount 101 returns.
        if (player.level().isClientSide || (player.tickCount % 50) != 0) {
            return;
        }

        if (!(stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)) {
            return;
        }

        List<Aspect> low = new ArrayList<>();
        // Integer division: with a maximum of 450 the threshold is 45. A maximum below 10 gives 0,
        // so only a negative amount would count as low.
        int threshold = wand.getMaxVis(stack) / 10;

        for (Aspect aspect : Aspect.primals()) {
            if (wand.getVis(stack, aspect) < threshold) {
                low.add(aspect);
            }
        }

        if (!low.isEmpty()) {
            // Each low primal has an equal chance to be chosen, and the chosen one gains 1 vis per
            // qualifying tick.
            wand.addVis(stack, low.get(player.level().random.nextInt(low.size())), 1, true);
        }
    }

    /**
     * This accessor and the three after it trigger initialization, so each returns the component
     * that was looked up or built.
     */
    public static WandCap thauminiteCap() {
        bootstrap();
        return thauminiteCap;
    }

    public static WandCap brassCap() {
        bootstrap();
        return brassCap;
    }

    public static WandRod thaumiumRod() {
        bootstrap();
        return thaumiumRod;
    }

    public static WandRod voidRod() {
        bootstrap();
        return voidRod;
    }

    /**
     * Every texture path is resolved in the thaumicbases namespace.
     */
    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("thaumicbases", path);
    }
}
