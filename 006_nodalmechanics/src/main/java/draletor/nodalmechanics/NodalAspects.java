/*
 * Registers one fixed Thaumcraft aspect tag for a plain node matrix stack: magic and aura 8, order
 * and entropy 6, mechanism 4.
 */
package draletor.nodalmechanics;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import draletor.nodalmechanics.registry.NodalItems;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

public final class NodalAspects {
    private static boolean initialized;

    private NodalAspects() {
    }

    public static synchronized void bootstrap() {
        // The synchronized method and the flag make every call after the first a no-op, so the tag
        // is registered once even if bootstrap is called again.
        if (initialized) return;
        initialized = true;
        // Static aspect tag for the node matrix item, independent of any stored attunement.
        ThaumcraftApi.registerObjectTag(new ItemStack(NodalItems.NODE_MATRIX.get()), new AspectList()
                .add(Aspect.MAGIC, 8)
                .add(Aspect.AURA, 8)
                .add(Aspect.ORDER, 6)
                .add(Aspect.ENTROPY, 6)
                .add(Aspect.MECHANISM, 4));
    }
}
