/*
 * Runs a server-side fishing cycle for a golem. canUse throttles searches by game time, picks a
 * random open-water block near the golem's home and scores its surroundings. start turns that
 * score and the golem's stats into a bite delay and spawns a bobber. tick counts the delay down,
 * and catchFish then rolls loot, optionally smelts it, and fills the carried stack or throws the
 * rest toward the golem. The shared state is target and bobber: clearing target ends the run, and
 * stop and catchFish both discard bobbers.
 */
package thaumcraft.common.entities.ai;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;

import thaumcraft.common.entities.golem.GolemBobberEntity;
import thaumcraft.common.entities.golem.GolemConfigRuntime;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

public final class GolemFishGoal extends Goal {
    /**
     * Bounds in ticks for the clamp on the computed bite delay in start.
     */
    public static final int MIN_BITE_TICKS = 100;
    public static final int MAX_BITE_TICKS = 320;

    private final ThaumcraftGolemEntity golem;
    private final int distance;
    @Nullable private BlockPos target;
    @Nullable private GolemBobberEntity bobber;
    /**
     * Sum of small per-neighbour increments from fishingQuality. Its maximum is 4 × (0.00003 +
     * 0.00003 + 3 × 0.000015) = 0.00042, so the open-water bonus in start reaches at most 42,
     * below its clamp of 60.
     */
    private float quality;
    /**
     * Set to biteTicks + 200 in start and decremented on each canContinueToUse check; canUse
     * refuses while it is positive.
     */
    private int timeout;
    private int biteTicks;
    /**
     * Game time before which canUse will not search again.
     */
    private long nextSearchTick;

