/*
 * Holder for the item kinds with their own behaviour, plus one server-side map of per-player
 * excavation progress. A wand keeps its vis and installed focus in custom data. Its use passes to
 * the focus, which checks the cost through consumeVisCost, runs castEffect and then pays. Held
 * excavation keeps its progress in DIGGING between use ticks; the entry is dropped when the use is
 * released, on logout or on server stop. The harness, robes, baubles, bow, loot bags and beans
 * each work on their own stack or player data.
 */
package thaumcraft.common.items;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.IRunicArmor;
import thaumcraft.api.IVisDiscountGear;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.wands.StaffRod;
import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;
import thaumcraft.common.blockentities.PortableHoleBlockEntity;
import thaumcraft.common.blocks.AdvancedAlchemicalFurnaceStructure;
import thaumcraft.common.blocks.ArcaneFurnaceStructure;
import thaumcraft.common.blocks.InfusionAltarStructure;
import thaumcraft.common.blocks.ThaumatoriumStructure;
import thaumcraft.common.entities.EmberEntity;
import thaumcraft.common.entities.FireBatEntity;
import thaumcraft.common.entities.FrostShardEntity;
import thaumcraft.common.entities.PechBlastEntity;
import thaumcraft.common.entities.PrimalOrbEntity;
import thaumcraft.common.entities.ShockOrbEntity;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.foci.WardingFocusLogic;
import thaumcraft.common.lib.crafting.TCConstructRecipes;
import thaumcraft.common.menu.HoverHarnessMenu;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.vis.TCVisHelper;

/**
 * The item kinds with behaviour of their own: wands and their foci, the hover harness, runic and
 * vis baubles, the bone bow, void robes, loot bags and mana beans.
 */
public final class TCFunctionalItems {
    /** Server side, keyed by player UUID: ticks of continuous excavation spent on the current block. */
    private static final Map<UUID, DigProgress> DIGGING = new HashMap<>();

    /**
     * Only nested types and static members live here; there are no instances.
     */
    private TCFunctionalItems() {
    }

    /** Drops the per-player casting state of one player (logout). */
    public static void clearTransientPlayerState(Player player) {
        // A null player does nothing.
        if (player != null) {
            DIGGING.remove(player.getUUID());
        }
    }

    /** Drops all per-player casting state (server stop). */
    public static void clearAllTransientPlayerState() {
        DIGGING.clear();
        // The warding focus keeps its own per-player state, which is cleared along with this
        // class's map.
        WardingFocusLogic.clearTransientState();
    }

    /** Gear that lowers the vis a wand spends; counted through IVisDiscountGear. */
    public interface VisDiscountProvider extends IVisDiscountGear {
    }

    /** Gear that adds runic shielding; counted through IRunicArmor. */
    public interface RunicChargeProvider extends IRunicArmor {
    }

    // ------------------------------------------------------------------------------------------
    // Wands

    public static class WandCastingItem extends Item {
        /**
         * Custom-data key under which the installed focus is stored as a saved item tag.
         */
        private static final String TAG_FOCUS = "tc_focus";
        /**
         * A held use lasts up to 72000 ticks, an hour at 20 ticks a second, before the game ends
         * it; continuous foci normally stop earlier when the player lets go.
         */
        private static final int USE_DURATION = 72000;
        /**
         * Passed to every TCVisHelper lookup of this wand's capacity, rod, cap and staff form.
         */
        private final String variant;

        public WandCastingItem(String variant, Item.Properties properties) {
            super(properties);
            this.variant = variant;
        }

        public String variant() {
            return variant;
        }

        /** A wand item of this rod and cap with empty vis, or EMPTY when either part is unknown. */
        public static ItemStack createWandFor(String rod, String cap, boolean scepter) {
            return createWandFor(rod, cap, scepter, false);
        }

        public static ItemStack createWandFor(String rod, String cap, boolean scepter, boolean staff) {
            // A staff first looks its rod up under the name with "_staff" appended.
            String rodTag = staff ? rod + "_staff" : rod;
            // && binds tighter than ||, so this refuses when neither the staff nor the plain rod
            // name is known, or when the cap is unknown.
            if (WandRod.get(rodTag) == null && WandRod.get(rod) == null || WandCap.get(cap) == null) {
                return ItemStack.EMPTY;
            }
            // Every wand is built on the same item; the chosen parts are written onto the stack.
            ItemStack stack = new ItemStack(TCItems.WOOD_IRON_WAND.get());
            TCVisHelper.setWandParts(stack, rod, cap, scepter, staff);
            return stack;
        }

        public static int capCraftCost(String cap) {
            WandCap wandCap = WandCap.get(cap);
            // An unknown cap costs 0.
            return wandCap == null ? 0 : wandCap.getCraftCost();
        }

        public static int rodCraftCost(String rod) {
            WandRod wandRod = WandRod.get(rod);
            return wandRod == null ? 0 : wandRod.getCraftCost();
        }

        /** A creative stack with every primal full. */
        public ItemStack creativeTabStack() {
            ItemStack stack = new ItemStack(this);
            // Every primal is filled to the capacity of this new stack, which carries no parts
            // written on it.
            for (Aspect aspect : Aspect.primals()) {
                storeVis(stack, aspect, getMaxVis(stack));
            }
            return stack;
        }

        // --- vis

        public int getMaxVis(ItemStack stack) {
            return TCVisHelper.getWandMaxVis(stack, variant);
        }

        public int getVis(ItemStack stack, Aspect aspect) {
            return TCVisHelper.getStoredVis(stack, aspect);
        }

        public void storeVis(ItemStack stack, Aspect aspect, int amount) {
            TCVisHelper.storeVis(stack, aspect, amount, getMaxVis(stack));
        }

        public int addVis(ItemStack stack, Aspect aspect, int vis, boolean doit) {
            // Whole vis is scaled to centivis (×100) and the result divided back with truncation.
            // For example, 3 vis is offered as 300, and a result of 250 comes back as 2.
            return addRealVis(stack, aspect, vis * 100, doit) / 100;
        }

        public int addRealVis(ItemStack stack, Aspect aspect, int amount, boolean doit) {
            // The cap passed on is this wand's own max vis.
            return TCVisHelper.addRealVis(stack, aspect, amount, getMaxVis(stack), doit);
        }

        public boolean isStaff(ItemStack stack) {
            return TCVisHelper.isStaff(stack, variant);
        }

        /** Runed staff rods (the primal staff) add a level of potency to every focus. */
        public boolean hasRunes(ItemStack stack) {
            // The rod is always looked up under its staff name. Only a staff whose staff rod is a
            // StaffRod with runes counts.
            WandRod rod = WandRod.get(TCVisHelper.getWandRod(stack, variant) + "_staff");
            return isStaff(stack) && rod instanceof StaffRod staffRod && staffRod.hasRunes();
        }

        public int getFocusPotency(ItemStack stack) {
            // Example: POTENCY level 2 on a runed staff gives 3; on a wand it gives 2.
            return FocusUpgrade.level(getFocus(stack), FocusUpgrade.POTENCY) + (hasRunes(stack) ? 1 : 0);
        }

