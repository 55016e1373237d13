/*
 * Spawns the entity type held in the cage, paid for with dark-aspect essentia. It keeps three
 * reservoirs (the mob's own fuel aspect, wrath and sloth) and fills the one chosen by the mode by
 * pulling from neighbouring essentia transports. On each server tick it refuels from the
 * reservoirs, counts down a delay, checks for crowding and then tries a few spawns. The
 * essentia-transport and aspect-container methods all read and write the same three counters.
 * Changes go through setChangedAndSync, which marks the entity for saving and sends its full saved
 * tag to clients.
 */
package com.jalmerio.forbiddenmagic.common.blockentity;

import com.jalmerio.forbiddenmagic.common.item.MobCrystalItem;
import com.jalmerio.forbiddenmagic.common.registry.FMBlockEntityTypes;
import com.jalmerio.forbiddenmagic.common.registry.FMDarkAspects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IAspectContainer;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.common.essentia.EssentiaTransfer;

/**
 * Mob crystal housing that spawns supported entities from dark aspect fuel.
 */
public final class WrathCageBlockEntity extends BlockEntity implements IEssentiaTransport, IAspectContainer
{
    /**
     * Each reservoir stays between 0 and 64. One refuel takes 5 units and buys 4 spawns, so a full
     * reservoir lasts 12 refuels, which is 48 spawns, with 4 units left over.
     */
    public static final int RESERVOIR_CAPACITY = 64;
    public static final int FUEL_COST = 5;
    public static final int SPAWNS_PER_FUEL = 4;

    /** Base spawn delay in ticks. */
    private static final int BASE_DELAY = 200;
    /** Spawn delay in ticks after a sloth-fueled cycle. */
    private static final int GLUTTONY_DELAY = 400;
    /** Upper bound of the random extra delay added after each spawn cycle. */
    private static final int JITTER_TICKS = 100;

    private static final byte MODE_SUBJUGATE = 0;
    private static final byte MODE_WRATH = 1;
    private static final byte MODE_SLOTH = 2;

    /**
     * When mob is null, serverTick returns at once and getSuctionType gives null, so the cage
     * neither pulls essentia nor spawns.
     */
    private ResourceLocation mob;
    private int delay = BASE_DELAY;
    /**
     * special holds the mob's own fuel aspect. activeFuel counts the spawns left from the last
     * refuel, and slothful records whether that refuel came from sloth.
     */
    private int special;
    private int wrath;
    private int sloth;
    private int activeFuel;
    private boolean slothful;
    private byte mode;

    public WrathCageBlockEntity(BlockPos pos, BlockState state)
    {
        super(FMBlockEntityTypes.WRATH_CAGE.get(), pos, state);
    }

    public ResourceLocation mob()
    {
        return mob;
    }

    public void setMob(ResourceLocation value)
    {
        // The special reservoir is emptied only when the new mob uses a different fuel aspect,
        // because its units belong to the old aspect. An unsupported id clears the mob, and the
        // delay of 20 makes the first spawn come soon.
        Aspect previous = MobCrystalItem.fuelAspect(mob);
        mob = MobCrystalItem.isSupported(value) ? value : null;
        if (previous != MobCrystalItem.fuelAspect(mob)) special = 0;
        delay = 20;
        setChangedAndSync();
    }

    public byte mode()
    {
        return mode;
    }

    public byte cycleMode()
    {
        // Steps through subjugate, wrath and sloth and then back: 0 to 1 to 2 to 0.
        mode = (byte) ((mode + 1) % 3);
        setChangedAndSync();
        return mode;
    }

    public int stored(Aspect aspect)
    {
        // The checks run in order and the first match wins; any other aspect reports 0.
        if (aspect == MobCrystalItem.fuelAspect(mob)) return special;
        if (aspect == FMDarkAspects.WRATH) return wrath;
        if (aspect == FMDarkAspects.SLOTH) return sloth;
        return 0;
    }

