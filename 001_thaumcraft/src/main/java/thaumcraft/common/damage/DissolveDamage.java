/*
 * Holds only the registry key of a data-driven damage type in the thaumcraft namespace; the class
 * has no instances.
 */
package thaumcraft.common.damage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Damage type of the dissolving fluids; its body is data/thaumcraft/damage_type/dissolve.json.
 */
public final class DissolveDamage {
    /**
     * Its values come from the damage type registry, which is looked up through this key.
     */
    public static final ResourceKey<DamageType> DISSOLVE =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("thaumcraft", "dissolve"));

    private DissolveDamage() {
    }
}
