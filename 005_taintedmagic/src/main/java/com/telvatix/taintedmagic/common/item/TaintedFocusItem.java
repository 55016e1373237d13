package com.telvatix.taintedmagic.common.item;

import com.telvatix.taintedmagic.common.entity.DarkMatterEntity;
import com.telvatix.taintedmagic.common.entity.DiffusionEntity;
import com.telvatix.taintedmagic.common.entity.HomingShardEntity;
import com.telvatix.taintedmagic.common.registry.TMFocusUpgrades;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.items.TCFunctionalItems;

/// Tainted Magic's wand foci, built on Thaumcraft's focus API. One class serves all six; each
/// [Kind] supplies its tint, vis cost, upgrade options and cast.
///
/// - [Kind.TAINT_SWARM] — summons a taint swarm at the living entity in the sight line; now and
///   then taints the caster.
/// - [Kind.DARK_MATTER] — throws a dark matter orb; with DIFFUSION, held use sprays motes instead.
/// - [Kind.MAGE_MACE] — has no cast; casting it costs nothing.
/// - [Kind.SHOCKWAVE] — knocks back every living entity around the caster, hurting those close
///   by; ENLARGE widens the radius.
/// - [Kind.VIS_SHARD] — fires a homing shard at the sight-line target.
/// - [Kind.LUMOS] — places a light block where the caster looks.
public final class TaintedFocusItem extends TCFunctionalItems.FocusItem {

    /// Which of the six foci this is — drives tint, cast body, cost, and upgrade options.
    public enum Kind { TAINT_SWARM, DARK_MATTER, MAGE_MACE, SHOCKWAVE, VIS_SHARD, LUMOS }

    private final Kind kind;

    public TaintedFocusItem(Kind kind, Item.Properties props) {
        // The base effect is fixed; each kind's tint comes from focusColor().
        super(TCFunctionalItems.FocusEffect.FIRE, props);
        this.kind = kind;
    }

    public Kind kind() { return kind; }

    // --- visual identity ---

    /// Per-kind tint for the focus.
    @Override
    public int focusColor(ItemStack stack, float ticks) {
        return switch (kind) {
            case TAINT_SWARM, VIS_SHARD -> 0x9929BD;
            case DARK_MATTER -> 0x000018;
            case MAGE_MACE -> 0xACA9B5;
            case SHOCKWAVE -> 0xB0B7C4;
            case LUMOS -> 0xC9D2F8;
        };
    }

    /// Sorts the foci by kind under a shared prefix.
    @Override
    public String focusSortingKey(ItemStack stack) {
        return "TAINTEDMAGIC_" + kind.name();
    }

    /// Depth layer for Taint Swarm, Dark Matter and Shockwave; the others have none.
    @Override
    public @Nullable TCFunctionalItems.FocusRenderLayer focusDepthLayer(ItemStack stack) {
        return switch (kind) {
            case TAINT_SWARM -> new TCFunctionalItems.FocusRenderLayer(
                    texture("focus_taint_swarm_depth.png"), 9);
            case DARK_MATTER -> new TCFunctionalItems.FocusRenderLayer(
                    texture("focus_dark_matter_depth.png"), 16);
            case SHOCKWAVE -> new TCFunctionalItems.FocusRenderLayer(
                    texture("focus_shockwave_depth.png"), 9);
            default -> null;
        };
    }

    /// Only the Mage's Mace has an ornament texture.
    @Override
    public @Nullable ResourceLocation focusOrnamentTexture(ItemStack stack) {
        return kind == Kind.MAGE_MACE ? texture("focus_mage_mace_orn.png") : null;
    }

    // --- cast gating ---

    /// Dark Matter with DIFFUSION is cast by holding right-click (ticked via
    /// [#castContinuousFromWand]) instead of one cast per click.
    @Override
    public boolean requiresContinuousUse(ItemStack stack) {
        return kind == Kind.DARK_MATTER && TMFocusUpgrades.DIFFUSION != null
                && FocusUpgrade.level(stack, TMFocusUpgrades.DIFFUSION) > 0;
    }

    @Override
    public AspectList visCost(ItemStack stack) {
        return switch (kind) {
            case TAINT_SWARM -> cost(Aspect.EARTH, 50, Aspect.WATER, 50);
            case DARK_MATTER -> darkMatterCost(stack);
            case MAGE_MACE -> cost(Aspect.ENTROPY, 10);
            case SHOCKWAVE -> cost(Aspect.AIR, 150, Aspect.ENTROPY, 100);
            case VIS_SHARD -> cost(Aspect.FIRE, 10, Aspect.ENTROPY, 10, Aspect.AIR, 10);
            case LUMOS -> cost(Aspect.AIR, 10, Aspect.FIRE, 25);
        };
    }

