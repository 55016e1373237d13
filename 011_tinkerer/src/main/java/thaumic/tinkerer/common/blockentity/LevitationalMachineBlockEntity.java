/*
 * Runs a levitating track: relay blocks pair with one other relay along a straight horizontal
 * line, and locomotive blocks between a pair shuttle back and forth, carrying the block on top of
 * them. Every tick a relay re-checks its pairing. Every 40 ticks it also looks for a partner if it
 * has none and passes the pair's positions to each locomotive between them. A locomotive with a
 * valid track and no redstone signal may reverse on tick 0 of each 100-tick cycle, when its next
 * spot is blocked or off the track, and then moves one block on tick 1. Changes are saved and sent
 * to clients, where relays draw a particle line to their partner.
 */
package thaumic.tinkerer.common.blockentity;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.registry.TCParticles;

import thaumic.tinkerer.common.block.LevitationalMachineBlock;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

public final class LevitationalMachineBlockEntity extends BlockEntity {
  /**
   * Longest allowed relay pair in blocks, and also how far a relay scans in each direction.
   */
  private static final int RELAY_RANGE = 31;
  /**
   * Period in game ticks between partner searches and locomotive linking.
   */
  private static final int RELAY_REFRESH_TICKS = 40;
  /**
   * Length of the locomotive cycle: the reversal check runs on tick 0 and the move on tick 1 of
   * each period.
   */
  private static final int MOVE_TICKS = 100;

  /**
   * Position of the paired relay. Only relays set it, and in a valid pair each relay points at the
   * other.
   */
  @Nullable
  private BlockPos partner;
  /**
   * The two track ends a locomotive received from a relay. Both are null together when it has no
   * track.
   */
  @Nullable
  private BlockPos firstRelay;
  @Nullable
  private BlockPos secondRelay;
  /**
   * Current travel direction of a locomotive, kept horizontal and on the track's axis.
   */
  private Direction movement = Direction.EAST;

  public LevitationalMachineBlockEntity(BlockPos pos, BlockState state) {
    super(TTBlockEntityTypes.LEVITATIONAL_MACHINE.get(), pos, state);
  }

  /**
   * Any block other than a LevitationalMachineBlock is treated as a relay.
   */
  private LevitationalMachineBlock.Kind kind() {
    return getBlockState().getBlock() instanceof LevitationalMachineBlock block
        ? block.kind()
        : LevitationalMachineBlock.Kind.RELAY;
  }

  public static void serverTick(
      Level level, BlockPos pos, BlockState state, LevitationalMachineBlockEntity machine) {
    long time = level.getGameTime();
    // Partner validity is re-checked every tick, so a broken pairing is cleared at once. A new
    // partner is sought and locomotives are relinked only every 40 ticks.
    if (machine.kind() == LevitationalMachineBlock.Kind.RELAY) {
      boolean valid = machine.verifyRelayPartner();
      if (time % RELAY_REFRESH_TICKS == 0L) {
        if (!valid) {
          machine.findRelayPartner();
        }
        machine.linkLocomotives();
      }
      return;
    }

    // A locomotive without a valid track, or one powered by redstone, stays still.
    if (!machine.verifyTrack() || level.hasNeighborSignal(pos)) {
      return;
    }
    // Reversal runs one tick before the move, so the move uses the updated direction. For example,
    // at game time 200 it reverses if needed and at 201 it moves.
    if (time % MOVE_TICKS == 0L) {
      machine.reverseAtEndOrObstruction((ServerLevel) level);
    }
    if (time % MOVE_TICKS == 1L) {
      machine.moveInCurrentDirection((ServerLevel) level);
    }
  }

