/*
 * Holds an attractor's one-slot inventory and creature filters. On each server tick with redstone
 * power, it sets the velocity of nearby items or creatures toward or away from the block.
 * serverTick reads the block's target and PULLING state, and for creatures it defers to
 * matchesCreature, which combines the soul mould in the slot, a typed entity id and the age
 * filter. Changes to the slot or filters go through setChangedAndSync, so the server resends the
 * full saved tag. The menu reads the age filter through menuData.
 */
package thaumic.tinkerer.common.blockentity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.network.LegacyNetworkEffects;

import thaumic.tinkerer.common.block.AttractorBlock;
import thaumic.tinkerer.common.item.SoulMouldItem;
import thaumic.tinkerer.common.menu.CorporealAttractorMenu;
import thaumic.tinkerer.common.migration.LegacyNbtMigration;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

/** Attractor state: optional soul mould filter, age filter and redstone-powered pull/push of nearby entities. */
public final class AttractorBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {
    /**
     * The single slot 0, offered to every face.
     */
    private static final int[] SLOT = {0};
    private final NonNullList<ItemStack> items = NonNullList.withSize(1, ItemStack.EMPTY);
    /**
     * 1 keeps adults only and 2 keeps babies only. Any other value, which can only come from saved
     * data or menuData.set, keeps both.
     */
    private int ageFilter = 1;
    /**
     * Typed entity id. It is ignored while a mould sits in the slot and is cleared whenever the
     * slot is set.
     */
    private String entityFilter = "";

    /**
     * Exposes ageFilter as index 0 for the menu. set writes the field without marking the block
     * changed or syncing it.
     */
    private final ContainerData menuData = new ContainerData() {
        @Override public int get(int index) { return index == 0 ? ageFilter : 0; }
        @Override public void set(int index, int value) {
            if (index == 0) ageFilter = value;
        }
        @Override public int getCount() { return 1; }
    };

    public AttractorBlockEntity(BlockPos pos, BlockState state) {
        super(TTBlockEntityTypes.ATTRACTOR.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AttractorBlockEntity attractor) {
        // Strongest redstone signal from any side, from 0 to 15. No signal, or a block that is not
        // an AttractorBlock, means nothing happens.
        int signal = level.getBestNeighborSignal(pos);
        if (signal <= 0 || !(state.getBlock() instanceof AttractorBlock block)) return;
        // Integer division happens before widening: signal 15 gives 7.0, signal 3 gives 1.0 and
        // signal 1 gives 0.0.
        double range = signal / 2;
        Vec3 center = Vec3.atCenterOf(pos);
        // Spans range on either side of the block centre horizontally, but vertically runs from
        // the block's base to range above its centre. With signal 15 the box is 14 wide and 7.5
        // tall.
        AABB area = new AABB(center.x - range, pos.getY(), center.z - range, center.x + range, center.y + range, center.z + range);
        List<? extends Entity> targets = block.target() == AttractorBlock.Target.ITEMS
                ? level.getEntitiesOfClass(ItemEntity.class, area, Entity::isAlive)
                : level.getEntitiesOfClass(LivingEntity.class, area, attractor::matchesCreature);
        double direction = state.getValue(AttractorBlock.PULLING) ? 1D : -1D;
        for (Entity entity : targets) {
            Vec3 delta = center.subtract(entity.getBoundingBox().getCenter());
            // && binds before ||. Pulled entities within 1 block of the centre are left alone, and
            // any entity within 0.01 of the centre is skipped in both modes, so normalize never
            // gets a near-zero vector.
            if (state.getValue(AttractorBlock.PULLING) && delta.lengthSqr() <= 1D || delta.lengthSqr() < 1.0E-4D) continue;
            // Only vectors longer than 1 are normalised, so a pushed entity closer than 1 block
            // moves slower. For example, 0.5 blocks away gives a speed of 0.125.
            if (delta.lengthSqr() > 1D) delta = delta.normalize();
            // Replaces the velocity rather than adding to it, so speed never exceeds 0.25 blocks
            // per tick.
            entity.setDeltaMovement(delta.scale(0.25D * direction));
            // Flags the entity so the server sends its new velocity to clients.
            entity.hurtMarked = true;
            if (level instanceof ServerLevel server) {
                // The third argument differs between pulling and pushing.
                LegacyNetworkEffects.blockSparkle(server, entity.blockPosition(), state.getValue(AttractorBlock.PULLING) ? 2 : 4, 1);
            }
        }
    }

    private boolean matchesCreature(LivingEntity entity) {
        // Players and dead entities never match.
        if (entity instanceof Player || !entity.isAlive()) return false;
        String filter = mouldFilter();
        // A mould whose pattern is empty rejects every creature instead of matching all of them.
        if (!items.getFirst().isEmpty() && filter.isEmpty()) return false;
        if (!filter.isEmpty()
                && !BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString().equals(filter)) return false;
        // Entities that are not an AgeableMob pass the age check under any filter value.
        if (entity instanceof AgeableMob ageable) {
            if (ageFilter == 1 && ageable.isBaby()) return false;
            if (ageFilter == 2 && !ageable.isBaby()) return false;
        }
        return true;
    }

    private String mouldFilter() {
        // A mould in the slot takes precedence over the typed filter.
        return items.getFirst().isEmpty() ? entityFilter : SoulMouldItem.pattern(items.getFirst());
    }

    public void setEntityFilter(String filter) {
        entityFilter = filter == null ? "" : filter;
        setChangedAndSync();
    }

    public String entityFilter() { return mouldFilter(); }

    public void cycleAgeFilter() {
        // 1 becomes 2, and any other value becomes 1.
        ageFilter = ageFilter == 1 ? 2 : 1;
        setChangedAndSync();
    }

    public void setAdultSearch(boolean adults) {
        ageFilter = adults ? 1 : 2;
        setChangedAndSync();
    }

    /**
     * True for 1 and for any value other than 2, including the keep-both case.
     */
    public boolean adultSearch() { return ageFilter != 2; }
    public ContainerData menuData() { return menuData; }
    public String ageFilterTranslationKey() {
        return switch (ageFilter) {
            case 1 -> "message.thaumic_tinkerer.attractor.age.adult";
            case 2 -> "message.thaumic_tinkerer.attractor.age.child";
            default -> "message.thaumic_tinkerer.attractor.age.all";
        };
    }

    @Override public Component getDisplayName() {
        return Component.translatable("container.thaumic_tinkerer.corporeal_attractor");
    }

    @Override public @Nullable AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        // Only creature attractors open a menu. Item attractors return null, so no menu opens.
        return getBlockState().getBlock() instanceof AttractorBlock block && block.target() == AttractorBlock.Target.CREATURES
                ? new CorporealAttractorMenu(id, inventory, this, menuData)
                : null;
    }

