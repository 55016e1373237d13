/*
 * Defines the astral blade and the four-piece astral armor, both kept permanently undamaged and
 * both reacting to whichever celestial event CelestialEventManager reports for the current level.
 * The blade adds event-specific on-hit effects and hands hits and right-clicks to
 * AstralBladeSkills on the server. The helmet drives all set behaviour from its inventory tick: it
 * grants or revokes flight through FlightAbilityManager, applies the full-set protections and
 * buffs, and adds event-specific effects every 40 game ticks. wearsFullSet is the shared check
 * that gates both paths.
 */
package thaumcraft.celestial.common.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.FlightAbilityManager;
import thaumcraft.api.IGoggles;
import thaumcraft.api.IRepairable;
import thaumcraft.api.nodes.IRevealer;
import thaumcraft.celestial.common.registry.CelestialItems;
import thaumcraft.celestial.common.world.CelestialEventManager;

public final class CelestialEquipmentItems {
    private CelestialEquipmentItems() {}

    public static final class AstralBladeItem extends SwordItem implements IRepairable {
        public AstralBladeItem(Tier tier, Properties properties) {
            super(tier, properties);
        }

        /**
         * Applies one effect chosen by the active celestial event, on the server only, then runs
         * the skill hook for player attackers before the normal sword hit handling.
         */
        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            Level level = attacker.level();
            if (!level.isClientSide) {
                switch (CelestialEventManager.activeEvent(level)) {
                    case SOLAR_ECLIPSE -> target.igniteForSeconds(5F);
                    case LUNAR_ECLIPSE -> attacker.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 80, 0));
                    case METEOR_SHOWER -> target.hurt(level.damageSources().magic(), 4F);
                    case FORBIDDEN_STAR -> {
                        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 1));
                        attacker.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 60, 0));
                    }
                    default -> {
                        // Without an event the target glows only at night: day time modulo 24000
                        // must be at least 13000, so day time 37000 gives 13000 and glows, while
                        // 36000 gives 12000 and does not.
                        if (level.getDayTime() % 24_000L >= 13_000L) {
                            target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0));
                        }
                    }
                }
                if (attacker instanceof ServerPlayer player) {
                    AstralBladeSkills.onBladeHit(player, target);
                }
            }
            // Damage is reset after the superclass call so any wear recorded during the hit is
            // cleared before returning.
            boolean result = super.hurtEnemy(stack, target, attacker);
            stack.setDamageValue(0);
            return result;
        }

        /**
         * Reporting the blade as undamageable and hiding its bar, together with the resets in
         * hurtEnemy and inventoryTick, keeps the stack at zero damage.
         */
        @Override
        public boolean isDamageable(ItemStack stack) {
            return false;
        }

        @Override
        public boolean isBarVisible(ItemStack stack) {
            return false;
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            // Clears damage from any other source each tick while the blade sits in an inventory.
            if (stack.isDamaged()) {
                stack.setDamageValue(0);
            }
            super.inventoryTick(stack, level, entity, slot, selected);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack blade = player.getItemInHand(hand);
            // The secondary skill runs only on the server; the client still returns success so the
            // hand swing plays.
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                AstralBladeSkills.useSecondary(serverPlayer);
            }
            return InteractionResultHolder.sidedSuccess(blade, level.isClientSide);
        }

        @Override
        public boolean isFoil(ItemStack stack) {
            return true;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.translatable("tooltip.thaumcraft.astral_blade.attunement").withStyle(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.translatable("tooltip.thaumcraft.astral_blade.skills").withStyle(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.translatable("tooltip.thaumcraft.astral_blade.values").withStyle(ChatFormatting.AQUA));
            tooltip.add(Component.translatable("tooltip.thaumcraft.astral_blade.cooldowns").withStyle(ChatFormatting.GRAY));
            super.appendHoverText(stack, context, tooltip, flag);
        }
    }

    public static final class AstralArmorItem extends ArmorItem implements IGoggles, IRevealer {
        /**
         * Identifies this armor as the source of the flight grant and speed passed to
         * FlightAbilityManager.
         */
        private static final ResourceLocation FLIGHT_PROVIDER =
                ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", "astral_armor_flight");

        public AstralArmorItem(Type type, Properties properties) {
            super(CelestialArmorMaterial.ASTRAL, type, properties);
        }

        /**
         * Keeps the piece undamaged, then lets only a helmet run the set logic, so it comes from
         * one piece rather than all four; the buffs below also require the full set to be worn.
         */
        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            if (stack.isDamaged()) {
                stack.setDamageValue(0);
            }
            super.inventoryTick(stack, level, entity, slot, selected);
            if (!level.isClientSide && entity instanceof ServerPlayer serverPlayer && getType() == Type.HELMET) {
                tickSetAbilities(serverPlayer);
            }
            if (!(entity instanceof Player player)) return;
            // Every 40 game ticks the full set refreshes night vision for 260 ticks and the event
            // effects for 100, so each outlasts the interval and stays on without gaps; the
            // true/false flags make them ambient with hidden particles.
            if (!level.isClientSide && getType() == Type.HELMET && level.getGameTime() % 40 == 0 && wearsFullSet(player)) {
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 260, 0, true, false));
                CelestialEventManager.Event event = CelestialEventManager.activeEvent(level);
                switch (event) {
                    case SOLAR_ECLIPSE -> player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 100, 0, true, false));
                    case LUNAR_ECLIPSE -> player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0, true, false));
                    case METEOR_SHOWER -> {
                        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 0, true, false));
                        player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 100, 0, true, false));
                    }
                    case FORBIDDEN_STAR -> {
                        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 0, true, false));
                        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 60, 0, true, false));
                    }
                    default -> {
                        // Outside events, slow falling is granted only at night, using the same
                        // 13000-tick threshold as the blade.
                        if (level instanceof ServerLevel && level.getDayTime() % 24_000L >= 13_000L) {
                            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, true, false));
                        }
                    }
                }
            }
        }

        @Override
        public boolean isFoil(ItemStack stack) {
            return true;
        }

        @Override
        public boolean isDamageable(ItemStack stack) {
            return false;
        }

        @Override
        public boolean isBarVisible(ItemStack stack) {
            return false;
        }

        /**
         * Only the helmet enables the goggle-style popups and node reveal.
         */
        @Override
        public boolean showIngamePopups(ItemStack stack, LivingEntity wearer) {
            return getType() == Type.HELMET;
        }

        @Override
        public boolean showNodes(ItemStack stack, LivingEntity wearer) {
            return getType() == Type.HELMET;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.translatable("tooltip.thaumcraft.astral_armor.set_bonus").withStyle(ChatFormatting.AQUA));
            tooltip.add(Component.translatable("tooltip.thaumcraft.astral_armor.attunement").withStyle(ChatFormatting.LIGHT_PURPLE));
            if (getType() == Type.HELMET) {
                tooltip.add(Component.translatable("tooltip.thaumcraft.astral_helmet.revealing").withStyle(ChatFormatting.DARK_PURPLE));
            }
            super.appendHoverText(stack, context, tooltip, flag);
        }

        /**
         * True only when each of the four armor slots holds the exact astral piece for that slot;
         * the checks stop at the first mismatch.
         */
        public static boolean wearsFullSet(Player player) {
            return player.getItemBySlot(EquipmentSlot.HEAD).is(CelestialItems.ASTRAL_HELMET.get())
                    && player.getItemBySlot(EquipmentSlot.CHEST).is(CelestialItems.ASTRAL_CHESTPLATE.get())
                    && player.getItemBySlot(EquipmentSlot.LEGS).is(CelestialItems.ASTRAL_LEGGINGS.get())
                    && player.getItemBySlot(EquipmentSlot.FEET).is(CelestialItems.ASTRAL_BOOTS.get());
        }

        /**
         * Called every tick from the helmet on the server. Flight and its speed are updated on
         * every call with the current full-set flag, so removing any piece revokes flight on the
         * next tick; the remaining protections and buffs apply only to a full set.
         */
        public static void tickSetAbilities(ServerPlayer player) {
            final float astralFlightSpeed = 0.20F;
            boolean fullSet = wearsFullSet(player);
            FlightAbilityManager.updateFlight(player, FLIGHT_PROVIDER, fullSet);
            FlightAbilityManager.updateFlightSpeed(player, FLIGHT_PROVIDER, fullSet, astralFlightSpeed);
            if (!fullSet) return;

            // With the full set, fall distance, fire and air are reset each tick, and a player at
            // zero health or below is restored to maximum health with the death animation counter
            // cleared.
            player.fallDistance = 0F;
            if (player.getHealth() <= 0F) player.setHealth(player.getMaxHealth());
            player.deathTime = 0;
            player.setRemainingFireTicks(0);
            player.setAirSupply(player.getMaxAirSupply());
            // Buffs last 40 ticks but are refreshed every 10, so they never lapse; amplifiers
            // count from zero, so 4 is level V and 9 is level X.
            if (player.tickCount % 10 == 0) {
                player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 260, 0, true, false));
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 4, true, false));
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 40, 4, true, false));
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, 9, true, false));
                player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 40, 2, true, false));
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 9, true, false));
                player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 40, 0, true, false));
                // The area of effect extends 12 blocks beyond the player's bounding box on every
                // side.
                AABB domain = player.getBoundingBox().inflate(12D);
                // Push foreign projectiles away from the wearer
                for (Projectile projectile : player.level().getEntitiesOfClass(Projectile.class, domain, entity -> entity.getOwner() != player)) {
                    // Replaces the projectile's motion with a push of 1.5 blocks per tick along
                    // the line from the player to the projectile; setting hasImpulse marks the
                    // change so it is sent to clients.
                    Vec3 away = projectile.position().subtract(player.position()).normalize().scale(1.5D);
                    projectile.setDeltaMovement(away);
                    projectile.hasImpulse = true;
                }
                // Non-player living entities in range get level V weakness and glowing for 30
                // ticks, refreshed every 10 while the wearer stays near; other players are left
                // alone.
                for (LivingEntity enemy : player.level().getEntitiesOfClass(LivingEntity.class, domain,
                        entity -> entity != player && !(entity instanceof Player))) {
                    enemy.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 30, 4, true, false));
                    enemy.addEffect(new MobEffectInstance(MobEffects.GLOWING, 30, 0, true, false));
                }
            }
        }
    }
}