  public static void clientTick(
      Level level, BlockPos pos, BlockState state, LevitationalMachineBlockEntity machine) {
    // Only the relay with the smaller packed position draws, so each pair's line is drawn once.
    if (machine.kind() != LevitationalMachineBlock.Kind.RELAY
        || machine.partner == null
        || pos.asLong() >= machine.partner.asLong()) {
      return;
    }
    BlockPos end = machine.partner;
    if (end.getY() != pos.getY()) {
      return;
    }
    int dx = Integer.compare(end.getX(), pos.getX());
    int dz = Integer.compare(end.getZ(), pos.getZ());
    // Skips partners that are not on a single axis, where both offsets are zero or both are
    // nonzero.
    if ((dx == 0) == (dz == 0)) {
      return;
    }
    int length = Math.abs(end.getX() - pos.getX()) + Math.abs(end.getZ() - pos.getZ());
    if (length <= 0 || length > RELAY_RANGE) {
      return;
    }
    // Phase climbs from 0.0 to 0.95 over 20 ticks (0.5 at game time 30), so the particles slide
    // one block per second toward the partner.
    double phase = (level.getGameTime() % 20L) * 0.05D;
    for (int step = 0; step < length; step++) {
      level.addParticle(
          TCParticles.LEGACY_SPARKLE.get(),
          pos.getX() + 0.5D + dx * (step + phase),
          pos.getY() + 0.5D,
          pos.getZ() + 0.5D + dz * (step + phase),
          2.0D,
          1.5D,
          0.0D);
    }
  }

  /**
   * Server-only entry point that runs the same partner check, search and linking as the relay
   * tick, without waiting for the 40-tick cycle.
   */
  public void refreshRelayNetwork() {
    if (kind() != LevitationalMachineBlock.Kind.RELAY || level == null || level.isClientSide) {
      return;
    }
    if (!verifyRelayPartner()) {
      findRelayPartner();
    }
    linkLocomotives();
  }

  /**
   * Returns true when the partner points back at this relay on a straight line in range. On
   * failure it also clears the partner and syncs.
   */
  private boolean verifyRelayPartner() {
    if (partner == null || level == null) {
      return false;
    }
    // A partner in an unloaded chunk is assumed to still be valid.
    if (!level.hasChunkAt(partner)) {
      return true;
    }
    BlockEntity candidate = level.getBlockEntity(partner);
    boolean valid = candidate instanceof LevitationalMachineBlockEntity relay
        && relay.kind() == LevitationalMachineBlock.Kind.RELAY
        && worldPosition.equals(relay.partner)
        && isStraightPair(worldPosition, partner);
    if (!valid) {
      setPartner(null);
    }
    return valid;
  }

  /**
   * Scans north, east, south and west up to 31 blocks. In each direction the scan stops at an
   * unloaded chunk or at the first relay found, whether or not that relay is free. The nearest
   * free relay wins, ties go to the earlier direction in that order, and both relays are then set
   * to point at each other.
   */
  private void findRelayPartner() {
    if (level == null || partner != null) {
      return;
    }
    LevitationalMachineBlockEntity best = null;
    int bestDistance = Integer.MAX_VALUE;
    for (Direction direction :
        new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
      for (int distance = 1; distance <= RELAY_RANGE; distance++) {
        BlockPos scan = worldPosition.relative(direction, distance);
        if (!level.hasChunkAt(scan)) {
          break;
        }
        if (!(level.getBlockEntity(scan) instanceof LevitationalMachineBlockEntity relay)
            || relay.kind() != LevitationalMachineBlock.Kind.RELAY) {
          continue;
        }
        // A relay is free if it has no partner or is already validly paired with this one.
        boolean available =
            relay.partner == null
                || relay.partner.equals(worldPosition) && relay.verifyRelayPartner();
        if (available && distance < bestDistance) {
          best = relay;
          bestDistance = distance;
        }
        break;
      }
    }
    if (best != null) {
      setPartner(best.worldPosition);
      best.setPartner(worldPosition);
    }
  }

  /**
   * Hands the pair to each locomotive strictly between the two relays. For relays at x=10 and x=14
   * it checks x=11, 12 and 13. dx and dz are unit steps toward the partner.
   */
  private void linkLocomotives() {
    if (level == null || partner == null || !verifyRelayPartner()) {
      return;
    }
    int dx = Integer.compare(partner.getX(), worldPosition.getX());
    int dz = Integer.compare(partner.getZ(), worldPosition.getZ());
    int distance = Math.abs(partner.getX() - worldPosition.getX())
        + Math.abs(partner.getZ() - worldPosition.getZ());
    for (int step = 1; step < distance; step++) {
      BlockPos scan = worldPosition.offset(dx * step, 0, dz * step);
      if (level.getBlockEntity(scan) instanceof LevitationalMachineBlockEntity locomotive
          && locomotive.kind() == LevitationalMachineBlock.Kind.LOCOMOTIVE) {
        locomotive.configureTrack(worldPosition, partner);
      }
    }
  }