        /**
         * The share of a cost this wand actually spends: the cap's modifier (its special one for its
         * special aspects), less the player's gear discount, less frugal levels when casting.
         * Never below 10%.
         */
        public float consumptionModifier(ItemStack stack, @Nullable Player player, Aspect aspect, boolean crafting) {
            // An unknown cap leaves the modifier at 1.0, so the full cost is paid before
            // discounts.
            WandCap cap = WandCap.get(TCVisHelper.getWandCap(stack, variant));
            float modifier = 1.0F;
            if (cap != null) {
                List<Aspect> special = cap.getSpecialCostModifierAspects();
                // Special aspects use the special modifier. A null special list falls back to the
                // base one.
                modifier = special != null && special.contains(aspect) ? cap.getSpecialCostModifier() : cap.getBaseCostModifier();
            }
            if (player != null) {
                // The gear discount is a percentage, so 10 takes 0.1 off.
                modifier -= TCVisHelper.getTotalVisDiscount(player, aspect) / 100.0F;
            }
            // Crafting costs ignore frugal upgrades; each frugal level takes 0.1 off a cast.
            if (!crafting) {
                modifier -= FocusUpgrade.level(getFocus(stack), FocusUpgrade.FRUGAL) / 10.0F;
            }
            // Example: a cap modifier of 0.8, a gear discount of 10 and frugal level 2 give 0.8 -
            // 0.1 - 0.2 = 0.5. With a discount of 30 and frugal level 3 the sum is 0.2, and with
            // more it would clamp to 0.1.
            return Math.max(0.1F, modifier);
        }

        public int adjustedVisCost(ItemStack stack, @Nullable Player player, Aspect aspect, int amount, boolean crafting) {
            // The int cast truncates: 25 centivis at 0.9 is 22.5, charged as 22.
            return (int) (amount * consumptionModifier(stack, player, aspect, crafting));
        }

        /** What casting the focus once costs this wand in one aspect. */
        public int modifiedVisCost(ItemStack stack, @Nullable Player player, ItemStack focus, Aspect aspect) {
            // A stack that is not a focus costs nothing.
            if (!(focus.getItem() instanceof FocusItem focusItem)) {
                return 0;
            }
            return adjustedVisCost(stack, player, aspect, focusItem.visCost(focus).amount(aspect), false);
        }

        public boolean consumeVisCost(ItemStack stack, @Nullable Player player, AspectList cost, boolean doit) {
            return consumeVisCost(stack, player, cost, doit, false);
        }

        /**
         * Pays a cost in centivis after this wand's modifiers. Refuses, spending nothing, when any
         * aspect is short; with doit false it only checks.
         */
        public boolean consumeVisCost(ItemStack stack, @Nullable Player player, AspectList cost, boolean doit, boolean crafting) {
            // No cost means no payment.
            if (cost == null) {
                return false;
            }
            // The event is posted only when a player is known; without one the cost is used as
            // given.
            if (player != null) {
                // Listeners see the cost before the wand's modifiers and may change it or refuse the payment.
                thaumcraft.api.events.WandVisConsumptionEvent event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                        new thaumcraft.api.events.WandVisConsumptionEvent(stack, player, cost, doit, crafting));
                if (event.isCanceled()) {
                    return false;
                }
                // Every later step uses the event's cost, which may differ from the one passed in.
                cost = event.cost();
            }
            // Adjusted amounts are gathered first, so nothing is spent until every aspect passes.
            // The first short aspect returns false with the wand unchanged.
            Map<Aspect, Integer> adjusted = new HashMap<>();
            for (Aspect aspect : cost.aspects()) {
                int amount = adjustedVisCost(stack, player, aspect, cost.amount(aspect), crafting);
                if (getVis(stack, aspect) < amount) {
                    return false;
                }
                adjusted.put(aspect, amount);
            }
            if (doit) {
                // Each aspect is written back as its current vis minus its adjusted amount, read
                // fresh at the time of writing.
                adjusted.forEach((aspect, amount) -> storeVis(stack, aspect, getVis(stack, aspect) - amount));
            }
            return true;
        }

        public void refreshCapacityTooltip(ItemStack stack, @Nullable Player player, List<Component> tooltip) {
            int max = getMaxVis(stack);
            for (Aspect aspect : Aspect.primals()) {
                // One grey line per primal, in the form stored/max, both in TCVisHelper's centivis
                // format.
                tooltip.add(Component.literal(aspect.getName() + " x " + TCVisHelper.formatCentivis(getVis(stack, aspect))
                        + "/" + TCVisHelper.formatCentivis(max)).withStyle(ChatFormatting.GRAY));
            }
        }

        // --- focus

        public ItemStack getFocus(ItemStack stack) {
            // A stack without custom data reads as an empty tag, so a bare wand has no focus.
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // parseTag builds a new stack each call. Changes to the returned focus only stick once
            // they are written back with setFocus.
            return tag.contains(TAG_FOCUS) ? ItemStack.parseTag(tag.getCompound(TAG_FOCUS)) : ItemStack.EMPTY;
        }

