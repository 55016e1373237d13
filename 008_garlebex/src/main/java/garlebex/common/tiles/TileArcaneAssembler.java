package garlebex.common.tiles;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.implementations.blockentities.ICraftingMachine;
import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.api.implementations.items.IMemoryCard;
import appeng.api.implementations.items.MemoryCardMessages;
import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.util.AECableType;
import appeng.me.service.P2PService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.IVisDiscountGear;
import thaumcraft.api.IWarpingGear;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.IArcaneRecipe;

import garlebex.common.integration.tc.ArcaneCraftingPattern;
import garlebex.common.integration.tc.TCReflection;
import garlebex.common.inventory.HandlerKnowledgeCore;
import garlebex.common.network.AssemblerPreviewSyncPacket;
import garlebex.common.parts.VisInterfacePart;
import garlebex.init.ModBlockEntities;
import garlebex.init.ModItems;

/**
 * Arcane Assembler Block Entity.
 * <p>
 * Performs Thaumcraft arcane crafting for the AE2 network. Recipes come from a Knowledge Core; the vis cost is paid
 * from stored crystallized vis (CVis, up to 1870 per primal) pulled from a linked Vis interface, and AE power is drawn
 * while crafting.
 * </p>
 */
public class TileArcaneAssembler extends ThETileBase
        implements IInWorldGridNodeHost, IActionHost, IGridTickable, ICraftingProvider, ICraftingMachine {

    public static final Aspect[] PRIMALS = { Aspect.AIR, Aspect.FIRE, Aspect.WATER, Aspect.EARTH, Aspect.ORDER,
            Aspect.ENTROPY };

    private static final float BASE_VIS_DISCOUNT = 0.80F;
    private static final int CVIS_MULTIPLIER = 10;
    private static final int MAX_STORED_CVIS = 187 * CVIS_MULTIPLIER;
    private static final int BASE_TICKS_PER_CRAFT = 20;
    private static final double IDLE_POWER = 0.0;
    private static final double ACTIVE_POWER = 1.5;
    private static final double WARP_POWER_PERCENT = 0.15;
    private static final int MAX_SPEED_UPGRADES = 4;
    private static final int VIS_REPLENISH_INTERVAL = 5;
    private static final int MAX_CVIS_PER_REPLENISH = 100;
    private static final int SET_CHANGED_INTERVAL = 4;

    // Inventory slot layout: 1 kcore + 21 pattern display + 1 target + 4 armor + 4 upgrades = 31 slots
    public static final int SLOT_COUNT = 31;
    public static final int KCORE_SLOT = 0;
    public static final int PATTERN_SLOT_START = 1;
    public static final int PATTERN_SLOT_END = 21;
    public static final int TARGET_SLOT = 22;
    public static final int ARMOR_SLOT_START = 23;
    public static final int ARMOR_SLOT_END = 26;
    public static final int UPGRADE_SLOT_START = 27;
    public static final int UPGRADE_SLOT_END = 30;

    protected final IManagedGridNode mainNode;

    // ==================== AE2 Integration ====================

    private final IActionSource actionSource;


    private final IGridNodeListener<TileArcaneAssembler> nodeListener = new IGridNodeListener<>() {

        @Override
        public void onSaveChanges(TileArcaneAssembler owner, IGridNode node) {
            owner.setChanged();
        }

        @Override
        public void onStateChanged(TileArcaneAssembler owner, IGridNode node, State state) {
            if (state == State.POWER) {
                owner.isActive = owner.mainNode.isActive();
            }
            owner.markForUpdate();
        }
    };

    // ==================== Crafting State ====================

    private boolean isCrafting = false;
    private int craftTickCounter = 0;
    private int speedUpgrades = 0;
    // Dummy shapeless grid shown in the GUI while crafting (3x3, indices 0-8)
    private ItemStack[] previewGrid = emptyPreviewGrid();
    private static ItemStack[] emptyPreviewGrid() {
        ItemStack[] g = new ItemStack[9];
        Arrays.fill(g, ItemStack.EMPTY);
        return g;
    }
    private short visSourceFreq = 0;

    // ==================== Vis Storage ====================

    private AspectList storedVis = new AspectList();
    private Hashtable<Aspect, Float> visDiscount = new Hashtable<>();
    private float warpPowerMultiplier = 1.0F;
    private IArcaneRecipe currentRecipe = null;
    private AspectList currentRecipeAspects = new AspectList();
    private ItemStack currentResult = ItemStack.EMPTY;
    private int visTickCounter = 0;
    private int visSetChangedCounter = 0;
    private boolean stalePatterns = false; // set when pattern slots need rebuilding (deferred to first tick)
    private boolean loadingFromClientTag = false; // guard against inventory callbacks during handleUpdateTag

    // ==================== Ingredient Knowledge ====================

    private static final ResourceLocation PRIMORDIAL_PEARL_ID =
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "primordial_pearl");

    // ==================== Inventory ====================

    private final SimpleContainer internalInventory = new SimpleContainer(SLOT_COUNT) {

        @Override
        public void setItem(int slot, ItemStack stack) {
            super.setItem(slot, stack);
            // handleUpdateTag rewrites every slot; without this guard each write would trigger
            // setChanged and recompute patterns, discounts and upgrades on the client.
            if (loadingFromClientTag) return; // skip during handleUpdateTag — caller batches changes
            TileArcaneAssembler.this.setChanged();
            TileArcaneAssembler.this.onInventoryChanged(slot);
        }
    };

    // Attachment side, persisted in NBT
    private Direction attachmentSide = Direction.NORTH;

    // ==================== Constructors ====================

    public TileArcaneAssembler(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ARCANE_ASSEMBLER.get(), pos, state);

        this.mainNode = GridHelper.createManagedNode(this, this.nodeListener)
                .setVisualRepresentation(ModItems.ARCANE_ASSEMBLER_ITEM.get())
                .setInWorldNode(true)
                .setTagName("proxy")
                .setFlags(new GridFlags[] { GridFlags.REQUIRE_CHANNEL })
                .setExposedOnSides(EnumSet.allOf(Direction.class))
                .addService(IGridTickable.class, this)
                .addService(ICraftingProvider.class, this);
        this.mainNode.setIdlePowerUsage(IDLE_POWER);

        this.actionSource = IActionSource.ofMachine(this);


        for (Aspect aspect : PRIMALS) {
            this.visDiscount.put(aspect, BASE_VIS_DISCOUNT);
        }
    }

    // ==================== Lifecycle ====================

    @Override
    public void onLoad() {
        super.onLoad();

        if (this.level != null && !this.level.isClientSide()) {
            this.mainNode.create(this.level, this.getBlockPos());
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();

        if (this.mainNode != null) {
            this.mainNode.destroy();
        }
    }

    @Override
    public void onBreakBlock() {
        super.onBreakBlock();

        // Drop all internal items
        if (this.level != null && !this.level.isClientSide) {
            for (int i = 0; i < SLOT_COUNT; i++) {
                // Skip pattern/target display slots (PATTERN_SLOT_START–PATTERN_SLOT_END, TARGET_SLOT)
                if (i >= PATTERN_SLOT_START && i <= PATTERN_SLOT_END) continue;
                if (i == TARGET_SLOT) continue;
                ItemStack stack = this.internalInventory.getItem(i);
                if (!stack.isEmpty()) {
                    Containers.dropItemStack(this.level, this.worldPosition.getX(), this.worldPosition.getY(),
                            this.worldPosition.getZ(), stack);
                }
            }
        }
    }

    // ==================== AE2 Grid Interface ====================

    @Nullable
    @Override
    public IGridNode getGridNode(Direction dir) {
        return this.mainNode.getNode();
    }

    @Override
    @Nullable
    public IGridNode getActionableNode() {
        return this.mainNode.getNode();
    }

    @Override
    public AECableType getCableConnectionType(Direction dir) {
        return AECableType.SMART;
    }

    // ==================== AE2 Ticking ====================

    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        return new TickingRequest(1, BASE_TICKS_PER_CRAFT, false);
    }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLast) {
        if (this.level == null || this.level.isClientSide())
            return TickRateModulation.SLEEP;

        IGrid grid = node.getGrid();
        if (grid == null)
            return TickRateModulation.IDLE;

        if (!this.mainNode.isActive())
            return TickRateModulation.IDLE;

        // Flush any deferred pattern refresh
        if (this.stalePatterns) {
            ICraftingProvider.requestUpdate(this.mainNode);
            this.stalePatterns = false;
        }

        // Vis replenishment: runs while crafting and whenever a vis source frequency is configured,
        // so the buffer keeps topping up between crafts.
        this.visTickCounter++;
        // The counter keeps growing while neither condition holds, so the first replenish after
        // linking or starting a craft happens immediately.
        if ((this.isCrafting || this.visSourceFreq != 0) && this.visTickCounter >= VIS_REPLENISH_INTERVAL) {
            this.visTickCounter = 0;
            this.replenishVis(grid);
        }

        // Crafting tick
        if (this.isCrafting) {
            return this.craftingTick(grid, ticksSinceLast);
        }

        return TickRateModulation.IDLE;
    }

    // ==================== Vis Management ====================

    /** True only when every primal is stored at maximum capacity. */
    private boolean storedVisFull() {
        for (Aspect p : PRIMALS) {
            if (this.storedVis.getAmount(p) < MAX_STORED_CVIS) return false;
        }
        return true;
    }

    /** Attempt to pull vis from the Vis interface on the linked P2P frequency */
    private void replenishVis(IGrid grid) {
        // Frequency 0 means no linked source; the memory card clears the link by setting it back
        // to 0.
        if (this.visSourceFreq == 0) return;
        var p2p = P2PService.get(grid);
        if (p2p == null) return;
        var in = p2p.getInput(this.visSourceFreq);
        if (in instanceof VisInterfacePart visSource) {
            for (Aspect aspect : PRIMALS) {
                int needed = MAX_STORED_CVIS - this.storedVis.getAmount(aspect);
                if (needed <= 0) continue;
                // Request at most 10 vis per aspect per replenish
                int wantVis = Math.max(1, Math.min(needed / CVIS_MULTIPLIER, 10));
                ResourceLocation id = TCReflection.getAspectId(aspect);
                if (id == null) continue;
                int gotVis = visSource.consumeVis(id, wantVis);
                if (gotVis > 0) {
                    // One vis from the interface becomes CVIS_MULTIPLIER (10) CVis, so stored
                    // amounts can overshoot MAX_STORED_CVIS by up to 9 CVis.
                    this.storedVis.add(aspect, gotVis * CVIS_MULTIPLIER);
                    this.maybeMarkVisDirty();
                }
            }
        }
    }

    /** Throttled client sync during bulk vis consumption/refill */
    private void maybeMarkVisDirty() {
        if (++this.visSetChangedCounter >= SET_CHANGED_INTERVAL) {
            this.visSetChangedCounter = 0;
            this.markForUpdate();
        }
    }

    /**
     * Called every tick while a recipe is loaded.
     * Draws power to advance progress and delivers the output once the craft time is reached.
     */
    private TickRateModulation craftingTick(IGrid grid, int ticksSinceLast) {
        // Reached when a craft was loaded without the core's pattern for the result in the target
        // slot; the job is dropped instead of running forever.
        if (this.currentResult.isEmpty()) {
            this.isCrafting = false;
            this.previewGrid = emptyPreviewGrid();
            AssemblerPreviewSyncPacket.send(this, false);
            return TickRateModulation.IDLE;
        }

        // Don't accumulate ticks while vis is insufficient.
        if (!this.hasEnoughVisForCraft()) return TickRateModulation.SAME;

        int ticksPerCraft = this.ticksPerCraft();

        if (this.craftTickCounter >= ticksPerCraft) {

            // Deliver output
            IStorageService storage = grid.getService(IStorageService.class);
            if (storage == null) return TickRateModulation.IDLE;

            ItemStack output = this.currentResult.copy();
            AEItemKey outputKey = AEItemKey.of(output);
            if (outputKey == null) return TickRateModulation.IDLE;

            List<ItemStack> retainedPearls = this.retainedPearlStacks();
            // Simulate the output and every retained pearl before anything is consumed, so a full
            // network leaves vis and state untouched and the craft is retried next tick.
            long inserted = storage.getInventory().insert(outputKey, output.getCount(), Actionable.SIMULATE,
                    this.actionSource);
            if (inserted < output.getCount()) {
                return TickRateModulation.SAME; // Storage full, retry next tick
            }
            // Any pearl that does not fit aborts the whole delivery, even though the result itself
            // would have fitted.
            for (ItemStack pearl : retainedPearls) {
                AEItemKey pearlKey = AEItemKey.of(pearl);
                if (pearlKey != null && storage.getInventory().insert(pearlKey, pearl.getCount(),
                        Actionable.SIMULATE, this.actionSource) < pearl.getCount()) {
                    return TickRateModulation.SAME;
                }
            }

            // Vis is only taken after both simulations succeeded; moving this above them would
            // charge vis for a craft that cannot be delivered.
            this.consumeVisForCraft();

            // Whatever the modulated inserts do not accept is dropped at the assembler.
            this.dropRemainder(output, storage.getInventory().insert(outputKey, output.getCount(),
                    Actionable.MODULATE, this.actionSource));
            for (ItemStack pearl : retainedPearls) {
                AEItemKey pearlKey = AEItemKey.of(pearl);
                if (pearlKey != null) {
                    this.dropRemainder(pearl, storage.getInventory().insert(pearlKey, pearl.getCount(),
                            Actionable.MODULATE, this.actionSource));
                }
            }

            // Reset for next craft
            this.isCrafting = false;
            this.currentRecipe = null;
            this.currentResult = ItemStack.EMPTY;
            this.currentRecipeAspects = new AspectList();
            this.previewGrid = emptyPreviewGrid();
            this.internalInventory.setItem(TARGET_SLOT, ItemStack.EMPTY);
            this.setChanged();
            this.markForUpdate();
            AssemblerPreviewSyncPacket.send(this, false);

            // URGENT asks AE2 to tick again soon so the next job starts quickly.
            return TickRateModulation.URGENT;
        }

        // Draw power only when actively crafting (not during idle vis-replenishment).
        // Power scales up with speed upgrades and the warp of installed gear.
        double powerRequired = (ACTIVE_POWER + ACTIVE_POWER * this.speedUpgrades / 2)
                * this.warpPowerMultiplier;
        IEnergyService energy = grid.getService(IEnergyService.class);
        // With no energy service the counter never advances and the craft never finishes.
        if (energy != null) {
            // Crafting only advances if at least 90% of the power demand is met; otherwise no progress this tick.
            double need = powerRequired * ticksSinceLast;
            double extracted = energy.extractAEPower(need, Actionable.MODULATE, PowerMultiplier.CONFIG);
            if (extracted >= need * 0.9) {
                this.craftTickCounter += ticksSinceLast;
                // Mark for sync every few ticks so the client's progress bar stays live
                this.maybeMarkVisDirty();
            }
        }

        return TickRateModulation.SAME;
    }

    /** Drop the part of a stack that was not inserted into the network. */
    private void dropRemainder(ItemStack stack, long inserted) {
        if (inserted < stack.getCount() && this.level != null) {
            Containers.dropItemStack(this.level, this.worldPosition.getX(), this.worldPosition.getY(),
                    this.worldPosition.getZ(), stack.copyWithCount((int) (stack.getCount() - inserted)));
        }
    }

    /** Subtract the required CVis for the current recipe from storedVis. */
    private void consumeVisForCraft() {
        if (this.currentRecipeAspects == null || this.currentRecipeAspects.isEmpty()) return;

        for (Aspect aspect : this.currentRecipeAspects.getAspects()) {
            int requiredCvis = this.getRequiredCvisForAspect(aspect);
            int current = this.storedVis.getAmount(aspect);
            // Clamped to what is stored so reduce is never asked for more than exists;
            // hasEnoughVisForCraft normally guarantees the full amount.
            this.storedVis.reduce(aspect, Math.min(requiredCvis, current));
        }
        this.maybeMarkVisDirty();
    }

    /** Check if we have enough CVis stored to craft the current recipe */
    private boolean hasEnoughVisForCraft() {
        // An empty or missing aspect list counts as affordable, though beginCrafting rejects empty
        // lists.
        if (this.currentRecipeAspects == null || this.currentRecipeAspects.isEmpty()) return true;

        for (Aspect aspect : this.currentRecipeAspects.getAspects()) {
            int requiredCvis = this.getRequiredCvisForAspect(aspect);
            if (this.storedVis.getAmount(aspect) < requiredCvis) return false;
        }
        return true;
    }

    /** Get CVis required for a specific aspect, accounting for the assembler's vis discount setting */
    private int getRequiredCvisForAspect(Aspect aspect) {
        if (this.currentRecipeAspects == null) return 0;
        // Example: recipe needs 25 Air, so the base is 250 CVis; with the default 0.80 multiplier
        // that is round(200.0) = 200 CVis.
        int baseCost = this.currentRecipeAspects.getAmount(aspect) * CVIS_MULTIPLIER;
        float discount = this.visDiscount.getOrDefault(aspect, BASE_VIS_DISCOUNT);
        // The floor at 0 only matters if a negative amount were stored; the multiplier itself is
        // clamped to at least 0.10 in calculateVisDiscounts.
        return Math.max(0, Math.round(baseCost * discount));
    }

    /** Collect Primordial Pearls currently loaded into the dummy ingredient grid. */
    private List<ItemStack> retainedPearlStacks() {
        List<ItemStack> pearls = new ArrayList<>();
        if (this.previewGrid == null) return pearls;

        for (ItemStack stack : this.previewGrid) {
            // Compared by item only; the number of pearls returned equals the pearl stacks in the
            // preview grid, copied with their counts.
            if (!stack.isEmpty() && stack.getItem() == BuiltInRegistries.ITEM.get(PRIMORDIAL_PEARL_ID)) {
                pearls.add(stack.copy());
            }
        }
        return pearls;
    }

    /** Calculate ticks per craft, accounting for speed upgrades (minimum 4 ticks = 5 crafts/sec).
     *  Each speed upgrade subtracts 4 ticks. Visual progression: 20t (1/s) → 16t → 12t → 8t → 4t. */
    private int ticksPerCraft() {
        // The floor of 4 is only reached at exactly MAX_SPEED_UPGRADES; setSpeedUpgrades caps the
        // count at 4, so 20 - 16 = 4.
        return Math.max(4, BASE_TICKS_PER_CRAFT - (4 * this.speedUpgrades));
    }

    // ==================== Armor & Upgrade Calculation ====================

    /** Recalculate vis discounts and warp power multiplier from armor slots */
    private void calculateVisDiscounts() {
        for (Aspect aspect : PRIMALS) {
            float discount = BASE_VIS_DISCOUNT;
            for (int i = ARMOR_SLOT_START; i <= ARMOR_SLOT_END; i++) {
                ItemStack armorStack = this.internalInventory.getItem(i);
                if (!armorStack.isEmpty() && armorStack.getItem() instanceof IVisDiscountGear gear) {
                    try {
                        // IVisDiscountGear.getVisDiscount(ItemStack, EntityPlayer, Aspect) returns int percentage
                        int discountAmount = gear.getVisDiscount(armorStack, null, aspect);
                        // Discounts add up across all four armor slots: for example 5% + 5% + 10%
                        // turns 0.80 into 0.60.
                        discount -= discountAmount / 100.0F;
                    } catch (Exception ignored) {
                        // ignore gear that fails to report a discount
                    }
                }
            }
            // Cost multiplier never drops below 10%
            this.visDiscount.put(aspect, Math.max(0.10F, discount));
        }

        // Warp power modifier
        this.warpPowerMultiplier = 1.0F;
        for (int i = ARMOR_SLOT_START; i <= ARMOR_SLOT_END; i++) {
            ItemStack armorStack = this.internalInventory.getItem(i);
            if (!armorStack.isEmpty() && armorStack.getItem() instanceof IWarpingGear gear) {
                try {
                    // Warp level of the gear
                    float warpChange = gear.getWarp(armorStack, null);
                    // Each warp point adds 15% to the power draw: total warp 3 gives a multiplier
                    // of 1.45.
                    this.warpPowerMultiplier += warpChange * WARP_POWER_PERCENT;
                } catch (Exception ignored) {
                    // ignore gear that fails to report warp
                }
            }
        }
    }

    // ==================== ICraftingProvider Implementation ====================

    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        ItemStack kCore = this.internalInventory.getItem(KCORE_SLOT);
        // Without a Knowledge Core the assembler offers no patterns to the network.
        if (kCore.isEmpty() || !kCore.is(ModItems.KNOWLEDGE_CORE.get())) {
            return List.of();
        }

        HandlerKnowledgeCore handler = new HandlerKnowledgeCore(kCore);
        if (!handler.hasCore())
            return List.of();

        List<IPatternDetails> result = new ArrayList<>();
        List<ArcaneCraftingPattern> patterns = handler.getPatterns();
        for (ArcaneCraftingPattern acp : patterns) {
            // Invalid or null entries in the core are skipped instead of failing the whole list.
            if (acp == null || !acp.isPatternValid()) continue;

            ArcaneAssemblerPattern ap = this.buildArcanePattern(acp);
            if (ap != null)
                result.add(ap);
        }

        return result;
    }

    @Override
    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
        if (patternDetails instanceof ArcaneAssemblerPattern arcanePattern) {
            return this.beginCrafting(arcanePattern);
        }
        return false;
    }

    /**
     * Build an ArcaneAssemblerPattern from a K-Core ArcaneCraftingPattern.
     * The result and aspect list are taken directly, without checking the ingredients here.
     */
    private ArcaneAssemblerPattern buildArcanePattern(ArcaneCraftingPattern acp) {
        ItemStack result = acp.getResult();
        // Patterns without a result are left out of the list handed to AE2.
        if (result == null || result.isEmpty()) return null;

        AspectList aspects = acp.getAspects();

        // Build input list from stored ingredients for AE2 descriptions/tooltips.
        ItemStack[] ingredients = acp.getIngredients();
        var inputs = new ArrayList<GenericStack>();
        if (ingredients != null) {
            for (ItemStack ing : ingredients) {
                if (ing == null || ing.isEmpty()) continue;
                AEItemKey key = AEItemKey.of(ing);
                if (key != null) inputs.add(new GenericStack(key, ing.getCount()));
            }
        }

        // The recipe is null here, so currentRecipe stays null for jobs built from a Knowledge
        // Core.
        return new ArcaneAssemblerPattern(
                AEItemKey.of(result), null, aspects, result, inputs,
                acp.getResearch(), acp.getIngredients());
    }

    /** The pattern's recipe, cost, result and grid become the current craft's. */
    private void takeUpCraft(ArcaneAssemblerPattern arcanePattern) {
        this.currentRecipe = arcanePattern.getRecipe();
        this.currentRecipeAspects = arcanePattern.getAspects().copy();
        this.currentResult = arcanePattern.getResultStack().copy();

        this.previewGrid = emptyPreviewGrid();
        ItemStack[] grid = arcanePattern.getGrid();
        if (grid != null) {
            // Copies at most 9 entries; null entries become EMPTY so the preview never holds
            // nulls.
            for (int i = 0; i < 9 && i < grid.length; i++)
                this.previewGrid[i] = grid[i] != null ? grid[i].copy() : ItemStack.EMPTY;
        }
    }

    /** Begin crafting a pushed pattern. */
    private boolean beginCrafting(ArcaneAssemblerPattern arcanePattern) {
        AspectList aspects = arcanePattern.getAspects();
        ItemStack result = arcanePattern.getResultStack();

        // Only one job at a time; AE2 sees the same condition through isBusy and acceptsPlans.
        if (this.isCrafting || !this.mainNode.isActive())
            return false;
        if (aspects == null || aspects.isEmpty() || result.isEmpty())
            return false;

        // Accept the job
        this.isCrafting = true;
        this.craftTickCounter = 0;
        this.takeUpCraft(arcanePattern);

        // The target slot mirrors the current result for display and is cleared again when the
        // output is delivered.
        this.internalInventory.setItem(TARGET_SLOT, result.copy());

        this.setChanged();
        this.markForUpdate();

        AssemblerPreviewSyncPacket.send(this, true);

        return true;
    }

    // ==================== ICraftingMachine Implementation ====================

    @Override
    public boolean acceptsPlans() {
        return !this.isCrafting;
    }

    // ==================== Busy State / Machine Info ====================

    @Override
    public boolean isBusy() {
        return this.isCrafting;
    }

    @Override
    public PatternContainerGroup getCraftingMachineInfo() {
        ItemStack icon = new ItemStack(ModItems.ARCANE_ASSEMBLER_ITEM.get());
        return new PatternContainerGroup(AEItemKey.of(icon),
                Component.translatable("block.garlebex.arcane_assembler"), List.of());
    }

    @Override
    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputs, Direction ejectionDirection) {
        if (patternDetails instanceof ArcaneAssemblerPattern arcanePattern) {
            return this.beginCrafting(arcanePattern);
        }
        return false;
    }

    public boolean isCrafting() {
        return this.isCrafting;
    }

    public int getSpeedUpgrades() {
        return this.speedUpgrades;
    }

    public int getCraftTickCounter() {
        return this.craftTickCounter;
    }

    public int getTicksPerCraft() {
        return this.ticksPerCraft();
    }

    /** Returns the 9-slot dummy shapeless preview grid (empty when not crafting) */
    public ItemStack[] getPreviewGrid() {
        return this.previewGrid;
    }

    /** Returns the requested result stack (the "target" pattern) — empty when not crafting */
    public ItemStack getCurrentResult() {
        return this.currentResult;
    }

    /** Returns crafting progress 0.0–1.0 (0 when not crafting; length is adjusted by speed upgrades).
        Only counts ticks where power was drawn (idle vis-replenishment ticks don't advance progress). */
    public float getCraftProgress() {
        if (!this.isCrafting || this.ticksPerCraft() <= 0) return 0.0F;
        return Math.min(1.0F, (float) this.craftTickCounter / this.ticksPerCraft());
    }

    public AspectList getStoredVis() {
        return this.storedVis;
    }

    public SimpleContainer getInternalInventory() {
        return this.internalInventory;
    }

    public float getVisDiscountForAspect(Aspect aspect) {
        return this.visDiscount.getOrDefault(aspect, BASE_VIS_DISCOUNT);
    }

    public float getWarpPowerMultiplier() {
        return this.warpPowerMultiplier;
    }

    /** Set speed upgrade count (called from inventory slot updates) */
    public void setSpeedUpgrades(int count) {
        // Only an upper cap is applied; recountSpeedUpgrades counts occupied slots, so any item in
        // an upgrade slot counts as one upgrade regardless of stack size.
        this.speedUpgrades = Math.min(count, MAX_SPEED_UPGRADES);
        this.setChanged();
    }

    /** Get the VisInterface frequency linked to this assembler */
    public short getVisSourceFreq() {
        return this.visSourceFreq;
    }

    public boolean isNodePowered() {
        return this.mainNode != null && this.mainNode.isPowered();
    }

    // ==================== Memory Card Support ====================

    public void onMemoryCardActivate(Player player, IMemoryCard memoryCard, ItemStack heldItem) {
        // A card carrying a P2P frequency links this assembler to the Vis interface on that
        // frequency.
        Short freq = heldItem.get(AEComponents.EXPORTED_P2P_FREQUENCY);
        if (freq != null) {
            this.visSourceFreq = freq;
            this.setChanged();
            memoryCard.notifyUser(player, MemoryCardMessages.SETTINGS_LOADED);
        } else if (heldItem.get(AEComponents.EXPORTED_SETTINGS_SOURCE) == null) {
            // Blank memory card — clear the linked frequency
            if (this.visSourceFreq != 0) {
                this.visSourceFreq = 0;
                this.setChanged();
            }
            memoryCard.notifyUser(player, MemoryCardMessages.SETTINGS_CLEARED);
        } else {
            // Card holds settings without a P2P frequency — reject with a message
            memoryCard.notifyUser(player, MemoryCardMessages.INVALID_MACHINE);
        }
    }

    // ==================== Item Handler & Inventory Callbacks ====================

    public void onInventoryChanged(int slot) {
        if (slot == KCORE_SLOT) {
            // Flag a deferred pattern refresh for the next tick
            this.stalePatterns = true;
            // Writing the display slots calls back into onInventoryChanged for slots 1-21, which
            // only sets stalePatterns again.
            this.updatePatternSlots();
            // Only notify AE2 immediately when the grid is live; otherwise the first tick handles it
            if (this.level != null && !this.level.isClientSide()
                    && this.mainNode.getGrid() != null) {
                ICraftingProvider.requestUpdate(this.mainNode);
            }
        }
        if (slot >= ARMOR_SLOT_START && slot <= ARMOR_SLOT_END) {
            this.calculateVisDiscounts();
        }
        if (slot >= UPGRADE_SLOT_START && slot <= UPGRADE_SLOT_END) {
            this.recountSpeedUpgrades();
        }
        // Display slots are rebuilt from the Knowledge Core and are never dropped when the block
        // breaks.
        if (slot >= PATTERN_SLOT_START && slot <= PATTERN_SLOT_END) {
            // Pattern display slots changed — flag for deferred AE2 pattern refresh
            this.stalePatterns = true;
        }
        this.setChanged();
    }

    /** Count speed upgrade items and apply. */
    private void recountSpeedUpgrades() {
        int count = 0;
        // Counts slots, not items; four slots give at most four upgrades, matching
        // MAX_SPEED_UPGRADES.
        for (int i = UPGRADE_SLOT_START; i <= UPGRADE_SLOT_END; i++) {
            if (!this.internalInventory.getItem(i).isEmpty()) count++;
        }
        this.setSpeedUpgrades(count);
    }

    /** Update the 21 display slots with items from the Knowledge Core. */
    private void updatePatternSlots() {
        ItemStack kCore = this.internalInventory.getItem(KCORE_SLOT);
        if (kCore.isEmpty() || !kCore.is(ModItems.KNOWLEDGE_CORE.get())) {
            // Clear all display slots
            for (int i = PATTERN_SLOT_START; i <= PATTERN_SLOT_END; i++) {
                this.internalInventory.setItem(i, ItemStack.EMPTY);
            }
            return;
        }

        HandlerKnowledgeCore handler = new HandlerKnowledgeCore(kCore);

        java.util.ArrayList<ItemStack> outputs = handler.hasCore()
                ? handler.getStoredOutputs()
                : new java.util.ArrayList<>();

        for (int i = PATTERN_SLOT_START; i <= PATTERN_SLOT_END; i++) {
            int idx = i - PATTERN_SLOT_START;
            if (idx < outputs.size()) {
                this.internalInventory.setItem(i, outputs.get(idx).copy());
            } else {
                this.internalInventory.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    /** Sync block state and block entity data to all clients */
    public void markForUpdate() {
        if (this.level != null) {
            this.setChanged();
            // Flag 3 notifies neighbours and sends the change to clients, which then receive
            // getUpdateTag.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
            this.level.blockEntityChanged(this.worldPosition);
        }
    }

    // ==================== Network Synchronization ====================

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider reg) {
        CompoundTag tag = super.getUpdateTag(reg);
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack stack = this.internalInventory.getItem(i);
            if (!stack.isEmpty()) {
                // Display and target slots are sent too, so the client shows patterns without
                // reading the Knowledge Core itself.
                tag.put("Slot" + i, stack.save(reg));
            }
        }
        CompoundTag gridTag = new CompoundTag();
        for (int i = 0; i < 9; i++) {
            ItemStack stack = this.previewGrid[i];
            if (stack != null && !stack.isEmpty()) {
                gridTag.put("g" + i, stack.save(reg));
            }
        }
        tag.put("PreviewGrid", gridTag);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider reg) {
        super.handleUpdateTag(tag, reg);
        this.loadingFromClientTag = true;
        try {
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (tag.contains("Slot" + i)) {
                    ItemStack stack = ItemStack.parseOptional(reg, tag.getCompound("Slot" + i));
                    this.internalInventory.setItem(i, stack);
                } else {
                    // Slots missing from the tag are cleared so items removed on the server also
                    // disappear on the client.
                    this.internalInventory.setItem(i, ItemStack.EMPTY);
                }
            }
            // Sync the 9-slot preview grid
            this.previewGrid = emptyPreviewGrid();
            if (tag.contains("PreviewGrid")) {
                CompoundTag gridTag = tag.getCompound("PreviewGrid");
                for (int i = 0; i < 9; i++) {
                    if (gridTag.contains("g" + i)) {
                        this.previewGrid[i] = ItemStack.parseOptional(reg, gridTag.getCompound("g" + i));
                    }
                }
            }
        } finally {
            this.loadingFromClientTag = false;
        }
    }

    // ==================== NBT Save/Load ====================

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.loadAdditional(tag, reg);

        // Grid node data
        this.mainNode.loadFromNBT(tag);
        // isCrafting is still the constructor value here because it is read from the tag further
        // down, so this always sets the idle draw.
        this.mainNode.setIdlePowerUsage(this.isCrafting ? ACTIVE_POWER : IDLE_POWER);

        // Attachment side
        if (tag.contains("AttachSide")) {
            this.attachmentSide = Direction.from3DDataValue(tag.getInt("AttachSide"));
        }

        // Crafting state
        this.isCrafting = tag.getBoolean("IsCrafting");
        this.craftTickCounter = tag.getInt("CraftTick");
        this.speedUpgrades = tag.getInt("SpeedUpgrades");
        // A missing key means no link, matching saveAdditional, which skips the key for frequency
        // 0.
        this.visSourceFreq = tag.contains("VisSourceFreq") ? tag.getShort("VisSourceFreq") : (short) 0;

        // Vis storage
        this.storedVis = new AspectList();
        if (tag.contains("StoredVis")) {
            CompoundTag visTag = tag.getCompound("StoredVis");
            for (Aspect aspect : PRIMALS) {
                String key = aspect.getTag();
                if (visTag.contains(key)) {
                    // Only primals are read; other aspects in the tag are ignored, and amounts
                    // above MAX_STORED_CVIS are kept as saved.
                    this.storedVis.add(aspect, visTag.getInt(key));
                }
            }
        }

        // Inventory — load BEFORE any updatePatternSlots() so the core is present
        for (int i = 0; i < SLOT_COUNT; i++) {
            // Slots are written with loadingFromClientTag false, so each one runs
            // onInventoryChanged and setChanged during loading.
            if (tag.contains("Slot" + i)) {
                ItemStack stack = ItemStack.parseOptional(reg, tag.getCompound("Slot" + i));
                this.internalInventory.setItem(i, stack);
            } else {
                this.internalInventory.setItem(i, ItemStack.EMPTY);
            }
        }

        // Populate pattern display slots from Knowledge Core (core is in inventory at this point)
        this.updatePatternSlots();
        // A craft in progress takes up its result from the target slot, which mirrors it, and its
        // cost and grid from the core's pattern for that result.
        if (this.isCrafting) {
            ItemStack target = this.internalInventory.getItem(TARGET_SLOT);
            for (IPatternDetails details : this.getAvailablePatterns()) {
                if (details instanceof ArcaneAssemblerPattern pattern && ItemStack.matches(pattern.getResultStack(), target)) {
                    this.takeUpCraft(pattern);
                    break;
                }
            }
        }
        // Defer an AE2 pattern refresh to the first tick
        this.stalePatterns = true;

        // Recalculate vis discounts and speed upgrades from loaded inventory
        this.calculateVisDiscounts();
        // The saved SpeedUpgrades value is overwritten by the count of occupied upgrade slots.
        this.recountSpeedUpgrades();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.saveAdditional(tag, reg);

        // Attachment side
        tag.putInt("AttachSide", this.attachmentSide.get3DDataValue());

        // Grid node data
        this.mainNode.saveToNBT(tag);

        // Crafting state
        tag.putBoolean("IsCrafting", this.isCrafting);
        tag.putInt("CraftTick", this.craftTickCounter);
        tag.putInt("SpeedUpgrades", this.speedUpgrades);
        if (this.visSourceFreq != 0) {
            tag.putShort("VisSourceFreq", this.visSourceFreq);
        }

        // Vis storage
        CompoundTag visTag = new CompoundTag();
        for (Aspect aspect : PRIMALS) {
            int amount = this.storedVis.getAmount(aspect);
            // Zero amounts are left out; on load a missing key leaves that primal at zero.
            if (amount > 0) {
                visTag.putInt(aspect.getTag(), amount);
            }
        }
        tag.put("StoredVis", visTag);

        // Inventory
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack stack = this.internalInventory.getItem(i);
            if (!stack.isEmpty()) {
                tag.put("Slot" + i, stack.save(reg));
            }
        }
    }

    // ==================== Inner Classes ====================

    /**
     * IPatternDetails for ArcaneCraftingPattern recipes loaded from a Knowledge Core.
     */
    public static class ArcaneAssemblerPattern implements IPatternDetails {

        private final AEItemKey definition;
        private final IArcaneRecipe recipe;
        private final AspectList aspects;
        private final ItemStack resultStack;
        private final IPatternDetails.IInput[] inputs;
        private final String research;
        private final ItemStack[] grid;

        public ArcaneAssemblerPattern(AEItemKey definition, IArcaneRecipe recipe,
                AspectList aspects, ItemStack resultStack,
                List<GenericStack> inputStacks) {
            this(definition, recipe, aspects, resultStack, inputStacks, null, (ItemStack[]) null);
        }

        public ArcaneAssemblerPattern(AEItemKey definition, IArcaneRecipe recipe,
                AspectList aspects, ItemStack resultStack,
                List<GenericStack> inputStacks,
                String research) {
            this(definition, recipe, aspects, resultStack, inputStacks, research, (ItemStack[]) null);
        }

        public ArcaneAssemblerPattern(AEItemKey definition, IArcaneRecipe recipe,
                AspectList aspects, ItemStack resultStack,
                List<GenericStack> inputStacks,
                String research, ItemStack[] grid) {
            this.definition = definition;
            this.recipe = recipe;
            this.aspects = aspects;
            this.resultStack = resultStack;
            this.research = research;
            this.grid = grid;
            this.inputs = new IPatternDetails.IInput[inputStacks.size()];
            for (int i = 0; i < inputStacks.size(); i++) {
                final GenericStack stack = inputStacks.get(i);
                this.inputs[i] = new IPatternDetails.IInput() {
                    @Override
                    public GenericStack[] getPossibleInputs() {
                        return new GenericStack[] { stack };
                    }

                    @Override
                    public long getMultiplier() {
                        return 1;
                    }

                    @Override
                    public boolean isValid(AEKey input, Level level) {
                        // Matches on the exact item key, so components on the stack must match as
                        // well.
                        return input instanceof AEItemKey inputItem
                                && stack.what() instanceof AEItemKey expectedItem
                                && inputItem.equals(expectedItem);
                    }

                    // Primordial Pearls are returned after the craft
                    @Nullable
                    @Override
                    public AEKey getRemainingKey(AEKey template) {
                        // A pearl input is reported as remaining, so AE2 expects it back;
                        // craftingTick returns pearls with the output.
                        if (template instanceof AEItemKey inputItem
                                && inputItem.getItem() == BuiltInRegistries.ITEM.get(TileArcaneAssembler.PRIMORDIAL_PEARL_ID)) {
                            return template;
                        }
                        return null;
                    }
                };
            }
        }

        @Override
        public AEItemKey getDefinition() {
            return this.definition;
        }

        @Override
        public IInput[] getInputs() {
            return this.inputs;
        }

        @Override
        public List<GenericStack> getOutputs() {
            return List.of(new GenericStack(
                    AEItemKey.of(this.resultStack), this.resultStack.getCount()));
        }

        @Override
        public boolean supportsPushInputsToExternalInventory() {
            // The assembler crafts internally and never pushes inputs to an adjacent inventory.
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof ArcaneAssemblerPattern other))
                return false;
            // Patterns are equal by definition (the result item) alone, so two recipes with the
            // same result count as the same pattern.
            return this.definition != null && this.definition.equals(other.definition);
        }

        @Override
        public int hashCode() {
            return this.definition != null ? this.definition.hashCode() : 0;
        }

        public IArcaneRecipe getRecipe() {
            return this.recipe;
        }

        public AspectList getAspects() {
            return this.aspects;
        }

        public ItemStack getResultStack() {
            return this.resultStack;
        }

        @org.jetbrains.annotations.Nullable
        public ItemStack[] getGrid() {
            return this.grid;
        }

        @org.jetbrains.annotations.Nullable
        public String getResearch() {
            return this.research;
        }
    }
}
