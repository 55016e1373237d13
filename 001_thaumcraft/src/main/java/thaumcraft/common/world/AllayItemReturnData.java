/*
 * Keeps a saved, server-wide queue of item stacks waiting to be handed back to particular players.
 * get always resolves through the overworld's data storage, so every dimension shares one queue.
 * enqueue adds copies, and tick, which acts once per second and only in the overworld, tries to
 * insert each stack into its owner's inventory while the owner is online and alive. A stack that
 * does not fit stays queued and accumulates online time, and after five minutes of that it is
 * dropped at the owner's feet. save and load round-trip the owner, stack, online ticks and
 * notification flag of each entry.
 */
package thaumcraft.common.world;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public final class AllayItemReturnData extends SavedData
{
    private static final String DATA_NAME = "thaumcraft_allay_item_returns";
    /**
     * 20 ticks × 60 × 5 = 6000 ticks, or five minutes. Only time the owner spends online and alive
     * counts, because tick skips entries whose owner is absent.
     */
    private static final int DROP_AFTER_ONLINE_TICKS = 20 * 60 * 5;
    private final List<PendingReturn> pending = new ArrayList<>();

    public static AllayItemReturnData get(ServerLevel level)
    {
        // Always stored on the overworld, so calls made from any dimension read and write the same
        // instance.
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(new SavedData.Factory<>(
            AllayItemReturnData::new, AllayItemReturnData::load, null), DATA_NAME);
    }

    private static AllayItemReturnData load(CompoundTag tag, HolderLookup.Provider provider)
    {
        AllayItemReturnData data = new AllayItemReturnData();
        ListTag stored = tag.getList("Pending", Tag.TAG_COMPOUND);
        for (int i = 0; i < stored.size(); i++)
        {
            CompoundTag entry = stored.getCompound(i);
            // Entries missing an owner UUID or a compound stack are skipped, and loading carries
            // on with the rest.
            if (!entry.hasUUID("Owner") || !entry.contains("Stack", Tag.TAG_COMPOUND)) continue;
            ItemStack stack;
            try
            {
                // A stack that throws while parsing becomes empty and is discarded by the check
                // below, so one bad entry does not abort the whole load.
                stack = ItemStack.parseOptional(provider, entry.getCompound("Stack"));
            }
            catch (RuntimeException ignored)
            {
                stack = ItemStack.EMPTY;
            }
            // Negative stored OnlineTicks are clamped to 0, and a missing Notified reads as false.
            if (!stack.isEmpty())
                data.pending.add(new PendingReturn(entry.getUUID("Owner"), stack,
                    Math.max(0, entry.getInt("OnlineTicks")), entry.getBoolean("Notified")));
        }
        return data;
    }

    public void enqueue(UUID owner, List<ItemStack> stacks)
    {
        if (owner == null || stacks == null) return;
        // Null and empty stacks are ignored. Each kept stack is copied so later changes by the
        // caller cannot alter the queued one, and it starts with zero online time and no notice
        // sent.
        for (ItemStack stack : stacks)
            if (stack != null && !stack.isEmpty()) pending.add(new PendingReturn(owner, stack.copy(), 0, false));
        if (!stacks.isEmpty()) setDirty();
    }

    public void tick(ServerLevel level)
    {
        // Acts only in the overworld and only on every 20th game tick, which is why onlineTicks
        // advances by 20 on each pass.
        if (level != level.getServer().overworld() || level.getGameTime() % 20L != 0L || pending.isEmpty()) return;
        boolean changed = false;
        Iterator<PendingReturn> iterator = pending.iterator();
        while (iterator.hasNext())
        {
            PendingReturn pending = iterator.next();
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(pending.owner);
            // Offline or dead owners leave their entry untouched, including its timer.
            if (owner == null || !owner.isAlive()) continue;

            int before = pending.stack.getCount();
            // Inventory.add shrinks the passed stack by the amount it inserted, so the queued
            // stack itself now holds whatever is left over.
            owner.getInventory().add(pending.stack);
            // Everything fit: the owner is told and the entry is removed.
            if (pending.stack.isEmpty())
            {
                owner.displayClientMessage(Component.translatable("message.thaumcraft.allay_item_returned"), false);
                iterator.remove();
                changed = true;
                continue;
            }

            // A partial insert changed the stored count, so the data has to be saved again.
            if (pending.stack.getCount() != before) changed = true;
            pending.onlineTicks += 20;
            // The inventory-full message goes out once per entry. The flag is persisted, so the
            // message is not repeated after a reload.
            if (!pending.notified)
            {
                pending.notified = true;
                owner.displayClientMessage(Component.translatable("message.thaumcraft.allay_inventory_full",
                    pending.stack.getHoverName()), false);
            }
            // After enough online time with a full inventory, drop the rest at the owner's feet.
            if (pending.onlineTicks >= DROP_AFTER_ONLINE_TICKS)
            {
                // Spawns a copy of the remainder a quarter block above the owner's position.
                ItemEntity drop = new ItemEntity(owner.level(), owner.getX(), owner.getY() + 0.25D,
                    owner.getZ(), pending.stack.copy());
                // A 20-tick (one second) delay before the drop can be picked up.
                drop.setPickUpDelay(20);
                owner.level().addFreshEntity(drop);
                owner.displayClientMessage(Component.translatable("message.thaumcraft.allay_item_dropped",
                    pending.stack.getHoverName()), false);
                // After the drop the entry leaves the queue for good.
                iterator.remove();
            }
            // Every entry that reaches this point had its onlineTicks raised, so the data is
            // marked dirty whether or not anything else changed.
            changed = true;
        }
        if (changed) setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider)
    {
        ListTag stored = new ListTag();
        for (PendingReturn pending : pending)
        {
            // Empty stacks are not written, so load never sees them.
            if (pending.stack.isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Owner", pending.owner);
            Tag encoded = pending.stack.save(provider);
            // The Stack key is written only when encoding yields a compound. An entry without it
            // is skipped by load.
            if (encoded instanceof CompoundTag stackTag) entry.put("Stack", stackTag);
            entry.putInt("OnlineTicks", pending.onlineTicks);
            entry.putBoolean("Notified", pending.notified);
            stored.add(entry);
        }
        tag.put("Pending", stored);
        return tag;
    }

    /**
     * Per-entry state. owner and stack are fixed references, but tick shrinks the stack's count in
     * place and updates onlineTicks and notified.
     */
    private static final class PendingReturn
    {
        private final UUID owner;
        private final ItemStack stack;
        private int onlineTicks;
        private boolean notified;

        private PendingReturn(UUID owner, ItemStack stack, int onlineTicks, boolean notified)
        {
            this.owner = owner;
            this.stack = stack;
            this.onlineTicks = onlineTicks;
            this.notified = notified;
        }
    }

}
