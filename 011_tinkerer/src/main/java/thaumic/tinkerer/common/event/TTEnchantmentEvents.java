/*
 * Applies enchantment effects in response to NeoForge events: incoming damage, entity ticks, bow
 * use, jumps, falls, block breaks and break-speed queries. Each handler reads enchantment levels
 * through level or maximumArmorLevel. It then scales or replaces a value on the event or the
 * player using the static formula helpers at the end, which treat negative levels as zero. The
 * damage and break-speed handlers chain several multipliers onto one running value and write it
 * back once. Weapon and tool state lives in the stack's custom data: the damage handler reads and
 * rewrites the last target and strike count, and the break handler stores a yaw that the
 * break-speed handler later compares against.
 */
package thaumic.tinkerer.common.event;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import thaumcraft.common.registry.TCSounds;

import thaumic.tinkerer.common.registry.TTEnchantments;

/**
 * Event handlers that implement Thaumic Tinkerer's enchantment effects on the
 * NeoForge event bus. Per-item state (last target, successive strikes, tunnel
 * direction) is kept in the item's custom data component.
 */
@EventBusSubscriber(modid = "thaumic_tinkerer")
public final class TTEnchantmentEvents {

    /**
     * Keys in the stack's custom data tag. A missing key reads as 0 through getInt and getFloat,
     * and TUNNEL_DIRECTION is checked with contains before it is used.
     */
    public static final String LAST_TARGET = "TTEnchantLastTarget";
    public static final String SUCCESSIVE_STRIKE = "TTEnchantSuccessiveStrike";
    public static final String TUNNEL_DIRECTION = "TTEnchantTunnelDir";

    /**
     * Slow fall only acts while the vertical speed is below this value, meaning the player is
     * falling faster than it.
     */
    public static final double TERMINAL_FALL_SPEED = -0.0784000015258789D;
    /**
     * Blocks in this tag are the only ones flamingTouchApplies accepts.
     */
    public static final TagKey<Block> FLAMING_TOUCH_LEGACY_WOOD =
            TagKey.create(net.minecraft.core.registries.Registries.BLOCK,
                    ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", "flaming_touch_legacy_wood"));

    private TTEnchantmentEvents() {}

    @SubscribeEvent
    public static void onLivingDamaged(LivingIncomingDamageEvent event) {
        // Runs only on the server, so the strike data is written and the healing applied once per
        // hit.
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) return;

        ItemStack weapon = attacker.getMainHandItem();
        if (weapon.isEmpty()) return;

        // The multipliers below compound in a double and are written back once as a float. For
        // example, pounce 2 (1.5) with valiance 1 under half health (1.1) gives 1.65 times the
        // damage.
        double damage = event.getAmount();

        if (attacker instanceof Player player) {
            int pounce = level(player.getItemBySlot(EquipmentSlot.LEGS), TTEnchantments.POUNCE);
            // Checks the block one below the floored feet height. Pounce boosts the hit only when
            // that block is air, which means the player is airborne.
            BlockPos below = BlockPos.containing(player.getX(), Math.floor(player.getY()) - 1.0D, player.getZ());
            if (pounce > 0 && player.level().getBlockState(below).isAir()) {
                damage *= pounceMultiplier(pounce);
            }
        }

        int finalStrike = level(weapon, TTEnchantments.FINAL_STRIKE);
        // The chance is 1 in finalStrikeDenominator: level 1 gives 1 in 19, level 5 or more gives
        // 1 in 15, and a hit triples the damage.
        if (finalStrike > 0 &&
                attacker.getRandom().nextInt(finalStrikeDenominator(finalStrike)) == 0) {
            damage *= 3.0D;
        }

        int valiance = level(weapon, TTEnchantments.VALIANCE);
        if (valiance > 0 && attacker.getHealth() / attacker.getMaxHealth() < 0.5F) {
            damage *= valianceMultiplier(valiance);
        }

        int focused = level(weapon, TTEnchantments.FOCUSED_STRIKE);
        int dispersed = level(weapon, TTEnchantments.DISPERSED_STRIKE);
        long successive = 0;
        // The custom data tag is copied, edited, and stored back with set at the end, because the
        // component's tag is not edited in place.
        if (focused > 0 || dispersed > 0) {
            CompoundTag custom = weapon.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                    net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
            int lastTarget = custom.getInt(LAST_TARGET);
            int storedSuccessive = custom.getInt(SUCCESSIVE_STRIKE);

            // Hitting a different entity id resets the stored count to 0. The value passed to the
            // multipliers is only ever 0 or 1, while the stored count keeps rising on repeat hits.
            if (lastTarget != event.getEntity().getId()) {
                custom.putInt(SUCCESSIVE_STRIKE, 0);
                successive = 0;
            } else {
                custom.putInt(SUCCESSIVE_STRIKE, storedSuccessive + 1);
                successive = 1;
            }

            // With focused level 2, a first hit on a target gives 0.5 and a repeat hit gives
            // 0.5*(1+0.5*1*2) = 1.0. Dispersed gives 1 on a new target and 1/3 on a repeat.
            if (focused > 0) {
                damage *= focusedMultiplier(focused, (int) successive);
            }
            if (dispersed > 0) {
                damage *= dispersedMultiplier(dispersed, (int) successive);
            }
            custom.putInt(LAST_TARGET, event.getEntity().getId());
            weapon.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                    net.minecraft.world.item.component.CustomData.of(custom));
        }

