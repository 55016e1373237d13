package garlebex.mixins.tc;

import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import thaumcraft.common.research.ResearchPageIndex;

/**
 * Relaxes the Set equality check in ResearchPageIndex.load: when the compared
 * object is a Set, the check passes if it contains every element of the
 * receiving set, so extra entries are accepted.
 */
@Mixin(value = ResearchPageIndex.class, remap = false)
public abstract class ResearchPageIndexMixin {
    /**
     * Replaces every Set.equals call inside load with a one-way subset test.
     */
    @Redirect(method = "load",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Set;equals(Ljava/lang/Object;)Z"))
    private static boolean fixEquals(Set instance, Object other) {
        if (other instanceof Set) {
            Set<?> indexSet = (Set<?>) other;
            // Passes when the other set contains all of the receiving set's entries, so extra
            // elements are allowed; missing ones still fail.
            return indexSet.containsAll(instance);
        }
        return instance.equals(other);
    }
}