    @Override public int getContainerSize() { return 1; }
    @Override public boolean isEmpty() { return items.getFirst().isEmpty(); }
    @Override public ItemStack getItem(int slot) { return slot == 0 ? items.getFirst() : ItemStack.EMPTY; }
    @Override public ItemStack removeItem(int slot, int amount) {
        ItemStack result = slot == 0 ? ContainerHelper.removeItem(items, slot, amount) : ItemStack.EMPTY;
        // Syncs only when something was actually taken.
        if (!result.isEmpty()) setChangedAndSync();
        return result;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        return slot == 0 ? ContainerHelper.takeItem(items, slot) : ItemStack.EMPTY;
    }
    @Override public void setItem(int slot, ItemStack stack) {
        if (slot == 0) {
            // Keeps at most one item, and an empty stack stays empty. Setting the slot, even to
            // empty, clears the typed filter, so a mould and a typed id never apply together.
            items.set(0, stack.copyWithCount(Math.min(1, stack.getCount())));
            entityFilter = "";
            setChangedAndSync();
        }
    }
    @Override public boolean canPlaceItem(int slot, ItemStack stack) { return slot == 0; }
    @Override public boolean stillValid(Player player) {
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getCenter()) <= 64D;
    }
    @Override public void clearContent() {
        items.set(0, ItemStack.EMPTY);
        setChangedAndSync();
    }
    @Override public int[] getSlotsForFace(Direction side) { return SLOT; }
    @Override public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return canPlaceItem(slot, stack);
    }
    @Override public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) { return slot == 0; }

    private void setChangedAndSync() {
        setChanged();
        // Only the server sends the update. On the client this call just marks the block changed.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        LegacyNbtMigration.copyBooleanAsInt(tag, "adultCheck", "ageFilter", 1, 2);
        // After migration, a legacy adultCheck flag is stored under ageFilter. With neither tag
        // present, the filter defaults to 1.
        ageFilter = tag.contains("ageFilter") ? tag.getInt("ageFilter") : 1;
        entityFilter = tag.getString("entityFilter");
        // Cleared first because loadAllItems only sets slots listed in the tag. Without this, an
        // update with no mould would leave the old one in place.
        items.set(0, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("ageFilter", ageFilter);
        tag.putString("entityFilter", entityFilter);
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    /**
     * The update tag is the full saved state, so clients receive the mould and both filters.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