        // Vampirism below heals the attacker by its level in health points, whatever amount was
        // dealt.
        event.setAmount((float) damage);

        int vampirism = level(weapon, TTEnchantments.VAMPIRISM);
        if (vampirism > 0) {
            attacker.heal(vampirism);
            event.getEntity().level().playSound(null, event.getEntity().blockPosition(),
                    TCSounds.event("zap"), SoundSource.PLAYERS, 0.6F, 1.0F);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerTick(EntityTickEvent.Post event) {
        // EntityTickEvent fires for every entity on both sides. Only players continue, and the
        // cloud particles are sent only from a ServerLevel.
        if (!(event.getEntity() instanceof Player player)) return;
        int slowFall = maximumArmorLevel(player, TTEnchantments.SLOW_FALL);
        if (slowFall <= 0) return;
        if (player.isShiftKeyDown()) return;
        if (player.getDeltaMovement().y >= TERMINAL_FALL_SPEED) return;
        // Needs at least 2.9 blocks of fall. Because slowFallDistance never lowers the distance
        // below 2.9, the effect keeps applying each tick once it starts, while the player is still
        // falling fast.
        if (player.fallDistance < 2.9F) return;

        Vec3 motion = player.getDeltaMovement();
        // Level 3 divides the downward speed by 1 + 3*0.33 = 1.99 and removes 1 block of fall
        // distance per tick.
        player.setDeltaMovement(motion.x, slowFallVelocity(motion.y, slowFall), motion.z);
        player.fallDistance = slowFallDistance(player.fallDistance, slowFall);
        if (player.level() instanceof net.minecraft.server.level.ServerLevel server) {
            server.sendParticles(ParticleTypes.CLOUD,
                    player.getX() + 0.25D, player.getY() - 1.0D, player.getZ() + 0.25D, 1,
                    -motion.x, motion.y, -motion.z, 0.0D);
        }
    }

    @SubscribeEvent
    public static void onUsingBow(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof Player)) return;
        if (!(event.getItem().getItem() instanceof BowItem)) return;

        int quickDraw = level(event.getItem(), TTEnchantments.QUICK_DRAW);
        if (quickDraw <= 0) return;

