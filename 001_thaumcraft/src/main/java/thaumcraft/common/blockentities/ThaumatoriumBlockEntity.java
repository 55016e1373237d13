/*
 * Runs an automatic crucible crafter. It holds one catalyst stack, draws essentia one unit at a
 * time from neighbouring essentia transports into its own aspect list, and when the chosen
 * recipe's aspects are all present it uses up one catalyst and puts the output into the inventory
 * in front or drops it. serverTick drives the work: every 40 ticks it rechecks heat and recipe
 * capacity, and every fifth tick it picks a recipe, sets suction to the first missing aspect, and
 * then either pulls essentia or completes the craft. Active recipes are kept as hashes, with a
 * player-name list of the same length beside them. State changes go through setChangedAndSync, so
 * clients receive the full saved data, and loading accepts both current and older tag keys.
 */
package thaumcraft.common.blockentities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.common.blocks.MnemonicMatrixBlock;
import thaumcraft.common.blocks.ThaumatoriumBlock;
import thaumcraft.common.essentia.EssentiaTransport;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.research.TCResearchManager;

/**
 * Acts as a one-slot Container for the catalyst and as an essentia sink only: canOutputTo is false
 * for every face, so essentia leaves only by being cleared when a craft completes.
 */
public class ThaumatoriumBlockEntity extends BlockEntity implements Container, WorldlyContainer, EssentiaTransport {
    public static final int CATALYST_SLOT = 0;
    private static final int[] CATALYST_SLOTS = {CATALYST_SLOT};
    /**
     * Suction offered while an aspect is missing. pullFrom only draws from sources whose own
     * suction on the facing side is below this and whose minimum suction does not exceed it.
     */
    private static final int SUCTION = 128;

    private ItemStack catalyst = ItemStack.EMPTY;
    /**
     * Holds only what the current recipe still needs, because addToContainer caps each aspect at
     * the recipe amount. completeRecipe replaces it with an empty list.
     */
    private AspectList essentia = new AspectList();
    /**
     * Hashes of activated recipes in activation order. Entry i pairs with recipePlayers entry i,
     * which holds the scoreboard name of the player who activated it, or "" when there was none.
     */
    private final List<Integer> activeRecipeHashes = new ArrayList<>();
    private final List<String> recipePlayers = new ArrayList<>();
    /**
     * Index into matchingRecipes() for GUI browsing. It is separate from currentCraftIndex, which
     * indexes activeRecipeHashes.
     */
    private int selectedRecipeIndex;
    /**
     * -1 means no craft is in progress. currentRecipe is the recipe resolved from this index and
     * is reset together with it.
     */
    private int currentCraftIndex = -1;
    @Nullable
    private CrucibleRecipe currentRecipe;
    private int craftProgress;
    /**
     * Saved and loaded, so the 40-tick and 5-tick cycles keep their phase across reloads.
     */
    private int ticks;
    /**
     * Recomputed from adjacent mnemonic matrices as 1 plus 2 per matrix. It is never below 1.
     */
    private int maxRecipes = 1;
    private boolean heated;
    /**
     * Client-side count of remaining particle ticks, set by triggerEvent and counted down in
     * clientTick.
     */
    private int venting;
    /**
     * Horizontal direction data value read from an older save and applied once on the next server
     * tick. -1 means none is pending.
     */
    private int pendingLegacyFacing = -1;
    @Nullable
    private Aspect currentSuction;

