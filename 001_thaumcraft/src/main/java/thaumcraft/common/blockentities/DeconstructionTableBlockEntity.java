/*
 * Breaks items on the deconstruction table into single aspects over time and exposes its one slot
 * to menus. While the slot holds an item with aspects and no aspect is waiting, each server tick
 * counts breakTime up. At BREAK_TIME it picks one aspect weighted by amount, shrinks the stack by
 * one and syncs to clients. takeAspect clears the waiting aspect, which lets the next count begin.
 * breakTime is shared with DeconstructionTableMenu through dataAccess so the screen can show
 * progress, and the full state is saved and sent in update packets.
 */
package thaumcraft.common.blockentities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.menu.DeconstructionTableMenu;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * Deconstruction table: over {@link #BREAK_TIME} ticks it breaks one item of its slot into one of
 * that item's aspects, drawn at random weighted by amount. The aspect waits on the table until a
 * player takes it; only then is the next item broken. Items without aspects are left alone.
 */
public final class DeconstructionTableBlockEntity extends BlockEntity implements Container, MenuProvider {
    public static final int BREAK_TIME = 40;

    private ItemStack stack = ItemStack.EMPTY;
    @Nullable
    private Aspect aspect;
    private int breakTime;
    /**
     * Exposes breakTime as the single menu value, at index 0. Other indices read 0, and writes to
     * them are dropped.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return index == 0 ? breakTime : 0;
        }

        @Override
        public void set(int index, int value) {
            if (index == 0) {
                breakTime = value;
            }
        }

        @Override
        public int getCount() {
            return 1;
        }
    };

    public DeconstructionTableBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.DECONSTRUCTION_TABLE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, DeconstructionTableBlockEntity table) {
        // A waiting aspect or an empty slot pauses work and resets progress. Removing the item
        // mid-break therefore loses the partial count.
        if (table.aspect != null || table.stack.isEmpty()) {
            if (table.breakTime != 0) {
                table.breakTime = 0;
                table.setChanged();
            }
            return;
        }
        AspectList tags = ItemAspectRegistry.getObjectTags(table.stack);
        // Items the registry gives no aspects never make progress and stay on the table until
        // removed.
        if (tags == null || tags.isEmpty()) {
            table.breakTime = 0;
            return;
        }
        // The break completes on the 40th counted tick, two seconds at 20 ticks per second.
        if (++table.breakTime < BREAK_TIME) {
            return;
        }
        table.breakTime = 0;
        // Weighted pick: with A = 3 and B = 1, totalAmount is 4. Rolls 0 to 2 go negative at A,
        // and roll 3 reaches 0 at A and then -1 at B, so A wins three times in four.
        int roll = level.random.nextInt(tags.totalAmount());
        List<Aspect> aspects = tags.aspects();
        for (Aspect candidate : aspects) {
            roll -= tags.amount(candidate);
            if (roll < 0) {
                table.aspect = candidate;
                break;
            }
        }
        // The item is consumed only after an aspect is chosen. The sync makes the new aspect and
        // the smaller stack visible to clients.
        table.stack.shrink(1);
        table.setChangedAndSync();
    }

    @Nullable
    public Aspect getAspect() {
        return aspect;
    }

    /** Hands the waiting aspect over and clears it; null when there is none. */
    @Nullable
    public Aspect takeAspect() {
        // A null return still marks the entity changed and sends an update.
        Aspect taken = aspect;
        aspect = null;
        setChangedAndSync();
        return taken;
    }

    public int breakTime() {
        return breakTime;
    }

    public ContainerData dataAccess() {
        return dataAccess;
    }

    /**
     * Marks the entity for saving and pushes a block update so clients receive getUpdateTag. Flag
     * 3 is neighbour update plus client send.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.thaumcraft.deconstruction_table");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new DeconstructionTableMenu(id, inventory, this);
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? stack : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Other slots, non-positive amounts or an empty slot return EMPTY without changing any
        // state.
        if (slot != 0 || amount <= 0 || stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack removed = stack.split(amount);
        setChangedAndSync();
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot != 0) {
            return ItemStack.EMPTY;
        }
        // This neither marks the entity changed nor syncs it.
        ItemStack old = stack;
        stack = ItemStack.EMPTY;
        return old;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == 0) {
            this.stack = stack;
            setChangedAndSync();
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        stack = ItemStack.EMPTY;
        setChangedAndSync();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The item is read through InfusionStackCodec, paired with the save below. An absent
        // Aspect key restores null, so the table resumes breaking after loading.
        stack = InfusionStackCodec.load(tag.getCompound("Item"), registries);
        aspect = tag.contains("Aspect") ? Aspect.get(tag.getString("Aspect")) : null;
        breakTime = tag.getInt("BreakTime");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Item", InfusionStackCodec.save(stack, registries));
        if (aspect != null) {
            tag.putString("Aspect", aspect.tag());
        }
        tag.putInt("BreakTime", breakTime);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