        public void setFocus(ItemStack stack, ItemStack focus) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                if (focus.isEmpty()) {
                    tag.remove(TAG_FOCUS);
                } else {
                    // Only one item is stored, whatever the count of the given stack.
                    tag.put(TAG_FOCUS, focus.copyWithCount(1).saveTag());
                }
            });
        }

        public ItemStack removeFocus(ItemStack stack) {
            // Reads the old focus before clearing it, so the caller gets it back (EMPTY if there
            // was none).
            ItemStack focus = getFocus(stack);
            setFocus(stack, ItemStack.EMPTY);
            return focus;
        }

        /** Puts one focus of the given stack on the wand, taken from that stack; the one it held goes back to the player. */
        public boolean installFocus(ItemStack stack, ItemStack focus, @Nullable Player player) {
            // A non-focus stack leaves both the wand and the stack untouched.
            if (!(focus.getItem() instanceof FocusItem)) {
                return false;
            }
            // The old focus comes off before the new one is written. The given stack shrinks only
            // after setFocus has stored a one-item copy of it.
            ItemStack old = removeFocus(stack);
            setFocus(stack, focus);
            focus.shrink(1);
            if (!old.isEmpty() && player != null && !player.getInventory().add(old)) {
                // When the inventory is full, the old focus drops at the player's feet.
                player.drop(old, false);
            }
            return true;
        }

        /**
         * Swaps the held wand's focus for the next (dir > 0) or previous one found in the player's
         * inventory or focus pouches, ordered by sorting key.
         */
        public static void cycleFocus(ServerPlayer player, int dir) {
            ItemStack wandStack = player.getMainHandItem();
            // Works only on a wand in the main hand and with a non-zero direction.
            if (!(wandStack.getItem() instanceof WandCastingItem wand) || dir == 0) {
                return;
            }
            // Collects every focus in the main inventory list with its slot. A focus inside a
            // pouch also records its index in the pouch; -1 marks a loose focus.
            List<FocusSource> sources = new ArrayList<>();
            var items = player.getInventory().items;
            for (int slot = 0; slot < items.size(); slot++) {
                ItemStack stack = items.get(slot);
                if (stack.getItem() instanceof FocusItem) {
                    sources.add(new FocusSource(slot, -1, stack));
                } else if (FocusPouchAccess.isFocusPouch(stack)) {
                    var contents = FocusPouchAccess.contents(stack);
                    for (int i = 0; i < contents.size(); i++) {
                        if (contents.get(i).getItem() instanceof FocusItem) {
                            sources.add(new FocusSource(slot, i, contents.get(i)));
                        }
                    }
                }
            }
            ItemStack current = wand.getFocus(wandStack);
            // With no focus installed the current key is empty, and every key compares above it.
            String currentKey = current.getItem() instanceof FocusItem focus ? focus.focusSortingKey(current) : "";
            // Ascending by sorting key. Base foci key as "00_" plus the effect name, so 00_fire
            // sorts before 00_frost.
            sources.sort((a, b) -> a.key().compareTo(b.key()));
            FocusSource chosen = null;
            // Forward walks up the list and takes the first key above the current one; backward
            // walks down and takes the first below. With no focus installed, the first focus in
            // walking order is chosen. A focus with the same key as the current one is never
            // chosen here.
            for (FocusSource source : dir > 0 ? sources : sources.reversed()) {
                int order = source.key().compareTo(currentKey);
                if (current.isEmpty() || (dir > 0 ? order > 0 : order < 0)) {
                    chosen = source;
                    break;
                }
            }
            // Nothing past the current key wraps round. For example, from 00_shock with [00_fire,
            // 00_shock] going forward, no key is higher, so 00_fire is chosen.
            if (chosen == null && !sources.isEmpty()) {
                chosen = dir > 0 ? sources.getFirst() : sources.getLast();
            }
            if (chosen == null) {
                return;
            }
            ItemStack holder = items.get(chosen.slot());
            // The wand gets a one-item copy of the chosen focus.
            ItemStack next = chosen.stack().copyWithCount(1);
            // A loose focus leaves its slot by one item; the old focus goes into the inventory, or
            // drops if it does not fit.
            if (chosen.pouchSlot() < 0) {
                holder.shrink(1);
                wand.setFocus(wandStack, next);
                if (!current.isEmpty() && !player.getInventory().add(current)) {
                    player.drop(current, false);
                }
            } else {
                // For a pouched focus, the current one (possibly EMPTY) is written into the pouch
                // slot the chosen one came from.
                FocusPouchAccess.replace(holder, chosen.pouchSlot(), current);
                wand.setFocus(wandStack, next);
            }
        }

        private record FocusSource(int slot, int pouchSlot, ItemStack stack) {
            /**
             * Only focus stacks are added in cycleFocus, so the empty fallback key is never
             * compared there.
             */
            String key() {
                return stack.getItem() instanceof FocusItem focus ? focus.focusSortingKey(stack) : "";
            }
        }

        // --- multiblocks

        /** A wand click that completes one of the four multiblocks forms it (the structures pay their vis); on an eldritch altar holding four eyes it opens the portal. */
        public static boolean tryFormMultiblock(ServerLevel level, BlockPos pos, Player player, ItemStack stack, Direction face) {
            // Only a wand stack can form anything.
            if (!(stack.getItem() instanceof WandCastingItem)) {
                return false;
            }
            // Each structure is tried in turn and the first that forms stops the chain. A block
            // matching none falls through to the one-block constructs.
            return InfusionAltarStructure.tryForm(level, pos, player, stack)
                    || ThaumatoriumStructure.tryForm(level, pos, player, stack, face)
                    || ArcaneFurnaceStructure.tryForm(level, pos, player, stack)
                    || AdvancedAlchemicalFurnaceStructure.tryForm(level, pos, player, stack, face)
                    || thaumcraft.common.world.OculusPortalActivation.tryActivate(level, pos, player, stack, (WandCastingItem) stack.getItem())
                    || formSingleBlockConstruct(level, pos, player);
        }

        /** The one-block constructs (a wand on a table, bookshelf or cauldron): the block becomes the output block, or drops the output item. */
        private static boolean formSingleBlockConstruct(ServerLevel level, BlockPos pos, Player player) {
            // The clicked block's registry id as a "namespace:path" string, compared with the
            // recipe ingredients.
            String clicked = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString();
            for (TCConstructRecipes.Entry entry : TCConstructRecipes.entries()) {
                // An entry matches only when its ingredients are exactly the casting wand followed
                // by the clicked block id. Its research, if any, must also be known to the player;
                // an empty research string skips that check because && binds before ||.
                if (!entry.ingredients().equals(List.of("casting_wand", clicked))
                        || !entry.research().isEmpty() && !TCResearchManager.has(player, entry.research())) {
                    continue;
                }
                ResourceLocation output = ResourceLocation.parse(entry.output());
                // An output naming a block replaces the clicked block in place; flag 3 updates
                // neighbours and sends the change to clients. Any other output removes the block
                // and drops as an item.
                if (BuiltInRegistries.BLOCK.containsKey(output)) {
                    level.setBlock(pos, BuiltInRegistries.BLOCK.get(output).defaultBlockState(), 3);
                } else {
                    level.removeBlock(pos, false);
                    Block.popResource(level, pos, new ItemStack(BuiltInRegistries.ITEM.get(output)));
                }
                // The first matching entry wins; later entries are not checked.
                return true;
            }
            return false;
        }

        // --- use

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            ItemStack focusStack = getFocus(stack);
            // Without a focus the use passes, so other handlers may act.
            if (!(focusStack.getItem() instanceof FocusItem focus)) {
                return InteractionResultHolder.pass(stack);
            }
            // A held focus only starts the use here. Its effect runs in onUseTick, and the
            // cooldown is not checked on this path.
            if (focus.requiresContinuousUse(focusStack)) {
                player.startUsingItem(hand);
                return InteractionResultHolder.consume(stack);
            }
            // The cooldown is on the wand item, so it blocks every wand stack of that item.
            if (player.getCooldowns().isOnCooldown(this)) {
                return InteractionResultHolder.fail(stack);
            }
            // This runs on both sides. On the client castFromWand returns true without doing
            // anything, so both sides apply the same cooldown and the client plays the swing.
            if (!focus.castFromWand(level, player, stack, this)) {
                return InteractionResultHolder.fail(stack);
            }
            int cooldown = focus.activationCooldown(focusStack);
            if (cooldown > 0) {
                player.getCooldowns().addCooldown(this, cooldown);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            Player player = context.getPlayer();
            // With a focus, using on a block casts just as using in the air does; without one the
            // click passes on.
            if (player == null || !(getFocus(context.getItemInHand()).getItem() instanceof FocusItem)) {
                return InteractionResult.PASS;
            }
            return use(context.getLevel(), player, context.getHand()).getResult();
        }

        @Override
        public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
            ItemStack focusStack = getFocus(stack);
            // Each use tick casts only while the wand holds a held-use focus;
            // castContinuousFromWand re-checks and ends the use otherwise.
            if (entity instanceof Player player && focusStack.getItem() instanceof FocusItem focus
                    && focus.requiresContinuousUse(focusStack)) {
                focus.castContinuousFromWand(level, player, stack, this, remainingUseDuration);
            }
        }

        @Override
        public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
            ItemStack focusStack = getFocus(stack);
            // Ending the use clears the focus's held state and the player's excavation progress,
            // so the next hold starts digging from zero.
            if (focusStack.getItem() instanceof FocusItem focus) {
                focus.clearContinuousState(stack);
            }
            if (entity instanceof Player player) {
                DIGGING.remove(player.getUUID());
            }
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            return USE_DURATION;
        }

        @Override
        public UseAnim getUseAnimation(ItemStack stack) {
            // The use is shown with the bow-drawing pose.
            return UseAnim.BOW;
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
            // Vis tapping, rod recharge and rod updates happen only on the server.
            if (level.isClientSide) {
                return;
            }
            // Tapping happens only in the selected hotbar slot; the special-rod recharge below
            // runs wherever the wand is carried.
            if (selected) {
                TCVisHelper.tickWandTapping(stack, level, entity, variant);
            }
            TCVisHelper.rechargeSpecialRod(stack, level, entity, variant);
            // An add-on rod's own update (its recharge or effects) runs each tick for the player carrying the wand.
            String rodName = TCVisHelper.getWandRod(stack, variant);
            // A staff looks for its "_staff" rod first and falls back to the plain rod name.
            WandRod rod = WandRod.get(TCVisHelper.isStaff(stack, variant) ? rodName + "_staff" : rodName);
            if (rod == null) {
                rod = WandRod.get(rodName);
            }
            // Only players run the rod's update hook.
            if (rod != null && rod.getOnUpdate() != null && entity instanceof Player player) {
                rod.getOnUpdate().onUpdate(stack, player);
            }
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            // No player is known for a tooltip, so null is passed.
            refreshCapacityTooltip(stack, null, tooltip);
            ItemStack focus = getFocus(stack);
            if (!focus.isEmpty()) {
                // The installed focus is listed by name in italics under the vis lines.
                tooltip.add(focus.getHoverName().copy().withStyle(ChatFormatting.ITALIC));
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Foci

    public enum FocusCastingAnimation {
        /**
         * WAVE for single casts, CHARGE for held ones; castingAnimation picks by the effect's held
         * flag.
         */
        WAVE, CHARGE
    }

    /** An animated depth texture drawn behind a focus. */
    public record FocusRenderLayer(ResourceLocation texture, int frameCount) {
    }

    /** The focus kinds: colour, cooldown (of a single cast, or of an accelerated held pulse), whether casting is held, and the cost per cast (centivis). */
    public enum FocusEffect {
        /**
         * Arguments: packed RGB colour, cooldown in ticks, whether casting is held, and the cost
         * per cast in centivis. A held focus pays its cost on every use tick, so FIRE spends 10
         * fire centivis a tick with no cooldown.
         */
        FIRE(0xFF6010, 0, true, new AspectList().add(Aspect.FIRE, 10)),
        SHOCK(0x88AAFF, 4, true, new AspectList().add(Aspect.AIR, 25)),
        /**
         * Frost costs three aspects at once; consumeVisCost refuses it if any one of them is
         * short.
         */
        FROST(0x80E0FF, 10, false, new AspectList().add(Aspect.WATER, 50).add(Aspect.FIRE, 25).add(Aspect.ENTROPY, 25)),
        EXCAVATION(0x40C040, 0, true, new AspectList().add(Aspect.EARTH, 15)),
        PORTABLE_HOLE(0x303030, 10, false, new AspectList().add(Aspect.ENTROPY, 10).add(Aspect.AIR, 10)),
        PECH(0x60A050, 15, false, new AspectList().add(Aspect.ENTROPY, 50).add(Aspect.WATER, 50).add(Aspect.EARTH, 50)),
        /**
         * The warding cost comes from WardingFocusLogic. castFromWand hands warding straight to
         * that logic, so the payment below is not made there.
         */
        WARDING(0xFCA000, 5, false, WardingFocusLogic.cost()),
        PRIMAL(0xE0C0FF, 20, false, new AspectList().add(Aspect.AIR, 50).add(Aspect.FIRE, 50).add(Aspect.WATER, 50)
                .add(Aspect.EARTH, 50).add(Aspect.ORDER, 50).add(Aspect.ENTROPY, 50)),
        TRADE(0xC0A060, 5, false, new AspectList().add(Aspect.ENTROPY, 5).add(Aspect.EARTH, 5).add(Aspect.ORDER, 5)),
        /**
         * The largest cost and the longest cooldown, 30 ticks.
         */
        HELLBAT(0xC03010, 30, false, new AspectList().add(Aspect.FIRE, 100).add(Aspect.ENTROPY, 100).add(Aspect.AIR, 100));

        private final int color;
        /**
         * Ticks, passed straight to the player's item cooldowns.
         */
        private final int cooldown;
        private final boolean continuous;
        private final AspectList cost;

        FocusEffect(int color, int cooldown, boolean continuous, AspectList cost) {
            this.color = color;
            this.cooldown = cooldown;
            this.continuous = continuous;
            this.cost = cost;
        }
    }

    public static class FocusItem extends Item {
        /**
         * Custom-data key on a trade focus that holds the block item picked by sneak-use.
         */
        private static final String TAG_PICKED = "tc_picked_block";
        /**
         * Reach in blocks for block picking and for hellbat targeting.
         */
        private static final double RANGE = 32.0D;
        private final FocusEffect effect;

        public FocusItem(FocusEffect effect, Item.Properties properties) {
            super(properties);
            this.effect = effect;
        }

        public FocusEffect effect() {
            return effect;
        }

        public AspectList visCost(ItemStack stack) {
            // Every stack of an effect costs the same; upgrades on the stack do not change it.
            return effect.cost.copy();
        }

        public int focusColor(ItemStack stack, float animationTicks) {
            return effect.color;
        }

        public String focusSortingKey(ItemStack stack) {
            // The "00_" prefix puts these keys in the order cycleFocus uses, for example
            // "00_fire".
            return "00_" + effect.name().toLowerCase(java.util.Locale.ROOT);
        }

        @Nullable
        public FocusRenderLayer focusDepthLayer(ItemStack stack) {
            // The base focus draws no depth layer.
            return null;
        }

        @Nullable
        public ResourceLocation focusOrnamentTexture(ItemStack stack) {
            return null;
        }

        public FocusCastingAnimation castingAnimation(ItemStack stack) {
            // Held foci show CHARGE and single casts show WAVE.
            return effect.continuous ? FocusCastingAnimation.CHARGE : FocusCastingAnimation.WAVE;
        }

        public boolean requiresContinuousUse(ItemStack stack) {
            return effect.continuous;
        }

        /**
         * A held focus pays its cost on each tick it is cast.
         */
        public boolean isVisCostPerTick(ItemStack stack) {
            return effect.continuous;
        }

        /**
         * The base focus keeps no held state to clear.
         */
        public void clearContinuousState(ItemStack wandStack) {
        }

        public int activationCooldown(ItemStack stack) {
            // Single casts only; use() skips the cooldown for held foci.
            return effect.cooldown;
        }

        public boolean awaitsServerConfirmedSwing() {
            return false;
        }

        public List<FocusUpgrade> possibleUpgrades(ItemStack stack, @Nullable Player player, int rank) {
            // The upgrade choices come from FocusUpgrade for this focus's effect.
            return FocusUpgrade.possibleForEffect(stack, player, effect, rank);
        }

        /** One cast: pays the cost from the wand and runs the effect on the server. */
        public boolean castFromWand(Level level, Player player, ItemStack wandStack, WandCastingItem wand) {
            ItemStack focusStack = wand.getFocus(wandStack);
            // The wand must hold this very focus item; otherwise nothing is cast.
            if (focusStack.getItem() != this) {
                return false;
            }
            // The client reports success without paying or casting, and only the server applies
            // the effect.
            if (!(level instanceof ServerLevel server)) {
                return true;
            }
            // Warding goes through its own logic and never reaches the payment below.
            if (effect == FocusEffect.WARDING) {
                BlockHitResult hit = pick(level, player);
                return hit != null && WardingFocusLogic.cast(server, player, hit, wandStack, wand, focusStack);
            }
            // Sneak-use with a trade focus only picks the block, at no cost.
            if (effect == FocusEffect.TRADE && player.isShiftKeyDown()) {
                return pickTradeBlock(level, player, wandStack, wand, focusStack);
            }
            // The cost is checked first with doit false, the effect runs, and payment follows only
            // if it succeeded, so a failed cast spends nothing.
            AspectList cost = visCost(focusStack);
            if (!wand.consumeVisCost(wandStack, player, cost, false)) {
                return false;
            }
            if (!castEffect(server, player, wandStack, wand, focusStack)) {
                return false;
            }
            wand.consumeVisCost(wandStack, player, cost, true);
            return true;
        }

        /** One tick of a held cast; ends the use when the wand runs dry. */
        public boolean castContinuousFromWand(Level level, Player player, ItemStack wandStack, WandCastingItem wand,
                                              int remainingUseDuration) {
            ItemStack focusStack = wand.getFocus(wandStack);
            // A focus that was swapped or is not held ends the use.
            if (focusStack.getItem() != this || !requiresContinuousUse(focusStack)) {
                player.releaseUsingItem();
                return false;
            }
            // The client neither casts nor ends the use; the server decides when vis runs out.
            if (!(level instanceof ServerLevel server)) {
                return false;
            }
            AspectList cost = visCost(focusStack);
            // Running out of vis ends the use, which also calls releaseUsing and clears the dig
            // progress.
            if (!wand.consumeVisCost(wandStack, player, cost, false)) {
                player.releaseUsingItem();
                return false;
            }
            boolean done = castEffect(server, player, wandStack, wand, focusStack);
            // Unlike a single cast, a held tick is paid even when its effect fails, for example an
            // excavation tick aimed at nothing.
            wand.consumeVisCost(wandStack, player, cost, true);
            return done;
        }

        /** Several ticks of a held cast for one payment (used by faster casters), then the focus's cooldown over the divisor. */
        public boolean castAcceleratedContinuousFromWand(Level level, Player player, ItemStack wandStack, WandCastingItem wand,
                                                         int remainingUseDuration, int repetitions, int cooldownDivisor) {
            ItemStack focusStack = wand.getFocus(wandStack);
            if (focusStack.getItem() != this || !requiresContinuousUse(focusStack) || !(level instanceof ServerLevel server)) {
                player.releaseUsingItem();
                return false;
            }
            AspectList cost = visCost(focusStack);
            if (!wand.consumeVisCost(wandStack, player, cost, false)) {
                player.releaseUsingItem();
                return false;
            }
            boolean done = false;
            // At least one repetition, even for a count of 0 or less. All repetitions share one
            // payment, and the result is true if any of them succeeded.
            for (int i = 0; i < Math.max(1, repetitions); i++) {
                done |= castEffect(server, player, wandStack, wand, focusStack);
            }
            wand.consumeVisCost(wandStack, player, cost, true);
            // Integer division: a cooldown of 4 with divisor 2 gives 2 ticks, with divisor 5 gives
            // 0 and no cooldown. A divisor below 1 counts as 1.
            if (activationCooldown(focusStack) / Math.max(1, cooldownDivisor) > 0) {
                player.getCooldowns().addCooldown(wand, activationCooldown(focusStack) / Math.max(1, cooldownDivisor));
            }
            return done;
        }

        /** An allay holding a wand casts its focus at a target; only projectile foci can be cast this way. */
        public boolean castFromAllay(ServerLevel level, Allay allay, ServerPlayer owner, LivingEntity target,
                                     ItemStack wandStack, WandCastingItem wand) {
            ItemStack focusStack = wand.getFocus(wandStack);
            // The owner is passed as the player, so the owner's gear discount and event listeners
            // apply to the allay's cast.
            if (focusStack.getItem() != this || !wand.consumeVisCost(wandStack, owner, visCost(focusStack), false)) {
                return false;
            }
            // Only primal, fire and shock make a projectile; any other focus returns false before
            // anything is paid.
            Entity projectile = switch (effect) {
                case PRIMAL -> new PrimalOrbEntity(level, allay, false);
                case FIRE -> new EmberEntity(level, allay, 0.3F);
                case SHOCK -> new ShockOrbEntity(level, allay);
                default -> null;
            };
            if (projectile == null) {
                return false;
            }
            // Aims from the allay's eyes to the target's eyes; the unit vector scaled by 0.8 gives
            // a speed of 0.8 blocks per tick.
            Vec3 aim = target.getEyePosition().subtract(allay.getEyePosition()).normalize();
            projectile.setDeltaMovement(aim.scale(0.8D));
            level.addFreshEntity(projectile);
            wand.consumeVisCost(wandStack, owner, visCost(focusStack), true);
            return true;
        }

        private boolean castEffect(ServerLevel level, Player player, ItemStack wandStack, WandCastingItem wand, ItemStack focusStack) {
            int potency = wand.getFocusPotency(wandStack);
            // The ENLARGE level widens reach, size or duration in several cases below.
            int enlarge = FocusUpgrade.level(focusStack, FocusUpgrade.ENLARGE);
            switch (effect) {
                case FIRE -> {
                    EmberEntity ember = new EmberEntity(level, player, 0.3F);
                    // Example: enlarge 2 and potency 1 give configure(30, alchemist's fire level,
                    // 1.5).
                    ember.configure(20 + enlarge * 5, FocusUpgrade.level(focusStack, FocusUpgrade.ALCHEMISTS_FIRE), 1.0F + potency * 0.5F);
                    return level.addFreshEntity(ember);
                }
                case SHOCK -> {
                    // With an earth shock upgrade an orb is thrown; otherwise the nearest entity
                    // in the look cone is struck at once.
                    if (FocusUpgrade.level(focusStack, FocusUpgrade.EARTH_SHOCK) > 0) {
                        ShockOrbEntity orb = new ShockOrbEntity(level, player);
                        // Example: enlarge 1 and potency 2 give configure(2, 6).
                        orb.configure(1 + enlarge, 4 + potency);
                        return level.addFreshEntity(orb);
                    }
                    // Reach is 10 blocks plus 2 per enlarge level, so level 2 reaches 14.
                    LivingEntity target = lookedAtEntity(level, player, 10.0D + enlarge * 2);
                    // Indirect magic damage of 4 plus potency, credited to the player. A target
                    // that takes no damage makes the cast fail.
                    return target != null && target.hurt(level.damageSources().indirectMagic(player, player), 4.0F + potency);
                }
                case FROST -> {
                    FrostShardEntity shard = new FrostShardEntity(TCEntityTypes.FROST_SHARD.get(), level);
                    // Launched from just below the eyes at 1.5 blocks per tick.
                    shoot(shard, player, 1.5F);
                    return level.addFreshEntity(shard);
                }
                case PECH -> {
                    PechBlastEntity blast = new PechBlastEntity(TCEntityTypes.PECH_BLAST.get(), level);
                    shoot(blast, player, 1.5F);
                    return level.addFreshEntity(blast);
                }
                case PRIMAL -> {
                    return level.addFreshEntity(new PrimalOrbEntity(level, player, FocusUpgrade.level(focusStack, FocusUpgrade.SEEKER) > 0));
                }
                case HELLBAT -> {
                    // create can return null, and that counts as a failed cast.
                    FireBatEntity bat = TCEntityTypes.FIRE_BAT.get().create(level);
                    if (bat == null) {
                        return false;
                    }
                    // Appears one block ahead of the eyes, facing the player's yaw.
                    Vec3 spawn = player.getEyePosition().add(player.getLookAngle());
                    bat.moveTo(spawn.x, spawn.y, spawn.z, player.getYRot(), 0.0F);
                    bat.setSummoned(true);
                    bat.setOwner(player);
                    bat.setDamageBonus(potency);
                    bat.setExplosive(FocusUpgrade.level(focusStack, FocusUpgrade.BAT_BOMBS) > 0);
                    bat.setDevil(FocusUpgrade.level(focusStack, FocusUpgrade.DEVIL_BATS) > 0);
                    bat.setVampire(FocusUpgrade.level(focusStack, FocusUpgrade.VAMPIRE_BATS) > 0);
                    // The bat is given the looked-at entity within 32 blocks as its target, if one
                    // is found.
                    LivingEntity target = lookedAtEntity(level, player, RANGE);
                    if (target != null) {
                        bat.setTarget(target);
                    }
                    return level.addFreshEntity(bat);
                }
                case PORTABLE_HOLE -> {
                    BlockHitResult hit = pick(level, player);
                    if (hit == null) {
                        return false;
                    }
                    // Depth is 17 plus 8 per extend level, and duration 120 ticks plus 60 per
                    // enlarge level; extend 1 and enlarge 2 give depth 25 for 240 ticks.
                    int depth = 17 + FocusUpgrade.level(focusStack, FocusUpgrade.EXTEND) * 8;
                    int duration = 120 + enlarge * 60;
                    // The hole runs into the block, opposite the face that was hit.
                    return PortableHoleBlockEntity.create(level, hit.getBlockPos(), hit.getDirection().getOpposite(), depth, duration);
                }
                case EXCAVATION -> {
                    return dig(level, player);
                }
                case TRADE -> {
                    return trade(level, player, focusStack);
                }
                case WARDING -> {
                    BlockHitResult hit = pick(level, player);
                    return hit != null && WardingFocusLogic.cast(level, player, hit, wandStack, wand, focusStack);
                }
            }
            return false;
        }

        /** Held excavation breaks the looked-at block once its hardness worth of ticks is spent on it. */
        private static boolean dig(ServerLevel level, Player player) {
            BlockHitResult hit = pick(level, player);
            if (hit == null) {
                // Looking at nothing resets the progress.
                DIGGING.remove(player.getUUID());
                return false;
            }
            BlockPos pos = hit.getBlockPos();
            BlockState state = level.getBlockState(pos);
            float hardness = state.getDestroySpeed(level, pos);
            // Negative hardness marks an unbreakable block; it fails but leaves any stored
            // progress as it was.
            if (hardness < 0.0F) {
                return false;
            }
            DigProgress progress = DIGGING.get(player.getUUID());
            // Progress carries over only while the same position stays targeted; a new block
            // starts from zero.
            if (progress == null || !progress.pos().equals(pos)) {
                progress = new DigProgress(pos, 0);
            }
            progress = new DigProgress(pos, progress.ticks() + 1);
            // Needs at least max(1, hardness × 5) ticks. Stone, with hardness 1.5, needs 7.5, so
            // it breaks on tick 8; a hardness-0 block breaks on the first tick.
            if (progress.ticks() >= Math.max(1.0F, hardness * 5.0F)) {
                DIGGING.remove(player.getUUID());
                // The block drops its items as if the player broke it, and the entry is removed
                // before the break.
                return level.destroyBlock(pos, true, player);
            }
            // The record is stored only while the block is unfinished.
            DIGGING.put(player.getUUID(), progress);
            return true;
        }

        /** Sneak-use remembers the looked-at block on the focus. */
        private boolean pickTradeBlock(Level level, Player player, ItemStack wandStack, WandCastingItem wand, ItemStack focusStack) {
            BlockHitResult hit = pick(level, player);
            if (hit == null) {
                return false;
            }
            // A block with no item form gives an empty stack and is refused.
            ItemStack picked = new ItemStack(level.getBlockState(hit.getBlockPos()).getBlock());
            if (picked.isEmpty()) {
                return false;
            }
            // The focus stack came from the wand as a parsed copy. After it is marked, it has to
            // be written back onto the wand or the pick is lost.
            CustomData.update(DataComponents.CUSTOM_DATA, focusStack, tag -> tag.put(TAG_PICKED, picked.saveTag()));
            wand.setFocus(wandStack, focusStack);
            return true;
        }

        /** Swaps the looked-at block for the remembered one, taken from the player's inventory. */
        private static boolean trade(ServerLevel level, Player player, ItemStack focusStack) {
            CompoundTag tag = focusStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            ItemStack picked = tag.contains(TAG_PICKED) ? ItemStack.parseTag(tag.getCompound(TAG_PICKED)) : ItemStack.EMPTY;
            BlockHitResult hit = pick(level, player);
            // Needs a remembered block item and a looked-at block.
            if (picked.isEmpty() || hit == null || !(picked.getItem() instanceof net.minecraft.world.item.BlockItem blockItem)) {
                return false;
            }
            BlockPos pos = hit.getBlockPos();
            BlockState old = level.getBlockState(pos);
            // Refuses when the block is already the picked one, or is unbreakable.
            if (old.is(blockItem.getBlock()) || old.getDestroySpeed(level, pos) < 0.0F) {
                return false;
            }
            // Creative players pay nothing; anyone else needs the item somewhere in the main
            // inventory.
            int slot = player.isCreative() ? -1 : findItem(player, picked);
            if (!player.isCreative() && slot < 0) {
                return false;
            }
            // The old block breaks with drops, and only then is the new one placed with flag 3.
            level.destroyBlock(pos, true, player);
            level.setBlock(pos, blockItem.getBlock().defaultBlockState(), 3);
            if (slot >= 0) {
                // One item is taken from the first matching slot.
                player.getInventory().items.get(slot).shrink(1);
            }
            return true;
        }

        private static int findItem(Player player, ItemStack wanted) {
            var items = player.getInventory().items;
            for (int slot = 0; slot < items.size(); slot++) {
                // Matches by item type only, ignoring counts and components.
                if (items.get(slot).is(wanted.getItem())) {
                    return slot;
                }
            }
            return -1;
        }

        private static void shoot(Entity projectile, Player player, float speed) {
            Vec3 eye = player.getEyePosition();
            // Spawns 0.1 below eye level and moves along the look at the given speed, in blocks
            // per tick.
            projectile.setPos(eye.x, eye.y - 0.1D, eye.z);
            projectile.setDeltaMovement(player.getLookAngle().scale(speed));
            // Only real projectiles get an owner.
            if (projectile instanceof net.minecraft.world.entity.projectile.Projectile owned) {
                owned.setOwner(player);
            }
        }

        /** The first non-air block along the player's look, within range. */
        @Nullable
        static BlockHitResult pick(Level level, Player player) {
            Vec3 eye = player.getEyePosition();
            Vec3 look = player.getLookAngle();
            BlockPos last = null;
            // Samples the look ray every 0.1 blocks up to RANGE, skipping samples still inside the
            // last block checked.
            for (double d = 0.0D; d <= RANGE; d += 0.1D) {
                Vec3 point = eye.add(look.scale(d));
                BlockPos pos = BlockPos.containing(point);
                if (pos.equals(last)) {
                    continue;
                }
                if (!level.getBlockState(pos).isAir()) {
                    // The hit face points back toward the previous air block; if the very first
                    // sample is solid, the face opposes the look. Example: coming down from the
                    // block above gives UP.
                    Direction face = last == null ? Direction.getNearest(-look.x, -look.y, -look.z)
                            : Direction.getNearest(last.getX() - pos.getX(), last.getY() - pos.getY(), last.getZ() - pos.getZ());
                    // The hit location is the sample point, not the exact surface point.
                    return new BlockHitResult(point, face, pos, false);
                }
                last = pos;
            }
            return null;
        }

        /** The nearest living entity within a narrow cone of the player's look. */
        @Nullable
        private static LivingEntity lookedAtEntity(Level level, Player player, double range) {
            Vec3 eye = player.getEyePosition();
            Vec3 look = player.getLookAngle();
            // The box spans from the eyes to the end of the reach, grown by 1 so wide entities
            // near the line are found.
            AABB box = new AABB(eye, eye.add(look.scale(range))).inflate(1.0D);
            LivingEntity best = null;
            double bestDistance = Double.MAX_VALUE;
            // Only living entities that are alive count, and the player is left out.
            for (Entity entity : level.getEntities(player, box, e -> e instanceof LivingEntity && e.isAlive())) {
                Vec3 to = entity.getBoundingBox().getCenter().subtract(eye);
                double along = to.dot(look);
                // The centre is projected onto the look line. It must lie ahead, within range, and
                // at most 1.5 blocks from the line; an entity 5 blocks ahead but 2 to the side is
                // rejected.
                if (along <= 0.0D || along > range || to.subtract(look.scale(along)).length() > 1.5D) {
                    continue;
                }
                // The smallest distance along the look wins, not the smallest straight-line
                // distance.
                if (along < bestDistance) {
                    bestDistance = along;
                    best = (LivingEntity) entity;
                }
            }
            return best;
        }
    }

    /**
     * Immutable; dig replaces the record each tick instead of changing it.
     */
    private record DigProgress(BlockPos pos, int ticks) {
    }

    // ------------------------------------------------------------------------------------------
    // Armour and baubles

    /** Chest harness that lets its wearer fly while its jar holds potentia; toggled by a key. */
    public static class HoverHarnessItem extends ArmorItem implements RunicChargeProvider {
        /**
         * Key on the harness stack for the hovering flag. The same key in player persistent data
         * records that harness flight was granted at the last check.
         */
        private static final String TAG_HOVERING = "tc_hovering";
        /**
         * Custom-data key holding the fitted jar as a saved item tag.
         */
        private static final String TAG_JAR = "tc_jar";
        /** Potentia in the jar spent per second of flight. */
        private static final int TICKS_PER_ESSENTIA = 20;

        public HoverHarnessItem(Item.Properties properties) {
            super(thaumcraft.common.items.TCArmorMaterials.HOVER_HARNESS, ArmorItem.Type.CHESTPLATE, properties);
        }

        public static boolean isHovering(ItemStack stack) {
            // A missing key reads as false.
            return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean(TAG_HOVERING);
        }

        static void setHovering(ItemStack stack, boolean hovering) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                if (hovering) {
                    tag.putBoolean(TAG_HOVERING, true);
                } else {
                    // Switching off removes the key instead of storing false.
                    tag.remove(TAG_HOVERING);
                }
            });
        }

        /** The jar fitted to the harness (fuel), or EMPTY. */
        public static ItemStack storedJar(ItemStack harness) {
            CompoundTag tag = harness.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // parseTag gives a new stack, so a changed jar must be saved back with setStoredJar.
            return tag.contains(TAG_JAR) ? ItemStack.parseTag(tag.getCompound(TAG_JAR)) : ItemStack.EMPTY;
        }

        public static void setStoredJar(ItemStack harness, ItemStack jar) {
            CustomData.update(DataComponents.CUSTOM_DATA, harness, tag -> {
                if (jar.isEmpty()) {
                    tag.remove(TAG_JAR);
                } else {
                    // Only one jar is stored, whatever the stack's count.
                    tag.put(TAG_JAR, jar.copyWithCount(1).saveTag());
                }
            });
        }

        /** Potentia held by the jar item. */
        public static int energyAmount(ItemStack jar) {
            if (jar.getItem() instanceof thaumcraft.api.aspects.IEssentiaContainerItem container) {
                AspectList aspects = container.getAspects(jar);
                // A container without an aspect list holds no potentia.
                return aspects == null ? 0 : aspects.amount(Aspect.ENERGY);
            }
            return 0;
        }

        /** Switches flight on (when fuelled) or off for the harness worn by the player. */
        public static void toggle(Player player) {
            ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
            if (!(chest.getItem() instanceof HoverHarnessItem)) {
                return;
            }
            // Turning on needs a harness not already hovering and potentia in its jar; turning off
            // always works. Example: a hovering harness goes off, and an idle one with an empty
            // jar stays off.
            boolean hovering = !isHovering(chest) && energyAmount(storedJar(chest)) > 0;
            setHovering(chest, hovering);
            // Creative and spectator players keep mayfly whatever the harness does.
            player.getAbilities().mayfly = hovering || player.isCreative() || player.isSpectator();
            // Flight itself stops only when mayfly was lost.
            if (!hovering && !player.getAbilities().mayfly) {
                player.getAbilities().flying = false;
            }
            // Sends the changed abilities to the client.
            player.onUpdateAbilities();
        }

        /** Removes harness flight from a player no longer wearing a hovering harness. */
        public static void clearFlightIfUnequipped(ServerPlayer player) {
            ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
            boolean hovering = chest.getItem() instanceof HoverHarnessItem && isHovering(chest);
            // Takes flight away only when the flag from the last check says the harness granted
            // it, so mayfly from another source is left alone.
            if (!hovering && !player.isCreative() && !player.isSpectator() && player.getAbilities().mayfly
                    && player.getPersistentData().getBoolean(TAG_HOVERING)) {
                player.getAbilities().mayfly = false;
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
            }
            // Rewritten on every call, so the next call compares with this one.
            player.getPersistentData().putBoolean(TAG_HOVERING, hovering);
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
            // Server only, and only for a hovering harness worn in the chest slot; the identity
            // check skips copies carried elsewhere.
            if (level.isClientSide || !(entity instanceof Player player) || player.getItemBySlot(EquipmentSlot.CHEST) != stack
                    || !isHovering(stack)) {
                return;
            }
            // Spends only while actually flying, one potentia per 20 ticks.
            if (player.getAbilities().flying && player.tickCount % TICKS_PER_ESSENTIA == 0) {
                ItemStack jar = storedJar(stack);
                // An empty jar switches hovering off; creative players keep their flight.
                if (!drainEnergy(jar)) {
                    setHovering(stack, false);
                    if (!player.isCreative()) {
                        player.getAbilities().mayfly = false;
                        player.getAbilities().flying = false;
                        player.onUpdateAbilities();
                    }
                    return;
                }
                // Writes the drained copy back so the lower amount is kept.
                setStoredJar(stack, jar);
            }
        }

        private static boolean drainEnergy(ItemStack jar) {
            if (!(jar.getItem() instanceof thaumcraft.api.aspects.IEssentiaContainerItem container)) {
                return false;
            }
            AspectList aspects = container.getAspects(jar);
            if (aspects == null || aspects.amount(Aspect.ENERGY) <= 0) {
                return false;
            }
            // Takes one potentia and writes the changed list back through the container.
            aspects.reduce(Aspect.ENERGY, 1);
            container.setAspects(jar, aspects);
            return true;
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (player.isShiftKeyDown()) {
                if (player instanceof ServerPlayer serverPlayer) {
                    // 40 is the offhand slot in the player inventory; the main hand uses the
                    // selected hotbar slot.
                    int slot = hand == InteractionHand.MAIN_HAND ? player.getInventory().selected : 40;
                    // The slot is written into the open packet so the client menu binds to the
                    // same harness stack as the server.
                    serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, __) -> new HoverHarnessMenu(id, inventory, slot),
                            Component.translatable("container.thaumcraft.hover_harness")), buf -> buf.writeVarInt(slot));
                }
                return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
            }
            // A plain use equips it like any armour piece.
            return super.use(level, player, hand);
        }

        @Override
        public int getRunicCharge(ItemStack stack) {
            // The harness adds no runic shielding.
            return 0;
        }
    }

    /** Void robe pieces; a full set softens magic damage. */
    public static class VoidRobeArmorItem extends ArmorItem implements VisDiscountProvider, RunicChargeProvider {
        public VoidRobeArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Item.Properties properties) {
            super(material, type, properties);
        }

        /**
         * Damage left after the worn void robe pieces: 8% less per piece, and 10% more off for a
         * full set. The flag says whether the damage is magical; other damage is left alone.
         */
        public static float applyMagicProtection(LivingEntity wearer, float damage, boolean magic) {
            // Non-magic damage passes through unchanged.
            if (!magic) {
                return damage;
            }
            int pieces = 0;
            for (ItemStack armor : wearer.getArmorSlots()) {
                if (armor.getItem() instanceof VoidRobeArmorItem) {
                    pieces++;
                }
            }
            // 8% off per piece, plus 10% once three or more are worn. Two pieces take 0.16 off;
            // four take 0.32 + 0.10 = 0.42, so 10 damage becomes 5.8.
            float reduction = pieces * 0.08F + (pieces >= 3 ? 0.1F : 0.0F);
            return damage * (1.0F - reduction);
        }

        @Override
        public int getVisDiscount(ItemStack stack, Player player, Aspect aspect) {
            // Each piece gives a discount of 5 for every aspect.
            return 5;
        }

        @Override
        public int getRunicCharge(ItemStack stack) {
            return 0;
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
            // Server side, a damaged robe regains one durability point every 20 ticks of its
            // holder, wherever it is carried.
            if (!level.isClientSide && stack.isDamaged() && entity.tickCount % 20 == 0) {
                stack.setDamageValue(stack.getDamageValue() - 1);
            }
        }
    }

    /** The special powers a runic bauble adds to the shield (VIS marks the vis amulets). */
    public enum RunicEffect {
        NORMAL, LESSER, CHARGED, KINETIC, REGEN, EMERGENCY, VIS
    }

    /** Amulets, rings and girdles worn as curios: runic shielding, or vis storage for the vis amulets. */
    public static class RunicBaubleItem extends Item implements RunicChargeProvider {
        private final RunicEffect effect;

        public RunicBaubleItem(RunicEffect effect, Item.Properties properties) {
            super(properties);
            this.effect = effect;
        }

        public RunicEffect effect() {
            return effect;
        }

        @Override
        public int getRunicCharge(ItemStack stack) {
            // The switch covers every RunicEffect without a default, so a new constant has to be
            // added here before it compiles.
            return switch (effect) {
                case VIS -> 0;
                case LESSER -> 3;
                case CHARGED, KINETIC, REGEN, EMERGENCY -> 4;
                case NORMAL -> 5;
            };
        }

        /** Pays a centivis cost from a vis amulet; all or nothing, doit false only checks. */
        public boolean consumeAllVis(ItemStack stack, @Nullable Player player, AspectList cost, boolean doit, boolean crafting) {
            // Only vis amulets pay, and a null cost is refused.
            if (effect != RunicEffect.VIS || cost == null) {
                return false;
            }
            // Every aspect is checked before anything is spent. The raw cost is paid, with none of
            // the cap, gear or frugal modifiers a wand applies.
            for (Aspect aspect : cost.aspects()) {
                if (TCVisHelper.getStoredVis(stack, aspect) < cost.amount(aspect)) {
                    return false;
                }
            }
            if (doit) {
                int max = TCVisHelper.getAmuletMaxVis(stack);
                for (Aspect aspect : cost.aspects()) {
                    TCVisHelper.storeVis(stack, aspect, TCVisHelper.getStoredVis(stack, aspect) - cost.amount(aspect), max);
                }
            }
            return true;
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
            // Every 20 ticks on the server, a living holder's vis amulet first recharges from the
            // nearest relay, then passes vis to the item in its main hand.
            if (effect == RunicEffect.VIS && !level.isClientSide && entity instanceof LivingEntity living && entity.tickCount % 20 == 0) {
                TCVisHelper.rechargeAmuletFromNearestRelay(living, stack);
                TCVisHelper.transferAmuletToHeldWand(stack, living.getMainHandItem());
            }
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
            if (effect == RunicEffect.VIS) {
                // Vis amulets show stored vis against their capacity; the other baubles show their
                // runic charge in gold.
                tooltip.add(TCVisHelper.visTooltip(stack, TCVisHelper.getAmuletMaxVis(stack)));
            } else {
                tooltip.add(Component.translatable("tooltip.thaumcraft.runic_charge", getRunicCharge(stack)).withStyle(ChatFormatting.GOLD));
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Other items

    /** A bow of bone; the client reads its pull from the ticks spent drawing. */
    public static class BoneBowItem extends net.minecraft.world.item.BowItem {
        public BoneBowItem(Item.Properties properties) {
            super(properties);
        }

        /** Draw strength 0..1 after the given ticks (draws twice as fast as a plain bow). */
        public static float pullPredicateValue(int ticks) {
            // Linear over 10 ticks and capped at 1; 5 ticks give 0.5.
            return Math.min(1.0F, ticks / 10.0F);
        }
    }

    /**
     * A bag of loot of one rarity tier (0 common, 1 uncommon, 2 rare); opening it hands out draws
     * from the matching loot bag table and uses the bag up.
     */
    public static class LootBagItem extends Item {
        /**
         * Indexed by tier and compared with the catalog entries' tier strings.
         */
        private static final String[] TIER_NAMES = {"common", "uncommon", "rare"};
        private final int tier;

        public LootBagItem(int tier, Item.Properties properties) {
            super(properties);
            this.tier = tier;
        }

        /** A lesser runic ring bound to one primal, as found in loot. */
        public static ItemStack primalDiscountRing(Aspect aspect) {
            ItemStack ring = new ItemStack(TCItems.RUNIC_RING_LESSER.get());
            // The ring is bound to the primal through its tag under "Aspect".
            CustomData.update(DataComponents.CUSTOM_DATA, ring, tag -> tag.putString("Aspect", aspect.tag()));
            return ring;
        }

        /**
         * The bag tables have no other source: an empty one is filled from the chest loot catalog
         * entries of the same tier, once.
         */
        private static void fillTable(int tier, RandomSource random) {
            // Only an empty table is filled, so later opens reuse what is there.
            if (!thaumcraft.api.internal.WeightedRandomLoot.entries(tier).isEmpty()) {
                return;
            }
            for (var category : thaumcraft.common.loot.LegacyChestLootCatalog.Category.values()) {
                for (var entry : thaumcraft.common.loot.LegacyChestLootCatalog.entries(category)) {
                    // Each catalog entry of the matching tier is created once with the random
                    // source and added with its weight, raised to at least 1.
                    ItemStack stack = TIER_NAMES[tier].equals(entry.tier()) ? entry.create(random) : ItemStack.EMPTY;
                    if (!stack.isEmpty()) {
                        thaumcraft.api.internal.WeightedRandomLoot.add(tier,
                                new thaumcraft.api.internal.WeightedRandomLoot(stack, Math.max(1, entry.weight())));
                    }
                }
            }
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (level instanceof ServerLevel server) {
                RandomSource random = server.getRandom();
                // The table is filled before the first draw, and only on the server.
                fillTable(tier, random);
                // Creative players keep the bag.
                if (!player.isCreative()) {
                    stack.shrink(1);
                }
                // 2 + tier + 0..2 draws: a common bag gives 2 to 4 items, a rare one 4 to 6.
                int draws = 2 + tier + random.nextInt(3);
                for (int i = 0; i < draws; i++) {
                    ItemStack loot = thaumcraft.api.internal.WeightedRandomLoot.draw(tier, random);
                    // Empty draws are skipped, and loot that does not fit drops at the player.
                    if (!loot.isEmpty() && !player.getInventory().add(loot)) {
                        player.drop(loot, false);
                    }
                }
            }
            // Both sides report success, so the client plays the use.
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
    }

    /** A mana pod bean carrying one aspect. */
    public static class ManaBeanItem extends Item {
        public ManaBeanItem(Item.Properties properties) {
            super(properties);
        }

        @Nullable
        public static Aspect aspect(ItemStack stack) {
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // No "Aspect" key means no aspect, and null is returned.
            return tag.contains("Aspect") ? Aspect.get(tag.getString("Aspect")) : null;
        }
    }
}
