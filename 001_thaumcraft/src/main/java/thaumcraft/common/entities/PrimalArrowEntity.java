/*
 * Arrow projectile whose behaviour depends on a primal type integer, held in synched entity data
 * and clamped to 0..5. Setting the type also rescales base damage. The stored type then picks the
 * on-hit effect, the client particle colour each tick, the default pickup item and the byte
 * written to save data. The owner and position constructors copy one ammo item and set the type at
 * once, while the type-and-level constructor leaves it at the synched default 0. Every constructor
 * disallows pickup.
 */
package thaumcraft.common.entities;

import javax.annotation.Nullable;

import net.minecraft.core.Position;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import thaumcraft.common.registry.TCEntityTypes;

public final class PrimalArrowEntity extends AbstractArrow {
    /**
     * Synched so that clients see the type they need for particle colour; its default of 0 is
     * defined in defineSynchedData.
     */
    private static final EntityDataAccessor<Integer> DATA_PRIMAL_TYPE = SynchedEntityData.defineId(PrimalArrowEntity.class,
        EntityDataSerializers.INT);

    public PrimalArrowEntity(EntityType<? extends PrimalArrowEntity> type, Level level) {
        super(type, level);
        this.pickup = Pickup.DISALLOWED;
        // The value equals baseDamage(0), since this constructor does not call setPrimalType and
        // the type stays at 0.
        this.setBaseDamage(2.1D);
    }

    public PrimalArrowEntity(Level level, LivingEntity owner, ItemStack ammo, @Nullable ItemStack weapon, int primalType) {
        // Only a single item of the ammo stack is kept; the weapon argument may be null.
        super(TCEntityTypes.PRIMAL_ARROW.get(), owner, level, ammo.copyWithCount(1), weapon);
        this.setPrimalType(primalType);
        this.pickup = Pickup.DISALLOWED;
    }

    public PrimalArrowEntity(Level level, Position pos, ItemStack ammo, int primalType) {
        super(TCEntityTypes.PRIMAL_ARROW.get(), pos.x(), pos.y(), pos.z(), level, ammo.copyWithCount(1), null);
        this.setPrimalType(primalType);
        this.pickup = Pickup.DISALLOWED;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PRIMAL_TYPE, 0);
    }

    public int primalType() {
        return this.entityData.get(DATA_PRIMAL_TYPE);
    }

    public void setPrimalType(int type) {
        // Out-of-range input is clamped rather than rejected, so 9 becomes 5 and -1 becomes 0.
        // Damage is then recomputed from the clamped value.
        int value = Mth.clamp(type, 0, 5);
        this.entityData.set(DATA_PRIMAL_TYPE, value);
        this.setBaseDamage(baseDamage(value));
    }

    private static double baseDamage(int type) {
        // Type 3 gives 2.1 × 1.5 = 3.15, types 4 and 5 give 2.1 × 0.8 = 1.68, and the rest give
        // 2.1.
        return 2.1D * switch (type) {
            case 3 -> 1.5D;
            case 4, 5 -> 0.8D;
            default -> 1.0D;
        };
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        int primalType = primalType();
        // Ignition runs before the superclass handles the hit, and it applies to any entity
        // struck, not only living ones.
        if (primalType == 1) {
            hit.getEntity().igniteForSeconds(10.0F);
        }
        super.onHitEntity(hit);
        // Effects apply only to living targets. 200 ticks is ten seconds at amplifier 4, and the
        // wither effect lasts 100 ticks at the default amplifier.
        if (hit.getEntity() instanceof LivingEntity living) {
            switch (primalType) {
                case 2 -> living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 4));
                case 4 -> living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 4));
                case 5 -> living.addEffect(new MobEffectInstance(MobEffects.WITHER, 100));
                default -> {
                }
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // The guard is checked after super.tick, which may remove the arrow during this same tick.
        if (this.level().isClientSide && !this.isRemoved()) {
            int color = switch (primalType()) {
                case 1 -> -42462;
                case 2 -> -11895041;
                case 3 -> -11611826;
                case 4 -> -1513240;
                case 5 -> -8570187;
                // Only type 0 reaches this branch, since the type is clamped to 0..5.
                default -> -130;
            };
            this.level().addParticle(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color), this.getX(), this.getY(), this.getZ(), 0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        String id = switch (primalType()) {
            case 1 -> "fire_arrow";
            case 2 -> "water_arrow";
            case 3 -> "earth_arrow";
            case 4 -> "order_arrow";
            case 5 -> "entropy_arrow";
            default -> "air_arrow";
        };
        // The item is looked up by id in the thaumcraft namespace on every call, keyed by the type
        // mapping above.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("thaumcraft", id)));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Written as a byte, which holds the clamped range 0..5 without loss.
        tag.putByte("PrimalType", (byte) primalType());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Routed through setPrimalType so a loaded arrow gets a clamped type and a base damage
        // derived from it. A missing tag reads as 0.
        this.setPrimalType(tag.getByte("PrimalType"));
    }
}
