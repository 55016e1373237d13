/*
 * Converts essentia into crystallized essence items one unit at a time. On the server, every fifth
 * tick without a redstone signal the block does one of two things: if its tank is empty it pulls a
 * single unit from the transport block it faces, otherwise it advances progress. Progress gets a
 * bonus from earth drained from nearby energized nodes. At 200 progress it pushes an item out of
 * the opposite side into a container or drops it in the world, then clears the tank and syncs.
 * Clients ease the color toward the held aspect, spin the model up or down, and emit vent
 * particles after the ejection block event.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blocks.EssentiaCrystallizerBlock;
import thaumcraft.common.essentia.AspectContainer;
import thaumcraft.common.essentia.AspectTank;
import thaumcraft.common.essentia.EssentiaTransfer;
import thaumcraft.common.essentia.EssentiaTransport;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCParticles;
import thaumcraft.common.vis.TCVisHelper;

public class EssentiaCrystallizerBlockEntity extends BlockEntity implements AspectContainer, EssentiaTransport {
    /**
     * Progress needed per crystal; with no vis bonus each working step adds 1, so a crystal takes
     * 200 steps of 5 ticks.
     */
    private static final int PROGRESS_MAX = 200;
    /**
     * Only one unit is ever inserted, because addEssentia and the legacy loader both cap the
     * insert at 1.
     */
    private final AspectTank tank = new AspectTank(1);
    /**
     * Server-side only; it is reset whenever the tank is found empty and after each ejection.
     */
    private int progress;
    private int ticks;
    /**
     * Client render state: spin is the angle in degrees, and spinInc is the per-tick increment
     * that ramps up while holding essentia.
     */
    private float spin;
    private float spinInc;
    private float red = 1F;
    private float green = 1F;
    private float blue = 1F;
    /**
     * Client tick countdown of remaining vent particles, set by triggerEvent.
     */
    private int venting;

    public EssentiaCrystallizerBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ESSENTIA_CRYSTALLIZER.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, EssentiaCrystallizerBlockEntity crystallizer) {
        crystallizer.ticks++;
        // A redstone signal pauses all work, and the modulo limits work to ticks 5, 10, 15 and so
        // on.
        if (!level.hasNeighborSignal(pos) && crystallizer.ticks % 5 == 0) {
            if (crystallizer.tank.isEmpty()) {
                crystallizer.fillReservoir();
                // Clearing progress while empty stops leftover progress from carrying over to the
                // next unit.
                crystallizer.progress = 0;
            } else {
                // Asks for half the remaining progress, capped at 20 and at least 1. For example,
                // at 0 the request is min(20, 100) = 20, and at 199 it is (1/2 = 0) raised to 1.
                int request = Math.min(20, Math.max(1, (PROGRESS_MAX - crystallizer.progress) / 2));
                // The drained amount counts double. With full drains from 0, progress goes 41, 82,
                // 123, 164, then the request becomes 18, giving 201, which triggers ejection.
                int bonus = TCVisHelper.drainFromNearbyEnergizedNodes(level, pos, Aspect.EARTH, request) * 2;
                crystallizer.progress += 1 + bonus;
            }
        }
        // This check runs every tick even while powered, so a loaded progress of 200 or more
        // ejects at once.
        if (!crystallizer.tank.isEmpty() && crystallizer.progress >= PROGRESS_MAX) {
            crystallizer.eject();
            crystallizer.tank.clear();
            crystallizer.progress = 0;
            crystallizer.setChangedAndSync();
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, EssentiaCrystallizerBlockEntity crystallizer) {
        crystallizer.ticks++;
        Aspect aspect = crystallizer.tank.aspect();
        float targetRed = 1F;
        float targetGreen = 1F;
        float targetBlue = 1F;
        if (aspect != null) {
            int color = aspect.color();
            // Each channel is divided by 220 rather than 255, so a channel of 255 gives about
            // 1.16.
            targetRed = ((color >> 16) & 0xFF) / 220F;
            targetGreen = ((color >> 8) & 0xFF) / 220F;
            targetBlue = (color & 0xFF) / 220F;
        }
        // Moves 0.05 per tick without overshooting, so going from 1 to 0 takes 20 ticks.
        crystallizer.red = approach(crystallizer.red, targetRed, 0.05F);
        crystallizer.green = approach(crystallizer.green, targetGreen, 0.05F);
        crystallizer.blue = approach(crystallizer.blue, targetBlue, 0.05F);
        // The angle advances by the previous tick's increment before spinInc is adjusted below.
        crystallizer.spin = (crystallizer.spin + crystallizer.spinInc) % 360F;
        boolean powered = level.hasNeighborSignal(pos);
        if (aspect != null && !powered) {
            // Speeds up by 0.1 per tick up to 20, which takes 200 ticks from rest, and slows by
            // 0.2 per tick when empty or powered.
            crystallizer.spinInc = Math.min(20F, crystallizer.spinInc + 0.1F);
        } else {
            crystallizer.spinInc = Math.max(0F, crystallizer.spinInc - 0.2F);
        }
        if (crystallizer.venting > 0) {
            crystallizer.venting--;
            // Particles come out of the same side that eject uses. Dividing by 2.1 puts them just
            // inside that face, with about ±0.1 of random jitter.
            Direction out = crystallizer.facing().getOpposite();
            double x = pos.getX() + 0.5D + out.getStepX() / 2.1D + (level.random.nextDouble() - 0.5D) * 0.2D;
            double y = pos.getY() + 0.5D + out.getStepY() / 2.1D + (level.random.nextDouble() - 0.5D) * 0.2D;
            double z = pos.getZ() + 0.5D + out.getStepZ() / 2.1D + (level.random.nextDouble() - 0.5D) * 0.2D;
            level.addParticle(TCParticles.VENT.get(), x, y, z, 1D, 1D, 1D);
        }
    }

    /**
     * Steps value toward target by at most step and clamps so it never passes the target.
     */
    private static float approach(float value, float target, float step) {
        if (value < target) {
            return Math.min(target, value + step);
        }
        if (value > target) {
            return Math.max(target, value - step);
        }
        return value;
    }

    @Override
    public AspectTank aspectTank() {
        return tank;
    }

    @Override
    public void setAspects(AspectList aspects) {
    }

    @Override
    public boolean doesContainerAccept(Aspect aspect) {
        return true;
    }

    /**
     * Succeeds only for exactly one unit of the held aspect, and emptying the tank that way also
     * lets the next fill reset progress.
     */
    @Override
    public boolean takeFromContainer(Aspect aspect, int amount) {
        if (tank.isEmpty() || tank.aspect() != aspect || amount != 1) {
            return false;
        }
        tank.clear();
        setChangedAndSync();
        return true;
    }

    @Override
    @Deprecated
    public boolean takeFromContainer(AspectList requested) {
        return false;
    }

    /**
     * Every listed aspect must equal the held one with amount 1, so a list naming two different
     * aspects fails, while an empty list returns true.
     */
    @Override
    @Deprecated
    public boolean doesContainerContain(AspectList requested) {
        if (requested == null) {
            return false;
        }
        for (Aspect aspect : requested.aspects()) {
            if (tank.isEmpty() || tank.aspect() != aspect || requested.amount(aspect) != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pipes can connect and feed only on the facing side; output to any side is refused.
     */
    @Override
    public boolean isConnectable(Direction face) {
        return face == facing();
    }

    @Override
    public boolean canInputFrom(Direction face) {
        return face == facing();
    }

    @Override
    public boolean canOutputTo(Direction face) {
        return false;
    }

    @Override
    public void setSuction(Aspect aspect, int amount) {
    }

    @Override
    public Aspect getSuctionType(Direction face) {
        return null;
    }

    /**
     * Returns 0 when powered or without a level. Otherwise it reports 128 on the facing side while
     * empty and 64 in every other case, and fillReservoir relies on these values.
     */
    @Override
    public int getSuctionAmount(Direction face) {
        if (level == null || level.hasNeighborSignal(worldPosition)) {
            return 0;
        }
        return face == facing() && tank.isEmpty() ? 128 : 64;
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
        return 0;
    }

    /**
     * Accepts at most one unit per call through the facing side; the amount actually stored is
     * whatever tank.insert reports.
     */
    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        if (!canInputFrom(face) || aspect == null || amount <= 0) {
            return 0;
        }
        int accepted = tank.insert(aspect, Math.min(1, amount));
        if (accepted > 0) {
            setChangedAndSync();
        }
        return accepted;
    }

    /**
     * Predicts one unit only while the tank is empty, whatever the aspect.
     */
    @Override
    public int simulateAddEssentia(Aspect aspect, int amount, Direction face) {
        if (!canInputFrom(face) || aspect == null || amount <= 0 || !tank.isEmpty()) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getMinimumSuction() {
        return 0;
    }

    /**
     * Pulls from the neighbour on the facing side, which must output toward this block and hold
     * essentia. Our suction must beat its suction and meet its minimum. Called only when unpowered
     * and empty, so ours is 128 and a source reporting 64 passes.
     */
    private void fillReservoir() {
        if (level == null) {
            return;
        }
        Direction face = facing();
        BlockEntity target = level.getBlockEntity(worldPosition.relative(face));
        if (!(target instanceof EssentiaTransport source) || !source.canOutputTo(face.getOpposite())) {
            return;
        }
        Aspect aspect = source.getEssentiaType(face.getOpposite());
        if (aspect == null || source.getEssentiaAmount(face.getOpposite()) <= 0) {
            return;
        }
        if (source.getSuctionAmount(face.getOpposite()) >= getSuctionAmount(face)
                || getSuctionAmount(face) < source.getMinimumSuction()) {
            return;
        }
        EssentiaTransfer.move(source, face.getOpposite(), this, face, aspect, 1);
    }

    /**
     * Output goes out of the side opposite facing. The container is entered through its own face
     * that touches this block, and anything it cannot take is dropped 0.65 blocks out, drifting at
     * 0.04 per tick.
     */
    private void eject() {
        Aspect aspect = tank.aspect();
        if (level == null || aspect == null) {
            return;
        }
        Direction out = facing().getOpposite();
        ItemStack stack = crystallizedEssence(aspect);
        BlockEntity target = level.getBlockEntity(worldPosition.relative(out));
        if (target instanceof Container container) {
            stack = insertIntoContainer(stack, container, out.getOpposite());
        }
        if (!stack.isEmpty()) {
            double x = worldPosition.getX() + 0.5D + out.getStepX() * 0.65D;
            double y = worldPosition.getY() + 0.5D + out.getStepY() * 0.65D;
            double z = worldPosition.getZ() + 0.5D + out.getStepZ() * 0.65D;
            ItemEntity item = new ItemEntity(level, x, y, z, stack);
            item.setDeltaMovement(out.getStepX() * 0.04D, out.getStepY() * 0.04D, out.getStepZ() * 0.04D);
            level.addFreshEntity(item);
        }
        level.playSound(null, worldPosition, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.25F,
                2.6F + (level.random.nextFloat() - level.random.nextFloat()) * 0.8F);
        // Tells clients to play the vent particle burst
        level.blockEvent(worldPosition, getBlockState().getBlock(), 0, 0);
    }

    /**
     * Works on a copy and returns what did not fit. The first pass tops up matching stacks so
     * items merge before they take new slots; for example, one item joins a slot holding 63 to
     * make 64. The second pass fills empty slots.
     */
    static ItemStack insertIntoContainer(ItemStack stack, Container container, Direction inputFace) {
        ItemStack remaining = stack.copy();
        int[] slots;
        if (container instanceof WorldlyContainer worldly) {
            slots = worldly.getSlotsForFace(inputFace);
        } else {
            // Plain containers offer every slot index, while worldly containers offer only the
            // slots they list for that face.
            slots = new int[container.getContainerSize()];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = i;
            }
        }
        // First top up matching stacks, then fill empty slots
        for (int slot : slots) {
            if (remaining.isEmpty()) {
                break;
            }
            if (!canInsert(container, remaining, slot, inputFace)) {
                continue;
            }
            ItemStack inSlot = container.getItem(slot);
            // Skips empty slots, other items or components, and slots already at the lower of the
            // container and item stack limits.
            if (inSlot.isEmpty() || !ItemStack.isSameItemSameComponents(inSlot, remaining)
                    || inSlot.getCount() >= Math.min(container.getMaxStackSize(), inSlot.getMaxStackSize())) {
                continue;
            }
            int room = Math.min(container.getMaxStackSize(), inSlot.getMaxStackSize()) - inSlot.getCount();
            int move = Math.min(room, remaining.getCount());
            inSlot.grow(move);
            remaining.shrink(move);
            container.setChanged();
        }
        for (int slot : slots) {
            if (remaining.isEmpty()) {
                break;
            }
            if (!canInsert(container, remaining, slot, inputFace) || !container.getItem(slot).isEmpty()) {
                continue;
            }
            // A new stack is bounded by both the container limit and the item's own limit.
            int move = Math.min(remaining.getCount(), Math.min(container.getMaxStackSize(), remaining.getMaxStackSize()));
            container.setItem(slot, remaining.copyWithCount(move));
            remaining.shrink(move);
            container.setChanged();
        }
        return remaining;
    }

    private static boolean canInsert(Container container, ItemStack stack, int slot, Direction inputFace) {
        // The bounds check guards against face slot lists that name indices outside the container.
        if (slot < 0 || slot >= container.getContainerSize() || !container.canPlaceItem(slot, stack)) {
            return false;
        }
        return !(container instanceof WorldlyContainer worldly) || worldly.canPlaceItemThroughFace(slot, stack, inputFace);
    }

    /**
     * The item records the aspect three ways in custom data: as a one-entry aspect list under
     * "Aspects", as the aspect tag, and as a vis amount of 1.
     */
    private static ItemStack crystallizedEssence(Aspect aspect) {
        ItemStack stack = new ItemStack(TCItems.CRYSTALLIZED_ESSENCE.get());
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            new AspectList().add(aspect, 1).save(tag, "Aspects");
            tag.putString("tc_aspect_orb", aspect.tag());
            tag.putInt("tc_aspect_orb_vis", 1);
        });
        return stack;
    }

    /**
     * Falls back to DOWN when the current block state has no FACING property.
     */
    public Direction facing() {
        return getBlockState().hasProperty(EssentiaCrystallizerBlock.FACING)
                ? getBlockState().getValue(EssentiaCrystallizerBlock.FACING)
                : Direction.DOWN;
    }

    /**
     * Extrapolates the angle within a tick using partialTick so rotation renders smoothly between
     * ticks.
     */
    public float spin(float partialTick) {
        return spin + spinInc * partialTick;
    }

    public float red() {
        return red;
    }

    public float green() {
        return green;
    }

    public float blue() {
        return blue;
    }

    @Override
    public boolean triggerEvent(int id, int value) {
        // Negative ids go to the default handling, while any non-negative id starts seven ticks of
        // venting.
        if (id < 0) {
            return super.triggerEvent(id, value);
        }
        venting = 7;
        return true;
    }

    /**
     * Marks the block for saving and pushes a block update, so clients receive the tag from
     * getUpdateTag and recolor.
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
        // "Tank" takes priority because saveAdditional also writes "Aspect"; the bare aspect tag
        // is read only when "Tank" is missing, and then refills one unit.
        if (tag.contains("Tank")) {
            tank.load(tag.getCompound("Tank"));
        } else if (tag.contains("Aspect")) {
            // Older saves only stored the aspect tag
            Aspect legacyAspect = Aspect.get(tag.getString("Aspect"));
            if (legacyAspect != null) {
                tank.insert(legacyAspect, 1);
            }
        }
        // Negative stored progress is clamped to 0; the "face" byte that is saved is never read
        // back, because facing comes from the block state.
        progress = Math.max(0, tag.getInt("Progress"));
        ticks = tag.getInt("Ticks");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Tank", tank.save());
        if (tank.aspect() != null) {
            tag.putString("Aspect", tank.aspect().tag());
        }
        tag.putByte("face", (byte) facing().get3DDataValue());
        tag.putInt("Progress", progress);
        tag.putInt("Ticks", ticks);
    }

    /**
     * Sends the full saved data, including the tank, so the client tick can read the held aspect
     * for color and spin.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
