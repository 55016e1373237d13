/*
 * Runs a node transducer that sits on top of an aura node, with an optional stabilizer two blocks
 * down. While powered, with an unenergized node and an unpowered stabilizer, the status becomes
 * charging. The server then raises count to 1000, draining one node aspect per tick, and finally
 * energizes the node. Losing power lets count fall again; at 50 the node is de-energized and the
 * status returns to idle. checkStatus picks the status and makes the node explode if an energized
 * transducer with count above 50 loses its stabilizer or energized node. The client tick repeats
 * the counting so rendering moves between server syncs.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;

public final class NodeTransducerBlockEntity extends BlockEntity {
    /**
     * Saved and synced as a plain int.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_CHARGING = 1;
    public static final int STATUS_ENERGIZED = 2;

    public static final int MAX_COUNT = 1_000;
    public static final int RELEASE_COUNT = 50;

    /**
     * -1 means the status has not been evaluated yet. The first server tick calls checkStatus,
     * which turns it into 0.
     */
    private int count = -1;
    private int status;

    public NodeTransducerBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.NODE_TRANSDUCER.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, NodeTransducerBlockEntity transducer) {
        if (level instanceof ServerLevel serverLevel) {
            transducer.serverTick(serverLevel, pos);
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, NodeTransducerBlockEntity transducer) {
        if (!level.isClientSide) {
            return;
        }
        // Starts counting from 0 on the client even before the first sync arrives. Each later sync
        // overwrites the local value with the server's count.
        if (transducer.count < 0) {
            transducer.count = 0;
        }
        if (transducer.status == STATUS_IDLE || !level.hasNeighborSignal(pos)) {
            if (transducer.count > 0) {
                transducer.count--;
            }
            return;
        }
        transducer.count = Math.min(MAX_COUNT, transducer.count + 1);
    }

    private void serverTick(ServerLevel level, BlockPos pos) {
        // Runs once after placement, or after loading a tag without "count".
        if (this.count == -1) {
            checkStatus();
        }

        int oldStatus = status;
        int oldCount = count;
        AuraNodeBlockEntity node = nodeBelow(level, pos);

        // Example: when charging reaches 1000, the node is energized and checkStatus then sees it
        // energized, so the status becomes ENERGIZED with count pinned at 1000.
        if (status == STATUS_CHARGING && count >= MAX_COUNT && node != null && !node.isEnergized()) {
            node.setEnergized(true);
            checkStatus();
            emitConversionBurst(level, pos.below());
            node = nodeBelow(level, pos);
        }
        // Reached after power is lost and count has fallen to 50. The node is de-energized and the
        // status set to idle directly, without going through checkStatus.
        if (status == STATUS_ENERGIZED && count <= RELEASE_COUNT && node != null && node.isEnergized()) {
            node.setEnergized(false);
            emitConversionBurst(level, pos.below());
            status = STATUS_IDLE;
        }

        // While idle or unpowered, count falls one per tick, with zaps shown only while it stays
        // above 50.
        if (status == STATUS_IDLE || !level.hasNeighborSignal(pos)) {
            if (count > 0) {
                count--;
                if (count > RELEASE_COUNT) {
                    emitConversionZaps(level, pos, hasStabilizer(level, pos));
                }
            }
        } else if (count < MAX_COUNT) {
            count++;
            // Drains only while charging a node that is not yet energized. The node is synced
            // every fifth count, or once it has run out of vis, to limit update packets.
            if (status == STATUS_CHARGING && node != null && !node.isEnergized()) {
                node.drainOneAspectForTransducer(level.random);
                if (count % 5 == 0 || !node.hasAnyVis()) {
                    node.setChangedAndSync();
                }
            }
            if (count > RELEASE_COUNT) {
                emitConversionZaps(level, pos, hasStabilizer(level, pos));
            }
        }

        count = Math.min(MAX_COUNT, Math.max(0, count));
        // Example: 39 to 40 sends a client sync because 40 is a multiple of 20, while 40 to 41
        // only marks the chunk dirty.
        boolean progressCheckpoint = count != oldCount && (count == 0 || count == RELEASE_COUNT || count == MAX_COUNT || count % 20 == 0);
        if (status != oldStatus || progressCheckpoint) {
            setChangedAndSync();
        } else if (count != oldCount) {
            setChanged();
        }
    }

    public void checkStatus() {
        // Server-only. The failure branch is checked before the others, so a broken energized
        // setup explodes instead of simply changing status.
        if (level == null || level.isClientSide) {
            return;
        }
        int oldStatus = status;
        int oldCount = count;
        if (count == -1) {
            count = 0;
        }

        AuraNodeBlockEntity node = nodeBelow(level, worldPosition);
        boolean energized = node != null && node.isEnergized();
        boolean stabilized = hasStabilizer(level, worldPosition);

        // Example: status ENERGIZED with count 1000 when the stabilizer is removed or powered. The
        // node explodes, the status drops to idle and count is set to 50, so the serverTick drain
        // that follows shows no zaps.
        if (status == STATUS_ENERGIZED && count > RELEASE_COUNT && (!stabilized || !energized)) {
            if (node != null) {
                node.explodeFromNodeDeviceFailure();
            } else if (level instanceof ServerLevel serverLevel) {
                explodify(serverLevel, worldPosition.below());
            }
            status = STATUS_IDLE;
            count = RELEASE_COUNT;
        } else if (level.hasNeighborSignal(worldPosition) && node != null && !energized && stabilized) {
            status = STATUS_CHARGING;
        } else if (energized) {
            status = STATUS_ENERGIZED;
            count = MAX_COUNT;
        } else {
            status = STATUS_IDLE;
        }

        if (status != oldStatus || count != oldCount) {
            setChangedAndSync();
        }
    }

    private static @Nullable AuraNodeBlockEntity nodeBelow(Level level, BlockPos transducerPos) {
        return level.getBlockEntity(transducerPos.below()) instanceof AuraNodeBlockEntity node ? node : null;
    }

    private static boolean hasStabilizer(Level level, BlockPos transducerPos) {
        BlockPos stabilizerPos = transducerPos.below(2);
        // A stabilizer only counts while it has no redstone signal of its own.
        return level.getBlockEntity(stabilizerPos) instanceof NodeStabilizerBlockEntity
            && !level.hasNeighborSignal(stabilizerPos);
    }

    /**
     * Each call has an independent 50% chance to send a zap from a random point around the
     * transducer's middle height. When stabilized, it has a second 50% chance to send one from the
     * stabilizer's height. Both zaps end at the node's center.
     */
    private static void emitConversionZaps(ServerLevel level, BlockPos transducerPos, boolean stabilized) {
        Vec3 node = transducerPos.below().getCenter();
        if (level.random.nextBoolean()) {
            sendZap(level, new Vec3(
                transducerPos.getX() + 0.25 + level.random.nextDouble() * 0.5,
                transducerPos.getY() + 0.5,
                transducerPos.getZ() + 0.25 + level.random.nextDouble() * 0.5), node);
        }
        if (stabilized && level.random.nextBoolean()) {
            sendZap(level, new Vec3(
                transducerPos.getX() + 0.25 + level.random.nextDouble() * 0.5,
                transducerPos.getY() - 1.5,
                transducerPos.getZ() + 0.25 + level.random.nextDouble() * 0.5), node);
        }
    }

    private static void sendZap(ServerLevel level, Vec3 from, Vec3 to) {
        // Sent to players within 32 blocks of the node's center.
        PacketDistributor.sendToPlayersNear(
            level,
            null,
            to.x,
            to.y,
            to.z,
            32.0,
            new TCNetwork.NodeZapPayload(from.x, from.y, from.z, to.x, to.y, to.z)
        );
    }

    private static void emitConversionBurst(ServerLevel level, BlockPos nodePos) {
        Vec3 center = nodePos.getCenter();
        level.playSound(null, nodePos, tcSound("craftfail"), SoundSource.BLOCKS, 0.5F, 1.0F);
        PacketDistributor.sendToPlayersNear(
            level,
            null,
            center.x,
            center.y,
            center.z,
            32.0,
            new TCNetwork.NodeBurstPayload(center.x, center.y, center.z)
        );
    }

    /**
     * Removes the node block, then creates a power-3 TNT-style explosion. It then tries 50 random
     * offsets, each axis nextInt(8) minus nextInt(8), so between -7 and 7 and weighted toward 0.
     * Empty targets below the node become flux goo, and those at or above it become flux gas.
     */
    private static void explodify(ServerLevel level, BlockPos nodePos) {
        level.removeBlock(nodePos, false);
        level.explode(null, nodePos.getX() + 0.5, nodePos.getY() + 0.5, nodePos.getZ() + 0.5, 3.0F, Level.ExplosionInteraction.TNT);
        for (int i = 0; i < 50; i++) {
            BlockPos target = nodePos.offset(
                level.random.nextInt(8) - level.random.nextInt(8),
                level.random.nextInt(8) - level.random.nextInt(8),
                level.random.nextInt(8) - level.random.nextInt(8)
            );
            if (level.isEmptyBlock(target)) {
                level.setBlock(target, (target.getY() < nodePos.getY() ? TCBlocks.FLUX_GOO.get() : TCBlocks.FLUX_GAS.get()).defaultBlockState(), 3);
            }
        }
    }

    private static SoundEvent tcSound(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", name));
    }

    public int count() {
        return count;
    }

    public float renderCount(float partialTick) {
        return this.count;
    }

    public int status() {
        return status;
    }

    private void setChangedAndSync() {
        this.setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing "count" gives -1, so the first server tick re-evaluates the status. A missing
        // "status" reads as 0, which is idle.
        this.count = tag.contains("count") ? tag.getInt("count") : -1;
        this.status = tag.getInt("status");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("count", this.count);
        tag.putInt("status", this.status);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full tag carries count and status so clients can render the charge.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