    @Override
    public List<FocusUpgrade> possibleUpgrades(ItemStack stack, @Nullable Player player, int sealTier) {
        // Rank 3 (and rank 5 for Dark Matter) adds the kind's own upgrades to the standard ones.
        return switch (kind) {
            case TAINT_SWARM -> sealTier == 3
                    ? List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, TMFocusUpgrades.ANTIBODY)
                    : List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY);
            case DARK_MATTER -> sealTier == 3
                    ? List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.ENLARGE,
                              TMFocusUpgrades.CORROSIVE, TMFocusUpgrades.SANITY)
                    : sealTier == 5
                    ? List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.ENLARGE,
                              TMFocusUpgrades.DIFFUSION)
                    : List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.ENLARGE);
            case MAGE_MACE -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY);
            case SHOCKWAVE -> List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, FocusUpgrade.ENLARGE);
            case VIS_SHARD -> sealTier == 3
                    ? List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY, TMFocusUpgrades.PERSISTENT)
                    : List.of(FocusUpgrade.FRUGAL, FocusUpgrade.POTENCY);
            case LUMOS -> List.of(FocusUpgrade.FRUGAL);
        };
    }

    @Override
    public boolean castFromWand(Level level, Player player, ItemStack wandStack,
                                 TCFunctionalItems.WandCastingItem wand) {
        ItemStack focusStack = wand.getFocus(wandStack);
        // Returning false when the wand's seated focus is not this item keeps one focus item from
        // casting with another focus's upgrades; client calls also stop here, so vis is spent and
        // entities spawn only on the server.
        if (focusStack.getItem() != this || !(level instanceof ServerLevel sl)) return false;
        // Returning true before the cost check means the mace never spends vis, even though
        // visCost lists Entropy 10 for it.
        if (kind == Kind.MAGE_MACE) return true; // the mace has no cast

        // Check the cost first, then spend it.
        AspectList cost = visCost(focusStack);
        // The first call (false) only checks the cost and the second (true) spends it, so vis is
        // never partly drained when the wand holds too little.
        if (!wand.consumeVisCost(wandStack, player, cost, false)
                || !wand.consumeVisCost(wandStack, player, cost, true)) {
            return false;
        }

        // Potency is read from the wand, not the focus stack, and every cast scales its damage or
        // strength with it.
        int potency = wand.getFocusPotency(wandStack);

        boolean cast = switch (kind) {
            case TAINT_SWARM -> castSwarm(sl, player, potency);
            case DARK_MATTER -> castDarkMatter(sl, player, potency, focusStack);
            case SHOCKWAVE -> castShockwave(sl, player, potency,
                    FocusUpgrade.level(focusStack, FocusUpgrade.ENLARGE));
            case VIS_SHARD -> castVisShard(sl, player, potency, focusStack);
            case LUMOS -> castLumos(sl, player);
            // Unreachable, since the mace returned earlier; the switch still has to cover every
            // Kind.
            case MAGE_MACE -> false;
        };

        // A failed cast, such as no target in sight, sets no cooldown, but the vis already spent
        // is kept.
        if (cast) {
            // Cooldown in ticks: 10s for Shockwave, 3s for Taint Swarm, 1s otherwise.
            player.getCooldowns().addCooldown(wand, kind == Kind.SHOCKWAVE ? 200
                    : kind == Kind.TAINT_SWARM ? 60 : 20);
        }
        return cast;
    }

    /// Dark Matter's held use: each tick sprays 2 + potency motes along the look direction while
    /// vis lasts, then ends the use. ENLARGE narrows the spread; CORROSIVE is passed to each mote.
    @Override
    public boolean castContinuousFromWand(Level level, Player player, ItemStack wandStack,
                                           TCFunctionalItems.WandCastingItem wand, int useDuration) {
        // No seated-focus check here, unlike castFromWand; only the kind and the server side gate
        // the held use.
        if (kind != Kind.DARK_MATTER || !(level instanceof ServerLevel sl)) return false;
        ItemStack focusStack = wand.getFocus(wandStack);
        AspectList cost = visCost(focusStack);
        if (!wand.consumeVisCost(wandStack, player, cost, false)
                || !wand.consumeVisCost(wandStack, player, cost, true)) {
            // Ending the use here stops further ticks from retrying once vis runs out.
            player.releaseUsingItem();
            return false;
        }
        int potency = wand.getFocusPotency(wandStack);
        int enlarge = FocusUpgrade.level(focusStack, FocusUpgrade.ENLARGE);
        boolean corrosive = TMFocusUpgrades.CORROSIVE != null
                && FocusUpgrade.level(focusStack, TMFocusUpgrades.CORROSIVE) > 0;
        Vec3 look = player.getLookAngle();
        // Example: potency 2 gives 4 motes per tick, each with strength 14.
        for (int i = 0; i < 2 + potency; i++) {
            DiffusionEntity mote = new DiffusionEntity(sl, player, 12f + potency, corrosive);
            // Each axis gets a random offset of up to ±0.375, or ±0.25 with ENLARGE, before
            // normalising, so every mote moves at speed 1.
            Vec3 sprayed = look.add(
                    (sl.random.nextDouble() - 0.5) * (enlarge > 0 ? 0.5 : 0.75),
                    (sl.random.nextDouble() - 0.5) * (enlarge > 0 ? 0.5 : 0.75),
                    (sl.random.nextDouble() - 0.5) * (enlarge > 0 ? 0.5 : 0.75)).normalize();
            mote.setDeltaMovement(sprayed);
            sl.addFreshEntity(mote);
        }
        return true;
    }

    // --- casts ---

    /// Lumos: places a light block in the targeted block if it can be replaced, otherwise against
    /// the hit face.
    private boolean castLumos(ServerLevel sl, Player p) {
        HitResult hr = ray(sl, p, 24);
        if (!(hr instanceof BlockHitResult b)) return false;
        // Aiming at grass or another replaceable block puts the light in that block; a solid block
        // gets it on the face that was hit.
        BlockPos at = sl.getBlockState(b.getBlockPos()).canBeReplaced()
                ? b.getBlockPos() : b.getBlockPos().relative(b.getDirection());
        // The second canBeReplaced check keeps the light from overwriting a solid block on the far
        // side, and mayInteract honours spawn protection and similar build limits.
        if (!sl.getBlockState(at).canBeReplaced() || !sl.mayInteract(p, at)) return false;
        sl.setBlock(at, com.telvatix.taintedmagic.common.registry.TMBlocks.LUMOS.get()
                .defaultBlockState(), 3);
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, 12, 0.4, 0.4, 0.4, 0.02);
        sl.playSound(null, at, net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.5f, 1.4f);
        return true;
    }

    /// Shockwave: knocks every living entity within 15 + ENLARGE blocks away from the caster and
    /// upward; those closer than 7 blocks also take magic damage.
    private boolean castShockwave(ServerLevel sl, Player p, int potency, int enlarge) {
        // The box is the caster's bounding box inflated by the radius, so the reach is a cube, not
        // a sphere; damage still uses the true distance below 7.
        double radius = 15 + enlarge;
        for (var mob : sl.getEntitiesOfClass(net.minecraft.world.entity.LivingEntity.class,
                p.getBoundingBox().inflate(radius),
                e -> e != p && e.isAlive())) {
            // An entity standing exactly at the caster's position yields a zero vector, and
            // normalize then gives zero horizontal push.
            Vec3 away = mob.position().subtract(p.position()).normalize();
            if (mob.distanceTo(p) < 7) mob.hurt(p.damageSources().magic(), 2 + potency);
            // Example: potency 4 pushes 3.2 horizontally along the away direction and 1.9 upward.
            mob.push(away.x * (2.2 + potency * 0.25), 1.5 + potency * 0.1,
                    away.z * (2.2 + potency * 0.25));
            sl.sendParticles(
                    new net.minecraft.core.particles.DustParticleOptions(
                            new org.joml.Vector3f(0.7f, 0.75f, 0.9f), 1.2f),
                    mob.getX(), mob.getY() + 0.5, mob.getZ(), 8, 0.3, 0.4, 0.3, 0.02);
        }
        sl.playSound(null, p.blockPosition(), net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.5f, 1.6f);
        return true;
    }

    /// Swarm: summons a taint swarm at the caster's eyes, set on the sight-line target.
    private boolean castSwarm(ServerLevel sl, Player p, int potency) {
        LivingEntity target = pointed(sl, p, 32);
        if (target == null) return false;
        // create can return null, for example when the entity type is disabled, so the cast fails
        // without spawning anything.
        if (!(thaumcraft.common.registry.TCEntityTypes.TAINT_SWARM.get().create(sl)
                instanceof thaumcraft.common.entities.TaintSwarmEntity swarm)) return false;
        swarm.moveTo(p.getX(), p.getEyeY(), p.getZ(), p.getYRot(), p.getXRot());
        swarm.setSummoned(true);
        swarm.setDamageBonus(3 + potency);
        swarm.setTarget(target);
        sl.addFreshEntity(swarm);
        // One cast in three taints the caster.
        if (sl.random.nextInt(3) == 0) {
            p.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    thaumcraft.common.registry.TCMobEffects.FLUX_TAINT, 40, 2));
        }
        return true;
    }

    /// Vis shard: a homing shard for the sight-line target.
    private boolean castVisShard(ServerLevel sl, Player p, int potency, ItemStack focusStack) {
        LivingEntity target = pointed(sl, p, 32);
        if (target == null) return false;
        // PERSISTENT is read from the focus seated in the casting wand.
        var shard = new HomingShardEntity(sl, p, target, potency,
                TMFocusUpgrades.PERSISTENT != null && FocusUpgrade.level(focusStack, TMFocusUpgrades.PERSISTENT) > 0);
        sl.addFreshEntity(shard);
        return true;
    }

    /// Dark matter: throws the orb along the look direction; potency adds to its strength.
    private boolean castDarkMatter(ServerLevel sl, Player p, int potency, ItemStack focusStack) {
        Vec3 look = p.getLookAngle();
        // ENLARGE and CORROSIVE come from the focus seated in the casting wand.
        DarkMatterEntity orb = new DarkMatterEntity(sl, p, 16 + potency,
                FocusUpgrade.level(focusStack, FocusUpgrade.ENLARGE),
                TMFocusUpgrades.CORROSIVE != null
                        && FocusUpgrade.level(focusStack, TMFocusUpgrades.CORROSIVE) > 0);
        orb.setDeltaMovement(look.scale(0.6));
        sl.addFreshEntity(orb);
        sl.playSound(null, p.blockPosition(), net.minecraft.sounds.SoundEvents.ENDERMAN_SCREAM,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.1f);
        return true;
    }

    /// Dark Matter's cost: base aspects, the SANITY/CORROSIVE either/or, and DIFFUSION's
    /// per-aspect 10% reduction.
    private static AspectList darkMatterCost(ItemStack stack) {
        AspectList cost = cost(Aspect.ENTROPY, 150, Aspect.FIRE, 100);
        // SANITY takes precedence: with both upgrades only Order is added, never Water.
        if (TMFocusUpgrades.SANITY != null && FocusUpgrade.level(stack, TMFocusUpgrades.SANITY) > 0) {
            cost.add(Aspect.ORDER, 50);
        } else if (TMFocusUpgrades.CORROSIVE != null
                && FocusUpgrade.level(stack, TMFocusUpgrades.CORROSIVE) > 0) {
            cost.add(Aspect.WATER, 50);
        }
        if (TMFocusUpgrades.DIFFUSION != null && FocusUpgrade.level(stack, TMFocusUpgrades.DIFFUSION) > 0) {
            // Each aspect loses 10% rounded down. Example: Entropy 150 → 135, Fire 100 → 90, Order
            // 50 → 45.
            for (Aspect aspect : cost.aspects()) cost.reduce(aspect, (int) (cost.getAmount(aspect) * 0.1f));
        }
        return cost;
    }

    // --- helpers ---

    /// The living entity under the sight line within range, or null.
    private static LivingEntity pointed(Level level, Player player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        Vec3 end = eye.add(look.scale(range));
        // The sweep box is grown by 1.1 so entities beside the exact line still count; the range²
        // limit caps the hit distance at the range.
        AABB sweep = player.getBoundingBox().expandTowards(look.scale(range)).inflate(1.1);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end, sweep,
                e -> e instanceof LivingEntity && e != player, range * range);
        return (hit != null && hit.getEntity() instanceof LivingEntity le) ? le : null;
    }

    /// Block hit along the sight line within range.
    private static HitResult ray(Level level, Player player, double range) {
        Vec3 eye = player.getEyePosition();
        return level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(range)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    /// Builds an AspectList from alternating aspect/amount pairs.
    private static AspectList cost(Object... kv) {
        AspectList list = new AspectList();
        // The i + 1 bound drops a trailing aspect with no amount; a misplaced argument type throws
        // ClassCastException.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            list.add((Aspect) kv[i], (int) kv[i + 1]);
        }
        return list;
    }

    private static ResourceLocation texture(String file) {
        return ResourceLocation.fromNamespaceAndPath("taintedmagic", "textures/item/" + file);
    }
}
