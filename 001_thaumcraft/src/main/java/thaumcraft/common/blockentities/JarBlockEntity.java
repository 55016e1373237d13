/*
 * Holds one essentia aspect, up to 64 units, in a jar block that connects only through its top
 * face. A server tick pulls one unit every fifth tick from an essentia transport directly above,
 * but only when this jar's suction beats the source's; pipes and other callers use the same
 * container methods. An optional filter fixes the wanted aspect and raises suction, while the void
 * variant, detected from the block state, keeps pulling and discards overflow. State changes go
 * through setChangedAndSync, which pushes the full saved tag to clients, and one tag format serves
 * both world saves and the dropped item.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.essentia.AspectContainer;
import thaumcraft.common.essentia.AspectTank;
import thaumcraft.common.essentia.EssentiaSource;
import thaumcraft.common.essentia.EssentiaTransport;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

public class JarBlockEntity extends BlockEntity implements AspectContainer, EssentiaSource, EssentiaTransport {
    /**
     * Suction values are compared against neighbours: a filtered jar outbids an unfiltered one,
     * and a filtered void jar sits between the two.
     */
    public static final int CAPACITY = 64;
    public static final int NORMAL_SUCTION = 32;
    public static final int FILTERED_SUCTION = 64;
    public static final int VOID_FILTERED_SUCTION = 48;

    private static final String TAG_FILTER = "AspectFilter";
    private static final String TAG_FACING = "facing";
    private static final String TAG_FACING_3D = "Facing3D";

    private final AspectTank tank = new AspectTank(CAPACITY);
    private Aspect filter;
    /**
     * Stored as a 3D data value; setFacing and loading both collapse up and down to north, so only
     * horizontal values are kept.
     */
    private int facing = Direction.NORTH.get3DDataValue();
    /**
     * Counts server ticks so that pulling runs only on every fifth one.
     */
    private int ticks;

    public JarBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ESSENTIA_JAR.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, JarBlockEntity jar) {
        jar.ticks++;
        // A void jar may keep pulling when full, because overflow is discarded.
        if (jar.ticks % 5 != 0 || !jar.canPullMore()) {
            return;
        }
        BlockEntity above = level.getBlockEntity(pos.above());
        if (!(above instanceof EssentiaTransport source) || source == jar) {
            return;
        }

        // A filter wins over current contents, and contents win over whatever the source holds. An
        // empty, unfiltered jar therefore adopts the source's aspect.
        Aspect wanted = jar.pullAspect(source.getEssentiaType(Direction.DOWN));
        if (wanted == null || !jar.canReceive(wanted) || !source.canOutputTo(Direction.DOWN)) {
            return;
        }

        // Transfer needs strictly higher suction than the source plus at least the source's
        // minimum. For example, an unfiltered jar (32) under a source reporting 32 gets nothing,
        // since 32 >= 32.
        if (source.getSuctionAmount(Direction.DOWN) >= jar.getSuctionAmount(Direction.UP) ||
                jar.getSuctionAmount(Direction.UP) < source.getMinimumSuction()) {
            return;
        }

        // Only one unit moves per pull, and the jar is credited with whatever the source reports
        // as taken.
        int extracted = source.takeEssentia(wanted, 1, Direction.DOWN);
        if (extracted > 0) {
            jar.addToContainer(wanted, extracted);
        }
    }

    @Override
    public AspectTank aspectTank() {
        return tank;
    }

    @Override
    public void setAspects(AspectList aspects) {
    }

    public boolean isVoidJar() {
        return this.getBlockState().is(TCBlocks.VOID_JAR_OF_ESSENTIA.get());
    }

    public Aspect getAspect() {
        return tank.aspect();
    }

    public int getAmount() {
        return tank.amount();
    }

    public int getMaxAmount() {
        return CAPACITY;
    }

    @Nullable
    public Aspect getFilter() {
        return filter;
    }

    public int getFacing() {
        return facing;
    }

    public Component status() {
        Component aspectName = tank.aspect() == null ? Component.translatable("status.thaumcraft.empty") : tank.aspect().displayName();
        Component filterName = filter == null ? Component.translatable("status.thaumcraft.none") : filter.displayName();
        // The arguments are aspect name, amount, capacity and filter name, matching the
        // translation's placeholders.
        return Component.translatable("status.thaumcraft.jar", aspectName, tank.amount(), CAPACITY, filterName);
    }

    public void setFacing(int facing) {
        Direction direction = Direction.from3DDataValue(facing);
        // Only horizontal facings are kept; up or down becomes north before the value is stored.
        this.facing = direction.getAxis().isHorizontal() ? direction.get3DDataValue() : Direction.NORTH.get3DDataValue();
        setChangedAndSync();
    }

    /**
     * Returns the leftover that was not stored. A different aspect in a non-empty tank is rejected
     * whole. If the tank accepts 4 of 10, a normal jar returns 6.
     */
    @Override
    public int addToContainer(Aspect incoming, int amount) {
        if (incoming == null || amount <= 0) {
            return amount;
        }
        if (!tank.isEmpty() && tank.aspect() != incoming) {
            return amount;
        }
        int accepted = tank.insert(incoming, amount);
        if (accepted > 0) {
            setChangedAndSync();
        }
        // Void jars swallow whatever does not fit.
        return isVoidJar() ? 0 : amount - accepted;
    }

    @Override
    public boolean takeFromContainer(Aspect requested, int amount) {
        // All-or-nothing: the aspect must match and the full amount must be present before
        // anything is extracted.
        if (requested == null || amount <= 0 || tank.aspect() != requested || tank.amount() < amount) {
            return false;
        }
        int extracted = tank.extract(requested, amount);
        if (extracted > 0) {
            setChangedAndSync();
        }
        return extracted == amount;
    }

    @Override
    public boolean doesContainerContainAmount(Aspect requested, int amount) {
        return requested != null && amount > 0 && tank.aspect() == requested && tank.amount() >= amount;
    }

    @Override
    @Deprecated
    public boolean takeFromContainer(AspectList requested) {
        return false;
    }

    @Override
    @Deprecated
    public boolean doesContainerContain(AspectList requested) {
        // True as soon as any listed aspect equals the aspect in a non-empty tank; the amounts in
        // the list are not compared.
        if (requested == null) {
            return false;
        }
        for (Aspect aspect : requested.aspects()) {
            if (tank.amount() > 0 && aspect == tank.aspect()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int containerContains(Aspect requested) {
        return 0;
    }

    /**
     * Checks the filter only. Whether the contents match or there is room is left to canReceive.
     */
    @Override
    public boolean doesContainerAccept(Aspect aspect) {
        return aspect != null && (filter == null || filter == aspect);
    }

    public boolean canReceive(Aspect aspect) {
        // A void jar counts as having room even at 64, because addToContainer discards the excess.
        return doesContainerAccept(aspect) && (tank.isEmpty() || tank.aspect() == aspect) && (isVoidJar() || tank.amount() < CAPACITY);
    }

    /**
     * A filter can only be set once and must agree with the contents. On an empty tank, the aspect
     * is also passed to the tank as its hint.
     */
    public boolean setFilter(Aspect aspect) {
        if (aspect == null || filter != null || !(tank.isEmpty() || tank.aspect() == aspect)) {
            return false;
        }
        filter = aspect;
        if (tank.isEmpty()) {
            tank.setAspectHint(aspect);
        }
        setChangedAndSync();
        return true;
    }

    /**
     * Returns the previous filter, which may be null, and syncs even when none was set.
     */
    public Aspect removeFilter() {
        Aspect old = filter;
        filter = null;
        setChangedAndSync();
        return old;
    }

    /**
     * Emptying keeps the filter's aspect as the tank hint, so a filtered jar still carries its
     * label aspect.
     */
    public void clearContents() {
        tank.clear();
        if (filter != null) {
            tank.setAspectHint(filter);
        }
        setChangedAndSync();
    }

    @Override
    public int getMinimumSuction() {
        if (isVoidJar()) {
            return filter == null ? NORMAL_SUCTION : VOID_FILTERED_SUCTION;
        }
        return filter == null ? NORMAL_SUCTION : FILTERED_SUCTION;
    }

    /**
     * A full normal jar stops pulling (0). A filtered void jar bids 48 below capacity but drops to
     * 32 once it reaches 64, e.g. amount 64 with a filter gives 32.
     */
    public int getSuctionAmount() {
        if (!isVoidJar() && tank.amount() >= CAPACITY) {
            return 0;
        }
        if (isVoidJar() && filter != null && tank.amount() < CAPACITY) {
            return VOID_FILTERED_SUCTION;
        }
        if (isVoidJar()) {
            return NORMAL_SUCTION;
        }
        return filter == null ? NORMAL_SUCTION : FILTERED_SUCTION;
    }

    /**
     * The filter takes priority, so a filtered jar asks for its filter aspect even while it holds
     * something else.
     */
    @Nullable
    public Aspect getSuctionType() {
        if (filter != null) {
            return filter;
        }
        return tank.aspect();
    }

    private boolean canPullMore() {
        return isVoidJar() || tank.amount() < CAPACITY;
    }

    @Nullable
    private Aspect pullAspect(@Nullable Aspect sourceAspect) {
        if (filter != null) {
            return filter;
        }
        if (!tank.isEmpty()) {
            return tank.aspect();
        }
        return sourceAspect;
    }

    /**
     * Pipes connect, feed and draw only through the top face.
     */
    @Override
    public boolean isConnectable(Direction face) {
        return face == Direction.UP;
    }

    @Override
    public boolean canInputFrom(Direction face) {
        return face == Direction.UP;
    }

    @Override
    public boolean canOutputTo(Direction face) {
        return face == Direction.UP;
    }

    @Override
    public void setSuction(Aspect aspect, int amount) {
    }

    @Override
    public Aspect getSuctionType(Direction face) {
        return getSuctionType();
    }

    @Override
    public int getSuctionAmount(Direction face) {
        return getSuctionAmount();
    }

    @Override
    public Aspect getEssentiaType(Direction face) {
        return tank.aspect();
    }

    @Override
    public int getEssentiaAmount(Direction face) {
        return tank.amount();
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        // Reports the full requested amount on success and 0 otherwise, because takeFromContainer
        // never extracts part of a request.
        return canOutputTo(face) && takeFromContainer(aspect, amount) ? amount : 0;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        // Returns the amount stored, computed as requested minus leftover; a void jar reports the
        // whole amount as accepted.
        return canInputFrom(face) ? amount - addToContainer(aspect, amount) : 0;
    }

    @Override
    public boolean renderExtendedTube() {
        return true;
    }

    public ItemStack createDropStack() {
        ItemStack stack = new ItemStack(isVoidJar() ? TCItems.VOID_JAR_OF_ESSENTIA.get() : TCItems.JAR_OF_ESSENTIA.get());
        // saveItemData always writes facing, so its tag is never empty. An empty, unfiltered jar
        // swaps it for a blank tag, and its stack then carries no custom data.
        CompoundTag tag = saveItemData();
        if (tank.amount() <= 0 && filter == null) {
            tag = new CompoundTag();
        }
        if (!tag.isEmpty()) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return stack;
    }

    public CompoundTag saveItemData() {
        CompoundTag tag = new CompoundTag();
        if (tank.aspect() != null) {
            tag.putString("Aspect", tank.aspect().tag());
            // The amount is written as a short; it never exceeds 64, so the cast keeps the value.
            // The aspect is written even when the amount is 0.
            tag.putShort("Amount", (short) tank.amount());
        }
        if (filter != null) {
            tag.putString(TAG_FILTER, filter.tag());
        }
        tag.putInt(TAG_FACING, facing);
        // Facing is written under both keys, so loadItemData reads the 3D key and never takes the
        // legacy path for tags made here.
        tag.putInt(TAG_FACING_3D, facing);
        return tag;
    }

    public void loadItemData(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        loadItemData(tag);
    }

    /**
     * Replaces the whole state from the tag. A missing key or a zero amount leaves the tank
     * cleared, apart from a hint aspect when the amount is 0.
     */
    public void loadItemData(CompoundTag tag) {
        tank.clear();
        if (tag.contains("Aspect")) {
            Aspect aspect = Aspect.get(tag.getString("Aspect"));
            // The amount is clamped into 0..64, so a corrupted or negative value cannot overfill
            // the tank.
            int amount = Math.max(0, Math.min(CAPACITY, tag.getInt("Amount")));
            if (aspect != null) {
                if (amount > 0) {
                    tank.insert(aspect, amount);
                } else {
                    tank.setAspectHint(aspect);
                }
            }
        }
        filter = tag.contains(TAG_FILTER) ? Aspect.get(tag.getString(TAG_FILTER)) : null;
        int savedFacing = tag.contains(TAG_FACING_3D) ? tag.getInt(TAG_FACING_3D) : tag.getInt(TAG_FACING);
        // Without a 3D facing tag, values 0 and 1 are read as horizontal 2D values.
        if (!tag.contains(TAG_FACING_3D) && savedFacing >= 0 && savedFacing < 2) {
            // For example, a legacy value of 1 maps through the 2D order to west, which is 3D
            // value 4. Values 2 to 5 without the 3D key are read directly as 3D values.
            savedFacing = Direction.from2DDataValue(savedFacing).get3DDataValue();
        }
        Direction direction = Direction.from3DDataValue(savedFacing);
        facing = direction.getAxis().isHorizontal() ? direction.get3DDataValue() : Direction.NORTH.get3DDataValue();
        setChangedAndSync();
    }

    /**
     * Flag 3 updates neighbours and sends the change to clients. While the entity is not yet in a
     * level, it is only marked changed.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        loadItemData(tag);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Merging puts the item-format keys at the top level of the block tag, which is why
        // loadAdditional can pass the same tag to loadItemData.
        tag.merge(saveItemData());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full state (contents, filter and facing), the same data that status
        // and the renderer read.
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