    /**
     * Exposes five ints to a menu. set ignores indices 1 and 3 because those values are derived
     * from the essentia list and the active list, and it clamps the others to their minimums.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> craftProgress;
                case 1 -> essentia.totalAmount();
                case 2 -> selectedRecipeIndex;
                case 3 -> activeRecipeHashes.size();
                case 4 -> maxRecipes;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> craftProgress = Math.max(0, value);
                case 2 -> selectedRecipeIndex = Math.max(0, value);
                case 4 -> maxRecipes = Math.max(1, value);
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            return 5;
        }
    };

    public ThaumatoriumBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(TCBlockEntityTypes.THAUMATORIUM.get(), worldPosition, blockState);
    }

    /**
     * Each crafting step moves at most one unit of essentia or completes one craft. Every exit
     * path ends in one setChangedAndSync, and only when something changed.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ThaumatoriumBlockEntity thaumatorium) {
        boolean changed = thaumatorium.applyLegacyFacing(level, pos, state);
        // Read from the block entity after the legacy facing step rather than taken from the state
        // parameter.
        BlockState currentState = thaumatorium.getBlockState();
        // Runs on the first tick after placement or a load with ticks at 0, then whenever ticks is
        // a multiple of 40. Because the counter is incremented after this check, the refresh and
        // the crafting step happen on different counts.
        if (thaumatorium.ticks == 0 || thaumatorium.ticks % 40 == 0) {
            boolean nowHeated = thaumatorium.isHeated(level, pos);
            changed |= thaumatorium.heated != nowHeated;
            thaumatorium.heated = nowHeated;
            changed |= thaumatorium.updateRecipeCapacity(level, pos, currentState);
        }

        thaumatorium.ticks++;
        // Crafting runs when ticks is a multiple of 5 after the increment and the block is heated.
        // A redstone signal at this block, above it or below it pauses it, and so does an empty
        // active list.
        if (thaumatorium.heated && !thaumatorium.isPowered(level, pos) && thaumatorium.ticks % 5 == 0
                && !thaumatorium.activeRecipeHashes.isEmpty()) {
            // With no catalyst, suction is cleared so neighbours stop offering essentia.
            if (thaumatorium.catalyst.isEmpty()) {
                if (thaumatorium.currentSuction != null) {
                    thaumatorium.currentSuction = null;
                    changed = true;
                }
                if (changed) {
                    thaumatorium.setChangedAndSync();
                }
                return;
            }

            // Keeps the current craft if it is still valid. Otherwise it takes the first active
            // recipe that matches the catalyst, and returns early when none does.
            changed |= thaumatorium.selectCurrentRecipe();
            CrucibleRecipe recipe = thaumatorium.currentRecipe;
            if (recipe == null || thaumatorium.currentCraftIndex < 0) {
                if (changed) {
                    thaumatorium.setChangedAndSync();
                }
                return;
            }

            ItemStack output = recipe.getRecipeOutput();
            // Waits before pulling any essentia while a container in front cannot take the whole
            // output.
            if (!thaumatorium.canAcceptOutput(level, pos, currentState, output)) {
                if (changed) {
                    thaumatorium.setChangedAndSync();
                }
                return;
            }

            // Aspects are tried in sortedByTag order, so suction names one predictable aspect at a
            // time.
            Aspect missing = thaumatorium.firstMissingAspect(recipe);
            if (thaumatorium.currentSuction != missing) {
                thaumatorium.currentSuction = missing;
                changed = true;
            }

            // Progress is set to 100 before completion. completeRecipe sets it back to 0 on
            // success and leaves it at 100 if completion fails.
            if (missing == null) {
                thaumatorium.craftProgress = 100;
                changed |= thaumatorium.completeRecipe(level, pos, currentState, recipe);
            } else {
                changed |= thaumatorium.pullOneEssentia(level, pos, currentState, missing);
                // Recomputed after each pull, so the value stays at most 99 until completion.
                int progress = thaumatorium.progressFor(recipe);
                changed |= thaumatorium.craftProgress != progress;
                thaumatorium.craftProgress = progress;
            }
            if (changed) {
                thaumatorium.setChangedAndSync();
            }
            return;
        }
        if (changed) {
            thaumatorium.setChangedAndSync();
        }
    }

    /**
     * Spawns one particle per client tick while venting lasts, half a block out from the front
     * face with ±0.1 jitter and a 0.25 drift outward. Starting from 7, the decremented values 6, 3
     * and 0 give witch particles and the other four give poof.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, ThaumatoriumBlockEntity thaumatorium) {
        if (thaumatorium.venting <= 0) {
            return;
        }
        thaumatorium.venting--;
        Direction facing = thaumatorium.facing(state);
        double fx = 0.1 - level.random.nextDouble() * 0.2;
        double fy = 0.1 - level.random.nextDouble() * 0.2;
        double fz = 0.1 - level.random.nextDouble() * 0.2;
        double mx = facing.getStepX() * 0.25 + 0.1 - level.random.nextDouble() * 0.2;
        double my = 0.1 - level.random.nextDouble() * 0.2;
        double mz = facing.getStepZ() * 0.25 + 0.1 - level.random.nextDouble() * 0.2;
        level.addParticle(thaumatorium.venting % 3 == 0 ? ParticleTypes.WITCH : ParticleTypes.POOF,
                pos.getX() + 0.5 + fx + facing.getStepX() * 0.5,
                pos.getY() + 0.5 + fy,
                pos.getZ() + 0.5 + fz + facing.getStepZ() * 0.5,
                mx, my, mz);
    }

    public ContainerData dataAccess() {
        return dataAccess;
    }

    public AspectList storedEssentia() {
        return essentia.copy();
    }

    @Nullable
    public Aspect currentSuction() {
        return currentSuction;
    }

    @Nullable
    public CrucibleRecipe currentRecipe() {
        return currentRecipe;
    }

    public int currentCraftIndex() {
        return currentCraftIndex;
    }

    public int craftProgress() {
        return craftProgress;
    }

    public int ventingTicks() {
        return venting;
    }

    public boolean heated() {
        return heated;
    }

    public ItemStack catalystStack() {
        return catalyst;
    }

    public int activeRecipeCount() {
        return activeRecipeHashes.size();
    }

    /**
     * List.copyOf returns an unmodifiable snapshot, so callers cannot change the active list
     * through it.
     */
    public List<Integer> activeRecipeHashes() {
        return List.copyOf(activeRecipeHashes);
    }

