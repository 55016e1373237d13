/*
 * Block entity that times a campfire's log and fuel and mirrors their progress in the block's
 * STAGE and TAINTED properties. addLog lays a log only when none is left, sets stage 1 and picks
 * the log's duration and taint. addFuel needs a laid log and no fuel burning, then sets stage 2.
 * serverTick counts fuel down, and the log with it. When fuel runs out it drops back to stage 1,
 * and when the log is spent it goes to stage 0 and untainted. Otherwise it makes nearby hostile
 * pathfinding mobs avoid the fire and, when tainted, may taint living entities nearby.
 */
package tb.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import tb.common.block.CampfireBlock;
import tb.common.entity.ai.CampfireAvoidGoal;
import tb.common.registry.TBBlockEntityTypes;

import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCMobEffects;

public final class CampfireBlockEntity extends BlockEntity
{
    public static final TagKey<Item> TAINTED_CAMPFIRE_LOGS = TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("thaumicbases", "tainted_campfire_logs"));

    /**
     * Ticks of fuel left; each server tick takes one.
     */
    private int burnTime;
    /**
     * Ticks of log left, consumed only while fuel burns.
     */
    private int logTime;
    /**
     * Tick counter; it is neither saved nor loaded, so it restarts at zero after a reload.
     */
    private int uptime;
    private boolean tainted;

    public CampfireBlockEntity(BlockPos pos, BlockState state)
    {
        super(TBBlockEntityTypes.CAMPFIRE.get(), pos, state);
    }

    public boolean addLog(ItemStack stack)
    {
        // Refuses while any log time remains, so a second log cannot extend the first.
        if (stack.isEmpty() || logTime > 0 || !(stack.is(ItemTags.LOGS) || stack.is(TAINTED_CAMPFIRE_LOGS))) return false;
        tainted = stack.is(TAINTED_CAMPFIRE_LOGS);
        // The tainted tag wins over greatwood. A tainted log gives 12,800 ticks, greatwood 6,400
        // and any other log 1,600, which is 1,600 ticks of actual burning since the log only burns
        // down with fuel.
        logTime = tainted ? 12_800 : stack.is(TCBlocks.GREATWOOD_LOG.get().asItem()) ? 6400 : 1600;
        setStage(1);
        setTaintedState(tainted);
        setChanged();
        return true;
    }

    public boolean addFuel(ItemStack stack)
    {
        // Fuel is accepted only on a laid log and only once the previous fuel is used up.
        if (stack.isEmpty() || logTime <= 0 || burnTime > 0) return false;
        // Uses the item's smelting burn time; items reporting zero or less are refused.
        int itemBurnTime = stack.getBurnTime(RecipeType.SMELTING);
        if (itemBurnTime <= 0) return false;
        burnTime = itemBurnTime;
        setStage(2);
        setChanged();
        return true;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CampfireBlockEntity fire)
    {
        // Resyncs the block property when it disagrees with the field, for example after loading.
        // The state is then re-read so the STAGE checks below see the current block.
        if (state.getValue(CampfireBlock.TAINTED) != fire.tainted)
        {
            fire.setTaintedState(fire.tainted);
            state = level.getBlockState(pos);
        }
        fire.uptime++;
        boolean changed = false;
        if (fire.burnTime > 0)
        {
            fire.burnTime--;
            changed = true;
            // Example: 200 ticks of fuel on an ordinary 1,600-tick log leaves 1,400 ticks of log.
            if (fire.logTime > 0) fire.logTime--;
        }
        // With no fuel and a log left the fire only drops from burning (stage 2) to laid (stage 1);
        // the log is kept and no mobs are scared or tainted.
        if (fire.burnTime <= 0 && fire.logTime > 0)
        {
            if (state.getValue(CampfireBlock.STAGE) == 2) fire.setStage(1);
            if (changed) fire.setChanged();
            return;
        }
        // Reached while fuel remains or once the log is spent; a spent log sends the fire to
        // stage 0 and loses taint even if fuel is left over.
        if (fire.logTime <= 0)
        {
            if (state.getValue(CampfireBlock.STAGE) > 0) fire.setStage(0);
            fire.tainted = false;
            fire.setTaintedState(false);
            if (changed) fire.setChanged();
            return;
        }
        // Reached only while both fuel and log remain.
        if (fire.tainted) taintNearby(level, pos);
        scareHostiles(level, pos);
        if (changed) fire.setChanged();
    }

    public static void scareHostiles(Level level, BlockPos pos)
    {
        // A one-block box grown by 12, 6 and 12 on each side, giving 25 by 13 by 25 blocks around
        // the fire.
        AABB area = new AABB(pos).inflate(12, 6, 12);
        for (PathfinderMob mob : level.getEntitiesOfClass(PathfinderMob.class, area, entity -> entity.isAlive() && entity instanceof Enemy))
            CampfireAvoidGoal.refresh(mob, pos);
    }

    private static void taintNearby(Level level, BlockPos pos)
    {
        AABB area = new AABB(pos).inflate(12, 6, 12);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive))
            tryApplyTaint(entity, level.random);
    }

    public static boolean tryApplyTaint(LivingEntity entity, RandomSource random)
    {
        // About a 0.3% chance per entity per tick. The effect lasts 200 ticks at amplifier 0,
        // ambient and without particles.
        if (random.nextDouble() >= 0.003D) return false;
        entity.addEffect(new MobEffectInstance(TCMobEffects.FLUX_TAINT, 200, 0, true, false));
        return true;
    }

    private void setStage(int stage)
    {
        // Before the entity has a level only the fields change; the block catches up on its next
        // tick for taint, and for stage on the next transition.
        if (level == null) return;
        BlockState state = level.getBlockState(worldPosition);
        if (state.hasProperty(CampfireBlock.STAGE) && state.getValue(CampfireBlock.STAGE) != stage)
            level.setBlock(worldPosition, state.setValue(CampfireBlock.STAGE, stage), 3);
    }

    private void setTaintedState(boolean value)
    {
        if (level == null) return;
        BlockState state = level.getBlockState(worldPosition);
        if (state.hasProperty(CampfireBlock.TAINTED) && state.getValue(CampfireBlock.TAINTED) != value)
            level.setBlock(worldPosition, state.setValue(CampfireBlock.TAINTED, value), 3);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries)
    {
        super.loadAdditional(tag, registries);
        // Negative saved values are clamped to zero; the block's stage and taint are not restored
        // here.
        burnTime = Math.max(0, tag.getInt("burnTime"));
        logTime = Math.max(0, tag.getInt("logTime"));
        tainted = tag.getBoolean("tainted");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries)
    {
        super.saveAdditional(tag, registries);
        tag.putInt("burnTime", burnTime);
        tag.putInt("logTime", logTime);
        tag.putBoolean("tainted", tainted);
    }

    public int burnTime()
    {
        return burnTime;
    }

    public int logTime()
    {
        return logTime;
    }

    public int uptime()
    {
        return uptime;
    }

    public boolean tainted()
    {
        return tainted;
    }

    /**
     * Clamps negatives but leaves the block's stage and taint for serverTick to adjust.
     */
    public void setTimesForTest(int burnTime, int logTime)
    {
        this.burnTime = Math.max(0, burnTime);
        this.logTime = Math.max(0, logTime);
        setChanged();
    }
}
