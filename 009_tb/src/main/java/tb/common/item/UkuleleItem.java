/*
 * A ukulele stores vis per aspect on its stack, with 30000 passed as the limit, and plays a melody
 * while held in use for up to 72000 ticks. On the client, use starts the melody's recording only
 * when no other recording is still counting down; the static delay is set from the kind and
 * lowered by tickClientSoundDelay. On the server, onUseTick fires once every beat, counts nearby
 * players, prices the melody with discountedCost, and most melodies act only after consume pays.
 * Letting go clears the health snapshot that the resistance melody keeps in the stack's custom
 * data.
 */
package tb.common.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLEnvironment;

import tb.client.UkuleleClientEvents;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.vis.TCVisHelper;

/**
 * A ukulele holds vis like a wand and plays one melody while used. Every melody acts on its own
 * beat and pays a quarter less than its listed cost for each listener.
 */
public class UkuleleItem extends Item {
    private static final int MAX_VIS = 30000;
    private static final int USE_DURATION = 72000;
    private static final double RANGE = 8.0D;
    /**
     * Custom data key for the health the resistance melody holds the player at.
     */
    private static final String PLAYER_HEALTH = "playerhealth";
    /** Ticks until a new recording may start on this client. */
    private static int clientSoundPlayDelay;

    private final Kind kind;

    public UkuleleItem(Kind kind, Item.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return this.kind;
    }

    public int maxVis() {
        return MAX_VIS;
    }

    public int getVis(ItemStack stack, Aspect aspect) {
        return TCVisHelper.getStoredVis(stack, aspect);
    }

    public void storeVis(ItemStack stack, Aspect aspect, int amount) {
        TCVisHelper.storeVis(stack, aspect, amount, MAX_VIS);
    }

    public static void tickClientSoundDelay() {
        if (clientSoundPlayDelay > 0) {
            clientSoundPlayDelay--;
        }
    }

    public static void clearClientSoundDelay() {
        clientSoundPlayDelay = 0;
    }

    public static int clientSoundPlayDelay() {
        return clientSoundPlayDelay;
    }

    /** Starts a recording unless one is still playing; the recording then blocks others for its length. */
    public static boolean tryStartClientSound(Kind kind) {
        if (clientSoundPlayDelay > 0) {
            return false;
        }
        // The delay is static, so a recording from any ukulele blocks all kinds: 80 ticks after a
        // knowledge recording, 500 after any other.
        clientSoundPlayDelay = kind.soundDelay;
        return true;
    }

    /** The melody's cost for so many listeners: 75% of the list, then the player's gear discount. */
    public AspectList discountedCost(Player player, int listeners) {
        AspectList cost = new AspectList();
        for (Aspect aspect : this.kind.cost.getAspects()) {
            // Multiplying before dividing keeps precision: ELECTRIC's 50 air with 2 listeners
            // gives 50*2*3/4 = 75, and a 10% discount then gives 75*90/100 = 67 after integer
            // truncation.
            int amount = this.kind.cost.getAmount(aspect) * listeners * 3 / 4;
            int discount = player == null ? 0 : TCVisHelper.getTotalVisDiscount(player, aspect);
            cost.add(aspect, amount * (100 - discount) / 100);
        }
        return cost;
    }