    public int maxRecipes() {
        return maxRecipes;
    }

    public boolean isRecipeActive(CrucibleRecipe recipe) {
        return recipe != null && activeRecipeHashes.contains(recipe.hash);
    }

    /**
     * Resolves the active hashes in activation order and silently skips hashes with no registered
     * recipe.
     */
    public List<CrucibleRecipe> displayRecipes() {
        List<CrucibleRecipe> recipes = new ArrayList<>();
        for (int hash : activeRecipeHashes) {
            CrucibleRecipe recipe = findRecipe(hash);
            if (recipe != null) {
                recipes.add(recipe);
            }
        }
        return recipes;
    }

    /**
     * Lists active recipes plus every crucible recipe whose catalyst matches the held stack, in
     * registry order. selectedRecipeIndex and toggleRecipe(int) index this list, so their meaning
     * shifts when the catalyst or the active set changes.
     */
    public List<CrucibleRecipe> matchingRecipes() {
        List<CrucibleRecipe> recipes = new ArrayList<>();
        for (Object object : ThaumcraftApi.getCraftingRecipes()) {
            if (!(object instanceof CrucibleRecipe recipe)) {
                continue;
            }
            if (activeRecipeHashes.contains(recipe.hash) || recipe.catalystMatches(catalyst)) {
                recipes.add(recipe);
            }
        }
        return recipes;
    }

    /**
     * Like matchingRecipes, except a catalyst match only counts when the player has researched the
     * recipe key. Active recipes are listed regardless of research.
     */
    public List<CrucibleRecipe> visibleRecipes(Player player) {
        List<CrucibleRecipe> recipes = new ArrayList<>();
        for (Object object : ThaumcraftApi.getCraftingRecipes()) {
            if (!(object instanceof CrucibleRecipe recipe)) {
                continue;
            }
            boolean researchedMatch = TCResearchManager.has(player, recipe.key) && recipe.catalystMatches(catalyst);
            if (researchedMatch || activeRecipeHashes.contains(recipe.hash)) {
                recipes.add(recipe);
            }
        }
        return recipes;
    }

    /**
     * Resets an out-of-range selectedRecipeIndex to 0 as a side effect, without syncing.
     */
    @Nullable
    public CrucibleRecipe selectedRecipe() {
        List<CrucibleRecipe> recipes = matchingRecipes();
        if (recipes.isEmpty()) {
            return null;
        }
        if (selectedRecipeIndex >= recipes.size()) {
            selectedRecipeIndex = 0;
        }
        return recipes.get(selectedRecipeIndex);
    }

    public int selectedRecipeIndex() {
        return selectedRecipeIndex;
    }

    public void cycleRecipe(int direction) {
        List<CrucibleRecipe> recipes = matchingRecipes();
        // floorMod wraps in both directions. For example, with index 0, direction -1 and three
        // recipes, the result is 2.
        selectedRecipeIndex = recipes.isEmpty() ? 0 : Math.floorMod(selectedRecipeIndex + direction, recipes.size());
        setChangedAndSync();
    }

    public boolean toggleRecipe(int recipeIndex) {
        List<CrucibleRecipe> recipes = matchingRecipes();
        // Toggles with no player, so a recipe activated this way stores "" and later fires no
        // crafting event.
        return recipeIndex >= 0 && recipeIndex < recipes.size() && toggleRecipe(recipes.get(recipeIndex), null);
    }

    /**
     * Deactivates an active recipe, otherwise activates it if capacity allows. Returns true only
     * when the active list changed.
     */
    public boolean toggleRecipe(CrucibleRecipe recipe, @Nullable Player player) {
        if (recipe == null) {
            return false;
        }
        int activeIndex = activeRecipeHashes.indexOf(recipe.hash);
        if (activeIndex >= 0) {
            activeRecipeHashes.remove(activeIndex);
            if (activeIndex < recipePlayers.size()) {
                recipePlayers.remove(activeIndex);
            }
            // Removing an entry shifts later indices, so any craft in progress is dropped and the
            // next crafting step reselects one. Gathered essentia is kept.
            currentCraftIndex = -1;
            currentRecipe = null;
        } else {
            // Capacity is recomputed here, so a matrix placed since the last 40-tick check counts
            // right away.
            updateRecipeCapacity(level, worldPosition, getBlockState());
            if (activeRecipeHashes.size() >= maxRecipes) {
                return false;
            }
            activeRecipeHashes.add(recipe.hash);
            recipePlayers.add(player == null ? "" : player.getScoreboardName());
        }
        normalizeRecipePlayers();
        setChangedAndSync();
        return true;
    }

