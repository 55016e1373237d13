// Stand-in for Minecraft's LivingEntity: health, attributes, equipment, effects and the last attacker in plain fields.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeSupplier attributeSupplier;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public int invulnerableTime;
    public float yBodyRot;
    public float yBodyRotO;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    protected int lastHurtByPlayerTime;
    protected Player lastHurtByPlayer;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private float absorptionAmount;
    protected float lastHurt;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributeSupplier = DefaultAttributes.hasSupplier(type) ? DefaultAttributes.getSupplier(type) : null;
        setHealth(getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION).add(Attributes.STEP_HEIGHT);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, a -> {
            AttributeInstance instance = attributeSupplier == null ? null : attributeSupplier.createInstance(a);
            return instance;
        });
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        // An attribute that the type's supplier lacks gives its default value here, where
        // Minecraft's attribute map throws for an attribute the entity does not have.
        return instance == null ? attribute.value().getDefaultValue() : instance.getValue();
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        return instance == null ? attribute.value().getDefaultValue() : instance.getBaseValue();
    }

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(health, getMaxHealth())));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // No heal event is posted here, unlike NeoForge, whose listeners can change or cancel the
        // healing.
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorptionAmount = Math.max(0.0F, amount);
    }

    public int getArmorValue() {
        return (int) Math.floor(getAttributeValue(Attributes.ARMOR));
    }

    /** /kill: the most damage there is, as a hit that listeners see. */
    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || isDeadOrDying() || level().isClientSide()) {
            return false;
        }
        // NeoForge's incoming damage event: listeners may change the amount, add reduction modifiers or cancel the hit.
        damageContainer = new net.neoforged.neoforge.common.damagesource.DamageContainer(source, amount);
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent(this, damageContainer)).isCanceled()) {
            return false;
        }
        amount = damageContainer.getNewDamage();
        // Inside the invulnerable window, a bigger hit is applied in full here and restarts the
        // timers, where Minecraft applies only the excess over lastHurt and leaves the timers
        // running.
        if (invulnerableTime > 10 && amount <= lastHurt) {
            return false;
        }
        lastHurt = amount;
        invulnerableTime = 20;
        hurtTime = 10;
        actuallyHurt(source, amount);
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
            if (attacker instanceof Player player) {
                lastHurtByPlayer = player;
                lastHurtByPlayerTime = 100;
            }
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return;
        }
        // Only armor reduces the hit here, where Minecraft also runs getDamageAfterMagicAbsorb for
        // the resistance effect and protection enchantments.
        amount = getDamageAfterArmorAbsorb(source, amount);
        float absorbed = Math.min(getAbsorptionAmount(), amount);
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        amount -= absorbed;
        if (amount != 0.0F) {
            setHealth(getHealth() - amount);
        }
    }

    /** The hit being taken: the armor step runs its reduction modifiers over the vanilla armor reduction. */
    private net.neoforged.neoforge.common.damagesource.DamageContainer damageContainer;

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        float reduced = source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR) ? amount
                : net.minecraft.world.damagesource.CombatRules.getDamageAfterAbsorb(this, amount, source,
                        getArmorValue(), (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        if (damageContainer == null || damageContainer.getSource() != source) {
            return reduced;
        }
        damageContainer.setNewDamage(amount);
        return amount - damageContainer.modifyReduction(net.neoforged.neoforge.common.damagesource.DamageContainer.Reduction.ARMOR, amount - reduced);
    }

    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || isInvulnerable() || source.is(net.minecraft.world.damagesource.DamageTypes.IN_FIRE) && fireImmune();
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        if (!level().isClientSide()) {
            dropAllDeathLoot(level() instanceof net.minecraft.server.level.ServerLevel server ? server : null, source);
        }
    }

    protected void dropAllDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source) {
        if (level != null) {
            // The drops are captured and handed to NeoForge's drops event, which may change them or cancel them all.
            java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
            java.util.Collection<net.minecraft.world.entity.item.ItemEntity> previous = captureDrops(drops);
            try {
                // Only the custom loot is dropped here, where Minecraft also drops the loot table,
                // the equipment and the experience on death.
                dropCustomDeathLoot(level, source, lastHurtByPlayerTime > 0);
            } finally {
                captureDrops(previous);
            }
            if (!net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingDropsEvent(
                    this, source, drops, lastHurtByPlayerTime > 0)).isCanceled()) {
                drops.forEach(level::addFreshEntity);
            }
        }
    }

    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    /** What each slot held when its attribute modifiers were last applied. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    /** As the game's tick does: a slot whose stack changed takes off the old stack's attribute modifiers and puts on the new one's. */
    public void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (ItemStack.matches(last, now)) {
                continue;
            }
            last.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                }
            });
            now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) {
                    instance.addOrUpdateTransientModifier(modifier);
                }
            });
            lastEquipment.put(slot, now.copy());
        }
    }

    @Override
    public void tick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.tick();
        detectEquipmentUpdates();
        updatingUsingItem();
        aiStep();
        walkAnimation.update((float) Math.min(Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo)) * 4.0, 1.0), 0.4F);
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) {
            lastHurtByPlayer = null;
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    public void aiStep() {
        if (jumping && onGround()) {
            jumpFromGround();
        }
        if (isEffectiveAi()) {
            travel(new net.minecraft.world.phys.Vec3(xxa, yya, zza));
        }
    }

    /** Whether the entity moves itself; a mob without AI stands frozen, as in the game. */
    public boolean isEffectiveAi() {
        return true;
    }

    @Override
    public float maxUpStep() {
        return (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    /** The speed its forward input walks at; a mob's is set by its move control, others walk at their movement speed. */
    public float getSpeed() {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.08;
    }

    /**
     * One tick of movement, as the game's: the input (strafe, up, forward) turned into speed (more on the ground, by its
     * slipperiness), gravity, the move against the blocks, then drag.
     */
    public void travel(net.minecraft.world.phys.Vec3 input) {
        net.minecraft.core.BlockPos below = getBlockPosBelowThatAffectsMyMovement();
        float drag = onGround() ? level().getBlockState(below).getFriction(level(), below, this) * 0.91F : 0.91F;
        moveRelative(onGround() ? getSpeed() * (0.21600002F / (drag * drag * drag)) : 0.02F, input);
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x * drag, motion.y * 0.98, motion.z * drag);
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** The arm that holds the main-hand item; right unless set otherwise. */
    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public void setMainArm(HumanoidArm mainArm) {
        this.mainArm = mainArm;
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(getSlotForHand(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(getSlotForHand(hand), stack);
    }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public Iterable<ItemStack> getArmorSlots() {
        return java.util.List.of(getItemBySlot(EquipmentSlot.FEET), getItemBySlot(EquipmentSlot.LEGS),
                getItemBySlot(EquipmentSlot.CHEST), getItemBySlot(EquipmentSlot.HEAD));
    }

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        // The source is ignored, canBeAffected is not asked, and durations never count down
        // because tick runs no effects; Minecraft checks canBeAffected, keeps a replaced weaker
        // effect hidden to return to, and ticks each effect away.
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null || effect.getAmplifier() > old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier() && effect.getDuration() > old.getDuration()) {
            activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return false;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean removeAllEffects() {
        boolean had = !activeEffects.isEmpty();
        activeEffects.clear();
        return had;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
        tag.putShort("DeathTime", (short) deathTime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
        deathTime = tag.getShort("DeathTime");
    }

    // --- using an item (held use: bows, wands, food)
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            usedItemHand = hand;
            // NeoForge posts a use-start event that may change this duration or refuse the use;
            // none is posted here.
            useItemRemaining = stack.getUseDuration(this);
        }
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    /** One tick of use: runs the item's use tick and finishes it when the time is up. */
    protected void updatingUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        // The use stops, without a release, once the hand no longer holds the used item (the player switched items).
        if (!ItemStack.isSameItem(getItemInHand(usedItemHand), useItem)) {
            stopUsingItem();
            return;
        }
        // NeoForge's use tick event may change the time left or stop the use.
        var tickEvent = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Tick(this, useItem, useItemRemaining));
        if (tickEvent.isCanceled()) {
            stopUsingItem();
            return;
        }
        useItemRemaining = tickEvent.getDuration();
        useItem.onUseTick(level(), this, useItemRemaining);
        if (--useItemRemaining <= 0 && isUsingItem()) {
            ItemStack used = useItem.copy();
            ItemStack result = useItem.finishUsingItem(level(), this);
            result = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Finish(this, used, useItemRemaining, result)).getResultStack();
            setItemInHand(usedItemHand, result);
            stopUsingItem();
        }
    }

    /** Eats one of the stack (not in creative) and returns what is left. */
    public ItemStack eat(Level level, ItemStack stack, net.minecraft.world.food.FoodProperties food) {
        stack.consume(1, this);
        return stack;
    }

    public void releaseUsingItem() {
        if (isUsingItem()) {
            // NeoForge posts a cancellable use-stop event before the release, but this stub
            // releases at once.
            useItem.releaseUsing(level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** Gliding on elytra-like wings. */
    protected boolean fallFlying;

    public boolean isFallFlying() {
        return fallFlying;
    }

    /** The arm swing's progress (0 to 1), between the last tick's and this tick's. */
    public float attackAnim;
    public float oAttackAnim;

    public float getAttackAnim(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0.0F) {
            delta++;
        }
        return oAttackAnim + delta * partialTick;
    }

    public boolean swinging;
    protected net.minecraft.world.entity.ai.Brain<?> brain = new net.minecraft.world.entity.ai.Brain<>();
    public InteractionHand swingingArm;

    /** Pushed away from (x, z) relative to this entity, less the knockback resistance. */
    public void knockback(double strength, double x, double z) {
        // NeoForge first posts a knockback event that may change the strength or cancel the push;
        // none is posted here.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) {
            return;
        }
        hasImpulse = true;
        net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
        net.minecraft.world.phys.Vec3 push = new net.minecraft.world.phys.Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
    }

    /** NeoForge: whether this entity can drown in the fluid. */
    public boolean canDrownInFluidType(net.neoforged.neoforge.fluids.FluidType type) {
        return true;
    }

    public net.minecraft.world.entity.ai.Brain<?> getBrain() {
        return brain;
    }

    /** The experience dropped when killed (by the entity, if any). */
    public int getExperienceReward(net.minecraft.server.level.ServerLevel level, Entity killer) {
        return 0;
    }

    /** Living entities can be hit by rays and projectiles while they are in the level. */
    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public boolean isBaby() {
        return false;
    }

    public float getScale() {
        // This is fixed at 1 here, where Minecraft reads it from the scale attribute.
        return 1.0F;
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return getType().getDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose);
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return isBaby() ? (random.nextFloat() - random.nextFloat()) * 0.2F + 1.5F : (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) {
        // This is null here, where Minecraft's LivingEntity gives the generic hurt sound.
        return null;
    }

    protected net.minecraft.sounds.SoundEvent getDeathSound() {
        // This is null here, where Minecraft gives the generic death sound.
        return null;
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swing(hand);
    }

    /** Counts the next death as caused by the player (for drops that need a player kill). */
    public void setLastHurtByPlayer(Player player) {
        lastHurtByPlayer = player;
        lastHurtByPlayerTime = 100;
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingingArm = hand;
    }

    /** Nothing that blocks motion lies between this entity's eyes and the other's. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        // There is no range limit here, where Minecraft also returns false beyond 128 blocks.
        return net.minecraft.world.entity.projectile.ProjectileUtil.clipBlocks(level(), getEyePosition(), other.getEyePosition()).getType()
                == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    public boolean canAttack(LivingEntity target) {
        return !(target instanceof Player player && (player.isCreative() || player.isSpectator()));
    }

    public boolean canBeAffected(MobEffectInstance effect) {
        return true;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** Shows the break of the item worn in the slot (nothing to show without clients). */
    public void onEquippedItemBroken(net.minecraft.world.item.Item item, EquipmentSlot slot) {
    }

    /** A jump: the upward speed of a jump (0.42 blocks a tick), then NeoForge's jump event, whose listeners may change it. */
    public void jumpFromGround() {
        net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
        // The jump speed is a fixed 0.42 here, where Minecraft scales it by the block's jump
        // factor, adds jump boost and pushes a sprinter forward.
        setDeltaMovement(motion.x, 0.42, motion.z);
        hasImpulse = true;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingEvent.LivingJumpEvent(this));
    }

    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    protected int decreaseAirSupply(int air) {
        // The air always drops by one here, where Minecraft can leave it unchanged for an entity
        // with respiration.
        return air - 1;
    }

    /** Moves to the position when it is free of blocks that block motion, else stays. */
    public boolean randomTeleport(double x, double y, double z, boolean particles) {
        net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.containing(x, y, z);
        // Only these two blocks are checked here and the particles flag is ignored, where
        // Minecraft first moves the target down to the ground and checks the entity's box for
        // collisions and liquids.
        if (level().getBlockState(pos).blocksMotion() || level().getBlockState(pos.above()).blocksMotion()) {
            return false;
        }
        teleportTo(x, y, z);
        return true;
    }
}