    /**
     * Adds fuel to the sloth or wrath reservoir, capped at {@link #RESERVOIR_CAPACITY}.
     */
    public void addFuel(int amount, boolean slothfulFuel)
    {
        // Negative amounts count as 0, so this can only add. The total is capped: 60 stored plus
        // 10 added gives 64.
        if (slothfulFuel) sloth = Math.min(RESERVOIR_CAPACITY, sloth + Math.max(0, amount));
        else wrath = Math.min(RESERVOIR_CAPACITY, wrath + Math.max(0, amount));
        setChangedAndSync();
    }

    /** Server tick for pull, fuel consumption, delay, crowding and entity materialization. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, WrathCageBlockEntity cage)
    {
        // A redstone signal or an empty cage stops everything, pulling included. Fuel is loaded
        // before the delay counts down, so without fuel the delay does not move.
        if (cage.mob == null || level.hasNeighborSignal(pos)) return;
        cage.pullEssentia();
        if (cage.activeFuel <= 0 && !cage.refuel()) return;
        // The post-decrement lets the spawn run on the tick when delay is 0. After setMob sets 20,
        // there are 20 waiting ticks and spawning starts on the 21st fueled tick.
        if (cage.delay-- > 0) return;

        if (!(level instanceof ServerLevel server)) return;
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(cage.mob).orElse(null);
        // An id with no registered entity type clears the cage, so it stops ticking.
        if (type == null) { cage.mob = null; cage.setChangedAndSync(); return; }

        // Counts mobs of the same type within 8 blocks horizontally and 4 vertically. With 6 or
        // more, the delay restarts and no fuel is spent.
        int nearby = level.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(8D, 4D, 8D),
            e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).equals(cage.mob)).size();
        if (nearby >= 6) { cage.delay = BASE_DELAY; return; }

        int spawned = 0;
        // At most three tries per cycle, ending early once activeFuel runs out. Only a placed mob
        // costs fuel.
        for (int i = 0; i < 3 && cage.activeFuel > 0; i++)
        {
            Entity created = type.create(server);
            // If the type makes something that is not a Mob, the entity is discarded and the cage
            // is cleared for good.
            if (!(created instanceof Mob spawnedMob))
            {
                if (created != null) created.discard();
                cage.mob = null;
                break;
            }
            // x and z fall within ±4 of the block centre, and y is the block's height minus 1,
            // plus 0 or plus 1.
            double x = pos.getX() + 0.5D + (level.random.nextDouble() - 0.5D) * 8D;
            double z = pos.getZ() + 0.5D + (level.random.nextDouble() - 0.5D) * 8D;
            double y = pos.getY() + level.random.nextInt(3) - 1D;
            spawnedMob.moveTo(x, y, z, level.random.nextFloat() * 360f, 0f);
            // A spot that collides wastes the try but not the fuel.
            if (level.noCollision(spawnedMob))
            {
                spawnedMob.finalizeSpawn(server, server.getCurrentDifficultyAt(spawnedMob.blockPosition()), MobSpawnType.SPAWNER, null);
                server.addFreshEntity(spawnedMob);
                server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y + 0.5D, z, 18, 0.4D, 0.5D, 0.4D, 0.03D);
                cage.activeFuel--;
                spawned++;
            }
            else spawnedMob.discard();
        }
        // Sloth-fueled cycles wait 400 to 500 ticks and others wait 200 to 300, even when nothing
        // was placed.
        cage.delay = (cage.slothful ? GLUTTONY_DELAY : BASE_DELAY) + level.random.nextInt(JITTER_TICKS + 1);
        if (spawned > 0) level.levelEvent(2004, pos, 0);
        cage.setChangedAndSync();
    }

    private void pullEssentia()
    {
        if (level == null) return;
        // Pulls one unit per face per tick, and only from loaded neighbours.
        for (Direction face : Direction.values())
        {
            if (!level.hasChunkAt(worldPosition.relative(face))) continue;
            Aspect wanted = getSuctionType(face);
            // Neither the suction type nor the amount depends on the face, so once the reservoir
            // is full or the cage is empty, no later face could pull either.
            if (wanted == null || getSuctionAmount(face) <= 0) break;
            if (!(level.getBlockEntity(worldPosition.relative(face)) instanceof IEssentiaTransport source)) continue;
            if (!source.isConnectable(face.getOpposite()) || !source.canOutputTo(face.getOpposite())) continue;
            // Pulls only from a source whose own suction is below this cage's 256 and whose
            // minimum suction allows it.
            if (source.getSuctionAmount(face.getOpposite()) < getSuctionAmount(face)
                    && source.getMinimumSuction() <= getSuctionAmount(face))
                EssentiaTransfer.move(source, face.getOpposite(), this, face, wanted, 1);
        }
    }

    private boolean refuel()
    {
        // Spends the mob's own aspect first, then wrath, then sloth. Only sloth sets slothful,
        // which doubles the base delay of the next cycles.
        if (special >= FUEL_COST) { special -= FUEL_COST; slothful = false; }
        else if (wrath >= FUEL_COST) { wrath -= FUEL_COST; slothful = false; }
        else if (sloth >= FUEL_COST) { sloth -= FUEL_COST; slothful = true; }
        else return false;
        activeFuel = SPAWNS_PER_FUEL;
        setChangedAndSync();
        return true;
    }

    private void setChangedAndSync()
    {
        setChanged();
        // Block updates are sent only on the server; they deliver getUpdatePacket to clients.
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries)
    {
        super.loadAdditional(tag, registries);
        // Each field is read under either of the two key spellings that saveAdditional writes. An
        // empty or missing id leaves the cage without a mob.
        String mobKey = tag.contains("mob") ? tag.getString("mob") : tag.getString("EntityId");
        mob = mobKey.isEmpty() ? null : ResourceLocation.tryParse(mobKey);
        delay = tag.contains("delay") ? tag.getInt("delay") : tag.getShort("Delay");
        special = tag.contains("Special") ? tag.getShort("Special") : 0;
        wrath = tag.contains("Wrath") ? tag.getShort("Wrath") : 0;
        sloth = tag.contains("Sloth") ? tag.getShort("Sloth") : 0;
        mode = tag.contains("Mode") ? tag.getByte("Mode") : MODE_SUBJUGATE;
        activeFuel = tag.contains("Fuel") ? tag.getShort("Fuel") : 0;
        slothful = tag.contains("Slothful") ? tag.getBoolean("Slothful") : tag.getBoolean("slothful");
        // If a single "fuel" value is present, it is clamped to 0 to 64 and raised into sloth or
        // wrath depending on the lowercase "slothful" flag; it never lowers an existing reservoir.
        if (tag.contains("fuel"))
        {
            int legacyFuel = Math.min(RESERVOIR_CAPACITY, Math.max(0, tag.getInt("fuel")));
            if (tag.getBoolean("slothful")) sloth = Math.max(sloth, legacyFuel);
            else wrath = Math.max(wrath, legacyFuel);
        }
        // Keeps stored values from bad tags within 0 to 64.
        special = clamp(special);
        wrath = clamp(wrath);
        sloth = clamp(sloth);
        // floorMod maps any byte into 0 to 2, for example -1 becomes 2.
        mode = (byte) Math.floorMod(mode, 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries)
    {
        super.saveAdditional(tag, registries);
        // Both spellings are written so that either reading path in loadAdditional finds the
        // values.
        if (mob != null)
        {
            tag.putString("mob", mob.toString());
            tag.putString("EntityId", mob.toString());
            tag.putBoolean("MobSet", true);
        }
        tag.putInt("delay", delay);
        // The delay fits in a short because the longest cycle delay set here is 500.
        tag.putShort("Delay", (short) delay);
        tag.putShort("Special", (short) special);
        tag.putShort("Wrath", (short) wrath);
        tag.putShort("Sloth", (short) sloth);
        tag.putByte("Mode", mode);
        tag.putShort("Fuel", (short) activeFuel);
        tag.putBoolean("Slothful", slothful);
    }

    private static int clamp(int value)
    {
        return Math.min(RESERVOIR_CAPACITY, Math.max(0, value));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries)
    {
        // Clients receive the same fields that are saved, so the mob, mode and amounts they see
        // match the server.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket()
    {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Essentia can come in on every face and never goes out; takeEssentia and takeFromContainer
     * refuse, so the reservoirs drain only through refuel.
     */
    @Override
    public boolean isConnectable(Direction face)
    {
        return true;
    }

