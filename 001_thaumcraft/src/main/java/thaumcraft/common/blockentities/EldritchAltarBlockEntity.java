/*
 * Keeps an obelisk altar's eye count and open flag, synced to clients, and, when flagged as a
 * spawner, spawns guard mobs from its server tick. serverTick reads the spawner and spawnType
 * values that setSpawner and setSpawnType store, counts matching mobs nearby, and adds at most one
 * new mob at a free spot near the altar. setEyes and setOpen push a block update, so the client
 * copy receives them through getUpdateTag and getUpdatePacket, while the spawner settings are only
 * marked for saving. The four stored fields round-trip through loadAdditional and saveAdditional;
 * the tick counter is not saved.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.entities.CultistClericEntity;
import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCEntityTypes;

/**
 * The altar under an eldritch obelisk. It holds up to four eldritch eyes and, once a portal has
 * been opened above it, is open. As a spawner it calls its guards while a player is near: spawn
 * type 0 (the altars with cultist banners) calls cultists, type 1 eldritch guardians.
 */
public final class EldritchAltarBlockEntity extends BlockEntity {
    /**
     * 200 ticks between spawn attempts, which is ten seconds at twenty ticks per second.
     */
    private static final int SPAWN_TICKS = 200;
    private static final double RANGE = 16.0D;
    private static final int MAX_GUARDS = 4;

    private byte eyes;
    private boolean spawner;
    private byte spawnType;
    private boolean open;
    /**
     * Tick counter for the spawn interval; it is kept only in memory, so it starts again from zero
     * when the block entity is loaded anew.
     */
    private int count;

    public EldritchAltarBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ELDRITCH_ALTAR.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, EldritchAltarBlockEntity altar) {
        // The spawner check comes first, so a non-spawner altar never advances count; after that
        // an attempt happens only on every 200th tick and only with some player within 16 blocks
        // of the altar's centre.
        if (!altar.spawner || !(level instanceof ServerLevel server) || ++altar.count % SPAWN_TICKS != 0
                || level.getNearestPlayer(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, RANGE, true) == null) {
            return;
        }
        // Type 1 always picks the guardian; any other value picks a knight or a cleric with even
        // odds.
        EntityType<LegacyThaumcraftMobEntity> type = altar.spawnType == 1 ? TCEntityTypes.ELDRITCH_GUARDIAN.get()
                : level.random.nextBoolean() ? TCEntityTypes.CULTIST_KNIGHT.get() : TCEntityTypes.CULTIST_CLERIC.get();
        // Counts only mobs of this altar's guard kind inside its block box grown by 16 on every
        // side, so other mob types never hold back a spawn.
        int guards = level.getEntitiesOfClass(LegacyThaumcraftMobEntity.class, new AABB(pos).inflate(RANGE),
                mob -> altar.spawnType == 1 ? mob.getType() == TCEntityTypes.ELDRITCH_GUARDIAN.get()
                        : mob.getType() == TCEntityTypes.CULTIST_KNIGHT.get() || mob.getType() == TCEntityTypes.CULTIST_CLERIC.get()).size();
        if (guards >= MAX_GUARDS) {
            return;
        }
        // Each of x and z moves by -4 to 4 on the altar's own level; for example nextInt giving 0
        // and 8 puts the spot at x-4, z+4.
        BlockPos spot = pos.offset(level.random.nextInt(9) - 4, 0, level.random.nextInt(9) - 4);
        LegacyThaumcraftMobEntity mob = type.create(server);
        // The mob needs two free blocks, the spot and the one above it; otherwise this attempt is
        // lost and the next comes 200 ticks later.
        if (mob == null || !level.isEmptyBlock(spot) || !level.isEmptyBlock(spot.above())) {
            return;
        }
        mob.moveTo(spot.getX() + 0.5D, spot.getY(), spot.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
        mob.prepareForTransientSpawn();
        // A cleric the altar calls channels it in a ritual, rooted at the altar.
        if (mob instanceof CultistClericEntity cleric) {
            cleric.setRitualist(true);
            cleric.restrictTo(pos, 4);
        }
        level.addFreshEntity(mob);
    }

    public byte eyes() {
        return eyes;
    }

    /**
     * The client draws the eyes, so the change is both saved and sent.
     */
    public void setEyes(byte eyes) {
        this.eyes = eyes;
        sync();
    }

    /**
     * Only serverTick reads the spawner settings, so they are marked for saving but not pushed to
     * clients.
     */
    public void setSpawner(boolean spawner) {
        this.spawner = spawner;
        setChanged();
    }

    public void setSpawnType(byte spawnType) {
        this.spawnType = spawnType;
        setChanged();
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
        sync();
    }

    /**
     * Flag 3 notifies neighbours and sends the update to clients; on the client side only
     * setChanged runs.
     */
    private void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read back as zero or false, giving a closed non-spawner altar with no eyes.
        eyes = tag.getByte("eyes");
        spawner = tag.getBoolean("spawner");
        spawnType = tag.getByte("spawnType");
        open = tag.getBoolean("open");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putByte("eyes", eyes);
        tag.putBoolean("spawner", spawner);
        tag.putByte("spawnType", spawnType);
        tag.putBoolean("open", open);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get every saved field, spawner settings included, both with the chunk data and
        // with each block update.
        return saveWithoutMetadata(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
