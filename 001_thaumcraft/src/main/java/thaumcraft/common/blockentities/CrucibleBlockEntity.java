/*
 * Runs a water-filled crucible that heats from the block below, boils, and turns items dropped
 * into it into stored aspects or recipe outputs. serverTick drives each tick in a fixed order:
 * heat, overflow, decay of aspects, then absorption of items. It shares heat, water, aspects, the
 * ticks counter and a cached bellows count across these steps. Any change goes through
 * setChangedAndSync, which saves the block and resends its full saved tag to clients. The water
 * also backs a single-tank fluid handler.
 */
package thaumcraft.common.blockentities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.blocks.BellowsBlock;
import thaumcraft.common.blocks.FluxBlock;
import thaumcraft.common.lib.crafting.ThaumcraftCraftingManager;
import thaumcraft.common.network.LegacyNetworkEffects;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;

/**
 * Exposes exactly one tank, index 0, which holds only water; any other tank index reports empty or
 * zero capacity.
 */
public class CrucibleBlockEntity extends BlockEntity implements IFluidHandler {
    public static final int MAX_WATER = 1000;
    public static final int MAX_ASPECTS = 100;
    /**
     * isBoiling needs heat strictly above this, so 150 itself does not boil.
     */
    public static final int BOILING_HEAT = 150;

    /**
     * Heating stops adding once heat reaches 200, but one step can overshoot it: at 199 with two
     * bellows, heat becomes 199 + 1 + 4 = 204.
     */
    private static final int MAX_HEAT = 200;

    private int heat;
    private int water;
    private AspectList aspects = new AspectList();
    /**
     * Starts at -100, so the first decay, which needs ticks > 100, comes 201 ticks after the
     * crucible is created or loaded fresh; crafting and absorbing push it back to -250 and -150.
     */
    private long ticks = -100L;
    /**
     * -1 marks the count as stale; serverTick recounts lazily, and loading resets it.
     */
    private int bellows = -1;
    /**
     * Counts entityInside calls since the last burn.
     */
    private int contactDamageDelay;