  /**
   * Stores the track ends. If the track's axis differs from the current direction's axis, the
   * direction resets to EAST for an X-axis track or NORTH for a Z-axis track. A locomotive moving
   * WEST on an X track keeps WEST. Syncs only when something changed.
   */
  private void configureTrack(BlockPos first, BlockPos second) {
    if (!isStraightPair(first, second)) {
      return;
    }
    boolean changed = !first.equals(firstRelay) || !second.equals(secondRelay);
    firstRelay = first.immutable();
    secondRelay = second.immutable();
    Direction desired = first.getX() != second.getX() ? Direction.EAST : Direction.NORTH;
    if (movement.getAxis() != desired.getAxis()) {
      movement = desired;
      changed = true;
    }
    if (changed) {
      sync();
    }
  }

  /**
   * A track with a relay in an unloaded chunk is taken as valid. Otherwise the first relay must
   * still pair with the second and this block must lie between them; if not, both ends are dropped
   * and synced.
   */
  private boolean verifyTrack() {
    if (level == null || firstRelay == null || secondRelay == null) {
      return false;
    }
    if (!level.hasChunkAt(firstRelay) || !level.hasChunkAt(secondRelay)) {
      return true;
    }
    BlockEntity first = level.getBlockEntity(firstRelay);
    boolean valid = first instanceof LevitationalMachineBlockEntity relay
        && relay.kind() == LevitationalMachineBlock.Kind.RELAY
        && secondRelay.equals(relay.partner)
        && isStraightPair(firstRelay, secondRelay)
        && trackContains(worldPosition);
    if (!valid) {
      firstRelay = null;
      secondRelay = null;
      sync();
    }
    return valid;
  }

  /**
   * Flips direction when the next block is past the track end, or when it or the block above it is
   * not air. The opposite side is not checked here.
   */
  private void reverseAtEndOrObstruction(ServerLevel level) {
    BlockPos target = worldPosition.relative(movement);
    if (!trackContains(target) || !canEnter(level, target)) {
      movement = movement.getOpposite();
      sync();
    }
  }