    private boolean consume(ItemStack stack, AspectList cost) {
        // All aspects are checked before any is spent, so a failed payment leaves the stored vis
        // untouched.
        for (Aspect aspect : cost.getAspects()) {
            if (getVis(stack, aspect) < cost.getAmount(aspect)) {
                return false;
            }
        }
        for (Aspect aspect : cost.getAspects()) {
            storeVis(stack, aspect, getVis(stack, aspect) - cost.getAmount(aspect));
        }
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The dist check keeps the client-only event class from being touched outside a client,
        // and tryStartClientSound stops recordings from overlapping.
        if (level.isClientSide && FMLEnvironment.dist.isClient() && tryStartClientSound(this.kind)) {
            UkuleleClientEvents.playRecording(player, this.kind);
        }
        // Use begins whether or not the sound started, so the melody keeps acting on the server.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Removes the resistance snapshot so no health value stays on the stack after playing
        // stops.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(PLAYER_HEALTH));
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof Player player)) {
            return;
        }
        // played counts ticks since use began; with a beat of 20, the melody acts at 20, 40, 60
        // and so on, never at 0.
        int played = USE_DURATION - remainingUseDuration;
        if (played <= 0 || played % this.kind.beat != 0) {
            return;
        }
        AABB area = player.getBoundingBox().inflate(RANGE);
        // The player's own box lies inside the area, so the count normally includes them; max
        // keeps the multiplier at least 1.
        int listeners = Math.max(1, server.getEntitiesOfClass(Player.class, area).size());
        AspectList cost = discountedCost(player, listeners);
        switch (this.kind) {
            case SIMPLE -> {
                // Plain music: no cost and no effect.
            }
            case KNOWLEDGE -> {
                if (consume(stack, cost)) {
                    // Each paid beat drops one orb worth 1 to 3 experience, half a block above the
                    // player's feet.
                    server.addFreshEntity(new ExperienceOrb(server, player.getX(), player.getY() + 0.5D, player.getZ(), 1 + server.random.nextInt(3)));
                }
            }
            case CALMING -> {
                if (consume(stack, cost)) {
                    MobEffectInstance ward = player.getEffect(TCMobEffects.WARP_WARD);
                    // A first beat grants 200 ticks; later beats add 120 to what is left, so with
                    // a 20-tick beat the ward grows by about 100 ticks per beat. The effect is
                    // ambient, with particles hidden.
                    player.addEffect(new MobEffectInstance(TCMobEffects.WARP_WARD, ward == null ? 200 : ward.getDuration() + 120, 0, true, false));
                }
            }
            case ELECTRIC -> {
                if (consume(stack, cost)) {
                    // Every living Enemy in range takes 4 magic damage credited to the player, all
                    // for one payment.
                    for (LivingEntity target : server.getEntitiesOfClass(LivingEntity.class, area, e -> e instanceof Enemy && e.isAlive())) {
                        target.hurt(server.damageSources().indirectMagic(player, player), 4.0F);
                    }
                }
            }
            case RESISTANCE -> {
                // The first beat remembers the player's health; later beats hold it there.
                CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                // The snapshot is also retaken when no stored health entry is found.
                if (played == this.kind.beat || !tag.contains(PLAYER_HEALTH, 6)) {
                    float health = player.getHealth();
                    CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putDouble(PLAYER_HEALTH, health));
                } else if (consume(stack, scaled(cost, 10))) {
                    // Setting health back both restores lost health and removes any healing gained
                    // since the snapshot.
                    player.setHealth((float) tag.getDouble(PLAYER_HEALTH));
                }
            }
            case BUFFING -> {
                if (consume(stack, cost)) {
                    for (var effect : List.of(MobEffects.DAMAGE_BOOST, MobEffects.MOVEMENT_SPEED, MobEffects.DIG_SPEED,
                            MobEffects.NIGHT_VISION, MobEffects.WATER_BREATHING, MobEffects.REGENERATION)) {
                        player.addEffect(new MobEffectInstance(effect, 600, 0));
                    }
                }
            }
            case CONFUSION -> {
                Vec3 eye = player.getEyePosition();
                Vec3 look = player.getLookAngle();
                for (Player target : server.getEntitiesOfClass(Player.class, area, p -> p != player)) {
                    // The direction runs from the player's eyes to the middle of the target's
                    // height; a dot product above 0.8 means the target lies within about 37
                    // degrees of the look direction.
                    Vec3 toTarget = target.position().add(0.0D, target.getBbHeight() / 2.0D, 0.0D).subtract(eye).normalize();
                    // consume runs after the aim test, so each target in view is paid for
                    // separately and nobody in view costs nothing; once vis runs out, the
                    // remaining targets are skipped.
                    if (look.dot(toTarget) > 0.8D && consume(stack, cost)) {
                        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0));
                        target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200, 0));
                    }
                }
            }
            case GROWTH -> {
                if (consume(stack, cost)) {
                    BlockPos center = player.blockPosition();
                    // Covers x and z from -6 to +5 around the player's block and y from -1 to +1,
                    // which is 432 positions.
                    for (BlockPos pos : BlockPos.betweenClosed(center.offset(-6, -1, -6), center.offset(5, 1, 5))) {
                        BlockState state = server.getBlockState(pos);
                        // Each position has a one-in-four chance of being grown on this beat.
                        if (server.random.nextInt(4) != 0) {
                            continue;
                        }
                        if (state.getBlock() instanceof CropBlock crop && !crop.isMaxAge(state)) {
                            // Unfinished crops gain one age step directly; immutable copies are
                            // needed because betweenClosed reuses one mutable position.
                            server.setBlock(pos.immutable(), crop.getStateForAge(crop.getAge(state) + 1), 2);
                        } else if (state.getBlock() instanceof BonemealableBlock plant && plant.isValidBonemealTarget(server, pos, state)) {
                            plant.performBonemeal(server, server.random, pos.immutable(), state);
                        }
                    }
                }
            }
            case LOVE -> {
                List<Animal> animals = server.getEntitiesOfClass(Animal.class, area, Animal::canFallInLove);
                // Only animals able to fall in love are found, and vis is spent only when at least
                // one exists; one of them is picked at random.
                if (!animals.isEmpty() && consume(stack, cost)) {
                    animals.get(server.random.nextInt(animals.size())).setInLove(player);
                }
            }
        }
    }

    /**
     * Multiplies each aspect amount; used for the resistance melody's tenfold price.
     */
    private static AspectList scaled(AspectList cost, int factor) {
        AspectList result = new AspectList();
        for (Aspect aspect : cost.getAspects()) {
            result.add(aspect, cost.getAmount(aspect) * factor);
        }
        return result;
    }

    /**
     * Arguments come as aspect, amount pairs; with none, the list is empty, as for SIMPLE.
     */
    private static AspectList cost(Object... values) {
        AspectList list = new AspectList();
        for (int i = 0; i < values.length; i += 2) {
            list.add((Aspect) values[i], (Integer) values[i + 1]);
        }
        return list;
    }

    /** Each melody: its recording's length, its beat in ticks and its vis cost in centivis. */
    public enum Kind {
        SIMPLE(500, 20, cost()),
        KNOWLEDGE(80, 80, cost(Aspect.AIR, 200, Aspect.FIRE, 200, Aspect.ENTROPY, 50, Aspect.ORDER, 100, Aspect.EARTH, 50, Aspect.WATER, 50)),
        CALMING(500, 20, cost(Aspect.ORDER, 50, Aspect.WATER, 50)),
        ELECTRIC(500, 20, cost(Aspect.AIR, 50, Aspect.FIRE, 50)),
        RESISTANCE(500, 10, cost(Aspect.EARTH, 10)),
        BUFFING(500, 100, cost(Aspect.AIR, 100, Aspect.FIRE, 100, Aspect.WATER, 100, Aspect.EARTH, 100, Aspect.ORDER, 100)),
        CONFUSION(500, 20, cost(Aspect.ENTROPY, 50, Aspect.AIR, 50)),
        GROWTH(500, 10, cost(Aspect.EARTH, 50, Aspect.WATER, 50)),
        LOVE(500, 10, cost(Aspect.WATER, 50, Aspect.ORDER, 25));

        private final int soundDelay;
        private final int beat;
        private final AspectList cost;

        Kind(int soundDelay, int beat, AspectList cost) {
            this.soundDelay = soundDelay;
            this.beat = beat;
            this.cost = cost;
        }

        public String id() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
