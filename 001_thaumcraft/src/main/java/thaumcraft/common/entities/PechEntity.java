/*
 * Runs a pech mob that takes one of three roles when it spawns, keeps a nine-slot pack of
 * picked-up items, can be tamed with valued items and turns hostile as a group. finalizeSpawn
 * calls equipRandomPechWeapon, which picks the held item and, with it, the synched pech type. That
 * type then chooses the trade reward pools, the ranged attack and the attack delay. Type, anger,
 * tamed and trading live in synched entity data. Anger counts down each server step, and a
 * player's hit resets it for every pech nearby. Entity events 16 to 19 drive the client-side
 * mumble value and particles, and the pack is saved to NBT and dropped on death.
 */
package thaumcraft.common.entities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveThroughVillageGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.config.TCWorldgenConfig;
import thaumcraft.common.entities.ai.PechCombatGoal;
import thaumcraft.common.entities.ai.PechPickupItemGoal;
import thaumcraft.common.entities.ai.PechTradeGoal;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.loot.LegacyChestLootCatalog;
import thaumcraft.common.menu.PechMenu;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEnchantments;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.worldgen.LegacyWorldgenSpawnRules;
import thaumcraft.common.worldgen.TCBiomes;

public final class PechEntity extends LegacyThaumcraftMobEntity implements RangedAttackMob {
    /**
     * Biome tag in the shared "c" namespace. checkSpawnRules accepts it alongside the mod's own
     * magical biomes.
     */
    private static final TagKey<Biome> COMMON_MAGICAL = TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("c", "is_magical"));

    /**
     * Pech type values kept in DATA_TYPE. setPechType clamps any other number into this 0 to 2
     * range.
     */
    public static final int FORAGER = 0;
    public static final int MAGE = 1;
    public static final int STALKER = 2;

    /**
     * These four values are synched, so the client can read them for the particles in tick and for
     * display. Only type, anger and tamed are written to NBT, so trading is false again after a
     * reload.
     */
    private static final EntityDataAccessor<Integer> DATA_TYPE = SynchedEntityData.defineId(PechEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ANGER = SynchedEntityData.defineId(PechEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_TAMED = SynchedEntityData.defineId(PechEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_TRADING = SynchedEntityData.defineId(PechEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Fixed nine-slot pack, filled by pickupItem and emptied by takeRandomPackLoot. Its size must
     * stay nine because readAdditionalSaveData rebuilds it at that size before loading.
     */
    private NonNullList<ItemStack> loot = NonNullList.withSize(9, ItemStack.EMPTY);
    /**
     * Ticks until performRangedAttack may fire again. It is counted down once per server AI step.
     */
    private int rangedCooldown;
    /**
     * Ticks before another charge sound and event 17 may play while the pech picks a new target.
     */
    private int chargeCooldown;
    /**
     * Client-side animation value. handleEntityEvent sets it to pi or 2*pi and tick shrinks it,
     * and other code reads it through mumble().
     */
    private float mumble;

    public PechEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.PECH);
        // Both goal selectors are cleared first, so any goals the superclass added are dropped and
        // only the list below runs.
        this.goalSelector.removeAllGoals(goal -> true);
        this.targetSelector.removeAllGoals(goal -> true);
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PechTradeGoal(this));
        this.goalSelector.addGoal(2, new PechCombatGoal(this));
        this.goalSelector.addGoal(3, new PechPickupItemGoal(this));
        // Flees players within 8 blocks only while the pech is untamed and has no anger. Once
        // angered or tamed, it stops fleeing and the combat goal can take over.
        this.goalSelector.addGoal(4, new AvoidEntityGoal<>(this, Player.class, target -> !this.isTamed() && this.anger() <= 0, 8.0F, 0.5D, 0.6D,
                target -> !this.isTamed() && this.anger() <= 0));
        this.goalSelector.addGoal(5, new OpenDoorGoal(this, true));
        this.goalSelector.addGoal(6, new MoveTowardsRestrictionGoal(this, 0.5D));
        this.goalSelector.addGoal(6, new MoveThroughVillageGoal(this, 1.0D, false, 4, () -> false));
        this.goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(10, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Door opening needs both the OpenDoorGoal above and ground navigation that is allowed to
        // path through doors.
        if (this.getNavigation() instanceof GroundPathNavigation navigation) {
            navigation.setCanOpenDoors(true);
        }
        this.xpReward = 5;
        // Each attribute is null-checked before its base value is set: health 30, damage 6, speed
        // 0.5.
        if (this.getAttribute(Attributes.MAX_HEALTH) != null) {
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(30.0D);
        }
        if (this.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(6.0D);
        }
        if (this.getAttribute(Attributes.MOVEMENT_SPEED) != null) {
            this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.5D);
        }
        // Refills health after the max health change, so a new pech starts at 30 and not at the
        // previous maximum.
        this.setHealth(this.getMaxHealth());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_TYPE, 0);
        builder.define(DATA_ANGER, 0);
        builder.define(DATA_TAMED, false);
        builder.define(DATA_TRADING, false);
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // The superclass finishes spawning first. The role and held item are then chosen, so they
        // replace anything the superclass put in the main hand.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        this.equipRandomPechWeapon();
        // Loot pickup chance scales with the regional special multiplier. For example, a
        // multiplier of 0.5 gives 0.75 * 0.5 = 37.5%.
        this.setCanPickUpLoot(this.random.nextFloat() < 0.75F * difficulty.getSpecialMultiplier());
        this.setHealth(this.getMaxHealth());
        return result;
    }

    public static boolean checkSpawnRules(EntityType<LegacyThaumcraftMobEntity> type, ServerLevelAccessor level,
                                          MobSpawnType reason, BlockPos pos, RandomSource random) {
        // The spawn rule runs as a chain of gates: the config switch, the biome, the dimension,
        // crowding, then the shared monster spawn rules.
        if (!TCWorldgenConfig.spawnPechs()) {
            return false;
        }
        Holder<Biome> biome = level.getBiome(pos);
        boolean tcMagic = biome.is(TCBiomes.MAGICAL_FOREST) || biome.is(TCBiomes.EERIE);
        // A biome counts as magical if it is one of the mod's two magical biomes or carries the
        // common tag. Tainted land is always excluded, even when it matches either of those.
        boolean magical = (tcMagic || biome.is(COMMON_MAGICAL)) && !biome.is(TCBiomes.TAINTED_LAND);
        // Outside the overworld, pechs spawn only in the mod's own magical biomes. The common tag
        // alone is not enough there.
        if (level.getLevel().dimension() != Level.OVERWORLD && !tcMagic) {
            return false;
        }
        // The crowding cap counts pechs in the one-block box at pos grown by 16 on each side, a
        // 33-block cube. A fifth pech is refused once four are already inside.
        return magical && level.getLevel().getEntitiesOfClass(PechEntity.class, new AABB(pos).inflate(16.0D)).size() < 4
                && LegacyWorldgenSpawnRules.checkLegacyMonsterSpawnRules(type, level, reason, pos, random);
    }

    /**
     * Rolls nextInt(20): 5 of 20 rolls give a stalker with a bow (25%), 2 of 20 give a mage with a
     * wand (10%), 7 give a forager with a tool and the last 6 (14 to 19) give an empty-handed
     * forager. Foragers make up 65% in all.
     */
    private void equipRandomPechWeapon() {
        ItemStack held = switch (this.random.nextInt(20)) {
            case 2, 4, 10, 11, 13 -> {
                this.setPechType(STALKER);
                yield new ItemStack(Items.BOW);
            }
            case 1 -> {
                this.setPechType(FORAGER);
                yield new ItemStack(Items.STONE_SWORD);
            }
            case 3 -> {
                this.setPechType(FORAGER);
                yield new ItemStack(Items.STONE_AXE);
            }
            case 5 -> {
                this.setPechType(FORAGER);
                yield new ItemStack(Items.IRON_SWORD);
            }
            case 6 -> {
                this.setPechType(FORAGER);
                yield new ItemStack(Items.IRON_AXE);
            }
            case 7 -> {
                this.setPechType(FORAGER);
                yield new ItemStack(Items.FISHING_ROD);
            }
            case 8 -> {
                this.setPechType(FORAGER);
                yield new ItemStack(Items.STONE_PICKAXE);
            }
            case 9 -> {
                this.setPechType(FORAGER);
                yield new ItemStack(Items.IRON_PICKAXE);
            }
            case 0, 12 -> {
                this.setPechType(MAGE);
                ItemStack wand = new ItemStack(TCItems.WOOD_IRON_WAND.get());
                // The focus and vis are added only if the wand item is the casting type. Otherwise
                // a plain wand is held.
                if (wand.getItem() instanceof TCFunctionalItems.WandCastingItem casting) {
                    casting.setFocus(wand, new ItemStack(TCItems.FOCUS_PECH.get()));
                    // Earth, entropy and water each get 2 to 7 vis. Air, fire and order each get 0
                    // to 3.
                    casting.addVis(wand, Aspect.EARTH, 2 + this.random.nextInt(6), true);
                    casting.addVis(wand, Aspect.ENTROPY, 2 + this.random.nextInt(6), true);
                    casting.addVis(wand, Aspect.WATER, 2 + this.random.nextInt(6), true);
                    casting.addVis(wand, Aspect.AIR, this.random.nextInt(4), true);
                    casting.addVis(wand, Aspect.FIRE, this.random.nextInt(4), true);
                    casting.addVis(wand, Aspect.ORDER, this.random.nextInt(4), true);
                }
                yield wand;
            }
            default -> {
                this.setPechType(FORAGER);
                yield ItemStack.EMPTY;
            }
        };
        this.setItemSlot(EquipmentSlot.MAINHAND, held);
        // Mages drop their wand 10% of the time and other types drop their item 20% of the time.
        // getPechType already reflects the case chosen above.
        this.setDropChance(EquipmentSlot.MAINHAND, this.getPechType() == MAGE ? 0.1F : 0.2F);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Each server AI step lowers both cooldowns and anger by one. Anger of 400 to 799
        // therefore lasts about 20 to 40 seconds at 20 ticks per second.
        if (this.rangedCooldown > 0) {
            this.rangedCooldown--;
        }
        if (this.anger() > 0) {
            this.setAnger(this.anger() - 1);
        }
        if (this.chargeCooldown > 0) {
            this.chargeCooldown--;
        }
        // While angry and without a live target, the pech picks the nearest player within 16
        // blocks. Creative and spectator players are skipped. The charge sound and event 17 are
        // limited to once per 100 ticks by chargeCooldown.
        if (this.anger() > 0 && (this.getTarget() == null || !this.getTarget().isAlive())) {
            Player target = this.level().getNearestPlayer(this, 16.0D);
            if (target != null && !target.isCreative() && !target.isSpectator()) {
                this.setTarget(target);
                if (this.chargeCooldown <= 0) {
                    this.chargeCooldown = 100;
                    this.playSound(sound("pech_charge"), this.getSoundVolume(), this.getVoicePitch());
                    this.level().broadcastEntityEvent(this, (byte) 17);
                }
            }
        }
        // With anger at zero, any target is dropped. This includes one set by HurtByTargetGoal
        // after a hit from a non-player, which never raises anger.
        if (this.anger() <= 0 && this.getTarget() != null) {
            this.setTarget(null);
        }
        // Heals 1 health every 40 ticks while hurt, which is 15 health per minute at 20 ticks per
        // second.
        if (this.tickCount % 40 == 0 && this.getHealth() < this.getMaxHealth()) {
            this.heal(1.0F);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Client only: mumble shrinks by a quarter each tick. From pi, after 10 ticks it is about
        // 0.056 * pi.
        if (this.level().isClientSide && this.mumble > 0.0F) {
            this.mumble *= 0.75F;
        }
        // Client only: tamed pechs show happy particles on about 1 tick in 25 and angry ones show
        // angry particles on about 1 tick in 15. Calm, untamed pechs show none. This relies on
        // anger and tamed being synched.
        if (this.level().isClientSide && this.random.nextInt(this.isTamed() ? 25 : 15) == 0
                && (this.isTamed() || this.anger() > 0)) {
            this.level().addParticle(this.isTamed() ? ParticleTypes.HAPPY_VILLAGER : ParticleTypes.ANGRY_VILLAGER,
                    this.getRandomX(1.0D), this.getRandomY(), this.getRandomZ(1.0D), 0.0D, 0.0D, 0.0D);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        // A player's hit angers every pech in a box reaching 32 blocks sideways and 16 up and
        // down, the hit pech included. Each of them loses its tamed and trading state through
        // becomeAngryAt.
        if (attacker instanceof Player player && !this.level().isClientSide) {
            for (PechEntity pech : this.level().getEntitiesOfClass(PechEntity.class, this.getBoundingBox().inflate(32.0D, 16.0D, 32.0D))) {
                pech.becomeAngryAt(player);
            }
        }
        return super.hurt(source, amount);
    }

    public void becomeAngryAt(LivingEntity target) {
        // Sound and event 19 play only when the pech was calm. A new hit on an already angry pech
        // just resets anger to a fresh 400 to 799 without adding to it.
        if (this.anger() <= 0) {
            this.playSound(sound("pech_charge"), this.getSoundVolume(), this.getVoicePitch());
            this.level().broadcastEntityEvent(this, (byte) 19);
        }
        this.setTarget(target);
        this.setAnger(400 + this.random.nextInt(400));
        // Anger always ends taming. setTamed(false) already clears trading, so the extra
        // setTrading call only repeats that.
        this.setTamed(false);
        this.setTrading(false);
    }

    @Override
    public void playAmbientSound() {
        // On the server, one time in three when another live pech stands within 4 blocks sideways
        // and 2 up or down, the pech plays the trade sound with the longer event 17 mumble.
        // Otherwise it sends event 16 and plays its normal ambient sound.
        if (!this.level().isClientSide && this.random.nextInt(3) == 0
                && !this.level().getEntitiesOfClass(PechEntity.class, this.getBoundingBox().inflate(4.0D, 2.0D, 4.0D),
                pech -> pech != this && pech.isAlive()).isEmpty()) {
            this.level().broadcastEntityEvent(this, (byte) 17);
            this.playSound(sound("pech_trade"), this.getSoundVolume(), this.getVoicePitch());
        } else {
            if (!this.level().isClientSide) {
                this.level().broadcastEntityEvent(this, (byte) 16);
            }
            super.playAmbientSound();
        }
    }

    // 16 and 17 start a mumble animation, 18 and 19 show happy or angry particles
    @Override
    public void handleEntityEvent(byte id) {
        if (id == 16) {
            // Event 16 gives a half-length mumble of pi. Events 17 and 19 give the full 2*pi,
            // which decays from a larger start.
            this.mumble = (float) Math.PI;
        } else if (id == 17) {
            this.mumble = (float) (Math.PI * 2.0D);
        } else if (id == 18 || id == 19) {
            // Five particles are spread over a 2-block width and the pech's height, each with a
            // small random drift.
            for (int i = 0; i < 5; i++) {
                this.level().addParticle(id == 18 ? ParticleTypes.HAPPY_VILLAGER : ParticleTypes.ANGRY_VILLAGER,
                        this.getRandomX(2.0D), this.getY() + 0.5D + this.random.nextFloat() * this.getBbHeight(),
                        this.getRandomZ(2.0D), this.random.nextGaussian() * 0.02D,
                        this.random.nextGaussian() * 0.02D, this.random.nextGaussian() * 0.02D);
            }
            if (id == 19) {
                this.mumble = (float) (Math.PI * 2.0D);
            }
        } else {
            super.handleEntityEvent(id);
        }
    }

    public float mumble() {
        return this.mumble;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Sneaking passes the click through, so the pech's own menu never opens.
        if (player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        // A name tag always falls through to the superclass, so a tamed pech can still be named.
        // Any other item on a tamed pech opens the trade menu.
        if (!player.getItemInHand(hand).is(Items.NAME_TAG) && this.isTamed()) {
            if (player instanceof ServerPlayer server) {
                // Only the server opens the menu. It writes the entity id into the buffer so the
                // client side can find this pech.
                server.openMenu(new SimpleMenuProvider((id, inventory, ignored) -> new PechMenu(id, inventory, this),
                        this.getDisplayName()), buffer -> buffer.writeVarInt(this.getId()));
            }
            // Returns success on both sides, so the click is treated as handled and the hand
            // swings.
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        return super.mobInteract(player, hand);
    }

    /**
     * Must agree with pickupItem. An untamed pech accepts any valued item even with a full pack,
     * because that item is eaten as a taming attempt. Any other item needs an empty slot or a
     * matching stack that is not yet full.
     */
    public boolean canPickup(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (!this.isTamed() && isValued(stack)) {
            return true;
        }
        for (ItemStack stored : this.loot) {
            // Reads as empty OR (same item with same components AND not full), because && binds
            // tighter than ||.
            if (stored.isEmpty() || ItemStack.isSameItemSameComponents(stored, stack)
                    && stored.getCount() < stored.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    public ItemStack pickupItem(ItemStack incoming) {
        // Works on a copy and returns what is left over, so the caller must put that remainder
        // back where the item came from.
        ItemStack remaining = incoming.copy();
        if (!this.isTamed() && isValued(remaining)) {
            // Taming succeeds when nextInt(10) is below the value. A mana bean succeeds 1 time in
            // 10, an emerald 5 in 10, and any value of 10 or more always succeeds. One item is
            // used up whether or not taming works.
            if (this.random.nextInt(10) < getValue(remaining)) {
                this.setTamed(true);
                this.setTarget(null);
                this.setAnger(0);
                this.level().broadcastEntityEvent(this, (byte) 18);
            }
            remaining.shrink(1);
            return remaining;
        }
        // First tops up matching stacks. For example, 20 incoming onto a stored 60 of 64 moves 4
        // and leaves 16.
        for (int i = 0; i < this.loot.size() && !remaining.isEmpty(); i++) {
            ItemStack stored = this.loot.get(i);
            if (!stored.isEmpty() && ItemStack.isSameItemSameComponents(stored, remaining)) {
                int moved = Math.min(remaining.getCount(), stored.getMaxStackSize() - stored.getCount());
                stored.grow(moved);
                remaining.shrink(moved);
            }
        }
        // Whatever is left then goes whole into the first empty slot, and the loop ends because
        // remaining is now empty. If no slot is empty, the rest is returned.
        for (int i = 0; i < this.loot.size() && !remaining.isEmpty(); i++) {
            if (this.loot.get(i).isEmpty()) {
                this.loot.set(i, remaining.copy());
                remaining = ItemStack.EMPTY;
            }
        }
        return remaining;
    }

    public boolean isValued(ItemStack stack) {
        return getValue(stack) > 0;
    }

    /**
     * Fixed values: mana bean 1, gold ingot and both golden apples 2, ender pearl 3, diamond 4,
     * emerald 5. Any other item is worth its greed aspect amount for a single item, capped at 32.
     * Stack size never changes the value.
     */
    public int getValue(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        if (stack.is(TCItems.MANA_BEAN.get())) {
            return 1;
        }
        if (stack.is(Items.GOLD_INGOT) || stack.is(Items.GOLDEN_APPLE)
                || stack.is(Items.ENCHANTED_GOLDEN_APPLE)) {
            return 2;
        }
        if (stack.is(Items.ENDER_PEARL)) {
            return 3;
        }
        if (stack.is(Items.DIAMOND)) {
            return 4;
        }
        if (stack.is(Items.EMERALD)) {
            return 5;
        }
        return Math.min(32, ItemAspectRegistry.getObjectTags(stack.copyWithCount(1)).amount(Aspect.GREED));
    }

    public boolean hasPackLoot() {
        for (ItemStack stack : this.loot) {
            if (!stack.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks evenly among non-empty slots, not weighted by count. A slot holding 1 item is as
     * likely as one holding 64. It removes and returns a single item.
     */
    public ItemStack takeRandomPackLoot() {
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < this.loot.size(); i++) {
            if (!this.loot.get(i).isEmpty()) {
                slots.add(i);
            }
        }
        if (slots.isEmpty()) {
            return ItemStack.EMPTY;
        }
        int slot = slots.get(this.random.nextInt(slots.size()));
        ItemStack out = this.loot.get(slot).split(1);
        // A slot emptied by split is set back to the shared EMPTY stack.
        if (this.loot.get(slot).isEmpty()) {
            this.loot.set(slot, ItemStack.EMPTY);
        }
        return out;
    }

    /**
     * Builds a fresh list for the pech's type and a cost of 1 to 5. Any other cost gives an empty
     * list. Stalkers use the final else branches, since setPechType keeps the type within 0 to 2.
     */
    public List<ItemStack> tradeRewardPool(int cost) {
        List<ItemStack> candidates = new ArrayList<>();
        if (this.getPechType() == FORAGER) {
            if (cost == 1) {
                add(candidates, TCItems.MANA_BEAN.get(), TCItems.NATIVE_IRON_CLUSTER.get(),
                        TCItems.NATIVE_GOLD_CLUSTER.get(), TCItems.NATIVE_CINNABAR_CLUSTER.get(),
                        TCItems.NATIVE_COPPER_CLUSTER.get(), TCItems.NATIVE_TIN_CLUSTER.get(),
                        TCItems.NATIVE_SILVER_CLUSTER.get(), TCItems.NATIVE_LEAD_CLUSTER.get());
            } else if (cost == 2) {
                candidates.add(new ItemStack(Items.BLAZE_ROD));
                candidates.add(new ItemStack(TCBlocks.SHIMMERLEAF.get()));
                candidates.add(potion(Potions.STRENGTH));
                candidates.add(potion(Potions.SWIFTNESS));
            } else if (cost == 3) {
                candidates.add(new ItemStack(Items.EXPERIENCE_BOTTLE));
                candidates.add(new ItemStack(TCItems.KNOWLEDGE_FRAGMENT.get()));
                candidates.add(new ItemStack(Items.GOLDEN_APPLE));
                candidates.add(potion(Potions.STRONG_STRENGTH));
                candidates.add(potion(Potions.STRONG_SWIFTNESS));
            } else if (cost == 4) {
                candidates.add(new ItemStack(TCItems.THAUMIUM_PICKAXE.get()));
            } else if (cost == 5) {
                candidates.add(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
                candidates.add(new ItemStack(TCBlocks.ETHEREAL_BLOOM.get()));
                // The ethereal bloom is listed twice, so in this three-entry pool it is drawn two
                // times in three.
                candidates.add(new ItemStack(TCBlocks.ETHEREAL_BLOOM.get()));
            }
        } else if (this.getPechType() == MAGE) {
            if (cost == 1) {
                add(candidates, TCItems.MANA_BEAN.get(), TCItems.AIR_SHARD.get(), TCItems.FIRE_SHARD.get(),
                        TCItems.WATER_SHARD.get(), TCItems.EARTH_SHARD.get(), TCItems.ORDER_SHARD.get(),
                        TCItems.ENTROPY_SHARD.get(), TCItems.KNOWLEDGE_FRAGMENT.get());
            } else if (cost == 2) {
                candidates.add(new ItemStack(TCItems.KNOWLEDGE_FRAGMENT.get()));
                candidates.add(potion(Potions.REGENERATION));
                candidates.add(potion(Potions.LONG_REGENERATION));
            } else if (cost == 3) {
                candidates.add(enchantedBook(TCEnchantments.HASTE));
                candidates.add(new ItemStack(Items.GOLDEN_APPLE));
                candidates.add(potion(Potions.HEALING));
                candidates.add(potion(Potions.STRONG_HEALING));
            } else if (cost == 4) {
                add(candidates, TCBlocks.AIR_CRYSTAL_CLUSTER.get(), TCBlocks.FIRE_CRYSTAL_CLUSTER.get(),
                        TCBlocks.WATER_CRYSTAL_CLUSTER.get(), TCBlocks.EARTH_CRYSTAL_CLUSTER.get(),
                        TCBlocks.ORDER_CRYSTAL_CLUSTER.get(), TCBlocks.ENTROPY_CRYSTAL_CLUSTER.get(),
                        TCBlocks.MIXED_CRYSTAL_CLUSTER.get());
            } else if (cost == 5) {
                candidates.add(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
                candidates.add(enchantedBook(TCEnchantments.REPAIR));
                add(candidates, TCItems.FOCUS_POUCH.get(), TCItems.FOCUS_PECH.get(), TCItems.VIS_AMULET_LESSER.get());
            }
        } else if (cost == 1) {
            add(candidates, TCItems.MANA_BEAN.get(), TCBlocks.CANDLE_WHITE.get(), TCBlocks.CANDLE_ORANGE.get(),
                    TCBlocks.CANDLE_MAGENTA.get(), TCBlocks.CANDLE_LIGHT_BLUE.get(), TCBlocks.CANDLE_YELLOW.get(),
                    TCBlocks.CANDLE_LIME.get(), TCBlocks.CANDLE_PINK.get(), TCBlocks.CANDLE_GRAY.get(),
                    TCBlocks.CANDLE_LIGHT_GRAY.get(), TCBlocks.CANDLE_CYAN.get(), TCBlocks.CANDLE_PURPLE.get(),
                    TCBlocks.CANDLE_BLUE.get(), TCBlocks.CANDLE_BROWN.get(), TCBlocks.CANDLE_GREEN.get(),
                    TCBlocks.CANDLE_RED.get());
        } else if (cost == 2) {
            candidates.add(new ItemStack(Items.GHAST_TEAR));
            candidates.add(potion(Potions.SWIFTNESS));
            candidates.add(potion(Potions.STRENGTH));
            candidates.add(enchantedBook(Enchantments.POWER));
        } else if (cost == 3) {
            candidates.add(new ItemStack(Items.EXPERIENCE_BOTTLE));
            candidates.add(new ItemStack(TCItems.KNOWLEDGE_FRAGMENT.get()));
            candidates.add(potion(Potions.INVISIBILITY));
            candidates.add(potion(Potions.HEALING));
            candidates.add(new ItemStack(Items.GOLDEN_APPLE));
        } else if (cost == 4) {
            candidates.add(new ItemStack(TCItems.THAUMIUM_BOOTS.get()));
        } else if (cost == 5) {
            candidates.add(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
            candidates.add(new ItemStack(TCItems.RUNIC_RING_LESSER.get()));
            candidates.add(enchantedBook(Enchantments.FLAME));
            candidates.add(enchantedBook(Enchantments.INFINITY));
        }
        // Returns an unmodifiable copy, so callers cannot add to the pool.
        return List.copyOf(candidates);
    }

    public ItemStack randomTradeReward(int cost) {
        List<ItemStack> candidates = tradeRewardPool(cost);
        // Picks evenly among the pool entries, and duplicates add weight. It returns a copy and
        // EMPTY when the pool is empty.
        return candidates.isEmpty() ? ItemStack.EMPTY : candidates.get(this.random.nextInt(candidates.size())).copy();
    }

    public ItemStack randomDungeonTradeReward() {
        if (this.level() instanceof ServerLevel server) {
            // The dungeon reward needs a server level. On the client this returns EMPTY.
            return LegacyChestLootCatalog.randomPechDungeonReward(server, this.random);
        }
        return ItemStack.EMPTY;
    }

    private ItemStack potion(Holder<Potion> potion) {
        return PotionContents.createItemStack(Items.POTION, potion);
    }

    private ItemStack enchantedBook(ResourceKey<Enchantment> enchantment) {
        // Looks up the enchantment in the entity's registries and throws if it is not registered.
        // The book stores it at level 1.
        Holder<Enchantment> holder = this.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(enchantment);
        ItemEnchantments.Mutable enchantments = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        enchantments.set(holder, 1);
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
        book.set(DataComponents.STORED_ENCHANTMENTS, enchantments.toImmutable());
        return book;
    }

    private static void add(List<ItemStack> target, ItemLike... items) {
        for (ItemLike item : items) {
            target.add(new ItemStack(item));
        }
    }

    public void performRangedAttack(LivingEntity target, float power) {
        // Does nothing while the cooldown runs or the target is out of sight. Foragers pass this
        // gate but launch nothing and set no cooldown; they only swing.
        if (this.rangedCooldown > 0 || !this.hasLineOfSight(target)) {
            return;
        }
        if (this.getPechType() == STALKER) {
            // Uses the held bow when there is one, so its enchantments apply to the arrow.
            // Otherwise it uses a plain bow.
            ItemStack bow = this.getMainHandItem().is(Items.BOW) ? this.getMainHandItem() : new ItemStack(Items.BOW);
            Arrow arrow = new Arrow(this.level(), this, new ItemStack(Items.ARROW), bow);
            double dx = target.getX() - this.getX();
            double dz = target.getZ() - this.getZ();
            double dy = target.getEyeY() - 0.15D - arrow.getY();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // Aims higher by a fifth of the horizontal distance to offset the arrow's drop. Spread
            // is 14 - 4 * difficulty id: 14 on peaceful, 10 easy, 6 normal, 2 hard.
            arrow.shoot(dx, dy + horizontal * 0.2D, dz, 1.6F, 14 - this.level().getDifficulty().getId() * 4);
            // Damage is twice the power plus a small random spread plus 0.11 per difficulty id.
            // For example, power 1 on hard averages 2 + 0.33 = 2.33.
            arrow.setBaseDamage(power * 2.0F + this.random.nextGaussian() * 0.25D
                    + this.level().getDifficulty().getId() * 0.11D);
            this.level().addFreshEntity(arrow);
            this.playSound(SoundEvents.ARROW_SHOOT, 1.0F, 1.0F / (this.random.nextFloat() * 0.4F + 0.8F));
            this.rangedCooldown = this.nextAttackDelay(this.distanceTo(target));
        } else if (this.getPechType() == MAGE) {
            this.getEyePosition();
            // Leads the target by adding one tick of its current motion to the horizontal aim.
            double dx = target.getX() + target.getDeltaMovement().x - this.getX();
            double dz = target.getZ() + target.getDeltaMovement().z - this.getZ();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            double dy = target.getEyeY() - 1.5D - this.getY();
            // Skips the shot when the aim vector is almost zero. The cooldown below is still set,
            // so the pech waits before trying again.
            if (dx * dx + dy * dy + dz * dz > 0.0001D) {
                // The last constructor argument is true one time in ten.
                PechBlastEntity blast = new PechBlastEntity(this.level(), this, 1, 0, this.random.nextFloat() < 0.1F);
                blast.shoot(dx, dy + horizontal * 0.1D, dz, 1.5F, 4.0F);
                this.level().addFreshEntity(blast);
                this.playSound(sound("ice"), 0.4F, 1.0F + this.random.nextFloat() * 0.1F);
            }
            this.rangedCooldown = this.nextAttackDelay(this.distanceTo(target));
        }
        this.swing(InteractionHand.MAIN_HAND);
    }

    public int getPechType() {
        return this.entityData.get(DATA_TYPE);
    }

    public void setPechType(int type) {
        // Clamps out-of-range input, so a stored 5 becomes STALKER and -1 becomes FORAGER.
        this.entityData.set(DATA_TYPE, Mth.clamp(type, FORAGER, STALKER));
    }

    public int anger() {
        return this.entityData.get(DATA_ANGER);
    }

    public void setAnger(int anger) {
        // Negative anger is stored as 0, so the per-tick decrement cannot push it below zero.
        this.entityData.set(DATA_ANGER, Math.max(0, anger));
    }

    public boolean isTamed() {
        return this.entityData.get(DATA_TAMED);
    }

    public void setTamed(boolean tamed) {
        this.entityData.set(DATA_TAMED, tamed);
        // Untaming also ends trading, so a pech that loses its tamed state cannot stay in a trade.
        if (!tamed) {
            this.setTrading(false);
        }
    }

    public boolean isTrading() {
        return this.entityData.get(DATA_TRADING);
    }

    public void setTrading(boolean trading) {
        this.entityData.set(DATA_TRADING, trading);
    }

    @Override
    public Component getDisplayName() {
        if (this.hasCustomName()) {
            return this.getCustomName();
        }
        // Without a custom name, the translation key ends in the type number, for example
        // entity.thaumcraft.pech.2 for a stalker.
        return Component.translatable("entity.thaumcraft.pech." + this.getPechType());
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        int count = 0;
        for (ItemStack stack : this.loot) {
            if (!stack.isEmpty()) {
                count++;
            }
        }
        // The pech can despawn only while fewer than 5 pack slots hold items. With 5 or more
        // filled slots it stays in the world.
        return count < 5;
    }

    public int nextAttackDelay(double distance) {
        // Delay grows linearly with distance up to 15 blocks. Stalkers wait 20 to 50 ticks and
        // others 20 to 30. At 7.5 blocks the factor is 0.5, giving 35 for a stalker and 25
        // otherwise.
        double factor = Mth.clamp(distance / 15.0D, 0.0D, 1.0D);
        int max = this.getPechType() == STALKER ? 50 : 30;
        return Mth.floor(20.0D + factor * (max - 20));
    }

    public boolean canBeLeashed() {
        return false;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        int looting = lootingLevel(level, source);
        // Each filled pack slot drops its whole stack with an 88% chance.
        for (ItemStack stack : this.loot) {
            if (!stack.isEmpty() && this.random.nextFloat() < 0.88F) {
                this.spawnAtLocation(stack.copy());
            }
        }
        // Makes 1 + looting rolls, each with a 50% chance of a mana bean. Each bean carries one
        // random primal aspect, stored as an AspectList under "Aspects" in its custom data.
        for (int i = 0; i < 1 + looting; i++) {
            if (this.random.nextBoolean()) {
                ItemStack bean = new ItemStack(TCItems.MANA_BEAN.get());
                Aspect aspect = Aspect.primals().get(this.random.nextInt(Aspect.primals().size()));
                CustomData.update(DataComponents.CUSTOM_DATA, bean,
                        tag -> new AspectList().add(aspect, 1).save(tag, "Aspects"));
                this.spawnAtLocation(bean);
            }
        }
        // Gold coin chance is (1 + looting) in 10: 10% with no looting and 40% with looting 3.
        if (this.random.nextInt(10) < 1 + looting) {
            this.spawnAtLocation(new ItemStack(TCItems.GOLD_COIN.get()));
        }
        // Only on a recent player kill. The chance is (5 + looting) in 200: 2.5% with no looting
        // and 4% with looting 3.
        if (recentlyHit && this.random.nextInt(200) - Math.max(0, looting) < 5) {
            this.spawnAtLocation(new ItemStack(TCItems.KNOWLEDGE_FRAGMENT.get()));
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putByte("PechType", (byte) this.getPechType());
        // A short holds the largest anger becomeAngryAt sets (799) without loss.
        tag.putShort("Anger", (short) this.anger());
        tag.putBoolean("Tamed", this.isTamed());
        CompoundTag pack = new CompoundTag();
        // The pack is written as its own compound under "Loot" and read back with the same helper.
        ContainerHelper.saveAllItems(pack, this.loot, this.registryAccess());
        tag.put("Loot", pack);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.setPechType(tag.getInt("PechType"));
        this.setAnger(tag.getInt("Anger"));
        // setTamed(false) also clears trading, so a pech loaded as untamed never stays in trading
        // mode.
        this.setTamed(tag.getBoolean("Tamed"));
        // Starts from a fresh nine-slot pack, so a tag without "Loot" leaves it empty and not
        // holding the previous contents.
        this.loot = NonNullList.withSize(9, ItemStack.EMPTY);
        if (tag.contains("Loot")) {
            ContainerHelper.loadAllItems(tag.getCompound("Loot"), this.loot, this.registryAccess());
        }
    }

    private static SoundEvent sound(String name) {
        // Builds a variable-range sound event in the thaumcraft namespace each time it is called.
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }

    private int lootingLevel(ServerLevel level, DamageSource source) {
        // Reads looting from the attacker's main-hand item. Sources without a living attacker
        // count as 0. getOrThrow fails if looting is not in the registry.
        if (source.getEntity() instanceof LivingEntity attacker) {
            HolderLookup.RegistryLookup<Enchantment> enchantments = level.registryAccess()
                    .lookupOrThrow(Registries.ENCHANTMENT);
            return EnchantmentHelper.getItemEnchantmentLevel(enchantments.getOrThrow(Enchantments.LOOTING),
                    attacker.getMainHandItem());
        }
        return 0;
    }
}
