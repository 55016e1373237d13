/*
 * Converts between aspect stacks and AE2 GenericStacks by way of AEssentiaKey.
 */
package garlebex.common.integration.appeng;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import net.minecraft.resources.ResourceLocation;

import garlebex.api.storage.AspectStack;
import garlebex.api.storage.IAspectStack;

public final class EssentiaStorageChannel {
    private EssentiaStorageChannel() {}
    
    public static GenericStack toGenericStack(IAspectStack stack) {
        // A null or empty stack gives null rather than a GenericStack.
        if (stack == null || stack.isEmpty()) return null;
        AEssentiaKey key = AEssentiaKey.of(stack.aspectId());
        return new GenericStack(key, stack.amount());
    }
    
    public static IAspectStack fromGenericStack(Object obj) {
        if (obj instanceof GenericStack gs) {
            AEKey what = gs.what();
            if (what instanceof AEssentiaKey essKey) {
                return new AspectStack(essKey.getId(), gs.amount());
            }
        }
        // Returns AspectStack.EMPTY for null, for anything that is not a GenericStack and for a
        // stack holding another key type.
        return AspectStack.EMPTY;
    }
    
    public static AEssentiaKey toKey(ResourceLocation aspectId) {
        return AEssentiaKey.of(aspectId);
    }
}
