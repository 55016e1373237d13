/*
 * Runs the core of a multiblock furnace that turns items into a stored pool of aspects. On the
 * server tick it does three jobs. Every 20 ticks it checks the structure and breaks the multiblock
 * if the structure is incomplete and cannot be upgraded from a legacy layout. Every tick it counts
 * down a processing cooldown. Every 5 ticks it lets heat decay and then draws fire, entropy and
 * water vis from energized nodes first and relays second. process() spends heat and both powers to
 * add an item's aspects, and takeAspect() removes them again for the nozzles. Each change to the
 * pool is saved, synced to clients and signalled to adjacent nozzle blocks.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.blocks.AdvancedAlchemicalFurnaceStructure;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.vis.TCVisHelper;

public class AdvancedAlchemicalFurnaceBlockEntity extends BlockEntity {

    /**
     * MAX_VIS caps the total aspect amount that process() will accept. MAX_POWER is the level
     * above which vis is no longer drawn, and it also scales the cooldown.
     */
    public static final int MAX_VIS = 500;
    public static final int MAX_POWER = 500;
    private AspectList aspects = new AspectList();
    private int heat;
    private int entropyPower;
    private int waterPower;
    /**
     * Ticks left before another item is accepted. It is lowered by one each server tick.
     */
    private int processed;
    /**
     * Drives the 20-tick and 5-tick cadences. It is saved, so the cadence carries on after a
     * reload.
     */
    private int ticks;

    public AdvancedAlchemicalFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ADVANCED_ALCHEMICAL_FURNACE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AdvancedAlchemicalFurnaceBlockEntity furnace) {
        furnace.ticks++;
        // The structure is only judged when all its chunks are loaded, so a multiblock that is
        // only partly loaded is not broken.
        if (furnace.ticks % 20 == 0
                && AdvancedAlchemicalFurnaceStructure.allChunksLoaded(level, pos)) {
            if (!AdvancedAlchemicalFurnaceStructure.isComplete(level, pos)
                    && !AdvancedAlchemicalFurnaceStructure.upgradeLegacyLayout(level, pos)) {
                // Returning here skips the cooldown and vis steps for a core that was just broken.
                AdvancedAlchemicalFurnaceStructure.breakFromPart(level, pos);
                return;
            }
        }

        boolean changed = false;

        if (furnace.processed > 0) {
            furnace.processed--;
            changed = true;
        }

        if (furnace.ticks % 5 == 0) {
            int oldHeat = furnace.heat;
            int oldEntropyPower = furnace.entropyPower;
            int oldWaterPower = furnace.waterPower;

            // Heat decays by one every 5 ticks but stops at zero when no fire vis is drawn
            // in. The caps are tested before the drain, so a value at 500 can still gain up to 50
            // more and end above MAX_POWER.
            furnace.heat = Math.max(0, furnace.heat - 1);
            if (furnace.heat <= MAX_POWER) {
                furnace.heat += drainVis(level, pos, Aspect.FIRE, 50);
            }
            if (furnace.entropyPower <= MAX_POWER) {
                furnace.entropyPower += drainVis(level, pos, Aspect.ENTROPY, 50);
            }
            if (furnace.waterPower <= MAX_POWER) {
                furnace.waterPower += drainVis(level, pos, Aspect.WATER, 50);
            }

            changed |= oldHeat != furnace.heat || oldEntropyPower != furnace.entropyPower || oldWaterPower != furnace.waterPower;
            // The light is rechecked only when heat/50 changes, e.g. going from 149 to 150, not on
            // every small change.
            if (oldHeat / 50 != furnace.heat / 50) {
                level.getLightEngine().checkBlock(pos);
            }
        }

        if (changed) {
            furnace.setChangedAndSync();
        }
    }

    /**
     * Asks energized nodes first and relays only for the remainder, e.g. a 50 request where nodes
     * give 30 asks relays for 20. Each call starts relay search with a new visited set rooted at
     * this position.
     */
    private static int drainVis(Level level, BlockPos pos, Aspect aspect, int amount) {
        int drained = TCVisHelper.drainFromNearbyEnergizedNodes(level, pos, aspect, amount);
        if (drained < amount) {
            drained += TCVisHelper.drainFromNearbyRelays(level, pos, aspect, amount - drained, TCVisHelper.newVisited(pos));
        }
        return drained;
    }

    /**
     * Refuses when there is no level, the stack is empty, the cooldown is running, the item has no
     * aspects, the pool would pass 500, or heat is below twice the amount or either power is below
     * the amount. The stack is not shrunk here, so the caller does that on a true result.
     */
    public boolean process(ItemStack stack) {
        if (level == null || stack.isEmpty() || processed > 0) {
            return false;
        }

        AspectList objectTags = ItemAspectRegistry.getObjectTags(stack);
        int amount = objectTags.totalAmount();
        if (amount <= 0 || aspects.totalAmount() + amount > MAX_VIS) {
            return false;
        }
        if (amount * 2 > heat || amount > entropyPower || amount > waterPower) {
            return false;
        }

        heat -= amount * 2;
        entropyPower -= amount;
        waterPower -= amount;
        // The cooldown is measured against the heat left after paying. With heat 250 the cooldown
        // is 5 + (1 - 0.5) * 100 = 55 ticks, with heat 0 it is 105, and with heat at or above 500
        // it is 5.
        processed += 5 + (int) Math.max(0, (1.0F - heat / (float) MAX_POWER) * 100.0F);
        aspects.add(objectTags);
        setChangedAndSyncOutputs();
        return true;
    }

    /**
     * Returns the first aspect in the list's order, or null when the pool is empty. The nozzle
     * reports this as its essentia type.
     */
    public Aspect firstAspect() {
        return aspects.aspects().isEmpty() ? null : aspects.aspects().get(0);
    }

    public int aspectAmount(Aspect aspect) {
        return aspects.amount(aspect);
    }

    /**
     * This is all-or-nothing: it returns 0 and leaves the pool untouched unless the full amount is
     * stored.
     */
    public int takeAspect(Aspect aspect, int amount) {
        if (aspect == null || amount <= 0 || aspects.amount(aspect) < amount) {
            return 0;
        }
        aspects.remove(aspect, amount);
        setChangedAndSyncOutputs();
        return amount;
    }

    public int storedVis() {
        return aspects.totalAmount();
    }

    public int heat() {
        return heat;
    }

    public int entropyPower() {
        return entropyPower;
    }

    public int waterPower() {
        return waterPower;
    }

    public int processed() {
        return processed;
    }

    /**
     * Builds an "Name xN" entry per aspect, comma-joined in sortedByTag order, or the empty text
     * when the pool is empty. That text is the first argument of the furnace status translation.
     */
    public Component status() {
        MutableComponent aspectSummary = Component.empty();
        if (aspects.isEmpty()) {
            aspectSummary.append(Component.translatable("status.thaumcraft.empty"));
        } else {
            boolean first = true;
            for (Aspect aspect : aspects.sortedByTag()) {
                if (!first) {
                    aspectSummary.append(", ");
                }
                aspectSummary.append(aspect.displayName()).append("x" + aspects.amount(aspect));
                first = false;
            }
        }
        return Component.translatable("status.thaumcraft.advanced_alchemical_furnace",
                aspectSummary, storedVis(), MAX_VIS, heat, entropyPower, waterPower);
    }

    public void setChangedAndSync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * After syncing, it sends output-signal updates for each horizontally adjacent nozzle block,
     * so readings taken through the nozzles follow the new contents.
     */
    private void setChangedAndSyncOutputs() {
        setChangedAndSync();
        if (level == null) {
            return;
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos nozzlePos = worldPosition.relative(direction);
            if (level.getBlockState(nozzlePos).is(TCBlocks.ADVANCED_ALCHEMICAL_FURNACE_NOZZLE.get())) {
                level.updateNeighbourForOutputSignal(nozzlePos, level.getBlockState(nozzlePos).getBlock());
            }
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        aspects = AspectList.load(tag, "Aspects");
        // The legacy short key is read when present. Because saveAdditional writes both keys, the
        // short copy is the one read back for heat and both powers.
        heat = tag.contains("heat") ? tag.getShort("heat") : tag.getInt("Heat");
        entropyPower = tag.contains("power1") ? tag.getShort("power1") : tag.getInt("EntropyPower");
        waterPower = tag.contains("power2") ? tag.getShort("power2") : tag.getInt("WaterPower");
        processed = tag.getInt("Processed");
        ticks = tag.getInt("Ticks");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        aspects.save(tag, "Aspects");
        // Legacy short-keyed values are written alongside the current int keys.
        tag.putShort("vis", (short) storedVis());
        tag.putShort("heat", (short) heat);
        tag.putShort("power1", (short) entropyPower);
        tag.putShort("power2", (short) waterPower);
        tag.putInt("Heat", heat);
        tag.putInt("EntropyPower", entropyPower);
        tag.putInt("WaterPower", waterPower);
        tag.putInt("Processed", processed);
        tag.putInt("Ticks", ticks);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved state, aspects included, so the client can show the status and the
        // heat-based state.
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Builds a variable-range sound event under the thaumcraft namespace from a bare name.
     */
    public static SoundEvent sound(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }
}