        // Ticks already spent drawing, computed as the total use duration minus the remaining
        // duration. quickDrawInterval is 5 at level 1 and 4 at level 2 or more. On each such tick,
        // one extra tick is removed from the remaining duration.
        int usedTicks = event.getItem().getUseDuration(((Player) event.getEntity())) - event.getDuration();
        if (usedTicks % quickDrawInterval(quickDraw) == 0) {
            event.setDuration(event.getDuration() - 1);
        }
    }

    @SubscribeEvent
    public static void onPlayerJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.isShiftKeyDown()) return;

        // Takes the highest level across all armor slots. ascentMultiplier is 1.5 at level 1 and
        // 2.0 at level 2, and it scales the jump's upward speed.
        int boost = maximumArmorLevel(player, TTEnchantments.ASCENT_BOOST);
        if (boost <= 0) return;

        Vec3 motion = player.getDeltaMovement();
        player.setDeltaMovement(motion.x, motion.y * ascentMultiplier(boost), motion.z);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide()) return;

        // Only the boots are checked, and falls of 3 blocks or less do nothing.
        int shockwave = level(player.getItemBySlot(EquipmentSlot.FEET), TTEnchantments.SHOCKWAVE);
        if (shockwave <= 0) return;
        if (event.getDistance() <= 3.0F) return;

        // Level 2 after a 10-block fall gives 0.1*2*10 = 2 damage. It is dealt as fall damage to
        // each living entity other than the player within 10 blocks of the player's box.
        float damage = shockwaveDamage(shockwave, event.getDistance());
        AABB area = player.getBoundingBox().inflate(10.0D);
        for (LivingEntity target : player.level().getEntitiesOfClass(LivingEntity.class, area,
                other -> other != player && other.isAlive())) {
            target.hurt(player.damageSources().fall(), damage);
        }
    }

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        ItemStack tool = player.getMainHandItem();
        if (tool.isEmpty()) return;

        // Records the yaw at which the block was broken; onBreakSpeed compares later digging
        // against it.
        if (level(tool, TTEnchantments.TUNNEL) > 0) {
            net.minecraft.world.item.component.CustomData.update(
                    net.minecraft.core.component.DataComponents.CUSTOM_DATA, tool, tag ->
                            tag.putFloat(TUNNEL_DIRECTION, player.getYRot()));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        ItemStack tool = player.getMainHandItem();
        if (tool.isEmpty()) return;

        // When the event has no position, hardness is read at the world origin instead.
        BlockPos pos = event.getPosition().orElse(BlockPos.ZERO);
        BlockState state = event.getState();
        float speed = event.getNewSpeed();

        int shatter = level(tool, TTEnchantments.SHATTER);
        if (shatter > 0) {
            // Hardness above 20 multiplies the speed by 3 times the level; any softer block slows
            // digging to 0.8.
            speed *= shatterMultiplier(shatter, state.getDestroySpeed(player.level(), pos));
        }

        int tunnel = level(tool, TTEnchantments.TUNNEL);
        if (tunnel > 0) {
            CompoundTag custom = tool.getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                    net.minecraft.world.item.component.CustomData.EMPTY).copyTag();
            if (custom.contains(TUNNEL_DIRECTION)) {
                // Uses the raw yaw difference, without wrapping. Under 50 degrees, level 2 gives
                // 1.4; otherwise the speed drops to 0.3.
                speed *= tunnelMultiplier(tunnel, Math.abs(custom.getFloat(TUNNEL_DIRECTION) - player.getYRot()));
            }
        }

        int disintegrate = level(tool, TTEnchantments.DISINTEGRATE);
        int flamingTouch = level(tool, TTEnchantments.AUTO_SMELT);
        boolean disintegrateApplies = disintegrate > 0 && disintegrateApplies(state.getDestroySpeed(player.level(), pos));
        boolean flamingTouchApplies = flamingTouch > 0 && flamingTouchApplies(state);

        // If disintegrate or flaming touch fits the block, the tool loses 1 durability each time
        // this event fires and the speed becomes Float.MAX_VALUE, which discards the shatter and
        // tunnel results. A tool holding either enchantment on a block that fits neither cancels
        // the event. Only tools with neither enchantment get the computed speed.
        if (disintegrateApplies || flamingTouchApplies) {
            tool.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            event.setNewSpeed(Float.MAX_VALUE);
        } else if (disintegrate > 0 || flamingTouch > 0) {
            event.setCanceled(true);
        } else {
            event.setNewSpeed(speed);
        }
    }

    /**
     * Returns the level of the first matching entry among the stack's crafting enchantments, or 0
     * when the stack is empty or lacks that enchantment.
     */
    public static int level(ItemStack stack, ResourceKey<Enchantment> enchantment) {
        if (stack.isEmpty()) return 0;
        for (var entry : EnchantmentHelper.getEnchantmentsForCrafting(stack).entrySet()) {
            if (entry.getKey().is(enchantment)) return entry.getIntValue();
        }
        return 0;
    }

    public static int maximumArmorLevel(Player player, ResourceKey<Enchantment> enchantment) {
        int max = 0;
        for (ItemStack armor : player.getArmorSlots()) {
            max = Math.max(max, level(armor, enchantment));
        }
        return max;
    }

    public static double ascentMultiplier(int level) {
        return (Math.max(0, level) + 2) / 2.0D;
    }

    public static double slowFallVelocity(double velocity, int level) {
        return velocity / (1.0D + Math.max(0, level) * 0.33D);
    }

    public static float slowFallDistance(float distance, int level) {
        // Floored at 2.9, the same threshold onPlayerTick checks.
        return Math.max(2.9F, distance - Math.max(0, level) / 3.0F);
    }

    public static int quickDrawInterval(int level) {
        // The level is clamped to 1..2, so the interval is 5 or 4.
        return 6 - Math.max(1, Math.min(2, level));
    }

    public static double pounceMultiplier(int level) {
        return 1.0D + 0.25D * Math.max(0, level);
    }

    public static int finalStrikeDenominator(int level) {
        // The level is clamped to 1..5, giving denominators from 19 down to 15.
        return 20 - Math.max(1, Math.min(5, level));
    }

    public static double valianceMultiplier(int level) {
        return 1.0D + 0.10D * Math.max(0, level);
    }

    public static double focusedMultiplier(int level, int successiveStrikes) {
        return 0.5D * (1.0D + 0.5D * Math.max(0, successiveStrikes) * Math.max(0, level));
    }

    public static double dispersedMultiplier(int level, int successiveStrikes) {
        int successive = Math.max(0, successiveStrikes);
        // Uses integer division, so successive counts below 5 add nothing to the numerator. One
        // repeat gives 1/3, and five give 2/11.
        return (double) (1 + (successive / 5)) / (double) (1 + successive * 2);
    }

    public static float shatterMultiplier(int level, float hardness) {
        return hardness > 20.0F ? 3.00f * Math.max(0, level) : 0.80f;
    }

    public static float tunnelMultiplier(int level, float yawDifference) {
        return yawDifference < 50.0F ? 1.0F + 0.20F * Math.max(0, level) : 0.30F;
    }

    public static boolean disintegrateApplies(float hardness) {
        return hardness <= 1.5F;
    }

    public static boolean flamingTouchApplies(BlockState state) {
        return state.is(FLAMING_TOUCH_LEGACY_WOOD);
    }

    public static float shockwaveDamage(int level, float distance) {
        return 0.10F * Math.max(0, level) * Math.max(0.0F, distance);
    }
}