    @Override
    public boolean canInputFrom(Direction face)
    {
        return true;
    }

    @Override
    public boolean canOutputTo(Direction face)
    {
        return false;
    }

    @Override
    public void setSuction(Aspect aspect, int amount)
    {
    }

    @Override
    public Aspect getSuctionType(Direction face)
    {
        if (mob == null) return null;
        // The mode decides which reservoir suction fills; the other two can still accept essentia
        // through addEssentia.
        return mode == MODE_SUBJUGATE ? MobCrystalItem.fuelAspect(mob)
                : mode == MODE_WRATH ? FMDarkAspects.WRATH : FMDarkAspects.SLOTH;
    }

    @Override
    public int getSuctionAmount(Direction face)
    {
        // Suction is 256 while a mob is set and the selected reservoir holds under 64, and 0
        // otherwise, which stops pullEssentia.
        return mob != null && getEssentiaAmount(face) < RESERVOIR_CAPACITY ? 256 : 0;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face)
    {
        return 0;
    }

    @Override
    public int simulateAddEssentia(Aspect aspect, int amount, Direction face)
    {
        // Accepts only the three known aspects. For any other aspect, stored gives 0, so the
        // membership test rejects it.
        if (!canInputFrom(face) || aspect == null || amount <= 0) return 0;
        int stored = stored(aspect);
        if (stored == 0 && aspect != MobCrystalItem.fuelAspect(mob)
                && aspect != FMDarkAspects.WRATH && aspect != FMDarkAspects.SLOTH) return 0;
        // Accepts only what fits: with 60 stored and 10 offered, 4 are accepted.
        return Math.min(amount, RESERVOIR_CAPACITY - stored);
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face)
    {
        int accepted = simulateAddEssentia(aspect, amount, face);
        if (accepted <= 0) return 0;
        // Routes the essentia in the same order as stored, so the mob's own aspect takes priority.
        if (aspect == MobCrystalItem.fuelAspect(mob)) special += accepted;
        else if (aspect == FMDarkAspects.WRATH) wrath += accepted;
        else if (aspect == FMDarkAspects.SLOTH) sloth += accepted;
        else return 0;
        setChangedAndSync();
        return accepted;
    }

