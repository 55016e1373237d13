/*
 * Stores a single kind of block as a number in the ring's custom data, up to CAPACITY, and lets
 * the player put it back into the world or into storage. Every read goes through data(), which
 * first maps legacy keys onto the current ones; every write goes through CustomData.update.
 * Binding records both an item id and an exact block state and resets the count, while insert,
 * addCount and extract change only the clamped count. Clicking a block binds the ring, fills the
 * block's storage or places one stored block. While the ring is enabled and worn as a curio,
 * balanceInventory runs on each server tick.
 */
package thaumic.tinkerer.common.item;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import thaumic.tinkerer.common.migration.LegacyNbtMigration;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class BlackHoleRingItem extends Item implements ICurioItem {
    /**
     * Kept below Integer.MAX_VALUE, so current + accepted in addCount can't overflow: accepted is
     * at most CAPACITY - current.
     */
    public static final int CAPACITY = 2_000_000_000;

    private static final String ITEM = "ttStoredBlockItem";
    private static final String STATE = "ttStoredBlockState";
    private static final String COUNT = "ttStoredBlockCount";
    private static final String ENABLED = "ttEnabled";

    public BlackHoleRingItem(Properties properties) {
        super(properties);
    }

    /**
     * Every getter reads through here, so a ring that still has the legacy "blockCount",
     * "blockName"/"blockMeta" and damage-flag data reads as if it had the current keys.
     */
    private static CompoundTag data(ItemStack ring) {
        return LegacyNbtMigration.itemData(ring, old -> {
            LegacyNbtMigration.copyInt(old, "blockCount", COUNT);
            LegacyNbtMigration.copyPatchedDamageFlag(ring, old, ENABLED);
            LegacyNbtMigration.copyExactBlockBinding(old, "blockName", "blockMeta", ITEM, STATE);
        });
    }

    /**
     * An id that doesn't parse yields AIR, which callers treat as "nothing bound".
     */
    private static Item itemFromTag(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString(ITEM));
        return id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
    }

    /**
     * The item id wins. The stored state is used only when the id resolves to AIR, so a ring that
     * has only STATE still reports the block's item.
     */
    public static Item storedItem(ItemStack ring) {
        CompoundTag tag = data(ring);
        Item item = itemFromTag(tag);
        if (item != Items.AIR) return item;
        if (tag.contains(STATE, Tag.TAG_COMPOUND)) {
            return NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound(STATE)).getBlock().asItem();
        }
        return Items.AIR;
    }

    /**
     * The exact state wins, which keeps properties such as stair facing. It is skipped when it
     * reads back as air. The item id then gives that block's default state, and anything else
     * gives air.
     */
    public static BlockState storedState(ItemStack ring) {
        CompoundTag tag = data(ring);
        if (tag.contains(STATE, Tag.TAG_COMPOUND)) {
            BlockState exact = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), tag.getCompound(STATE));
            if (!exact.isAir()) return exact;
        }
        Item item = itemFromTag(tag);
        return item instanceof BlockItem blockItem ? blockItem.getBlock().defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /**
     * A negative or oversized stored value reads as 0 or CAPACITY, so callers always see a count
     * in [0, CAPACITY].
     */
    public static int count(ItemStack ring) {
        return Math.min(CAPACITY, Math.max(0, data(ring).getInt(COUNT)));
    }

    public static boolean enabled(ItemStack ring) {
        return data(ring).getBoolean(ENABLED);
    }

    public static void setEnabled(ItemStack ring, boolean enabled) {
        CustomData.update(DataComponents.CUSTOM_DATA, ring, tag -> tag.putBoolean(ENABLED, enabled));
    }

    /**
     * Blocks whose item isn't a BlockItem are refused. Binding overwrites the count with 0, so
     * callers only rebind when the ring is empty or unbound, or whatever it held is lost.
     */
    public static boolean bind(ItemStack ring, BlockState state) {
        Item item = state.getBlock().asItem();
        if (!(item instanceof BlockItem)) return false;
        CustomData.update(DataComponents.CUSTOM_DATA, ring, tag -> {
            tag.putString(ITEM, BuiltInRegistries.ITEM.getKey(item).toString());
            tag.put(STATE, NbtUtils.writeBlockState(state));
            tag.putInt(COUNT, 0);
        });
        return true;
    }

    /**
     * An empty ring holding a different item is rebound to that block's default state. The second
     * storedItem check then refuses mismatches, including a failed bind. The result can be less
     * than amount near CAPACITY.
     */
    public static int insert(ItemStack ring, Item item, int amount) {
        if (amount <= 0 || !(item instanceof BlockItem blockItem)) return 0;
        Item bound = storedItem(ring);
        if (count(ring) == 0 && bound != item && !bind(ring, blockItem.getBlock().defaultBlockState())) return 0;
        if (storedItem(ring) != item) return 0;
        return addCount(ring, amount);
    }

    /**
     * Matching is by exact state, so the same block with other property values is refused while
     * the ring holds any.
     */
    public static int insert(ItemStack ring, BlockState state, int amount) {
        if (amount <= 0 || !(state.getBlock().asItem() instanceof BlockItem)) return 0;
        if (count(ring) == 0 && !storedState(ring).equals(state) && !bind(ring, state)) return 0;
        if (!storedState(ring).equals(state)) return 0;
        return addCount(ring, amount);
    }

    /**
     * Example: current 1,999,999,990 and amount 64 give accepted 10; the count becomes CAPACITY
     * and 10 is returned, so the caller keeps the other 54.
     */
    private static int addCount(ItemStack ring, int amount) {
        int current = count(ring);
        int accepted = Math.min(Math.max(0, amount), CAPACITY - current);
        if (accepted > 0) {
            CustomData.update(DataComponents.CUSTOM_DATA, ring, tag -> tag.putInt(COUNT, current + accepted));
        }
        return accepted;
    }

    /**
     * Example: current 5 and amount 64 remove 5 and leave 0. The binding stays, so the ring keeps
     * its block type until it is rebound.
     */
    public static int extract(ItemStack ring, int amount) {
        int current = count(ring);
        int removed = Math.min(Math.max(0, amount), current);
        if (removed > 0) {
            CustomData.update(DataComponents.CUSTOM_DATA, ring, tag -> tag.putInt(COUNT, current - removed));
        }
        return removed;
    }

    /**
     * Copies every property of the state into a BLOCK_STATE component, so placing the stack
     * reproduces the stored state. Blocks without properties get no component and stay plain
     * stacks.
     */
    public static ItemStack stackFor(BlockState state, int amount) {
        Item item = state.getBlock().asItem();
        if (amount <= 0 || !(item instanceof BlockItem)) return ItemStack.EMPTY;
        ItemStack result = new ItemStack(item, amount);
        BlockItemStateProperties properties = BlockItemStateProperties.EMPTY;
        for (Property<?> property : state.getProperties()) {
            properties = copyProperty(properties, property, state);
        }
        if (!properties.isEmpty()) {
            result.set(DataComponents.BLOCK_STATE, properties);
        }
        return result;
    }

    /**
     * Captures the wildcard's type T so that properties.with(property, state) type-checks.
     */
    private static <T extends Comparable<T>> BlockItemStateProperties copyProperty(
        BlockItemStateProperties properties,
        Property<T> property,
        BlockState state
    ) {
        return properties.with(property, state);
    }

    public static ItemStack storedStack(ItemStack ring, int amount) {
        return stackFor(storedState(ring), amount);
    }

    /**
     * Compares the item and all components with a one-block template. A stack of stairs without a
     * BLOCK_STATE component therefore doesn't match a ring bound to stairs facing east. An empty
     * candidate or an unbound ring never matches.
     */
    public static boolean matchesStoredStack(ItemStack ring, ItemStack candidate) {
        ItemStack template = storedStack(ring, 1);
        return !candidate.isEmpty() && !template.isEmpty() && ItemStack.isSameItemSameComponents(template, candidate);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack ring = player.getItemInHand(hand);
        // Shift-use toggles only a bound ring. Otherwise the use passes on.
        if (player.isShiftKeyDown() && storedItem(ring) != Items.AIR) {
            boolean next = !enabled(ring);
            setEnabled(ring, next);
            if (!level.isClientSide) {
                level.playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.3F, 0.1F);
            }
            return InteractionResultHolder.sidedSuccess(ring, level.isClientSide);
        }
        return InteractionResultHolder.pass(ring);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack ring = context.getItemInHand();
        Level level = context.getLevel();
        BlockState clickedState = level.getBlockState(context.getClickedPos());
        // Binding comes first: an empty or unbound ring clicked on any block with a BlockItem, a
        // chest included, binds to that block instead of depositing.
        if ((storedItem(ring) == Items.AIR || count(ring) == 0) && clickedState.getBlock().asItem() instanceof BlockItem) {
            if (!level.isClientSide) bind(ring, clickedState);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // A block entity that is a vanilla Container is used in preference to the item-handler
        // capability.
        Container container = level.getBlockEntity(context.getClickedPos()) instanceof Container blockContainer ? blockContainer : null;
        IItemHandler itemHandler = level.getCapability(
            Capabilities.ItemHandler.BLOCK,
            context.getClickedPos(),
            context.getClickedFace()
        );
        if (container == null && itemHandler == null) {
            // With no storage at the clicked block, a loaded ring places one block there.
            if (count(ring) > 0 && !storedStack(ring, 1).isEmpty()) {
                return placeOne(context, ring);
            }
            return InteractionResult.FAIL;
        }
        // The client reports success without moving anything, so the transfer happens only on the
        // server.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        int moved = container != null
            ? depositInto(container, context.getClickedFace(), ring)
            : depositInto(itemHandler, ring);
        return moved > 0 ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }

    private static InteractionResult placeOne(UseOnContext context, ItemStack ring) {
        if (context.getLevel().isClientSide) return InteractionResult.SUCCESS;
        // The block is taken out first and is returned if placement fails.
        if (extract(ring, 1) <= 0) return InteractionResult.FAIL;
        // Built after extraction, which changes only the count, so the stack still carries the
        // stored state.
        ItemStack placed = storedStack(ring, 1);
        // Rebuilds the original hit for the new stack, so the block item's own placement logic
        // chooses the position and orientation.
        UseOnContext placement = new UseOnContext(
            context.getLevel(),
            context.getPlayer(),
            context.getHand(),
            placed,
            new BlockHitResult(
                context.getClickLocation(),
                context.getClickedFace(),
                context.getClickedPos(),
                context.isInside()
            )
        );
        // An action that isn't consumed means nothing was placed, so the extracted block is
        // returned.
        if (!placed.useOn(placement).consumesAction()) {
            addCount(ring, 1);
            return InteractionResult.FAIL;
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * A WorldlyContainer exposes only the slots for the clicked face; other containers expose all
     * slots. Empty slots get up to a full stack, pulled from the ring first and returned if the
     * slot refuses it. Matching partial stacks are topped up.
     */
    public static int depositInto(Container container, Direction side, ItemStack ring) {
        ItemStack template = storedStack(ring, 1);
        if (template.isEmpty() || count(ring) <= 0) return 0;
        int[] slots = container instanceof WorldlyContainer worldly
            ? worldly.getSlotsForFace(side)
            : IntStream.range(0, container.getContainerSize()).toArray();
        int transferred = 0;
        for (int slot : slots) {
            // Skips slot indices the face reports outside the container, and does nothing more
            // once the ring is empty.
            if (slot < 0 || slot >= container.getContainerSize() || count(ring) <= 0) continue;
            ItemStack present = container.getItem(slot);
            if (present.isEmpty()) {
                int removed = extract(ring, template.getMaxStackSize());
                if (removed <= 0) continue;
                ItemStack offered = template.copyWithCount(removed);
                if (container.canPlaceItem(slot, offered)
                    && (!(container instanceof WorldlyContainer worldly) || worldly.canPlaceItemThroughFace(slot, offered, side))) {
                    container.setItem(slot, offered);
                    transferred += removed;
                } else {
                    addCount(ring, removed);
                }
            } else if (ItemStack.isSameItemSameComponents(present, template)
                && container.canPlaceItem(slot, present)
                && (!(container instanceof WorldlyContainer worldly) || worldly.canPlaceItemThroughFace(slot, present, side))) {
                // Example: a slot holding 40 of a 64-stack pulls 24. The grown copy is written
                // back with setItem, not changed in place.
                int moved = extract(ring, Math.max(0, present.getMaxStackSize() - present.getCount()));
                if (moved > 0) {
                    ItemStack grown = present.copy();
                    grown.grow(moved);
                    container.setItem(slot, grown);
                    transferred += moved;
                }
            }
        }
        if (transferred > 0) container.setChanged();
        return transferred;
    }

    /**
     * Each slot is offered up to a full stack with simulate off. Only what the handler accepted is
     * then extracted: offering 64 with 14 left over takes 50 from the ring.
     */
    public static int depositInto(IItemHandler handler, ItemStack ring) {
        ItemStack template = storedStack(ring, 1);
        if (handler == null || template.isEmpty() || count(ring) <= 0) return 0;
        int transferred = 0;
        for (int slot = 0; slot < handler.getSlots() && count(ring) > 0; slot++) {
            int offeredCount = Math.min(template.getMaxStackSize(), count(ring));
            ItemStack offered = template.copyWithCount(offeredCount);
            ItemStack remainder = handler.insertItem(slot, offered, false);
            int moved = offeredCount - remainder.getCount();
            if (moved > 0) {
                extract(ring, moved);
                transferred += moved;
            }
        }
        return transferred;
    }

    @Override
    public void curioTick(SlotContext context, ItemStack ring) {
        // Balancing runs only on the server, only for players and only while the ring is enabled.
        if (!context.entity().level().isClientSide && context.entity() instanceof Player player && enabled(ring)) {
            balanceInventory(player, ring);
        }
    }

    @Override
    public boolean canEquip(SlotContext context, ItemStack stack) {
        // Equips only into the curio slot type "ring".
        return "ring".equals(context.identifier());
    }

    @Override
    public boolean canEquipFromUse(SlotContext context, ItemStack stack) {
        return canEquip(context, stack);
    }

    /**
     * Picks the slot to keep. The first matching slot wins if it is in 0 to 8; otherwise a later,
     * larger matching stack replaces it, ties going to the earlier slot. Every other matching
     * stack is absorbed, up to CAPACITY, and the kept stack is refilled. With no matching stack,
     * one stack goes into a free slot.
     */
    public static void balanceInventory(Player player, ItemStack ring) {
        if (storedItem(ring) == Items.AIR) return;
        int keep = -1;
        for (int slot = 0; slot < player.getInventory().items.size(); slot++) {
            ItemStack stack = player.getInventory().items.get(slot);
            if (matchesStoredStack(ring, stack) && (
                keep < 0 || (keep > 8 && stack.getCount() > player.getInventory().items.get(keep).getCount())
            )) {
                keep = slot;
            }
        }

        if (keep >= 0) {
            for (int slot = 0; slot < player.getInventory().items.size(); slot++) {
                if (slot == keep) continue;
                ItemStack stack = player.getInventory().items.get(slot);
                if (matchesStoredStack(ring, stack)) {
                    // Shrinks by the accepted amount, so whatever exceeds CAPACITY stays in the
                    // inventory.
                    stack.shrink(addCount(ring, stack.getCount()));
                }
            }
            ItemStack kept = player.getInventory().items.get(keep);
            // Example: a kept 10 of 64 with 30 stored gives refill 30, so the stack becomes 40 and
            // the ring 0.
            int refill = Math.min(kept.getMaxStackSize() - kept.getCount(), count(ring));
            kept.grow(extract(ring, refill));
        } else if (count(ring) > 0 && player.getInventory().getFreeSlot() >= 0) {
            int offeredCount = Math.min(storedStack(ring, 1).getMaxStackSize(), count(ring));
            ItemStack offered = storedStack(ring, offeredCount);
            // add lowers offered's count by what it inserted, so before minus the new count is
            // what leaves the ring.
            int before = offered.getCount();
            player.getInventory().add(offered);
            extract(ring, before - offered.getCount());
        }
        player.getInventory().setChanged();
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The enchantment glint shows only on a ring that is both enabled and bound.
        return enabled(stack) && storedItem(stack) != Items.AIR;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The contents line appears only when the stored state has a stack form. The status line
        // is always added.
        ItemStack stored = storedStack(stack, 1);
        if (!stored.isEmpty()) {
            tooltip.add(Component.translatable(
                "tooltip.thaumic_tinkerer.black_hole_ring.contents",
                stored.getHoverName(),
                count(stack)
            ).withStyle(ChatFormatting.AQUA));
        }
        tooltip.add(Component.translatable(
            enabled(stack) ? "tooltip.thaumic_tinkerer.active" : "tooltip.thaumic_tinkerer.inactive"
        ).withStyle(enabled(stack) ? ChatFormatting.GREEN : ChatFormatting.RED));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
