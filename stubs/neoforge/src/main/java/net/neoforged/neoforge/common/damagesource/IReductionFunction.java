// Stand-in for NeoForge's IReductionFunction: changes how much one reduction step (armor, enchantments, ...) takes off.
package net.neoforged.neoforge.common.damagesource;

@FunctionalInterface
public interface IReductionFunction {
    /** Returns the new reduction, given the container and the reduction computed so far. */
    float modify(DamageContainer container, float reductionIn);
}
