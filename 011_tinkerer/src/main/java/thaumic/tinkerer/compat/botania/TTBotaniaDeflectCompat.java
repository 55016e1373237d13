package thaumic.tinkerer.compat.botania;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import thaumic.tinkerer.ThaumicTinkerer;

import vazkii.botania.api.internal.ManaBurst;

/**
 * Decides whether a Botania mana burst is harmless for Deflect, based on its source lens.
 *
 * <p>Botania API classes are only touched from the nested {@code Loaded} class, and only
 * after the mod has been found installed. If the API shape has changed, the linkage error
 * is logged once and the burst is treated as not harmless, leaving ordinary Deflect
 * behaviour intact.</p>
 */
public final class TTBotaniaDeflectCompat {

    public static final String MOD_ID = "botania";

    /**
     * Only these source lenses mark a burst as hostile. All other lenses, including none, count as
     * harmless.
     */
    private static final Set<ResourceLocation> DEFLECTABLE_SOURCE_LENSES = Set.of(
            ResourceLocation.fromNamespaceAndPath(MOD_ID, "damaging_lens"),
            ResourceLocation.fromNamespaceAndPath(MOD_ID, "entropic_lens")
    );

    /**
     * Makes sure the incompatibility is reported only once, even across threads.
     */
    private static final AtomicBoolean LINKAGE_FAILURE_LOGGED = new AtomicBoolean();

    private TTBotaniaDeflectCompat() {
    }

    public static boolean isHarmlessManaBurst(Projectile projectile) {
        // Checking before touching Loaded keeps the Botania classes from loading when the mod is
        // absent.
        if (!ModList.get().isLoaded(MOD_ID)) return false;

        try {
            return Loaded.isHarmlessManaBurst(projectile);
        } catch (RuntimeException | LinkageError e) {
            if (LINKAGE_FAILURE_LOGGED.compareAndSet(false, true)) {
                ThaumicTinkerer.LOGGER.error(
                        "Botania is loaded but its 1.21.1 ManaBurst API is incompatible; "
                                + "leaving mana bursts on the normal Deflect path",
                        e);
            }
            return false;
        }
    }

    static boolean isLegacyDeflectableSourceLens(ItemStack sourceLens) {
        // An empty stack means the burst has no lens, which counts as harmless.
        if (sourceLens.isEmpty()) return false;
        return DEFLECTABLE_SOURCE_LENSES.contains(BuiltInRegistries.ITEM.getKey(sourceLens.getItem()));
    }

    /** Classloads the Botania API only after the caller has found it installed. */
    private static final class Loaded {
        private static boolean isHarmlessManaBurst(Projectile projectile) {
            if (!(projectile instanceof ManaBurst burst)) return false;

            // Only damaging and entropic lenses are turned back; bursts from any
            // other source are harmless.
            return !isLegacyDeflectableSourceLens(burst.getSourceLens());
        }
    }
}
