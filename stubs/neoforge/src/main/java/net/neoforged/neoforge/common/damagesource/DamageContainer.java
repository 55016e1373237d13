// Stand-in for NeoForge's DamageContainer: one incoming hit's source, original and current amount, and the modifiers of its reduction steps.
package net.neoforged.neoforge.common.damagesource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;

/**
 * Holds only the source, the two damage amounts and the per-step reductions; NeoForge's container
 * also tracks blocked damage, shield damage and post-attack invulnerability ticks.
 */
public class DamageContainer {
    public enum Reduction {
        INVULNERABILITY, MOB_EFFECTS, ARMOR, ENCHANTMENTS, ABSORPTION
    }

    private final DamageSource source;
    private final float originalDamage;
    private float newDamage;
    private final Map<Reduction, List<IReductionFunction>> modifiers = new EnumMap<>(Reduction.class);
    private final Map<Reduction, Float> reductions = new EnumMap<>(Reduction.class);

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getOriginalDamage() {
        return originalDamage;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public void setNewDamage(float damage) {
        this.newDamage = damage;
    }

    public void addModifier(Reduction type, IReductionFunction function) {
        modifiers.computeIfAbsent(type, t -> new ArrayList<>()).add(function);
    }

    /** Runs the step's modifiers over the vanilla reduction, takes the result off the damage and returns it. */
    public float modifyReduction(Reduction type, float reduction) {
        for (IReductionFunction function : modifiers.getOrDefault(type, List.of())) {
            reduction = function.modify(this, reduction);
        }
        reductions.put(type, reduction);
        newDamage = Math.max(0.0F, newDamage - reduction);
        return reduction;
    }

    public float getReduction(Reduction type) {
        return reductions.getOrDefault(type, 0.0F);
    }
}