  /**
   * Returns false without changes if the next spot cannot be entered. Block entity data is saved
   * before any block changes, because the old positions are cleared below.
   */
  private boolean moveInCurrentDirection(ServerLevel level) {
    BlockPos target = worldPosition.relative(movement);
    if (!trackContains(target) || !canEnter(level, target)) {
      return false;
    }
    BlockPos old = worldPosition;
    BlockPos oldPassenger = old.above();
    BlockPos newPassenger = target.above();
    BlockState selfState = getBlockState();
    BlockState passengerState = level.getBlockState(oldPassenger);
    BlockEntity passengerEntity = level.getBlockEntity(oldPassenger);
    // The passenger moves only if its type is allowed and it can survive at the new spot, checked
    // once this block stands under that spot. Otherwise it stays behind.
    boolean movePassenger = canMoveLegacyPassenger(passengerEntity, passengerState);
    CompoundTag selfTag = save(level, old);
    CompoundTag passengerTag = movePassenger ? save(level, oldPassenger) : null;

    level.setBlock(target, selfState, Block.UPDATE_ALL);
    if (!passengerState.isAir() && movePassenger
        && passengerState.canSurvive(level, newPassenger)) {
      level.setBlock(newPassenger, passengerState, Block.UPDATE_ALL);
      restore(level, newPassenger, passengerState, passengerTag);
      level.removeBlockEntity(oldPassenger);
      level.setBlock(oldPassenger, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }
    // The old block entity is removed before air is set. The saved data is then loaded at the
    // target, replacing the fresh block entity that setBlock created there.
    level.removeBlockEntity(old);
    level.setBlock(old, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    restore(level, target, selfState, selfTag);
    // Copies the direction onto the restored entity and sends it to clients.
    if (level.getBlockEntity(target) instanceof LevitationalMachineBlockEntity moved) {
      moved.movement = movement;
      moved.sync();
    }
    return true;
  }

  /**
   * Runs a reverse check and a move at once, outside the tick cycle and ignoring redstone. Returns
   * whether the block moved.
   */
  public boolean moveAssembly(ServerLevel level) {
    if (!verifyTrack()) {
      return false;
    }
    reverseAtEndOrObstruction(level);
    return moveInCurrentDirection(level);
  }

  /**
   * Both the target and the block above it must be air, which leaves room for a carried passenger.
   */
  private boolean canEnter(ServerLevel level, BlockPos target) {
    return level.getBlockState(target).isAir() && level.getBlockState(target.above()).isAir();
  }

  /**
   * Air is never moved. A block without a block entity moves unless it is bedrock or a piston
   * head. A block with a block entity moves if its type is registered under the minecraft
   * namespace or is one of the listed types.
   */
  public static boolean canMoveLegacyPassenger(@Nullable BlockEntity passenger, BlockState state) {
    if (state.isAir()) {
      return false;
    }
    if (passenger == null) {
      return !state.is(Blocks.BEDROCK) && !state.is(Blocks.PISTON_HEAD);
    }
    ResourceLocation typeId = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(passenger.getType());
    if ("minecraft".equals(typeId.getNamespace())) {
      return true;
    }
    return passenger instanceof AnimationTabletBlockEntity
        || passenger instanceof AspectalyzerBlockEntity
        || passenger instanceof OsmoticEnchanterBlockEntity
        || passenger instanceof ThaumicRestorerBlockEntity
        || passenger instanceof AttractorBlockEntity
        || passenger instanceof CamouflageBlockEntity
        || passenger instanceof EssentiaFunnelBlockEntity
        || passenger instanceof TransvectorBlockEntity
        || passenger instanceof GolemConnectorBlockEntity
        || passenger instanceof RemotePlacerBlockEntity
        || passenger instanceof LevitationalMachineBlockEntity;
  }

  /**
   * True only for positions strictly between the two relays, on the track line at the relays'
   * height. With relays at x=10 and x=15, z=3, positions x=11 to 14 count but the relays
   * themselves do not.
   */
  private boolean trackContains(BlockPos pos) {
    if (firstRelay == null || secondRelay == null || pos.getY() != firstRelay.getY()) {
      return false;
    }
    if (firstRelay.getX() != secondRelay.getX()) {
      return pos.getZ() == firstRelay.getZ()
          && pos.getX() > Math.min(firstRelay.getX(), secondRelay.getX())
          && pos.getX() < Math.max(firstRelay.getX(), secondRelay.getX());
    }
    return pos.getX() == firstRelay.getX()
        && pos.getZ() > Math.min(firstRelay.getZ(), secondRelay.getZ())
        && pos.getZ() < Math.max(firstRelay.getZ(), secondRelay.getZ());
  }

  /**
   * Requires the same height, an offset along exactly one horizontal axis, and a distance of at
   * most 31 blocks. A position paired with itself fails, and so does a diagonal pair.
   */
  private static boolean isStraightPair(BlockPos first, BlockPos second) {
    if (first.getY() != second.getY()) {
      return false;
    }
    int dx = Math.abs(first.getX() - second.getX());
    int dz = Math.abs(first.getZ() - second.getZ());
    return (dx == 0) != (dz == 0) && dx + dz <= RELAY_RANGE;
  }

  /**
   * Stores an immutable copy and syncs only when the partner actually changes.
   */
  private void setPartner(@Nullable BlockPos pos) {
    if (Objects.equals(partner, pos)) {
      return;
    }
    partner = pos == null ? null : pos.immutable();
    sync();
  }

  /**
   * Clears this relay's link without syncing. The partner is unpaired only if it still points back
   * here.
   */
  public void onBroken() {
    if (kind() != LevitationalMachineBlock.Kind.RELAY || level == null || partner == null) {
      return;
    }
    BlockPos oldPartner = partner;
    partner = null;
    if (level.getBlockEntity(oldPartner)
        instanceof LevitationalMachineBlockEntity relay
        && worldPosition.equals(relay.partner)) {
      relay.setPartner(null);
    }
  }

  @Nullable
  public BlockPos partnerPos() {
    return partner;
  }

  @Nullable
  public BlockPos firstRelayPos() {
    return firstRelay;
  }

  @Nullable
  public BlockPos secondRelayPos() {
    return secondRelay;
  }

  public Direction movementDirection() {
    return movement;
  }

  /**
   * Full metadata keeps the block entity's type id, which loadStatic needs to rebuild it at the
   * new position.
   */
  @Nullable
  private static CompoundTag save(ServerLevel level, BlockPos pos) {
    BlockEntity entity = level.getBlockEntity(pos);
    return entity == null ? null : entity.saveWithFullMetadata(level.registryAccess());
  }

  /**
   * A null tag means there was no block entity, so nothing is restored.
   */
  private static void restore(
      ServerLevel level, BlockPos pos, BlockState state, @Nullable CompoundTag tag) {
    if (tag == null) {
      return;
    }
    BlockEntity entity = BlockEntity.loadStatic(pos, state, tag, level.registryAccess());
    if (entity != null) {
      level.setBlockEntity(entity);
    }
  }

  /**
   * Marks the entity for saving and requests a client update, which sends the packet built by
   * getUpdatePacket.
   */
  private void sync() {
    setChanged();
    if (level != null) {
      BlockState state = getBlockState();
      level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
    }
  }

  @Override
  protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.loadAdditional(tag, registries);
    // Packed positions are preferred. When no packed value exists, the X and Z keys are read with
    // this block's own Y.
    partner =
        tag.getBoolean("HasPartner")
            ? tag.contains("Partner")
                ? BlockPos.of(tag.getLong("Partner"))
                : new BlockPos(
                    tag.getInt("PartnerX"), worldPosition.getY(), tag.getInt("PartnerZ"))
            : null;
    if (tag.getBoolean("Linked")) {
      firstRelay =
          tag.contains("FirstRelay")
              ? BlockPos.of(tag.getLong("FirstRelay"))
              : new BlockPos(
                  tag.getInt("FirstRelayX"), worldPosition.getY(), tag.getInt("FirstRelayZ"));
      secondRelay =
          tag.contains("SecondRelay")
              ? BlockPos.of(tag.getLong("SecondRelay"))
              : new BlockPos(
                  tag.getInt("SecondRelayX"), worldPosition.getY(), tag.getInt("SecondRelayZ"));
    } else {
      firstRelay = null;
      secondRelay = null;
    }
    // A missing key reads as 0, which is DOWN, and any vertical value falls back to EAST.
    Direction loaded =
        Direction.from3DDataValue(
            tag.contains("Movement") ? tag.getInt("Movement") : tag.getInt("Direction"));
    movement = loaded.getAxis().isHorizontal() ? loaded : Direction.EAST;
  }

  @Override
  protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.saveAdditional(tag, registries);
    // Each position is written both packed and as X and Z, and the direction is written under two
    // keys, so either reading path in loadAdditional finds it.
    tag.putBoolean("HasPartner", partner != null);
    if (partner != null) {
      tag.putLong("Partner", partner.asLong());
      tag.putInt("PartnerX", partner.getX());
      tag.putInt("PartnerZ", partner.getZ());
    }
    boolean linked = firstRelay != null && secondRelay != null;
    tag.putBoolean("Linked", linked);
    if (linked) {
      tag.putLong("FirstRelay", firstRelay.asLong());
      tag.putLong("SecondRelay", secondRelay.asLong());
      tag.putInt("FirstRelayX", firstRelay.getX());
      tag.putInt("FirstRelayZ", firstRelay.getZ());
      tag.putInt("SecondRelayX", secondRelay.getX());
      tag.putInt("SecondRelayZ", secondRelay.getZ());
    }
    tag.putInt("Movement", movement.get3DDataValue());
    tag.putInt("Direction", movement.get3DDataValue());
  }

  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    // Clients receive the same fields as the saved data, which gives relays the partner they need
    // to draw particles.
    return saveWithoutMetadata(registries);
  }

  @Nullable
  @Override
  public Packet<ClientGamePacketListener> getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.create(this);
  }
}