    public GolemFishGoal(ThaumcraftGolemEntity golem) {
        this.golem = golem;
        // Half the work range, rounded up and at least 1; a work range of 5 gives 3, and 0 gives
        // 1.
        this.distance = Math.max(1, (int) Math.ceil(golem.workRange() / 2D));
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!golem.isActive() || golem.getCore() != 11 || !golem.carried().isEmpty()
                || target != null || timeout > 0 || golem.level().getGameTime() < nextSearchTick) return false;
        // Set before searching, so a failed search also waits a full interval.
        nextSearchTick = golem.level().getGameTime() + GolemConfigRuntime.searchIntervalTicks();
        // Removes any leftover bobber before a new cast.
        discardBobber();
        target = findWater();
        if (target == null) return false;
        quality = fishingQuality(target);
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        // Post-decrement: timeout is compared before it drops, and only when every earlier check
        // passes, so the goal lasts about biteTicks + 200 checks.
        return golem.isActive() && golem.getCore() == 11 && bobber != null && bobber.isAlive()
                && target != null && timeout-- > 0;
    }

    @Override
    public void start() {
        // Clearing target matters because a non-null target blocks canUse from ever searching
        // again.
        if (!(golem.level() instanceof ServerLevel server) || target == null) {
            target = null;
            return;
        }
        int strength = golem.getGolemType().strength + golem.getUpgradeAmount(1);
        int water = golem.getUpgradeAmount(3);
        // More surrounding open water shortens the wait for a bite
        int openWaterBonus = Mth.clamp((int) (quality * 100000F), 0, 60);
        // Example: strength 2, one water upgrade and a bonus of 42 give 320 - 24 - 20 - 42 = 234.
        // The random term of -60..60 then yields 174..294, clamped to 100..320.
        biteTicks = Mth.clamp(MAX_BITE_TICKS - strength * 12 - water * 20 - openWaterBonus
                + golem.getRandom().nextInt(121) - 60, MIN_BITE_TICKS, MAX_BITE_TICKS);
        timeout = biteTicks + 200;
        golem.startRightArmTimer();
        server.playSound(null, golem.blockPosition(), SoundEvents.ARROW_SHOOT, golem.getSoundSource(),
                0.5F, 0.4F / (golem.getRandom().nextFloat() * 0.4F + 0.8F));
        // If spawning fails, bobber is null and canContinueToUse ends the goal.
        spawnBobber(server);
    }

    @Override
    public void stop() {
        discardBobber();
        target = null;
        // Leaves timeout non-positive so canUse is not blocked by a leftover count.
        timeout = -1;
    }

    @Override
    public void tick() {
        if (!(golem.level() instanceof ServerLevel server) || target == null || bobber == null) return;
        golem.getLookControl().setLookAt(target.getX() + 0.5, target.getY() + 1.0, target.getZ() + 0.5, 30F, 30F);
        // If the water vanished or got covered, dropping target fails the next continue check, and
        // stop discards the bobber.
        if (!isOpenWater(target)) {
            target = null;
            return;
        }
        biteTicks--;
        // catchFish clears target, which ends the goal on the next check.
        if (biteTicks <= 0) catchFish(server);
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Nullable
    private BlockPos findWater() {
        BlockPos home = golem.home();
        // Tries distance × 2 random spots. The vertical span is narrower: with distance 3, x and z
        // offsets run -3..3 and y runs -1..2.
        for (int attempt = 0; attempt < distance * 2; attempt++) {
            int x = home.getX() + golem.getRandom().nextInt(1 + distance * 2) - distance;
            int y = home.getY() + golem.getRandom().nextInt(1 + distance) - distance / 2;
            int z = home.getZ() + golem.getRandom().nextInt(1 + distance * 2) - distance;
            BlockPos pos = new BlockPos(x, y, z);
            if (isOpenWater(pos)) return pos;
        }
        return null;
    }

    /**
     * Needs a water fluid state at the position and air directly above it.
     */
    private boolean isOpenWater(BlockPos pos) {
        return golem.level().getFluidState(pos).is(FluidTags.WATER)
                && golem.level().getBlockState(pos.above()).isAir();
    }

    private float fishingQuality(BlockPos water) {
        float result = 0F;
        // Each horizontal neighbour that is open water adds a score, plus more for sky above it
        // and for each of up to three water blocks below it.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos adjacent = water.relative(direction);
            if (!isOpenWater(adjacent)) continue;
            result += 0.00003F;
            if (golem.level().canSeeSky(adjacent.above())) result += 0.00003F;
            for (int depth = 1; depth <= 3; depth++)
                if (golem.level().getFluidState(adjacent.below(depth)).is(FluidTags.WATER)) result += 0.000015F;
        }
        return result;
    }

    private void spawnBobber(ServerLevel server) {
        if (target == null) return;
        bobber = new GolemBobberEntity(server, golem, target);
        // addFreshEntity returning false leaves nothing to track, so both fields are cleared and
        // the goal stops.
        if (!server.addFreshEntity(bobber)) {
            bobber = null;
            target = null;
        }
    }

    private void discardBobber() {
        if (bobber != null) {
            bobber.discard();
            bobber = null;
        }
        if (golem.level() instanceof ServerLevel server) {
            // Also sweeps a 32-block box for bobbers owned by this golem, so ones the field no
            // longer references get removed too.
            for (GolemBobberEntity existing : server.getEntitiesOfClass(GolemBobberEntity.class,
                    new AABB(golem.blockPosition()).inflate(32),
                    entity -> entity.owner() == golem)) existing.discard();
        }
    }

    private void catchFish(ServerLevel server) {
        if (target == null || bobber == null) return;
        golem.startRightArmTimer();
        int catches = 1;
        int air = golem.getUpgradeAmount(0);
        // Each level of upgrade 0 adds a 10% chance of a second catch; ten or more levels make it
        // certain.
        if (air > 0 && golem.getRandom().nextInt(10) < air) catches++;
        for (int i = 0; i < catches; i++) {
            for (ItemStack loot : fishingLoot(server)) {
                // With upgrade 2, each loot stack is smelted separately, and unsmeltable items
                // pass through unchanged.
                ItemStack result = golem.getUpgradeAmount(2) > 0 ? smelt(server, loot) : loot;
                storeCatch(server, result);
            }
        }
        bobber.playSound(SoundEvents.FISHING_BOBBER_SPLASH, 0.15F,
                1F + (golem.getRandom().nextFloat() - golem.getRandom().nextFloat()) * 0.4F);
        server.sendParticles(ParticleTypes.SPLASH, bobber.getX(), bobber.getY() + 0.5, bobber.getZ(),
                20 + golem.getRandom().nextInt(20), 0.1, 0, 0.1, 0);
        // Clearing target after the catch ends this run.
        discardBobber();
        target = null;
    }

    private List<ItemStack> fishingLoot(ServerLevel server) {
        float roll = golem.getRandom().nextFloat();
        // Example: two levels of upgrade 5 lower the junk chance to 0.05. Four open, sky-lit
        // neighbours then subtract another 0.04, while the same neighbours add 0.01 to the
        // treasure chance, plus 0.001 per water block below them.
        float junkChance = 0.10F - golem.getUpgradeAmount(5) * 0.025F;
        float treasureChance = 0.05F + golem.getUpgradeAmount(4) * 0.0125F;
        if (target != null) {
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos adjacent = target.relative(direction);
                if (!isOpenWater(adjacent)) continue;
                junkChance -= 0.005F;
                treasureChance += 0.00125F;
                if (golem.level().canSeeSky(adjacent.above())) {
                    junkChance -= 0.005F;
                    treasureChance += 0.00125F;
                }
                for (int depth = 1; depth <= 3; depth++)
                    if (golem.level().getFluidState(adjacent.below(depth)).is(FluidTags.WATER))
                        treasureChance += 0.001F;
            }
        }
        junkChance = Mth.clamp(junkChance, 0F, 1F);
        treasureChance = Mth.clamp(treasureChance, 0F, 1F);
        ResourceKey<LootTable> table;
        // The roll splits into three bands: below junkChance gives junk, the next
        // treasureChance-wide band gives treasure, and the rest gives fish.
        if (roll < junkChance) table = BuiltInLootTables.FISHING_JUNK;
        else if (roll - junkChance < treasureChance) table = BuiltInLootTables.FISHING_TREASURE;
        else table = BuiltInLootTables.FISHING_FISH;

        // Builds a fishing loot context with a plain fishing rod as the tool, using the bobber as
        // origin and source when it exists and the golem otherwise.
        LootParams params = new LootParams.Builder(server)
                .withParameter(LootContextParams.ORIGIN, bobber != null ? bobber.position() : golem.position())
                .withParameter(LootContextParams.TOOL, new ItemStack(Items.FISHING_ROD))
                .withParameter(LootContextParams.THIS_ENTITY, bobber != null ? bobber : golem)
                .withParameter(LootContextParams.ATTACKING_ENTITY, golem)
                .create(LootContextParamSets.FISHING);
        return server.getServer().reloadableRegistries().getLootTable(table).getRandomItems(params);
    }

    private static ItemStack smelt(ServerLevel server, ItemStack stack) {
        SingleRecipeInput input = new SingleRecipeInput(stack);
        RecipeHolder<SmeltingRecipe> recipe = server.getRecipeManager()
                .getRecipeFor(RecipeType.SMELTING, input, server).orElse(null);
        if (recipe == null) return stack;
        ItemStack result = recipe.value().assemble(input, server.registryAccess());
        if (result.isEmpty()) return stack;
        result = result.copy();
        // The recipe output is for one item, so it is scaled by the input count; for example,
        // three raw fish yield three cooked ones.
        result.setCount(result.getCount() * stack.getCount());
        return result;
    }

    private void storeCatch(ServerLevel server, ItemStack stack) {
        if (target == null || stack.isEmpty()) return;
        ItemStack held = golem.carried();
        if (held.isEmpty()) {
            // With empty hands, the golem takes up to carryLimit items from the catch.
            int moved = Math.min(golem.carryLimit(), stack.getCount());
            golem.setCarried(stack.copyWithCount(moved));
            // Copies before shrinking so the loot stack itself is left unmodified.
            stack = stack.copy();
            stack.shrink(moved);
        } else if (ItemStack.isSameItemSameComponents(held, stack)) {
            int moved = Math.min(golem.carrySpace(), stack.getCount());
            ItemStack combined = held.copy();
            combined.grow(moved);
            golem.setCarried(combined);
            stack = stack.copy();
            stack.shrink(moved);
        }
        if (stack.isEmpty()) return;

        // Whatever does not fit spawns just above the water block.
        ItemEntity item = new ItemEntity(server, target.getX() + 0.5, target.getY() + 1.0,
                target.getZ() + 0.5, stack.copy());
        if (golem.getUpgradeAmount(2) > 0) item.igniteForSeconds(2F);
        item.setPickUpDelay(20);
        // Velocity points from the water toward the golem with random jitter, plus upward lift
        // growing with the square root of the distance. A golem 4 blocks away level gives an x
        // speed of 0.4 and an extra y of 0.16.
        double x = golem.getX() + golem.getRandom().nextFloat() - golem.getRandom().nextFloat() - target.getX() - 0.5;
        double y = golem.getY() - target.getY() - 1.0;
        double z = golem.getZ() + golem.getRandom().nextFloat() - golem.getRandom().nextFloat() - target.getZ() - 0.5;
        double length = Math.sqrt(x * x + y * y + z * z);
        item.setDeltaMovement(x * 0.1, y * 0.1 + Math.sqrt(length) * 0.08, z * 0.1);
        server.addFreshEntity(item);
    }
}