    @Override
    public Aspect getEssentiaType(Direction face)
    {
        return getSuctionType(face);
    }

    @Override
    public int getEssentiaAmount(Direction face)
    {
        // Reports only the reservoir chosen by the mode; the other two stay hidden from
        // transports.
        return mode == MODE_SUBJUGATE ? special : mode == MODE_WRATH ? wrath : sloth;
    }

    @Override
    public int getMinimumSuction()
    {
        return 9000;
    }

    @Override
    public AspectList getAspects()
    {
        AspectList list = new AspectList();
        // Passing null for the face is fine because the suction type and amount never read it.
        Aspect selected = getSuctionType(null);
        if (selected != null) list.add(selected, getEssentiaAmount(null));
        return list;
    }

    @Override
    public void setAspects(AspectList aspects)
    {
    }

    @Override
    public boolean doesContainerAccept(Aspect aspect)
    {
        return aspect != null && (aspect == MobCrystalItem.fuelAspect(mob)
                || aspect == FMDarkAspects.WRATH || aspect == FMDarkAspects.SLOTH);
    }

    @Override
    public int addToContainer(Aspect aspect, int amount)
    {
        // Returns the amount left over: with 10 offered and 4 accepted, it returns 6.
        return amount - addEssentia(aspect, amount, null);
    }

    @Override
    public boolean takeFromContainer(Aspect aspect, int amount)
    {
        return false;
    }

    @Override
    public boolean doesContainerContainAmount(Aspect aspect, int amount)
    {
        // Returns false for unknown aspects and for negative amounts, and otherwise compares
        // against that aspect's reservoir.
        return doesContainerAccept(aspect) && amount >= 0 && stored(aspect) >= amount;
    }

    @Override
    public int containerContains(Aspect aspect)
    {
        return stored(aspect);
    }
}
