/*
 * Base cultist that dresses itself on spawning. Both spawn paths, finalizeSpawn and
 * prepareForTransientSpawn, end in equipCultist, which subclasses override to swap in other
 * armour.
 */
package thaumcraft.common.entities;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.registry.TCItems;

/**
 * Plain cultist. Its behaviour is the shared legacy mob's for its kind; it wears the cultist
 * robe, which knights and the leader replace with plate.
 */
public class CultistEntity extends LegacyThaumcraftMobEntity {
    /**
     * Public entry point registered for the plain cultist; subclasses use the protected
     * constructor to pass their own kind.
     */
    public CultistEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        this(type, level, LegacyThaumcraftMobKind.CULTIST);
    }

    protected CultistEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level, LegacyThaumcraftMobKind kind) {
        super(type, level, kind);
    }

    /**
     * Overridable hook called from both spawn paths; each call replaces all four armour slots.
     */
    protected void equipCultist() {
        setItemSlot(EquipmentSlot.HEAD, new ItemStack(TCItems.CULTIST_ROBE_HOOD.get()));
        setItemSlot(EquipmentSlot.CHEST, new ItemStack(TCItems.CULTIST_ROBE_CHESTPLATE.get()));
        setItemSlot(EquipmentSlot.LEGS, new ItemStack(TCItems.CULTIST_ROBE_LEGGINGS.get()));
        setItemSlot(EquipmentSlot.FEET, new ItemStack(TCItems.CULTIST_BOOTS.get()));
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        // Super runs first so these slots hold the cultist armour whatever the superclass did with
        // them.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, spawnData);
        equipCultist();
        return result;
    }

    @Override
    public void prepareForTransientSpawn() {
        super.prepareForTransientSpawn();
        equipCultist();
    }
}
