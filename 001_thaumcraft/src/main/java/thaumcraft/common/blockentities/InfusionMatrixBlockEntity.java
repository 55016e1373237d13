/*
 * Runs an infusion altar: once activated over a valid pillar-and-pedestal structure, it matches
 * the item on the pedestal two blocks below, plus the items on surrounding pedestals, against
 * infusion recipes, then crafts over many ticks. On the server, tick schedules craftCycle, which
 * works through phases in a fixed order: draining player experience levels, draining essentia one
 * unit at a time, pulling ingredients off pedestals, and finally replacing the central item. Each
 * cycle may roll an instability event. Its odds rise with the structural imbalance computed in
 * scanSurroundings and with missing resources. On the client, tick only drives sounds, particles
 * and fade values from the few fields that sync sends down through the update tag.
 */
package thaumcraft.common.blockentities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractSkullBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.crafting.InfusionStabilizer;
import thaumcraft.common.ClientVisualHooks;
import thaumcraft.common.blocks.FluxBlock;
import thaumcraft.common.blocks.InfusionPillarBlock;
import thaumcraft.common.essentia.EssentiaHandler;
import thaumcraft.common.lib.crafting.TCInfusionRecipes;
import thaumcraft.common.network.LegacyNetworkEffects;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.registry.TCParticles;
import thaumcraft.common.registry.TCSounds;
import thaumcraft.common.warp.TCWarpEvents;

/**
 * Recipe state captured at craft start lives in the recipe fields and is consumed in place as
 * crafting proceeds; the server owns it, and only active, crafting, instability and the remaining
 * essentia reach the client.
 */
public final class InfusionMatrixBlockEntity extends BlockEntity {
    /**
     * Horizontal radius of the stabilizer scan in scanSurroundings, also passed as the search
     * range when draining essentia.
     */
    private static final int SOURCE_RANGE = 12;
    /**
     * Pedestals count only within this many blocks on both x and z, a smaller square inside the
     * stabilizer scan.
     */
    private static final int PEDESTAL_RANGE = 8;

    private boolean active;
    private boolean crafting;
    private boolean checkSurroundings = true;
    /**
     * Tick counter advanced on both sides every tick; the server tests it modulo the validity
     * interval and countDelay to schedule work, and its value is saved, so schedules keep their
     * phase across reloads.
     */
    private int count;
    /**
     * Client visual progress counter that rises while crafting and decays afterwards, exposed
     * through craftCount().
     */
    private int craftCount;
    /**
     * Instability roll threshold out of 500 per craft cycle; set to symmetry plus recipe
     * instability at craft start, and each later increment is capped at 25.
     */
    private int instability;
    /**
     * Structure imbalance from scanSurroundings, where lower is better; it feeds instability only
     * when a craft starts.
     */
    private int symmetry;
    private int recipeInstability;
    private int recipeExperience;
    /**
     * Countdown for the ingredient being drawn: 0 means none in progress, 5 after the first match,
     * and the item is consumed when it falls back to 0.
     */
    private int itemCount;
    /**
     * Ticks between craft cycles: 20 right after an experience level is taken, otherwise 10.
     */
    private int countDelay = 10;
    /**
     * Client fade value in 0..1, eased toward 1 while active and toward 0 while not.
     */
    private float startUp;
    /**
     * Client-only bookkeeping for the crafting sound and visuals; none of these fields are saved
     * or synced.
     */
    private boolean clientWasCrafting;
    private boolean clientLoopSoundStarted;
    private int clientCraftingTicks;
    private int clientCraftingSession;
    private boolean clientInfusionVisualActive;
    private int clientInfusionEndGrace;
    /**
     * Essentia still to drain. It drops one unit per successful drain and grows through
     * instability, so it is the live remaining cost, not the recipe's original cost.
     */
    private AspectList recipeEssentia = new AspectList();
    /**
     * Distinct aspects the recipe asked for at start; penalty essentia is drawn only from these.
     */
    private final ArrayList<Aspect> recipeAspectPool = new ArrayList<>();
    /**
     * Ingredients not yet taken, in recipe order; each is removed once consumed.
     */
    private final ArrayList<ItemStack> recipeIngredients = new ArrayList<>();
    private final ArrayList<BlockPos> pedestals = new ArrayList<>();
    /**
     * Result computed by the recipe from the central item at start, held until finishCraft.
     */
    private ItemStack recipeOutput = ItemStack.EMPTY;
    /**
     * Snapshot of the central item at craft start; every cycle compares the live central stack to
     * it and abandons the craft if it changed.
     */
    private ItemStack recipeInput = ItemStack.EMPTY;
    /**
     * True for transforming or enchantment recipes, whose result finishCraft may apply as a
     * component patch onto the live stack.
     */
    private boolean recipeMutatesInput;
    /**
     * Player who started the craft; looked up again at the end to fire the crafting event, and may
     * be offline by then.
     */
    private UUID recipePlayer;