    public boolean insertCatalyst(ItemStack stack, boolean simulate) {
        // Accepts one item per call: into an empty slot, or onto a catalyst with the same item and
        // components that is below the lower of the container limit and the item's stack limit.
        // With simulate set, it only reports whether insertion is possible.
        if (stack.isEmpty() || !catalyst.isEmpty() && (!ItemStack.isSameItemSameComponents(catalyst, stack) || catalyst.getCount() >= Math.min(getMaxStackSize(), catalyst.getMaxStackSize()))) {
            return false;
        }
        if (!simulate) {
            if (catalyst.isEmpty()) {
                catalyst = stack.copyWithCount(1);
            } else {
                catalyst.grow(1);
            }
            setChangedAndSync();
        }
        return true;
    }

    /**
     * Builds one translatable line from the selected recipe's output name, total essentia, active
     * count, capacity and the missing aspect.
     */
    public Component status() {
        CrucibleRecipe recipe = selectedRecipe();
        Component output = recipe == null ? Component.translatable("status.thaumcraft.no_recipe") : recipe.getRecipeOutput().getHoverName();
        Component missing = currentSuction == null ? Component.translatable("status.thaumcraft.none") : currentSuction.displayName();
        return Component.translatable("status.thaumcraft.thaumatorium", output, essentia.totalAmount(), activeRecipeHashes.size(),
                maxRecipes, missing);
    }

    /**
     * Returns false without changes while the current index still resolves to the same recipe and
     * the catalyst still matches it. Otherwise it scans the active list from the start and reports
     * whether the index or recipe changed.
     */
    private boolean selectCurrentRecipe() {
        CrucibleRecipe selected = recipeAt(currentCraftIndex);
        if (selected != null && selected == currentRecipe && selected.catalystMatches(catalyst)) {
            return false;
        }

        int previousIndex = currentCraftIndex;
        CrucibleRecipe previousRecipe = currentRecipe;
        currentCraftIndex = -1;
        currentRecipe = null;
        for (int i = 0; i < activeRecipeHashes.size(); i++) {
            CrucibleRecipe recipe = recipeAt(i);
            if (recipe != null && recipe.catalystMatches(catalyst)) {
                currentCraftIndex = i;
                currentRecipe = recipe;
                break;
            }
        }
        return previousIndex != currentCraftIndex || previousRecipe != currentRecipe;
    }

    @Nullable
    private CrucibleRecipe recipeAt(int index) {
        // Bounds-checked, so -1 and stale indices give null instead of throwing.
        return index < 0 || index >= activeRecipeHashes.size() ? null : findRecipe(activeRecipeHashes.get(index));
    }

    @Nullable
    private static CrucibleRecipe findRecipe(int hash) {
        for (Object object : ThaumcraftApi.getCraftingRecipes()) {
            if (object instanceof CrucibleRecipe recipe && recipe.hash == hash) {
                return recipe;
            }
        }
        return null;
    }

    @Nullable
    private Aspect firstMissingAspect(CrucibleRecipe recipe) {
        for (Aspect aspect : recipe.aspects.sortedByTag()) {
            if (essentia.amount(aspect) < recipe.aspects.amount(aspect)) {
                return aspect;
            }
        }
        return null;
    }

    /**
     * Counts present essentia only up to each aspect's requirement. For example, needing 4 of one
     * aspect and 6 of another while holding 3 and 8 gives 3 + 6 = 9 of 10, which is 90. The result
     * is capped at 99 so that 100 comes only from completion.
     */
    private int progressFor(CrucibleRecipe recipe) {
        int required = recipe.aspects.totalAmount();
        if (required <= 0) {
            return 100;
        }
        int present = 0;
        for (Aspect aspect : recipe.aspects.aspects()) {
            present += Math.min(essentia.amount(aspect), recipe.aspects.amount(aspect));
        }
        return Math.min(99, present * 100 / required);
    }