    public CrucibleBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.CRUCIBLE.get(), pos, state);
    }

    /**
     * Steps run in order: heat change, boiling-threshold check, overflow, aspect decay, item
     * absorption. The client sees a single sync at the end only if some step reported a change.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CrucibleBlockEntity crucible) {
        crucible.ticks++;
        boolean changed = false;
        int previousHeat = crucible.heat;

        // With no water the crucible only cools, even over a heat source.
        if (crucible.water <= 0) {
            if (crucible.heat > 0) {
                crucible.heat--;
                changed = true;
            }
        } else if (isHeatSource(level.getBlockState(pos.below()))) {
            if (crucible.bellows < 0) {
                crucible.refreshBellows();
            }
            if (crucible.heat < MAX_HEAT) {
                // Each blowing bellows adds 2, so three bellows give 7 heat per tick.
                crucible.heat += 1 + crucible.bellows * 2;
                changed = true;
            }
        } else if (crucible.heat > 0) {
            crucible.heat--;
            changed = true;
        }

        if (previousHeat < BOILING_HEAT && crucible.heat >= BOILING_HEAT
                || previousHeat >= BOILING_HEAT && crucible.heat < BOILING_HEAT) {
            changed = true;
        }

        // While holding more than 100 aspects, every fifth tick one random unit is lost and flux
        // may spill.
        if (crucible.aspectAmount() > MAX_ASPECTS && crucible.ticks % 5L == 0L) {
            crucible.takeRandomAspect();
            crucible.spillFlux();
            changed = true;
        }

        // Resetting to 0 means later decays come about every 101 ticks while heat stays above
        // boiling.
        if (crucible.ticks > 100L && crucible.heat > BOILING_HEAT) {
            crucible.ticks = 0L;
            changed |= crucible.degradeOneAspect();
        }

        if (crucible.isBoiling()) {
            changed |= crucible.absorbDroppedItems(level, pos);
        }

        if (changed) {
            crucible.setChangedAndSync();
        }
    }

    public int heat() {
        return this.heat;
    }

    public int water() {
        return this.water;
    }

    public AspectList aspects() {
        return this.aspects.copy();
    }

    public boolean isBoiling() {
        return this.water > 0 && this.heat > BOILING_HEAT;
    }

    /**
     * Burns only on the server, only while boiling, and only living entities: 1 fire damage on
     * every tenth call for a given crucible.
     */
    public void entityInside(Entity entity) {
        if (level == null || level.isClientSide) {
            return;
        }
        if (!isBoiling() || !(entity instanceof LivingEntity living)) {
            return;
        }
        contactDamageDelay++;
        if (contactDamageDelay < 10) {
            return;
        }
        contactDamageDelay = 0;
        living.hurt(level.damageSources().inFire(), 1.0F);
        level.playSound(null, worldPosition, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.4F,
                2.0F + level.random.nextFloat() * 0.4F);
    }

    public int aspectAmount() {
        return this.aspects.totalAmount();
    }

    /**
     * Water alone sets a base from 0.3 (empty) to 0.8 (full), and aspects fill the gap above it.
     * For example, 500 water and 50 aspects give 0.55 + 0.5 × 0.45 = 0.775.
     */
    public float fluidHeight() {
        float base = 0.3F + 0.5F * ((float) this.water / MAX_WATER);
        float out = base + ((float) aspectAmount() / MAX_ASPECTS) * (1.0F - base);
        // A full crucible with 100 aspects gives exactly 1.0, which becomes 0.9999. Any excess
        // over 1.0, as from overflowing aspects, is pinned at 1.001.
        if (out > 1.0F) {
            out = 1.001F;
        }
        if (out == 1.0F) {
            out = 0.9999F;
        }
        return out;
    }

    public Component status() {
        return Component.translatable("status.thaumcraft.crucible", this.water, MAX_WATER, this.heat, MAX_HEAT,
                aspectAmount(), MAX_ASPECTS);
    }

    /**
     * Returns false without syncing when the amount is not positive or the tank is already full;
     * otherwise it caps at MAX_WATER.
     */
    public boolean fillWater(int amount) {
        if (amount <= 0 || this.water >= MAX_WATER) {
            return false;
        }
        this.water = Math.min(MAX_WATER, this.water + amount);
        setChangedAndSync();
        return true;
    }

    @Override
    public int getTanks() {
        return 1;
    }

    @Override
    public net.neoforged.neoforge.fluids.FluidStack getFluidInTank(int tank) {
        // Builds a new stack each call, sized to the current water.
        return tank == 0 && this.water > 0
                ? new net.neoforged.neoforge.fluids.FluidStack(net.minecraft.world.level.material.Fluids.WATER, this.water)
                : net.neoforged.neoforge.fluids.FluidStack.EMPTY;
    }

    @Override
    public int getTankCapacity(int tank) {
        return tank == 0 ? MAX_WATER : 0;
    }

    @Override
    public boolean isFluidValid(int tank, net.neoforged.neoforge.fluids.FluidStack stack) {
        return tank == 0 && stack.is(net.minecraft.world.level.material.Fluids.WATER);
    }

    @Override
    public int fill(net.neoforged.neoforge.fluids.FluidStack resource, net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction action) {
        // A simulated fill reports the amount without changing anything. For example, with 900
        // water an offer of 250 accepts 100.
        if (resource.isEmpty() || !isFluidValid(0, resource)) {
            return 0;
        }
        int accepted = Math.min(resource.getAmount(), MAX_WATER - this.water);
        if (action.execute() && accepted > 0) {
            this.water += accepted;
            setChangedAndSync();
        }
        return accepted;
    }

    @Override
    public net.neoforged.neoforge.fluids.FluidStack drain(net.neoforged.neoforge.fluids.FluidStack resource, net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction action) {
        if (resource.isEmpty() || !resource.is(net.minecraft.world.level.material.Fluids.WATER)) {
            return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        }
        return drain(resource.getAmount(), action);
    }

    @Override
    public net.neoforged.neoforge.fluids.FluidStack drain(int maxDrain, net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction action) {
        // A negative or zero request, or an empty crucible, yields EMPTY with no change.
        int amount = Math.min(Math.max(0, maxDrain), this.water);
        if (amount <= 0) {
            return net.neoforged.neoforge.fluids.FluidStack.EMPTY;
        }
        if (action.execute()) {
            this.water -= amount;
            setChangedAndSync();
        }
        return new net.neoforged.neoforge.fluids.FluidStack(net.minecraft.world.level.material.Fluids.WATER, amount);
    }

    /**
     * Empties water and aspects at once. Half the aspect total, taken before clearing, becomes
     * spillFlux attempts, so 30 aspects give 15 tries, each succeeding one time in four.
     */
    public void spillRemnants() {
        if (this.water <= 0 && this.aspects.isEmpty()) {
            return;
        }
        int spillAmount = aspectAmount() / 2;
        this.water = 0;
        this.aspects = new AspectList();
        if (level instanceof ServerLevel serverLevel) {
            for (int i = 0; i < spillAmount; i++) {
                spillFlux();
            }
            boilParticles(5);
        }
        setChangedAndSync();
    }

    /**
     * Succeeds one call in four. It places new flux above if that space is air, or thickens flux
     * densities 0 to 6 there. Otherwise it tries one random spot in the surrounding 3×3×3 cube,
     * and that spot must be air.
     */
    private void spillFlux() {
        if (level == null || level.random.nextInt(4) != 0) {
            return;
        }
        BlockPos target = worldPosition.above();
        BlockState existing = level.getBlockState(target);
        if (existing.isAir()) {
            level.setBlock(target, randomFluxState(), Block.UPDATE_ALL);
            return;
        }

        int density = FluxBlock.density(existing);
        if (density >= 0 && density < 7) {
            level.setBlock(target, FluxBlock.stateForDensity(existing.getBlock(), density + 1), Block.UPDATE_ALL);
            return;
        }

        target = worldPosition.offset(level.random.nextInt(3) - 1, level.random.nextInt(3) - 1, level.random.nextInt(3) - 1);
        if (level.getBlockState(target).isAir()) {
            level.setBlock(target, randomFluxState(), Block.UPDATE_ALL);
        }
    }

    private BlockState randomFluxState() {
        return (level.random.nextBoolean() ? TCBlocks.FLUX_GAS.get() : TCBlocks.FLUX_GOO.get()).defaultBlockState();
    }

    /**
     * The box sits inside the rim, inset 1/8 on each side and from 0.45 to 1.25 high. Items marked
     * as crucible output are skipped, so products are not melted back down.
     */
    private boolean absorbDroppedItems(Level level, BlockPos pos) {
        AABB area = new AABB(pos.getX() + 0.125, pos.getY() + 0.45, pos.getZ() + 0.125,
                pos.getX() + 0.875, pos.getY() + 1.25, pos.getZ() + 0.875);
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, area,
                item -> item.isAlive() && !item.getItem().isEmpty()
                        && !item.getPersistentData().getBoolean("ThaumcraftCrucibleOutput"));
        boolean changed = false;
        for (ItemEntity item : items) {
            changed |= attemptSmelt(item);
        }
        return changed;
    }

    /**
     * Each item in the stack first tries a recipe against the current aspects, then falls back to
     * melting into its aspect tags. An item with no aspects bounces out and stops the loop, so the
     * leftover count stays on the entity.
     */
    private boolean attemptSmelt(ItemEntity entity) {
        ItemStack stack = entity.getItem();
        if (stack.isEmpty()) {
            return false;
        }

        boolean changed = false;
        boolean bubble = false;
        boolean crafted = false;
        Player owner = ownerPlayer(entity);
        int remaining = stack.getCount();

        // The stack is not resized inside the loop, so this runs once per original item.
        for (int i = 0; i < stack.getCount(); i++) {
            ItemStack catalyst = stack.copyWithCount(1);
            CrucibleRecipe recipe = ThaumcraftCraftingManager.findMatchingCrucibleRecipe(owner, this.aspects, catalyst);
            if (recipe != null && this.water > 0) {
                // A match swaps the aspect list for what the recipe leaves, costs 50 water, and
                // sends the output out as a marked item.
                this.aspects = recipe.removeMatching(this.aspects);
                this.water = Math.max(0, this.water - 50);
                ItemStack output = recipe.getRecipeOutput();
                ejectItem(output);
                if (owner != null) {
                    net.neoforged.neoforge.event.EventHooks.firePlayerCraftingEvent(owner, output, new SimpleContainer(catalyst));
                }
                remaining--;
                crafted = true;
                changed = true;
                this.ticks = -250L;
                continue;
            }

            AspectList objectTags = ItemAspectRegistry.getObjectTags(catalyst);
            if (objectTags.isEmpty()) {
                bounce(entity);
                break;
            }
            this.aspects.add(objectTags);
            remaining--;
            bubble = true;
            changed = true;
            this.ticks = -150L;
        }

        if (bubble && level != null) {
            level.playSound(null, worldPosition, tcSound("bubble"), SoundSource.BLOCKS, 0.2F,
                    1.0F + level.random.nextFloat() * 0.4F);
            boilParticles(1);
        }
        if (crafted) {
            boilParticles(5);
        }

        // Fully used stacks are removed. Otherwise the entity keeps only the unconsumed count, for
        // example 3 of 5 if the third item bounced.
        if (remaining <= 0) {
            entity.discard();
        } else {
            stack.setCount(remaining);
            entity.setItem(stack);
        }
        return changed;
    }

    /**
     * Splits the output into max-stack-size chunks, so 80 items with a stack limit of 64 spawn as
     * 64 and 16. Only the first chunk rises straight up; later ones get a small sideways jitter.
     */
    private void ejectItem(ItemStack output) {
        if (level == null || output.isEmpty()) {
            return;
        }
        ItemStack remaining = output.copy();
        boolean first = true;
        while (!remaining.isEmpty()) {
            int count = Math.min(remaining.getCount(), remaining.getMaxStackSize());
            ItemStack split = remaining.copyWithCount(count);
            remaining.shrink(count);
            ItemEntity entity = new ItemEntity(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.72,
                    worldPosition.getZ() + 0.5, split);
            // This marker is what absorbDroppedItems filters on.
            entity.getPersistentData().putBoolean("ThaumcraftCrucibleOutput", true);
            entity.setDeltaMovement(new Vec3(first ? 0.0 : (level.random.nextDouble() - level.random.nextDouble()) * 0.01,
                    0.1,
                    first ? 0.0 : (level.random.nextDouble() - level.random.nextDouble()) * 0.01));
            level.addFreshEntity(entity);
            first = false;
        }
    }

    /**
     * Throws the item upward and slightly sideways, clear of the pickup box.
     */
    private void bounce(ItemEntity entity) {
        entity.setDeltaMovement((level.random.nextFloat() - level.random.nextFloat()) * 0.2F,
                0.35F,
                (level.random.nextFloat() - level.random.nextFloat()) * 0.2F);
        level.playSound(null, worldPosition, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.2F, 1.0F);
    }

    /**
     * A primal pick gets one reroll, which may land on a primal aspect again. Every decay costs 2
     * water and removes one unit. A primal aspect may spill flux; otherwise one random component
     * is added back. Returns true whenever an aspect was chosen.
     */
    private boolean degradeOneAspect() {
        if (this.aspects.isEmpty()) {
            return false;
        }

        Aspect aspect = randomAspect();
        if (aspect == null) {
            return false;
        }

        if (aspect.isPrimal()) {
            Aspect retry = randomAspect();
            if (retry != null) {
                aspect = retry;
            }
        }

        this.water = Math.max(0, this.water - 2);
        this.aspects.remove(aspect, 1);
        if (aspect.isPrimal()) {
            spillFlux();
        } else {
            List<Aspect> components = aspect.components();
            if (!components.isEmpty()) {
                this.aspects.add(components.get(this.level.random.nextInt(components.size())), 1);
            }
        }
        return true;
    }

    /**
     * Picks uniformly among aspects whose amount is positive, and returns null when none are.
     */
    private @Nullable Aspect randomAspect() {
        List<Aspect> candidates = this.aspects.aspects().stream()
                .filter(aspect -> this.aspects.amount(aspect) > 0)
                .toList();
        if (candidates.isEmpty()) {
            return null;
        }
        return candidates.get(this.level.random.nextInt(candidates.size()));
    }

    private void takeRandomAspect() {
        Aspect aspect = randomAspect();
        if (aspect != null) {
            this.aspects.remove(aspect, 1);
        }
    }

    /**
     * Runs only on the server. It sends the current fluid height and the colors of the present
     * aspects, so after spillRemnants the color list is empty.
     */
    private void boilParticles(int intensity) {
        if (this.level instanceof ServerLevel serverLevel) {
            LegacyNetworkEffects.crucibleBoil(serverLevel, this.worldPosition, fluidHeight(), intensity,
                    this.aspects.aspects().stream().map(Aspect::color).toList());
        }
    }

    private @Nullable Player ownerPlayer(ItemEntity item) {
        return item.getOwner() instanceof Player player ? player : null;
    }

    /**
     * Counts horizontal neighbors whose bellows blows at this crucible, from 0 to 4.
     */
    private int adjacentBellows() {
        if (level == null) {
            return 0;
        }
        int count = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos side = this.worldPosition.relative(direction);
            var state = level.getBlockState(side);
            if (thaumcraft.common.blocks.BellowsBlock.isBlowingAt(level, state, side, this.worldPosition)) {
                count++;
            }
        }
        return count;
    }

    public void refreshBellows() {
        this.bellows = adjacentBellows();
    }

    /**
     * Fire blocks, any lava fluid, and nitor all count as heat.
     */
    private static boolean isHeatSource(BlockState state) {
        return state.is(BlockTags.FIRE)
                || state.getFluidState().is(FluidTags.LAVA)
                || state.is(TCBlocks.NITOR.get());
    }

    /**
     * The block update makes the client request getUpdatePacket, which carries the full saved tag.
     */
    public void setChangedAndSync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.heat = tag.getInt("Heat");
        // The Water key takes precedence. Without it, a FluidName/Amount pair naming water is read
        // unless Empty is set, and the result is clamped to 0–1000.
        if (tag.contains("Water")) {
            this.water = tag.getInt("Water");
        } else if (!tag.contains("Empty") && ("minecraft:water".equals(tag.getString("FluidName")) || "water".equals(tag.getString("FluidName")))) {
            this.water = tag.getInt("Amount");
        } else {
            this.water = 0;
        }
        this.water = Math.max(0, Math.min(MAX_WATER, this.water));
        this.ticks = tag.getLong("Ticks");
        this.aspects = AspectList.load(tag, "Aspects");
        // Bellows are recounted on the next heated tick, since neighbors may differ after loading.
        this.bellows = -1;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Heat is stored as a short and read back with getInt.
        tag.putShort("Heat", (short) this.heat);
        tag.putInt("Water", this.water);
        // The FluidName/Amount or Empty keys match the fallback forms that loadAdditional accepts.
        if (this.water > 0) {
            tag.putString("FluidName", "minecraft:water");
            tag.putInt("Amount", this.water);
        } else {
            tag.putBoolean("Empty", true);
        }
        tag.putLong("Ticks", this.ticks);
        this.aspects.save(tag, "Aspects");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same fields as disk saves: heat, water, ticks and aspects.
        return saveWithoutMetadata(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Builds an unregistered variable-range sound event under the thaumcraft namespace.
     */
    private static SoundEvent tcSound(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }
}
