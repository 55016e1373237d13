/*
 * Links a block to one golem by UUID, relays marker and home edits to that golem, and holds an
 * optional camouflage block state. The UUID is the saved and client-synced link, while the live
 * golem reference is only a cache. On the server that cache is looked up again every 100 ticks, or
 * on demand when it fails validity checks, by searching a cube 30 blocks out from the block.
 * Changes to the link mark the block dirty and push an update to clients, and loading from NBT
 * migrates legacy keys before reading them.
 */
package thaumic.tinkerer.common.blockentity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.entities.golem.GolemMarker;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

import thaumic.tinkerer.common.block.CamouflageInteraction;
import thaumic.tinkerer.common.migration.LegacyNbtMigration;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

public final class GolemConnectorBlockEntity extends BlockEntity implements CamouflageHolder {
    /**
     * Half-width of the search cube; for a block at x=10 the box spans x=-20 to x=40, and likewise
     * on y and z.
     */
    public static final double RANGE = 30.0D;

    private UUID connectedId;
    /**
     * Cached entity; null when the golem was not found within range or has not been looked up
     * since load.
     */
    private ThaumcraftGolemEntity connected;
    @Nullable
    private BlockState camouflage;

    public GolemConnectorBlockEntity(BlockPos pos, BlockState state) {
        super(TTBlockEntityTypes.GOLEM_CONNECTOR.get(), pos, state);
    }

    public static void serverTick(GolemConnectorBlockEntity connector) {
        // Fires when game time modulo 100 is 1, for example at ticks 1, 101 and 201, so the cache
        // refreshes once per 100 ticks.
        if (connector.level != null && connector.level.getGameTime() % 100L == 1L) connector.resolveConnected();
    }

    public boolean connect(ThaumcraftGolemEntity golem) {
        if (level == null || golem == null || golem.level() != level) return false;
        connectedId = golem.getUUID();
        // The UUID is kept even when the golem is outside the box; the cache then stays null and
        // later lookups retry the search.
        connected = searchArea().intersects(golem.getBoundingBox()) ? golem : null;
        setChangedAndSync();
        return true;
    }

    public void disconnect() {
        connectedId = null;
        connected = null;
        setChangedAndSync();
    }

    public Optional<UUID> connectedId() {
        return Optional.ofNullable(connectedId);
    }

    public Optional<ThaumcraftGolemEntity> connectedGolem() {
        // On a client level resolveConnected only clears the cache, so this returns empty there
        // unless the cached golem is still valid.
        if (!valid(connected)) resolveConnected();
        return Optional.ofNullable(connected);
    }

    @Override @Nullable public BlockState camouflage() { return camouflage; }
    @Override
    public void setCamouflage(@Nullable BlockState state) {
        // Rejected states are stored as null rather than ignored, and the host is told whether any
        // camouflage remains.
        camouflage = CamouflageInteraction.isValidAppearance(state) ? state : null;
        CamouflageInteraction.syncHost(this, camouflage != null);
    }

    public List<GolemMarker> markers() {
        return connectedGolem().map(ThaumcraftGolemEntity::markers).orElse(List.of());
    }

    public boolean setMarkers(List<GolemMarker> markers) {
        ThaumcraftGolemEntity golem = connectedGolem().orElse(null);
        if (golem == null) return false;
        golem.setMarkers(markers);
        return true;
    }

    public GolemMarker newMarker(Direction side, int color) {
        // The marker is anchored at this block's own position on the given side, not at the golem.
        return GolemMarker.at(level, worldPosition, side, color);
    }

    public boolean setHome(BlockPos pos, Direction facing) {
        ThaumcraftGolemEntity golem = connectedGolem().orElse(null);
        if (golem == null || level == null) return false;
        // Compares dimension ids so a golem in another dimension cannot be sent home here.
        if (level.dimension().location().equals(golem.level().dimension().location()) == false) return false;
        golem.setHome(pos, facing);
        return true;
    }

    private void resolveConnected() {
        // Cleared first so a failed search or a client-side call leaves no stale reference.
        connected = null;
        if (connectedId == null || !(level instanceof ServerLevel server)) return;
        connected = server.getEntitiesOfClass(ThaumcraftGolemEntity.class, searchArea(), golem -> golem.getUUID().equals(connectedId))
            .stream()
            .findFirst()
            .orElse(null);
    }

    /**
     * Every condition must hold: alive, not removed, same level, same UUID as stored, and
     * overlapping the search box.
     */
    private boolean valid(ThaumcraftGolemEntity golem) {
        return golem != null
            && golem.isAlive()
            && !golem.isRemoved()
            && golem.level() == level
            && golem.getUUID().equals(connectedId)
            && searchArea().intersects(golem.getBoundingBox());
    }

    private AABB searchArea() {
        return new AABB(worldPosition.getX() - RANGE, worldPosition.getY() - RANGE, worldPosition.getZ() - RANGE,
            worldPosition.getX() + RANGE, worldPosition.getY() + RANGE, worldPosition.getZ() + RANGE);
    }

    private void setChangedAndSync() {
        setChanged();
        // Sends the unchanged state with flags 3 so clients fetch the new update tag carrying the
        // link and camouflage.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (connectedId != null) tag.putUUID("Golem", connectedId);
        if (camouflage != null) tag.put("Camouflage", NbtUtils.writeBlockState(camouflage));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Legacy keys are copied to the current names before reading, so older saves keep their
        // golem link and camouflage.
        LegacyNbtMigration.copyUuidPair(tag, "UUIDMost", "UUIDLeast", "Golem");
        LegacyNbtMigration.copyExactCamouflage(tag, "camo", "camoMeta", "Camouflage");
        connectedId = tag.hasUUID("Golem") ? tag.getUUID("Golem") : null;
        // Dropped on load; the next tick or lookup finds the entity again.
        connected = null;
        camouflage = tag.contains("Camouflage")
            ? NbtUtils.readBlockState(registries.lookupOrThrow(Registries.BLOCK), tag.getCompound("Camouflage"))
            : null;
        // Checked again so saved data cannot restore an appearance that setCamouflage would
        // refuse.
        if (!CamouflageInteraction.isValidAppearance(camouflage)) camouflage = null;
    }

    /**
     * The update tag is the full save data, so clients receive the golem UUID and camouflage.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Nullable
    @Override public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