    /**
     * Checks the sides of this block and of the block above it, and stops at the first successful
     * pull, so at most one unit moves per call.
     */
    private boolean pullOneEssentia(Level level, BlockPos pos, BlockState state, Aspect aspect) {
        for (int layer = 0; layer <= 1; layer++) {
            BlockPos layerPos = pos.above(layer);
            for (Direction direction : Direction.values()) {
                // The front is the output side and DOWN is skipped on both layers. UP from the
                // lower layer is the thaumatorium's own upper block.
                if (direction == facing(state) || direction == Direction.DOWN || layer == 0 && direction == Direction.UP) {
                    continue;
                }
                if (pullFrom(level, layerPos.relative(direction), direction, aspect)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean pullFrom(Level level, BlockPos targetPos, Direction direction, Aspect aspect) {
        Direction sourceFace = direction.getOpposite();
        // sourceFace is the source's side that faces this block.
        if (!(level.getBlockEntity(targetPos) instanceof EssentiaTransport source) || !source.isConnectable(sourceFace)
                || !source.canOutputTo(sourceFace) || source.getEssentiaAmount(sourceFace) <= 0
                || source.getSuctionAmount(sourceFace) >= SUCTION
                || SUCTION < source.getMinimumSuction()) {
            return false;
        }

        // Asks for one unit of the missing aspect and returns true only if at least part of what
        // was taken was stored.
        int taken = source.takeEssentia(aspect, 1, sourceFace);
        if (taken <= 0) {
            return false;
        }
        return addToContainer(aspect, taken) < taken;
    }

    /**
     * Returns the amount not stored. With no current recipe, everything is refused. For example,
     * needing 5 of an aspect while holding 3 and being offered 4 stores 2 and returns 2. It does
     * not sync; addEssentia does.
     */
    @Override
    public int addToContainer(Aspect aspect, int amount) {
        if (currentRecipe == null || aspect == null || amount <= 0) {
            return amount;
        }
        int remainingNeed = currentRecipe.aspects.amount(aspect) - essentia.amount(aspect);
        if (remainingNeed <= 0) {
            return amount;
        }
        int accepted = Math.min(remainingNeed, amount);
        essentia.add(aspect, accepted);
        return amount - accepted;
    }

    /**
     * All or nothing: removes nothing unless the full amount is present.
     */
    public boolean takeFromContainer(Aspect aspect, int amount) {
        if (amount > 0 && essentia.amount(aspect) >= amount) {
            essentia.remove(aspect, amount);
            setChangedAndSync();
            return true;
        }
        return false;
    }

    /**
     * Rechecks the craft index, the recipe match against the held essentia and catalyst, and room
     * for the output, because the stack or the front inventory may have changed since the tick's
     * earlier checks.
     */
    private boolean completeRecipe(Level level, BlockPos pos, BlockState state, CrucibleRecipe recipe) {
        if (currentCraftIndex < 0 || currentCraftIndex >= activeRecipeHashes.size()
                || !recipe.matches(essentia, catalyst) || !canAcceptOutput(level, pos, state, recipe.getRecipeOutput())) {
            return false;
        }

        // Copied before removal, because removing the last item empties the slot and the crafting
        // event still needs the catalyst.
        ItemStack usedCatalyst = catalyst.copyWithCount(1);
        ItemStack consumed = removeItem(CATALYST_SLOT, 1);
        if (consumed.isEmpty()) {
            return false;
        }

        // All held essentia is discarded, including any aspects beyond what the recipe used.
        essentia = new AspectList();
        ItemStack output = recipe.getRecipeOutput();
        String playerName = currentCraftIndex < recipePlayers.size() ? recipePlayers.get(currentCraftIndex) : "";
        // The crafting event fires only for a recorded name that is currently online on this
        // server.
        if (!playerName.isBlank() && level.getServer() != null) {
            ServerPlayer player = level.getServer().getPlayerList().getPlayerByName(playerName);
            if (player != null) {
                EventHooks.firePlayerCraftingEvent(player, output, new SimpleContainer(usedCatalyst));
            }
        }

        ItemStack remaining = insertIntoFrontInventory(level, pos, state, output, false);
        if (!remaining.isEmpty()) {
            spawnOutput(level, pos, state, remaining);
            // Block event 0 reaches triggerEvent on clients and starts the venting particles. It
            // fires only when some output was dropped rather than stored.
            level.blockEvent(pos, state.getBlock(), 0, 0);
        }

        level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.25F,
                2.6F + (level.random.nextFloat() - level.random.nextFloat()) * 0.8F);
        currentCraftIndex = -1;
        currentRecipe = null;
        currentSuction = null;
        craftProgress = 0;
        return true;
    }

    /**
     * With no container in front, output is accepted because it will be dropped. With a container,
     * the whole stack must fit in a simulated insert, so a full container stalls the craft instead
     * of causing drops.
     */
    private boolean canAcceptOutput(Level level, BlockPos pos, BlockState state, ItemStack stack) {
        Direction front = facing(state);
        if (!(level.getBlockEntity(pos.relative(front)) instanceof Container)) {
            return true;
        }
        return insertIntoFrontInventory(level, pos, state, stack, true).isEmpty();
    }

    /**
     * Inserts through the container side that touches this block, using two passes: first merging
     * into matching stacks, then filling empty slots. It returns the leftover as a new stack and
     * does not change the argument. For example, 10 items with a matching slot at 60 of 64 move 4
     * there and 6 into an empty slot.
     */
    private ItemStack insertIntoFrontInventory(Level level, BlockPos pos, BlockState state, ItemStack stack, boolean simulate) {
        Direction front = facing(state);
        if (!(level.getBlockEntity(pos.relative(front)) instanceof Container container)) {
            return stack.copy();
        }

        Direction accessFace = front.getOpposite();
        int[] slots = insertionSlots(container, accessFace);
        ItemStack remaining = stack.copy();
        for (int slot : slots) {
            if (remaining.isEmpty()) {
                break;
            }
            ItemStack present = container.getItem(slot);
            if (present.isEmpty() || !ItemStack.isSameItemSameComponents(present, remaining) || !mayInsert(container, slot, remaining, accessFace)) {
                continue;
            }
            // Room is limited by both the container and the item stack limit. max(0, …) keeps an
            // over-full slot from giving a negative move.
            int room = Math.min(container.getMaxStackSize(), present.getMaxStackSize()) - present.getCount();
            int moved = Math.min(Math.max(0, room), remaining.getCount());
            if (moved <= 0) {
                continue;
            }
            if (!simulate) {
                ItemStack grown = present.copy();
                grown.grow(moved);
                container.setItem(slot, grown);
            }
            remaining.shrink(moved);
        }

        for (int slot : slots) {
            if (remaining.isEmpty()) {
                break;
            }
            if (!container.getItem(slot).isEmpty() || !mayInsert(container, slot, remaining, accessFace)) {
                continue;
            }
            int moved = Math.min(remaining.getCount(), Math.min(container.getMaxStackSize(), remaining.getMaxStackSize()));
            if (!simulate) {
                container.setItem(slot, remaining.copyWithCount(moved));
            }
            remaining.shrink(moved);
        }

        // The container is marked changed only when a real insert moved something.
        if (!simulate && remaining.getCount() != stack.getCount()) {
            container.setChanged();
        }
        return remaining;
    }

    /**
     * A WorldlyContainer supplies the slots for that face. Any other container offers every slot.
     */
    private static int[] insertionSlots(Container container, Direction side) {
        if (container instanceof WorldlyContainer worldly) {
            return worldly.getSlotsForFace(side);
        }
        int[] slots = new int[container.getContainerSize()];
        for (int index = 0; index < slots.length; index++) {
            slots[index] = index;
        }
        return slots;
    }

    /**
     * The bounds check protects against face slot arrays that list indices outside the container.
     */
    private static boolean mayInsert(Container container, int slot, ItemStack stack, Direction side) {
        return slot >= 0
                && slot < container.getContainerSize()
                && container.canPlaceItem(slot, stack)
                && (!(container instanceof WorldlyContainer worldly) || worldly.canPlaceItemThroughFace(slot, stack, side));
    }

    /**
     * Drops the stack 0.66 blocks out from the centre toward the front, at a third of the block's
     * height, with a small push outward.
     */
    private void spawnOutput(Level level, BlockPos pos, BlockState state, ItemStack stack) {
        Direction front = facing(state);
        ItemEntity entity = new ItemEntity(level,
                pos.getX() + 0.5 + front.getStepX() * 0.66,
                pos.getY() + 0.33,
                pos.getZ() + 0.5 + front.getStepZ() * 0.66,
                stack.copy());
        entity.setDeltaMovement(front.getStepX() * 0.075, 0.025, front.getStepZ() * 0.075);
        level.addFreshEntity(entity);
    }

    /**
     * Looks two blocks down, beneath the block under the thaumatorium, for fire, nitor, or a lava
     * fluid.
     */
    private boolean isHeated(Level level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below(2));
        return below.is(Blocks.FIRE) || below.is(TCBlocks.NITOR.get()) || below.getFluidState().is(FluidTags.LAVA);
    }

    /**
     * Checks redstone at the thaumatorium's position and the blocks directly above and below it.
     */
    private boolean isPowered(Level level, BlockPos pos) {
        return level.hasNeighborSignal(pos) || level.hasNeighborSignal(pos.above()) || level.hasNeighborSignal(pos.below());
    }

    private Direction facing(BlockState state) {
        // Falls back to NORTH when the state has no facing property.
        return state.hasProperty(ThaumatoriumBlock.FACING) ? state.getValue(ThaumatoriumBlock.FACING) : Direction.NORTH;
    }

    /**
     * Each mnemonic matrix beside this block or the block above, on any side but down or front,
     * adds 2 when its FACING points back at the thaumatorium. For example, two such matrices give
     * 5. Without a level, capacity is 1.
     */
    private boolean updateRecipeCapacity(@Nullable Level level, BlockPos pos, BlockState state) {
        int capacity = 1;
        if (level != null) {
            Direction front = facing(state);
            for (int layer = 0; layer <= 1; layer++) {
                BlockPos layerPos = pos.above(layer);
                for (Direction direction : Direction.values()) {
                    if (direction == Direction.DOWN || direction == front) {
                        continue;
                    }
                    BlockState neighbor = level.getBlockState(layerPos.relative(direction));
                    if (neighbor.is(TCBlocks.MNEMONIC_MATRIX.get())
                            && neighbor.hasProperty(MnemonicMatrixBlock.FACING)
                            && neighbor.getValue(MnemonicMatrixBlock.FACING) == direction.getOpposite()) {
                        capacity += 2;
                    }
                }
            }
        }

        boolean changed = maxRecipes != capacity;
        maxRecipes = capacity;
        // When capacity drops, the newest activations and their names are removed first, and a
        // craft whose index now falls outside the list is dropped.
        while (activeRecipeHashes.size() > maxRecipes) {
            activeRecipeHashes.remove(activeRecipeHashes.size() - 1);
            if (!recipePlayers.isEmpty()) {
                recipePlayers.remove(recipePlayers.size() - 1);
            }
            changed = true;
        }
        if (currentCraftIndex >= activeRecipeHashes.size()) {
            currentCraftIndex = -1;
            currentRecipe = null;
        }
        normalizeRecipePlayers();
        return changed;
    }

    /**
     * One-shot: it clears the pending value, rotates only to a horizontal direction that differs
     * from the current one, and returns true when the block state was rewritten.
     */
    private boolean applyLegacyFacing(Level level, BlockPos pos, BlockState state) {
        if (pendingLegacyFacing < 0) {
            return false;
        }
        Direction direction = Direction.from3DDataValue(pendingLegacyFacing);
        pendingLegacyFacing = -1;
        if (direction.getAxis().isHorizontal()
                && state.hasProperty(ThaumatoriumBlock.FACING)
                && state.getValue(ThaumatoriumBlock.FACING) != direction) {
            level.setBlock(pos, state.setValue(ThaumatoriumBlock.FACING, direction), Block.UPDATE_ALL);
            return true;
        }
        return false;
    }

    /**
     * Pads or trims names at the end so the name list matches the active list's length and index
     * pairs stay valid.
     */
    private void normalizeRecipePlayers() {
        while (recipePlayers.size() < activeRecipeHashes.size()) {
            recipePlayers.add("");
        }
        while (recipePlayers.size() > activeRecipeHashes.size()) {
            recipePlayers.remove(recipePlayers.size() - 1);
        }
    }

    /**
     * Marks the block entity for saving and sends a block update, after which clients receive
     * getUpdatePacket with the full saved data.
     */
    public void setChangedAndSync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return catalyst.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        // Returns the live stored stack, not a copy.
        return slot == CATALYST_SLOT ? catalyst : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot != CATALYST_SLOT || amount <= 0 || catalyst.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack removed = catalyst.split(amount);
        // split can leave a zero-count stack, so the field is replaced with the shared EMPTY
        // instance.
        if (catalyst.isEmpty()) {
            catalyst = ItemStack.EMPTY;
        }
        setChangedAndSync();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Unlike removeItem, this does not call setChangedAndSync.
        if (slot != CATALYST_SLOT) {
            return ItemStack.EMPTY;
        }
        ItemStack old = catalyst;
        catalyst = ItemStack.EMPTY;
        return old;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot != CATALYST_SLOT) {
            return;
        }
        // Stores a copy clamped to the container limit.
        catalyst = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(Math.min(stack.getCount(), getMaxStackSize()));
        setChangedAndSync();
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 squared, so players within 8 blocks of the centre stay valid.
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getCenter()) <= 64.0;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return slot == CATALYST_SLOT;
    }

    @Override
    public void clearContent() {
        catalyst = ItemStack.EMPTY;
        setChangedAndSync();
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        return CATALYST_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        return slot == CATALYST_SLOT;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return slot == CATALYST_SLOT;
    }

    @Override
    public boolean isConnectable(Direction face) {
        // Every face except the front joins essentia networks, matching the faces pullOneEssentia
        // uses.
        return face != facing(getBlockState());
    }

    @Override
    public boolean canInputFrom(Direction face) {
        return face != facing(getBlockState());
    }

    @Override
    public boolean canOutputTo(Direction face) {
        return false;
    }

    /**
     * Stores the aspect and ignores the amount. The next crafting step replaces it with the first
     * missing aspect.
     */
    @Override
    public void setSuction(Aspect aspect, int amount) {
        currentSuction = aspect;
    }

    @Override
    public Aspect getSuctionType(Direction face) {
        return currentSuction;
    }

    @Override
    public int getSuctionAmount(Direction face) {
        return currentSuction == null ? 0 : SUCTION;
    }

    @Override
    public Aspect getEssentiaType(Direction face) {
        return null;
    }

    @Override
    public int getEssentiaAmount(Direction face) {
        return 0;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        // canOutputTo is false for every face, so this returns 0 and never removes essentia.
        return canOutputTo(face) && takeFromContainer(aspect, amount) ? amount : 0;
    }

    /**
     * Push path for neighbours. It stores only what the current recipe still needs and returns the
     * accepted count, syncing only when that count is above zero.
     */
    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        if (!canInputFrom(face) || amount <= 0) {
            return 0;
        }
        int remainder = addToContainer(aspect, amount);
        int accepted = amount - remainder;
        if (accepted > 0) {
            setChangedAndSync();
        }
        return accepted;
    }

    @Override
    public int getMinimumSuction() {
        return 0;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // NBT type 10 is a compound. Without a Catalyst compound, the first entry of the older
        // Items list is used.
        catalyst = tag.contains("Catalyst", 10) ? TCBlockEntityStacks.load(tag.getCompound("Catalyst")) : loadLegacyCatalyst(tag);
        essentia = tag.contains("Essentia", 9)
                ? AspectList.load(tag, "Essentia")
                : AspectList.load(tag, "Aspects");
        activeRecipeHashes.clear();
        int[] recipes = tag.getIntArray("ActiveRecipes");
        if (recipes.length == 0) {
            recipes = tag.getIntArray("recipes");
        }
        // Hashes are deduplicated and dropped when no registered recipe has them. Names are read
        // separately and then padded or trimmed to the same length.
        for (int hash : recipes) {
            if (!activeRecipeHashes.contains(hash) && findRecipe(hash) != null) {
                activeRecipeHashes.add(hash);
            }
        }
        recipePlayers.clear();
        // Type 9 is a list and type 8 is a string. The older OutputPlayer key is read when
        // RecipePlayers is absent.
        ListTag players = tag.contains("RecipePlayers", 9) ? tag.getList("RecipePlayers", 8) : tag.getList("OutputPlayer", 8);
        for (int index = 0; index < players.size(); index++) {
            recipePlayers.add(players.getString(index));
        }
        normalizeRecipePlayers();
        selectedRecipeIndex = Math.max(0, tag.getInt("SelectedRecipe"));
        currentCraftIndex = tag.contains("CurrentCraft") ? tag.getInt("CurrentCraft") : -1;
        // Resolved from the saved index. A saved -1 or an index beyond the loaded list gives null.
        currentRecipe = recipeAt(currentCraftIndex);
        craftProgress = Math.max(0, tag.getInt("CraftProgress"));
        ticks = Math.max(0, tag.getInt("Ticks"));
        heated = tag.getBoolean("Heated");
        // Prefers the int key and falls back to the older byte key. The next 40-tick check
        // recomputes the value from neighbouring matrices.
        maxRecipes = Math.max(1, tag.contains("MaxRecipes") ? tag.getInt("MaxRecipes") : tag.contains("maxrec") ? tag.getByte("maxrec") : 1);
        currentSuction = tag.contains("CurrentSuction") ? Aspect.get(tag.getString("CurrentSuction")) : null;
        venting = Math.max(0, tag.getInt("Venting"));
        // The facing byte is applied only to tags that lack a Catalyst compound. Saves written
        // here always include one, so only older data triggers the rotation.
        if (tag.contains("facing") && !tag.contains("Catalyst", 10)) {
            pendingLegacyFacing = tag.getByte("facing");
        }
    }

    private static ItemStack loadLegacyCatalyst(CompoundTag tag) {
        ListTag items = tag.getList("Items", 10);
        if (items.isEmpty()) {
            return ItemStack.EMPTY;
        }
        return TCBlockEntityStacks.load(items.getCompound(0));
    }

    /**
     * Writes each value under both the current and the older key, so readers expecting either
     * layout find it.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        CompoundTag catalystTag = TCBlockEntityStacks.save(catalyst);
        tag.put("Catalyst", catalystTag);
        ListTag legacyItems = new ListTag();
        if (!catalyst.isEmpty()) {
            // The older Items layout expects a Slot byte on each entry and an empty list when
            // there is no catalyst.
            CompoundTag legacyCatalyst = catalystTag.copy();
            legacyCatalyst.putByte("Slot", (byte) 0);
            legacyItems.add(legacyCatalyst);
        }
        tag.put("Items", legacyItems);
        essentia.save(tag, "Essentia");
        essentia.save(tag, "Aspects");
        int[] recipes = activeRecipeHashes.stream().mapToInt(Integer::intValue).toArray();
        tag.putIntArray("ActiveRecipes", recipes);
        tag.putIntArray("recipes", recipes);
        ListTag players = new ListTag();
        for (String player : recipePlayers) {
            players.add(StringTag.valueOf(player == null ? "" : player));
        }
        // A copy is stored, so the two keys do not share one list tag instance.
        tag.put("RecipePlayers", players.copy());
        tag.put("OutputPlayer", players);
        tag.putInt("SelectedRecipe", selectedRecipeIndex);
        tag.putInt("CurrentCraft", currentCraftIndex);
        tag.putInt("CraftProgress", craftProgress);
        tag.putInt("Ticks", ticks);
        tag.putBoolean("Heated", heated);
        tag.putInt("MaxRecipes", maxRecipes);
        tag.putByte("maxrec", (byte) maxRecipes);
        // Written only for older readers. loadAdditional ignores it whenever Catalyst is present.
        tag.putByte("facing", (byte) facing(getBlockState()).get3DDataValue());
        if (currentSuction != null) {
            tag.putString("CurrentSuction", currentSuction.tag());
        }
        if (venting > 0) {
            tag.putInt("Venting", venting);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the full saved state, including catalyst, essentia and active
        // recipes.
        return saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Any non-negative event id starts 7 ticks of venting on the client. On the server it returns
     * true so the event is sent on to clients.
     */
    @Override
    public boolean triggerEvent(int id, int value) {
        if (id < 0) {
            return super.triggerEvent(id, value);
        }
        if (level != null && level.isClientSide) {
            venting = 7;
            return true;
        }
        return true;
    }
}