    public InfusionMatrixBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.INFUSION_MATRIX.get(), pos, state);
    }

    /**
     * Runs on both sides each tick. The server rescans once when flagged and drops active if the
     * structure check fails, checking every 20 ticks while crafting and every 100 otherwise. It
     * also runs a craft cycle every countDelay ticks: with countDelay 10, cycles fall on count 10,
     * 20, 30.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, InfusionMatrixBlockEntity matrix) {
        matrix.count++;
        if (level.isClientSide) {
            matrix.tickClient();
            return;
        }
        if (matrix.checkSurroundings) {
            matrix.checkSurroundings = false;
            // The flag is cleared before scanning so each request scans once; load, activation and
            // a stalled essentia phase set it again.
            matrix.scanSurroundings();
        }
        if (matrix.active && matrix.count % (matrix.crafting ? 20 : 100) == 0 && !matrix.validLocation()) {
            matrix.active = false;
            matrix.sync();
            return;
        }
        // Math.max keeps a zero delay from reaching the modulo.
        if (matrix.active && matrix.crafting && matrix.count % Math.max(1, matrix.countDelay) == 0) {
            matrix.craftCycle((ServerLevel)level);
        }
    }

    /**
     * Drives client visuals from the synced crafting and active flags. A rising edge of crafting
     * plays the start sound and opens a new session number, and the loop sound starts once after
     * 65 crafting ticks. When crafting stops, visuals continue for a 20-tick grace period. After
     * that, craftCount drops to at most 50 and then falls by 2 per tick; for example, 180 becomes
     * 50, then 48, then 46.
     */
    private void tickClient() {
        if (this.crafting) {
            this.clientInfusionVisualActive = true;
            // Refreshed on every crafting tick, so a gap in the synced flag shorter than 20 ticks
            // continues the same session instead of starting a new one.
            this.clientInfusionEndGrace = 20;
            if (!this.clientWasCrafting) {
                this.clientWasCrafting = true;
                this.clientLoopSoundStarted = false;
                this.clientCraftingTicks = 0;
                this.clientCraftingSession++;
                playLocalSound("infuserstart", 0.5f, 1.0f);
            } else if (!this.clientLoopSoundStarted && this.clientCraftingTicks >= 65) {
                ClientVisualHooks.startInfusionLoop(this);
                this.clientLoopSoundStarted = true;
            }
            this.clientCraftingTicks++;
            this.craftCount++;
            this.level.addParticle(TCParticles.BLOCK_RUNE.get(), worldPosition.getX() + 0.5, worldPosition.getY() - 1.5, worldPosition.getZ() + 0.5, 0.5f + this.level.random.nextFloat() * 0.2f, 0.1F, 0.7f + this.level.random.nextFloat() * 0.3f);
        } else if (this.clientInfusionVisualActive && this.clientInfusionEndGrace > 0) {
            this.clientInfusionEndGrace--;
            this.clientCraftingTicks++;
            this.craftCount++;
        } else if (this.craftCount > 0) {
            this.clientInfusionVisualActive = false;
            this.craftCount = Math.max(0, Math.min(50, this.craftCount - 2));
        } else {
            this.clientInfusionVisualActive = false;
        }
        // Once visuals end, these are reset so the next crafting edge starts a fresh session and
        // sound sequence.
        if (!this.clientInfusionVisualActive) {
            this.clientWasCrafting = false;
            this.clientLoopSoundStarted = false;
            this.clientCraftingTicks = 0;
            this.clientInfusionEndGrace = 0;
        }
        // The step is a tenth of the current value but at least 0.001. From 0 it climbs 0.001 per
        // tick until about 0.01, then grows about 10% per tick; fading out mirrors this.
        if (this.active && this.startUp < 1.0f) {
            this.startUp = Math.min(1.0f, this.startUp + Math.max(this.startUp / 10.0f, 0.001f));
        } else if (!this.active && this.startUp > 0.0f) {
            this.startUp = Math.max(0.0f, this.startUp - Math.max(this.startUp / 10.0f, 0.001f));
        }
    }

    /**
     * Client-only sound at the block centre; tickClient is its only caller.
     */
    private void playLocalSound(String path, float volume, float pitch) {
        this.level.playLocalSound(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, TCSounds.event(path), SoundSource.BLOCKS, volume, pitch, false);
    }

    /**
     * Requires a pedestal block entity two blocks below. At each of the four diagonal corners one
     * block out, it also requires a lower pillar half with its pillar block entity two blocks
     * down, and an upper pillar half directly above it. Any missing piece returns false.
     */
    public boolean validLocation() {
        if (level == null || !(level.getBlockEntity(worldPosition.below(2)) instanceof PedestalBlockEntity)) {
            return false;
        }
        int[][] corners = {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}};
        for (int[] corner : corners) {
            BlockPos lower = worldPosition.offset(corner[0], -2, corner[1]);
            BlockPos upper = lower.above();
            if (!(level.getBlockState(lower).is(TCBlocks.INFUSION_PILLAR.get()) && level.getBlockEntity(lower) instanceof InfusionPillarBlockEntity
                    && !level.getBlockState(lower).getValue(InfusionPillarBlock.UPPER))) {
                return false;
            }
            if (!(level.getBlockState(upper).is(TCBlocks.INFUSION_PILLAR.get()) && level.getBlockState(upper).getValue(InfusionPillarBlock.UPPER))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Succeeds only on a valid structure, and also requests a rescan on the next server tick.
     */
    public void activate() {
        if (validLocation()) {
            active = true;
            checkSurroundings = true;
            sync();
        }
    }

    /**
     * Server-side entry point. It rescans, copies the central and surrounding pedestal items,
     * takes the first registered infusion recipe that matches, and snapshots everything the cycles
     * will consume. It returns false without starting a craft on any mismatch, and a broken
     * structure also clears active.
     */
    public boolean craftingStart(Player player) {
        if (level == null || level.isClientSide || !active || crafting) {
            return false;
        }
        if (!validLocation()) {
            active = false;
            sync();
            return false;
        }
        TCInfusionRecipes.bootstrap();
        scanSurroundings();
        PedestalBlockEntity center = centerPedestal();
        if (center == null || center.heldStack().isEmpty()) {
            return false;
        }
        ItemStack central = center.heldStack().copy();
        ArrayList<ItemStack> components = new ArrayList<>();
        for (BlockPos pedestalPos : pedestals) {
            if (level.getBlockEntity(pedestalPos) instanceof PedestalBlockEntity pedestal && !pedestal.heldStack().isEmpty()) {
                components.add(pedestal.heldStack().copy());
            }
        }
        // A recipe needs at least one surrounding item; the central item alone never starts a
        // craft.
        if (components.isEmpty()) {
            return false;
        }
        InfusionRecipe recipe = ThaumcraftApi.getCraftingRecipes().stream()
                .filter(InfusionRecipe.class::isInstance)
                .map(InfusionRecipe.class::cast)
                .filter(candidate -> candidate.matches(components, central, player))
                .findFirst()
                .orElse(null);
        if (recipe == null) {
            return false;
        }
        recipeInput = central.copy();
        recipeOutput = recipe.output(central, level.registryAccess());
        recipeMutatesInput = recipe.isTransforming() || recipe.isEnchantment();
        recipeIngredients.clear();
        recipeIngredients.addAll(recipe.components(central));
        recipeEssentia = recipe.aspects(central);
        recipeAspectPool.clear();
        recipeAspectPool.addAll(recipeEssentia.aspects());
        recipeInstability = recipe.instability(central);
        recipeExperience = recipe.experienceCost(central);
        // Starting instability is the structure imbalance plus the recipe's own. For example,
        // symmetry 2 and recipe instability 5 give 7, an 8-in-500 chance per cycle.
        instability = symmetry + recipeInstability;
        recipePlayer = player.getUUID();
        itemCount = 0;
        countDelay = 10;
        EssentiaHandler.refreshSources(this);
        crafting = true;
        level.playSound(null, worldPosition, infusionSound("craftstart"), SoundSource.BLOCKS, 0.5f, 1.0f);
        sync();
        return true;
    }

    /**
     * One crafting step, run every countDelay ticks. It first checks that the central item still
     * matches the snapshot, then rolls instability; a roll on a valid craft spends the whole cycle
     * on the event. Otherwise the phases run in strict order: experience until recipeExperience is
     * 0, essentia until none remains, ingredients until the list is empty, then finishCraft. Each
     * call advances at most one unit of progress.
     */
    private void craftCycle(ServerLevel level) {
        PedestalBlockEntity center = centerPedestal();
        boolean valid = center != null && !center.heldStack().isEmpty() && InfusionRecipe.sameForCrafting(center.heldStack(), recipeInput);
        // With instability 10, nextInt(500) <= 10 hits 11 of 500 values, about 2.2% per cycle;
        // zero instability never rolls.
        if (!valid || (instability > 0 && level.random.nextInt(500) <= instability)) {
            triggerInstability(level);
            if (valid) {
                sync();
                return;
            }
        }
        // A changed or missing central item still gets one instability event above before the
        // craft is abandoned.
        if (!valid) {
            abortCraft();
            level.playSound(null, worldPosition, infusionSound("craftfail"), SoundSource.BLOCKS, 1.0f, 0.6f);
            sync();
            return;
        }
        if (recipeExperience > 0) {
            drainExperience(level);
            return;
        }
        // Restores the normal pace once the experience phase, which sets a 20-tick delay, is over.
        if (countDelay != 10) {
            countDelay = 10;
        }
        if (recipeEssentia.visSize() > 0) {
            // Tries each aspect still owed in turn and stops at the first successful drain. Each
            // failed drain has a 1 in max(1, 100 - 3 * recipeInstability) chance to raise
            // instability, for example 1 in 85 for recipe instability 5.
            for (Aspect aspect : recipeEssentia.aspects()) {
                if (recipeEssentia.amount(aspect) <= 0) {
                    continue;
                }
                if (drainEssentia(level, aspect)) {
                    recipeEssentia.reduce(aspect, 1);
                    sync();
                    return;
                }
                if (level.random.nextInt(Math.max(1, 100 - recipeInstability * 3)) == 0) {
                    instability = Math.min(25, instability + 1);
                }
            }
            // No aspect could be drained, so the next tick rescans the surroundings and the next
            // cycle tries again.
            checkSurroundings = true;
            sync();
            return;
        }
        // Reached only once experience and essentia are both exhausted.
        if (recipeIngredients.isEmpty()) {
            finishCraft(level, center);
            return;
        }
        // When no pedestal holds any remaining ingredient, the cycle only adds penalty essentia
        // and the craft keeps waiting.
        consumeNextIngredient(level);
    }

    /**
     * Takes one level from the first player within 10 blocks who has any, deals 0 or 1 magic
     * damage, and slows the next cycle to 20 ticks. If players are near but none has levels, a 1
     * in 3 chance adds one penalty essentia. With no players in range nothing happens and the
     * craft waits.
     */
    private void drainExperience(ServerLevel level) {
        List<Player> players = level.getEntitiesOfClass(Player.class, new AABB(worldPosition).inflate(10.0));
        for (Player player : players) {
            if (player.experienceLevel > 0) {
                player.giveExperienceLevels(-1);
                recipeExperience--;
                player.hurt(level.damageSources().magic(), level.random.nextInt(2));
                LegacyNetworkEffects.infusionSource(level, worldPosition, worldPosition, player.getId());
                level.playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.7f, 2.0f + level.random.nextFloat() * 0.4f);
                countDelay = 20;
                sync();
                return;
            }
        }
        if (!players.isEmpty() && !recipeAspectPool.isEmpty() && level.random.nextInt(3) == 0) {
            addInstabilityEssentia(level);
            sync();
        }
    }

    /**
     * Walks the remaining ingredients in order and, for each one, the scanned pedestals, acting on
     * the first pedestal whose item matches. Drawing an item takes several cycles. The first match
     * sets itemCount to 5 and sends the source effect, and each later cycle counts down. At 0 the
     * pedestal keeps only the recipe remainder and the ingredient leaves the list, which takes 6
     * cycles, or 60 ticks, per item at countDelay 10.
     */
    private boolean consumeNextIngredient(ServerLevel level) {
        for (int ingredientIndex = 0; ingredientIndex < recipeIngredients.size(); ingredientIndex++) {
            ItemStack expected = recipeIngredients.get(ingredientIndex);
            for (BlockPos pedestalPos : pedestals) {
                if (!(level.getBlockEntity(pedestalPos) instanceof PedestalBlockEntity pedestal) || pedestal.heldStack().isEmpty()
                        || !InfusionRecipe.sameForCrafting(pedestal.heldStack(), expected)) {
                    continue;
                }
                if (itemCount == 0) {
                    itemCount = 5;
                    LegacyNetworkEffects.infusionSource(level, worldPosition, pedestalPos, 0);
                    sync();
                    return true;
                }
                if (--itemCount <= 0) {
                    ItemStack old = pedestal.heldStack().copy();
                    ItemStack remainder = InfusionRecipe.infusionRemainder(old, expected);
                    pedestal.setItem(0, remainder.isEmpty() ? ItemStack.EMPTY : remainder.copy());
                    recipeIngredients.remove(ingredientIndex);
                    itemCount = 0;
                    level.playSound(null, pedestalPos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.35f, 1.6f);
                    sync();
                }
                return true;
            }
            // This ingredient has no matching pedestal, so penalty essentia is added with chance 1
            // in (1 + index), certain for the first ingredient and 1 in 2 for the second, and the
            // loop moves on.
            if (!recipeAspectPool.isEmpty() && level.random.nextInt(1 + ingredientIndex) == 0) {
                addInstabilityEssentia(level);
                sync();
            }
        }
        return false;
    }

    /**
     * Callers ensure the pool is non-empty, as nextInt needs a positive bound. One unit of a
     * random original aspect is added to the remaining cost, so later cycles must drain it before
     * ingredients continue. Instability also rises by one, capped at 25, with chance 1 in max(1,
     * 50 - 2 * recipeInstability), for example 1 in 40 for recipe instability 5.
     */
    private void addInstabilityEssentia(ServerLevel level) {
        Aspect aspect = recipeAspectPool.get(level.random.nextInt(recipeAspectPool.size()));
        recipeEssentia.add(aspect, 1);
        if (level.random.nextInt(Math.max(1, 50 - recipeInstability * 2)) == 0) {
            instability = Math.min(25, instability + 1);
        }
    }

    /**
     * Returns whether EssentiaHandler drained the aspect within SOURCE_RANGE; craftCycle counts
     * each success as one unit.
     */
    private boolean drainEssentia(ServerLevel level, Aspect aspect) {
        return EssentiaHandler.drainEssentia(this, aspect, null, SOURCE_RANGE);
    }

    /**
     * Writes the result onto the central pedestal and fires the crafting event if the starting
     * player is still online. It then clears the recipe state, so tick stops cycling and a new
     * craft can start.
     */
    private void finishCraft(ServerLevel level, PedestalBlockEntity center) {
        center.setFromInfusion(resolveRecipeOutput(center.heldStack()));
        Player player = recipePlayer == null ? null : level.getPlayerByUUID(recipePlayer);
        if (player != null) {
            EventHooks.firePlayerCraftingEvent(player, center.heldStack(), new SimpleContainer(0));
        }
        crafting = false;
        instability = 0;
        recipeEssentia = new AspectList();
        recipeAspectPool.clear();
        recipeIngredients.clear();
        recipeInput = ItemStack.EMPTY;
        recipeOutput = ItemStack.EMPTY;
        recipeMutatesInput = false;
        recipeExperience = 0;
        itemCount = 0;
        EssentiaHandler.refreshSources(this);
        LegacyNetworkEffects.blockSparkle(level, center.getBlockPos(), -9999, 10);
        sync();
    }

    /**
     * A plain recipe, or a case where the items don't line up, returns a copy of the precomputed
     * output. For transforming or enchantment recipes whose output keeps the input's item, it
     * patches the live central stack with only the component differences between the snapshot
     * input and the output, so components the recipe didn't touch keep their live values.
     */
    private ItemStack resolveRecipeOutput(ItemStack currentInput) {
        if (!recipeMutatesInput || currentInput.isEmpty()
                || !currentInput.is(recipeInput.getItem())
                || !recipeOutput.is(recipeInput.getItem())) {
            return recipeOutput.copy();
        }
        // Keep the live stack and apply only the components the recipe changed
        ItemStack result = currentInput.copy();
        result.applyComponentsAndValidate(componentDelta(recipeInput, recipeOutput));
        return result;
    }

    /**
     * Builds a patch over the union of component types on both stacks. Equal values are skipped,
     * types missing from after are removed, and the rest are set to after's value. For example,
     * before {A, B=1} and after {B=2, C} yield remove A, set B=2 and set C.
     */
    private static DataComponentPatch componentDelta(ItemStack before, ItemStack after) {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        HashSet<DataComponentType<?>> types = new HashSet<>(before.getComponents().keySet());
        types.addAll(after.getComponents().keySet());
        for (DataComponentType<?> type : types) {
            appendComponentDelta(builder, type, before, after);
        }
        return builder.build();
    }

    /**
     * Generic helper, so each type's two values are read and compared under a matching type
     * parameter.
     */
    private static <T> void appendComponentDelta(DataComponentPatch.Builder builder, DataComponentType<T> type,
                                                 ItemStack before, ItemStack after) {
        T previous = before.get(type);
        T replacement = after.get(type);
        if (Objects.equals(previous, replacement)) {
            return;
        }
        if (replacement == null) {
            builder.remove(type);
        } else {
            builder.set(type, replacement);
        }
    }

    /**
     * Stops cycling and clears the cost and instability; the other recipe fields stay until the
     * next craftingStart overwrites them.
     */
    private void abortCraft() {
        crafting = false;
        instability = 0;
        recipeEssentia = new AspectList();
        EssentiaHandler.refreshSources(this);
    }

    /**
     * Picks one of 21 equally likely outcomes, so each effect's weight follows how many case
     * labels it has. Plain eject is 4 in 21 and a single zap 3 in 21. The other three ejects and a
     * single harm are 2 each. Destroy-gas, explosion, zap-all, harm-all, destroy-goo and warp are
     * 1 each. Every value from 0 to 20 has a case.
     */
    private void triggerInstability(ServerLevel level) {
        int event = level.random.nextInt(21);
        switch (event) {
            case 0, 2, 10, 13 -> affectRandomPedestal(level, PedestalFailure.EJECT);
            case 1, 11 -> affectRandomPedestal(level, PedestalFailure.EJECT_GAS);
            case 3, 8, 14 -> instabilityZap(level, false);
            case 4, 15 -> affectRandomPedestal(level, PedestalFailure.EJECT_EXPLODE);
            case 5, 16 -> instabilityHarm(level, false);
            case 6, 17 -> affectRandomPedestal(level, PedestalFailure.EJECT_GOO);
            case 7 -> affectRandomPedestal(level, PedestalFailure.DESTROY_GAS);
            // Explosion of strength 1.5 up to 2.5 with interaction NONE, so blocks are not broken.
            case 9 -> level.explode(null, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, 1.5f + level.random.nextFloat(), Level.ExplosionInteraction.NONE);
            case 12 -> instabilityZap(level, true);
            case 18 -> instabilityHarm(level, true);
            case 19 -> affectRandomPedestal(level, PedestalFailure.DESTROY_GOO);
            case 20 -> instabilityWarp(level);
            default -> {
            }
        }
    }

    /**
     * Kinds of pedestal mishap; destroysItem decides whether the held item is deleted or dropped
     * into the world before the side effect runs.
     */
    private enum PedestalFailure {
        EJECT(false),
        EJECT_GOO(false),
        EJECT_GAS(false),
        DESTROY_GOO(true),
        DESTROY_GAS(true),
        EJECT_EXPLODE(false);

        private final boolean destroysItem;

        PedestalFailure(boolean destroysItem) {
            this.destroysItem = destroysItem;
        }

        private boolean destroysItem() {
            return this.destroysItem;
        }
    }

    /**
     * Deals 4 to 7 magic damage, with a zap from the matrix, to the first living entity within 10
     * blocks, or to all of them when all is set.
     */
    private void instabilityZap(ServerLevel level, boolean all) {
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, new AABB(worldPosition).inflate(10.0));
        for (LivingEntity target : targets) {
            sendInstabilityZap(level, target.getX(), target.getY(0.5), target.getZ());
            target.hurt(level.damageSources().magic(), 4.0f + level.random.nextInt(4));
            if (!all) {
                break;
            }
        }
    }

    /**
     * Gives each affected entity either 6 seconds of flux taint or 2 minutes of vis exhaustion
     * with its cure set emptied. Only the first entity is affected unless all is set.
     */
    private void instabilityHarm(ServerLevel level, boolean all) {
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, new AABB(worldPosition).inflate(10.0));
        for (LivingEntity target : targets) {
            if (level.random.nextBoolean()) {
                target.addEffect(new MobEffectInstance(TCMobEffects.FLUX_TAINT, 120, 0, false, true));
            } else {
                MobEffectInstance exhaustion = new MobEffectInstance(TCMobEffects.VIS_EXHAUSTION, 2400, 0, true, true);
                exhaustion.getCures().clear();
                target.addEffect(exhaustion);
            }
            if (!all) {
                break;
            }
        }
    }

    /**
     * Picks one random player within 10 blocks: 1 in 4 gains one sticky warp, otherwise 1 to 5
     * temporary warp.
     */
    private void instabilityWarp(ServerLevel level) {
        List<Player> players = level.getEntitiesOfClass(Player.class, new AABB(worldPosition).inflate(10.0));
        if (players.isEmpty()) {
            return;
        }
        Player target = players.get(level.random.nextInt(players.size()));
        if (level.random.nextFloat() < 0.25f) {
            TCWarpEvents.addStickyWarp(target, 1);
        } else {
            TCWarpEvents.addTemporaryWarp(target, 1 + level.random.nextInt(5));
        }
    }

    /**
     * Tries up to 50 random picks, repeats allowed, for a scanned pedestal still holding an item,
     * then affects the first one found and returns; if none is found, nothing happens. Ejected
     * items drop as a copy at the pedestal's top before the slot is cleared.
     */
    private void affectRandomPedestal(ServerLevel level, PedestalFailure failure) {
        for (int attempt = 0; attempt < 50 && !pedestals.isEmpty(); attempt++) {
            BlockPos pos = pedestals.get(level.random.nextInt(pedestals.size()));
            if (!(level.getBlockEntity(pos) instanceof PedestalBlockEntity pedestal) || pedestal.heldStack().isEmpty()) {
                continue;
            }
            if (failure.destroysItem()) {
                pedestal.clearContent();
            } else {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, pedestal.heldStack().copy());
                pedestal.clearContent();
            }
            if (failure == PedestalFailure.EJECT_GOO || failure == PedestalFailure.DESTROY_GOO) {
                placeFlux(level, pos.above(), false);
            } else if (failure == PedestalFailure.EJECT_GAS || failure == PedestalFailure.DESTROY_GAS) {
                placeFlux(level, pos.above(), true);
            } else if (failure == PedestalFailure.EJECT_EXPLODE) {
                level.explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 1.0f, Level.ExplosionInteraction.NONE);
            }
            sendInstabilityZap(level, pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5);
            LegacyNetworkEffects.blockSparkle(level, pos, 0xc000c0, 5);
            return;
        }
    }

    /**
     * Replaces whatever is at pos with flux at density 7, notifying neighbours and clients, then
     * adds particles and a sound.
     */
    private void placeFlux(ServerLevel level, BlockPos pos, boolean gas) {
        BlockState flux = FluxBlock.stateForDensity(gas ? TCBlocks.FLUX_GAS.get() : TCBlocks.FLUX_GOO.get(), 7);
        level.setBlock(pos, flux, Block.UPDATE_ALL);
        level.sendParticles(gas ? ParticleTypes.WITCH : ParticleTypes.ITEM_SLIME, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 12, 0.3, 0.25, 0.3, 0.04);
        level.playSound(null, pos, gas ? SoundEvents.FIRE_EXTINGUISH : SoundEvents.GENERIC_SWIM, SoundSource.BLOCKS, 0.3f, 1.0f);
    }

    private void sendInstabilityZap(ServerLevel level, double toX, double toY, double toZ) {
        Vec3 from = worldPosition.getCenter();
        LegacyNetworkEffects.blockZap(level, from, new Vec3(toX, toY, toZ));
    }

    /**
     * Rebuilds the pedestal list and recomputes symmetry. It scans every column in a 25 by 25
     * square around the matrix except its own, from 5 blocks above down to 10 below. In columns
     * within 8 blocks on x and z, the highest pedestal below the matrix is recorded, and every
     * other scanned position holding a stabilizer is collected.
     */
    private void scanSurroundings() {
        if (level == null) {
            return;
        }
        pedestals.clear();
        ArrayList<BlockPos> stabilizers = new ArrayList<>();
        for (int x = -SOURCE_RANGE; x <= SOURCE_RANGE; x++) {
            for (int z = -SOURCE_RANGE; z <= SOURCE_RANGE; z++) {
                if (x == 0 && z == 0) {
                    continue;
                }
                boolean foundPedestal = false;
                // yScan counts downward because the offset subtracts it: -5 is five blocks above
                // and 10 is ten below.
                for (int yScan = -5; yScan <= 10; yScan++) {
                    BlockPos pos = worldPosition.offset(x, -yScan, z);
                    if (!foundPedestal && yScan > 0 && Math.abs(x) <= PEDESTAL_RANGE && Math.abs(z) <= PEDESTAL_RANGE
                            && level.getBlockEntity(pos) instanceof PedestalBlockEntity) {
                        pedestals.add(pos.immutable());
                        foundPedestal = true;
                    } else if (isStabilizer(pos)) {
                        stabilizers.add(pos.immutable());
                    }
                }
            }
        }
        // Unmatched pedestals and stabilizers raise the imbalance; mirrored pairs cancel it out
        int imbalance = 0;
        // Each pedestal adds 3 if it holds an item, else 2. A pedestal block entity at the
        // mirrored position takes off 2, and 1 more if both hold items. So a mirrored pair that is
        // both filled or both empty adds 0, a pair with only one filled adds 1, and a lone filled
        // pedestal adds 3.
        for (BlockPos pedestalPos : pedestals) {
            boolean hasItem = level.getBlockEntity(pedestalPos) instanceof PedestalBlockEntity pedestal && !pedestal.heldStack().isEmpty();
            imbalance += hasItem ? 3 : 2;
            BlockPos opposite = opposite(pedestalPos);
            if (level.getBlockEntity(opposite) instanceof PedestalBlockEntity oppositePedestal) {
                imbalance -= 2;
                if (hasItem && !oppositePedestal.heldStack().isEmpty()) {
                    imbalance--;
                }
            }
        }
        // Each stabilizer adds 0.1, and one with a mirrored partner nets -0.1, so matched
        // stabilizers slowly offset the pedestal imbalance.
        float stabilizerImbalance = 0.0f;
        for (BlockPos stabilizer : stabilizers) {
            stabilizerImbalance += 0.1f;
            if (isStabilizer(opposite(stabilizer))) {
                stabilizerImbalance -= 0.2f;
            }
        }
        // The cast truncates toward zero: imbalance 3 with four mirrored stabilizers (-0.4) gives
        // 2.6, stored as 2.
        symmetry = (int)(imbalance + stabilizerImbalance);
    }

    // Mirrors a position horizontally through the matrix column
    private BlockPos opposite(BlockPos pos) {
        // For example, with the matrix at x 100, z 50, the position x 103, z 48 maps to x 97, z
        // 52; y is kept.
        return new BlockPos(worldPosition.getX() * 2 - pos.getX(), pos.getY(), worldPosition.getZ() * 2 - pos.getZ());
    }

    /**
     * Blocks implementing InfusionStabilizer decide for themselves; any skull block counts without
     * condition.
     */
    private boolean isStabilizer(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof InfusionStabilizer stabilizer) {
            return stabilizer.canStabilizeInfusion(level, pos, state);
        }
        return state.getBlock() instanceof AbstractSkullBlock;
    }

    @Nullable
    private PedestalBlockEntity centerPedestal() {
        // The central pedestal sits two blocks below; the result is null when it is absent or no
        // level is attached.
        return level != null && level.getBlockEntity(worldPosition.below(2)) instanceof PedestalBlockEntity pedestal ? pedestal : null;
    }

    public boolean active() { return active; }
    public boolean crafting() { return crafting; }
    public int clientCraftingSession() { return clientCraftingSession; }
    public int clientCraftingTicks() { return clientCraftingTicks; }
    public boolean clientInfusionVisualActive() { return clientInfusionVisualActive; }
    public int craftCount() { return craftCount; }
    public int instability() { return instability; }
    public int symmetry() { return symmetry; }
    /**
     * Hands out AspectList.copy() rather than the live list that the cycles reduce.
     */
    public AspectList remainingEssentia() { return recipeEssentia.copy(); }
    public float startUp() { return startUp; }

    /**
     * Marks the block entity for saving and, on the server, sends a block update so clients
     * receive the data from getUpdatePacket.
     */
    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Values prefer the capitalized key and fall back to the lowercase one, matching the pairs
        // that saveAdditional writes.
        active = tag.contains("Active") ? tag.getBoolean("Active") : tag.getBoolean("active");
        crafting = tag.contains("Crafting") ? tag.getBoolean("Crafting") : tag.getBoolean("crafting");
        count = tag.getInt("Count");
        craftCount = tag.getInt("CraftCount");
        instability = tag.contains("Instability") ? tag.getInt("Instability") : tag.getShort("instability");
        symmetry = tag.getInt("Symmetry");
        recipeInstability = tag.contains("RecipeInstability") ? tag.getInt("RecipeInstability") : tag.getInt("recipeinst");
        recipeExperience = tag.contains("RecipeExperience") ? tag.getInt("RecipeExperience") : tag.getInt("recipexp");
        itemCount = tag.getInt("ItemCount");
        // Clamped to at least 1 so a stored 0 can't reach the modulo in tick; when the key is
        // absent, it defaults to 10.
        countDelay = tag.contains("CountDelay", Tag.TAG_INT) ? Math.max(1, tag.getInt("CountDelay")) : 10;
        recipeEssentia = tag.contains("RecipeEssentia", Tag.TAG_LIST)
                ? AspectList.load(tag, "RecipeEssentia")
                : AspectList.load(tag, "Aspects");
        recipeAspectPool.clear();
        ListTag aspectPool = tag.getList("RecipeAspectPool", Tag.TAG_COMPOUND);
        for (int i = 0; i < aspectPool.size(); i++) {
            Aspect aspect = Aspect.get(aspectPool.getCompound(i).getString("key"));
            if (aspect != null && !recipeAspectPool.contains(aspect)) {
                recipeAspectPool.add(aspect);
            }
        }
        // With no stored pool, the pool is rebuilt from the aspects of the remaining cost.
        if (recipeAspectPool.isEmpty()) {
            recipeAspectPool.addAll(recipeEssentia.aspects());
        }
        recipeInput = tag.contains("RecipeInput", Tag.TAG_COMPOUND)
                ? InfusionStackCodec.load(tag.getCompound("RecipeInput"), registries)
                : ItemStack.EMPTY;
        recipeOutput = tag.contains("RecipeOutput", Tag.TAG_COMPOUND)
                ? InfusionStackCodec.load(tag.getCompound("RecipeOutput"), registries)
                : ItemStack.EMPTY;
        recipeMutatesInput = tag.getBoolean("RecipeMutatesInput");
        recipeIngredients.clear();
        ListTag ingredients = tag.getList("RecipeIngredients", Tag.TAG_COMPOUND);
        for (int i = 0; i < ingredients.size(); i++) {
            ItemStack stack = InfusionStackCodec.load(ingredients.getCompound(i), registries);
            if (!stack.isEmpty()) {
                recipeIngredients.add(stack);
            }
        }
        recipePlayer = tag.hasUUID("RecipePlayer") ? tag.getUUID("RecipePlayer") : null;
        // Pedestal positions aren't saved, so the next server tick rescans to rebuild them.
        EssentiaHandler.refreshSources(this);
        checkSurroundings = true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Several keys are written under both spellings so loadAdditional can read either.
        tag.putBoolean("Active", active);
        tag.putBoolean("Crafting", crafting);
        tag.putBoolean("active", active);
        tag.putBoolean("crafting", crafting);
        tag.putInt("Count", count);
        tag.putInt("CraftCount", craftCount);
        tag.putInt("Instability", instability);
        tag.putShort("instability", (short)instability);
        tag.putInt("Symmetry", symmetry);
        tag.putInt("RecipeInstability", recipeInstability);
        tag.putInt("RecipeExperience", recipeExperience);
        tag.putInt("recipeinst", recipeInstability);
        tag.putInt("recipexp", recipeExperience);
        // recipetype records 1 while experience is still owed, otherwise 0; loadAdditional doesn't
        // read it.
        tag.putInt("recipetype", recipeExperience > 0 ? 1 : 0);
        tag.putInt("ItemCount", itemCount);
        tag.putInt("CountDelay", countDelay);
        recipeEssentia.save(tag, "RecipeEssentia");
        recipeEssentia.save(tag, "Aspects");
        ListTag aspectPool = new ListTag();
        for (Aspect aspect : recipeAspectPool) {
            CompoundTag entry = new CompoundTag();
            entry.putString("key", aspect.tag());
            aspectPool.add(entry);
        }
        tag.put("RecipeAspectPool", aspectPool);
        if (!recipeInput.isEmpty()) {
            tag.put("RecipeInput", InfusionStackCodec.save(recipeInput, registries));
        }
        if (!recipeOutput.isEmpty()) {
            tag.put("RecipeOutput", InfusionStackCodec.save(recipeOutput, registries));
        }
        tag.putBoolean("RecipeMutatesInput", recipeMutatesInput);
        ListTag ingredients = new ListTag();
        for (ItemStack ingredient : recipeIngredients) {
            ingredients.add(InfusionStackCodec.save(ingredient, registries));
        }
        tag.put("RecipeIngredients", ingredients);
        if (recipePlayer != null) {
            tag.putUUID("RecipePlayer", recipePlayer);
        }
    }

    /**
     * Only active, crafting, instability and the remaining essentia go to clients; tickClient
     * derives everything else locally.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Active", active);
        tag.putBoolean("Crafting", crafting);
        tag.putInt("Instability", instability);
        recipeEssentia.save(tag, "RecipeEssentia");
        return tag;
    }

    /**
     * Replaces just the four synced fields and leaves the client-side visual state untouched.
     */
    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        active = tag.getBoolean("Active");
        crafting = tag.getBoolean("Crafting");
        instability = tag.getInt("Instability");
        recipeEssentia = AspectList.load(tag, "RecipeEssentia");
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider registries) {
        handleUpdateTag(pkt.getTag(), registries);
    }

    /**
     * Resolves a sound path through TCSounds, the same lookup playLocalSound uses.
     */
    private static SoundEvent infusionSound(String path) {
        return TCSounds.event(path);
    }
}
