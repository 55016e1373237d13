/*
 * Filters the entry list returned by the book screen's visibleEntries after the original has built
 * it. Only lists whose first entry is in the GARLEBEX category are changed, since that entry's
 * category stands for the whole list. An entry survives if its key starts with PSEUDO_, is in the
 * local player's completed research, or has any completed parent. Kept entries retain their order,
 * and without a local player the list is returned unchanged.
 */
package garlebex.mixins.tc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import thaumcraft.client.gui.ThaumonomiconData;
import thaumcraft.client.gui.ThaumonomiconScreen;
import thaumcraft.common.research.TCResearchManager;

/**
 * Patch: hide research entries that are not yet accessible.
 *
 * An entry is kept if it is a PSEUDO_* entry, already completed, or has at
 * least one completed parent.
 *
 * Only patches TE categories.
 */
@OnlyIn(Dist.CLIENT)
@Mixin(ThaumonomiconScreen.class)
public abstract class MixinThaumonomiconScreen {
    /**
     * Compared only against the first entry's category.
     */
    private static final String TH_E_CATEGORY = "GARLEBEX";

    @Inject(method = "visibleEntries", at = @At("RETURN"), cancellable = true)
    private void thE$filterInaccessible(CallbackInfoReturnable<List<ThaumonomiconData.Entry>> cir) {
        List<ThaumonomiconData.Entry> all = cir.getReturnValue();
        // A null or empty list passes through, which also guards the get(0) below.
        if (all == null || all.isEmpty())
            return;
        if (!TH_E_CATEGORY.equals(all.get(0).category()))
            return;

        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null)
            return;

        // Copied into a HashSet so each membership test, run per entry and per parent, is a hash
        // lookup.
        Set<String> completed = new HashSet<>(TCResearchManager.completedKeys(player));
        List<ThaumonomiconData.Entry> filtered = new ArrayList<>(all.size());
        for (ThaumonomiconData.Entry e : all) {
            // PSEUDO entries are always shown
            if (e.key().startsWith("PSEUDO_")) {
                filtered.add(e);
                continue;
            }

            if (completed.contains(e.key())) {
                filtered.add(e);
                continue;
            }

            // Example: parents [A, B] with completed {B} makes anyMatch true, so the entry is
            // kept. An entry with no parents gives an empty stream and is dropped unless an
            // earlier check kept it.
            if (e.parents().stream().anyMatch(completed::contains)) {
                filtered.add(e);
            }
        }
        cir.setReturnValue(filtered);
    }

}
