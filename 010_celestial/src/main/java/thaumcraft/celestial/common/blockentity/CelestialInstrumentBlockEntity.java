/*
 * Block entity for a celestial instrument. It fills three capped glow pools (solar, lunar and
 * stellar) once every 20 game ticks while the sky above it is open. The rates depend on the
 * block's kind, the time of day, the weather and the active event reported by
 * CelestialEventManager. Server-side interaction methods turn held paper into record items stamped
 * with sky conditions, pass star-spirit offerings to CelestialAffinityManager, and spend glow plus
 * a held catalyst to produce an essence or alloy. A ContainerData view computes glow, sky and
 * event values on demand for CelestialInstrumentMenu. Glow, the observation count and the last
 * observation time persist through NBT.
 */
package thaumcraft.celestial.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.celestial.common.block.CelestialInstrumentBlock;
import thaumcraft.celestial.common.menu.CelestialInstrumentMenu;
import thaumcraft.celestial.common.registry.CelestialBlockEntities;
import thaumcraft.celestial.common.registry.CelestialItems;
import thaumcraft.celestial.common.world.CelestialAffinityManager;
import thaumcraft.celestial.common.world.CelestialEventManager;
import thaumcraft.common.registry.TCItems;

public final class CelestialInstrumentBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Upper bound for each glow pool. Every generation step caps with Math.min and loadAdditional
     * clamps into 0..CAPACITY. Catalyst processing only subtracts after a >= check, so the pools
     * never go negative.
     */
    public static final int CAPACITY = 1000;
    private int solarGlow;
    private int lunarGlow;
    private int stellarGlow;
    private int observationCount;
    /**
     * A negative value means no observation has been recorded yet, so createObservation skips its
     * cooldown for a new block entity.
     */
    private long lastObservation = -1000L;

    /**
     * Index layout: 0-2 glow pools, 3 observation quality, 4 moon phase, 5 weather code, 6
     * dimension code, 7 active event ordinal, 8 ticks to next event, 9 observation count, 10 kind
     * ordinal, 11 next event ordinal. Everything except the stored fields is recomputed on each
     * get, and level-dependent entries read 0 with no level.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            Level level = CelestialInstrumentBlockEntity.this.getLevel();
            return switch (index) {
                case 0 -> solarGlow;
                case 1 -> lunarGlow;
                case 2 -> stellarGlow;
                case 3 -> observationQuality();
                case 4 -> level == null ? 0 : level.getMoonPhase();
                // Thunder is tested before rain so a storm reads 2 rather than 1, and clear
                // weather reads 0.
                case 5 -> level == null ? 0 : level.isThundering() ? 2 : level.isRaining() ? 1 : 0;
                // Overworld 0, Nether 1, End 2, and any other dimension 3.
                case 6 -> level == null ? 0 : level.dimension().equals(Level.OVERWORLD) ? 0 : level.dimension().equals(Level.NETHER) ? 1 : level.dimension().equals(Level.END) ? 2 : 3;
                case 7 -> level == null ? 0 : CelestialEventManager.activeEvent(level).ordinal();
                // The forecast is a long, so it is capped at Integer.MAX_VALUE before narrowing
                // rather than wrapping to a negative int.
                case 8 -> level == null ? 0 : (int) Math.min(Integer.MAX_VALUE, CelestialEventManager.ticksUntilNextEvent(level));
                case 9 -> observationCount;
                case 10 -> kind().ordinal();
                case 11 -> level == null ? 0 : CelestialEventManager.nextEvent(level).ordinal();
                default -> 0;
            };
        }

        // Only the four stored fields accept writes. Writes to the computed indices are silently
        // dropped because those values are always rederived from the level.
        @Override public void set(int index, int value) {
            switch (index) {
                case 0 -> solarGlow = value;
                case 1 -> lunarGlow = value;
                case 2 -> stellarGlow = value;
                case 9 -> observationCount = value;
                default -> {}
            }
        }

        // Must stay equal to the number of indices handled in get (0 through 11), or trailing
        // values will not be exposed.
        @Override public int getCount() { return 12; }
    };

    public CelestialInstrumentBlockEntity(BlockPos pos, BlockState state) {
        super(CelestialBlockEntities.CELESTIAL_INSTRUMENT.get(), pos, state);
    }

    /**
     * Falls back to STARGAZING_INSTRUMENT when the current block state belongs to some other
     * block, so kind() never returns null.
     */
    public CelestialInstrumentBlock.Kind kind() {
        return getBlockState().getBlock() instanceof CelestialInstrumentBlock block
                ? block.kind() : CelestialInstrumentBlock.Kind.STARGAZING_INSTRUMENT;
    }

    public ContainerData dataAccess() {
        return data;
    }

    /**
     * Requires that this object is still the block entity at its position, not a removed or
     * replaced one, and that the player is within 8 blocks of the block centre (64 is 8 squared).
     */
    public boolean stillValid(Player player) {
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D, worldPosition.getZ() + 0.5D) <= 64.0D;
    }

    @Override
    public Component getDisplayName() {
        // Builds the key from the lowercased enum name, for example CELESTIAL_LENS gives
        // "...celestial_instrument.celestial_lens". Locale.ROOT keeps the lowercasing independent
        // of the system locale.
        return Component.translatable("container.thaumcraft.celestial_instrument." + kind().name().toLowerCase(java.util.Locale.ROOT));
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new CelestialInstrumentMenu(id, inventory, this);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CelestialInstrumentBlockEntity instrument) {
        // Generation runs only on the server, once every 20 game ticks, and only when the block
        // above can see the sky.
        if (!(level instanceof ServerLevel) || level.getGameTime() % 20L != 0L || !level.canSeeSky(pos.above())) {
            return;
        }
        // floorMod keeps the time of day in 0..23999 even for negative day times; the first half
        // counts as daylight.
        long day = Math.floorMod(level.getDayTime(), 24000L);
        boolean daylight = day < 12000L;
        // Despite its name this is a multiplier: clear sky gives 4, rain 2 and thunder 1. Thunder
        // is checked first.
        int weatherPenalty = level.isThundering() ? 1 : level.isRaining() ? 2 : 4;
        // Quality divided by 20 with a floor of 1. For example, quality 75 gives 3, and anything
        // below 40 gives 1.
        int generation = Math.max(1, instrument.observationQuality() / 20);
        switch (instrument.kind()) {
            case CELESTIAL_LENS -> {
                boolean eclipse = CelestialEventManager.activeEvent(level) == CelestialEventManager.Event.SOLAR_ECLIPSE;
                // Daytime solar gain scales with weather and quadruples during a solar eclipse, so
                // generation 3 in clear weather during an eclipse adds 3*4*4 = 48. At night the
                // lens adds generation*2 stellar glow instead, ignoring weather.
                if (daylight) instrument.solarGlow = Math.min(CAPACITY, instrument.solarGlow + generation * weatherPenalty * (eclipse ? 4 : 1));
                else instrument.stellarGlow = Math.min(CAPACITY, instrument.stellarGlow + generation * 2);
            }
            case LUNAR_PHASE_INSTRUMENT -> {
                if (!daylight) {
                    // The weight peaks at moon phase 4: phase 0 gives 4, phase 4 gives 8 and phase
                    // 7 gives 5.
                    int phase = 8 - Math.abs(4 - level.getMoonPhase());
                    boolean eclipse = CelestialEventManager.activeEvent(level) == CelestialEventManager.Event.LUNAR_ECLIPSE;
                    // The multiplications happen before the integer halving, so generation 3 at
                    // weight 5 adds 15/2 = 7 rather than losing precision earlier.
                    instrument.lunarGlow = Math.min(CAPACITY, instrument.lunarGlow + generation * phase * (eclipse ? 4 : 1) / 2);
                }
            }
            case STARGAZING_INSTRUMENT -> {
                var event = CelestialEventManager.activeEvent(level);
                // Night only. A meteor shower multiplies generation by 8, the forbidden star by 6
                // and any other state by 2.
                if (!daylight) instrument.stellarGlow = Math.min(CAPACITY, instrument.stellarGlow + generation * (event == CelestialEventManager.Event.METEOR_SHOWER ? 8 : event == CelestialEventManager.Event.FORBIDDEN_STAR ? 6 : 2));
            }
            case ASTROLABE -> {
                long forecast = CelestialEventManager.ticksUntilNextEvent(level);
                // The astrolabe ignores time of day and fills all three pools only while the next
                // event is under 72000 ticks away, which is three 24000-tick days.
                if (forecast < 72000L) {
                    instrument.solarGlow = Math.min(CAPACITY, instrument.solarGlow + generation);
                    instrument.lunarGlow = Math.min(CAPACITY, instrument.lunarGlow + generation);
                    instrument.stellarGlow = Math.min(CAPACITY, instrument.stellarGlow + generation);
                }
            }
        }
        // Runs on every qualifying tick, including ticks where no pool changed, such as a lunar
        // instrument in daylight.
        instrument.setChanged();
    }

    public int observationQuality() {
        // Zero doubles as the "no sky" signal; every caller treats quality <= 0 as a blocked view.
        if (level == null || !level.canSeeSky(worldPosition.above())) return 0;
        // A base of 55 plus one point per block above y=64, capped at +20. So y=80 gives 71, y=100
        // gives 75, and anything at or below 64 gives 55.
        int quality = 55 + Math.max(0, Math.min(20, worldPosition.getY() - 64));
        if (level.isRaining()) quality -= 25;
        // Thunder stacks on top of the rain penalty, so a storm costs 40 in total when both flags
        // are set.
        if (level.isThundering()) quality -= 15;
        if (!level.dimension().equals(Level.OVERWORLD)) quality -= 10;
        // Any active event adds 20. For example, y=90 in the clear Overworld during an event gives
        // 55+20+20 = 95, before the final clamp to 0..100.
        if (CelestialEventManager.activeEvent(level) != CelestialEventManager.Event.NONE) quality += 20;
        return Math.max(0, Math.min(100, quality));
    }

    public boolean createObservation(Player player) {
        if (level == null || level.isClientSide || !stillValid(player)) return false;
        // A 100-tick cooldown per instrument. observeStarSpirit also updates lastObservation, but
        // only this method checks it.
        if (lastObservation >= 0L && level.getGameTime() - lastObservation < 100L) return false;
        int quality = observationQuality();
        if (quality <= 0) {
            player.displayClientMessage(Component.translatable("message.thaumcraft.celestial.no_sky"), true);
            return false;
        }
        // The player must hold paper in the main hand. One sheet is consumed after the record is
        // handed out, unless the player is in creative (instabuild).
        ItemStack held = player.getMainHandItem();
        if (!held.is(net.minecraft.world.item.Items.PAPER)) {
            player.displayClientMessage(Component.translatable("message.thaumcraft.celestial.paper_required"), true);
            return false;
        }
        ItemStack record = new ItemStack(CelestialItems.CELESTIAL_RECORD.get());
        String weather = level.isThundering() ? "thunder" : level.isRaining() ? "rain" : "clear";
        // Sky conditions are snapshotted at the moment of observation into the record's custom
        // data component.
        CustomData.update(DataComponents.CUSTOM_DATA, record, tag -> {
            tag.putInt("Quality", quality);
            tag.putInt("MoonPhase", level.getMoonPhase());
            tag.putString("Weather", weather);
            tag.putString("Dimension", level.dimension().location().toString());
            tag.putLong("DayTime", level.getDayTime());
            tag.putBoolean("MeteorShower", CelestialEventManager.isMeteorShower(level));
            tag.putString("CelestialEvent", CelestialEventManager.activeEvent(level).name());
            tag.putString("Instrument", kind().name());
        });
        // If the inventory cannot take the record, it is dropped at the player rather than lost.
        if (!player.getInventory().add(record)) player.drop(record, false);
        if (!player.getAbilities().instabuild) held.shrink(1);
        observationCount++;
        lastObservation = level.getGameTime();
        level.playSound(null, worldPosition, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8F, 0.8F);
        setChanged();
        return true;
    }

    /**
     * Only a stargazing instrument and a ServerPlayer may observe star spirits. Paper is checked
     * here, but nothing is consumed until CelestialAffinityManager.observe reports SUCCESS.
     */
    public boolean observeStarSpirit(Player player, int node) {
        if (kind() != CelestialInstrumentBlock.Kind.STARGAZING_INSTRUMENT
                || !(player instanceof ServerPlayer serverPlayer)
                || level == null || level.isClientSide || !stillValid(player)) {
            return false;
        }
        int quality = observationQuality();
        if (quality <= 0) {
            player.displayClientMessage(Component.translatable("message.thaumcraft.celestial.no_sky"), true);
            return false;
        }
        ItemStack held = player.getMainHandItem();
        if (!held.is(net.minecraft.world.item.Items.PAPER)) {
            player.displayClientMessage(Component.translatable("message.thaumcraft.celestial.paper_required"), true);
            return false;
        }
        CelestialAffinityManager.ObserveResult result =
                CelestialAffinityManager.observe(serverPlayer, node, quality);
        if (result != CelestialAffinityManager.ObserveResult.SUCCESS) {
            // The failure message key comes from the lowercased result name, so each non-success
            // ObserveResult needs a matching translation.
            player.displayClientMessage(Component.translatable(
                    "message.thaumcraft.celestial.observe." + result.name().toLowerCase(java.util.Locale.ROOT)), true);
            return false;
        }
        ItemStack record = new ItemStack(CelestialItems.CELESTIAL_RECORD.get());
        String weatherName = level.isThundering() ? "thunder" : level.isRaining() ? "rain" : "clear";
        // Same sky snapshot as createObservation, except no MeteorShower flag is written.
        CustomData.update(DataComponents.CUSTOM_DATA, record, tag -> {
            tag.putInt("Quality", quality);
            tag.putInt("MoonPhase", level.getMoonPhase());
            tag.putString("Weather", weatherName);
            tag.putString("Dimension", level.dimension().location().toString());
            tag.putLong("DayTime", level.getDayTime());
            tag.putString("CelestialEvent", CelestialEventManager.activeEvent(level).name());
            tag.putString("Instrument", kind().name());
        });
        // Runs after the sky tags are written, so affinity data for the observed node is layered
        // onto the same record before it is given out.
        CelestialAffinityManager.writeObservationData(record, serverPlayer, node);
        if (!player.getInventory().add(record)) player.drop(record, false);
        if (!player.getAbilities().instabuild) held.shrink(1);
        observationCount++;
        lastObservation = level.getGameTime();
        level.playSound(null, worldPosition, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.9F, 1.25F);
        setChanged();
        return true;
    }

    public boolean offerStarSpirit(Player player, int node) {
        if (kind() != CelestialInstrumentBlock.Kind.STARGAZING_INSTRUMENT
                || !(player instanceof ServerPlayer serverPlayer)
                || level == null || level.isClientSide || !stillValid(player)) {
            return false;
        }
        // The main-hand stack is passed straight to the affinity manager, which decides the
        // outcome. This method only reports it.
        CelestialAffinityManager.OfferingResult result =
                CelestialAffinityManager.offer(serverPlayer, node, player.getMainHandItem());
        CelestialAffinityManager.Trait trait =
                CelestialAffinityManager.trait(CelestialAffinityManager.nodeTraitIndex(player, node));
        Component message = switch (result) {
            case PROGRESS -> Component.translatable(
                    "message.thaumcraft.celestial.offering.progress",
                    CelestialAffinityManager.offeringProgress(player, node),
                    3);
            case LINKED -> Component.translatable(
                    "message.thaumcraft.celestial.offering.linked",
                    CelestialAffinityManager.spiritName(
                            player,
                            CelestialAffinityManager.nodeBody(player, node),
                            trait.ordinal()));
            case WRONG_ASPECT -> Component.translatable(
                    "message.thaumcraft.celestial.offering.wrong",
                    trait.aspect().displayName());
            case DUPLICATE -> Component.translatable(
                    "message.thaumcraft.celestial.offering.duplicate");
            case NOT_OBSERVED -> Component.translatable(
                    "message.thaumcraft.celestial.offering.not_observed");
            case ALREADY_LINKED -> Component.translatable(
                    "message.thaumcraft.celestial.offering.already_linked");
            default -> Component.translatable(
                    "message.thaumcraft.celestial.offering.invalid");
        };
        player.displayClientMessage(message, true);
        // Only PROGRESS, LINKED and WRONG_ASPECT mark the block entity changed and return true.
        // All other results only show a message and return false.
        if (result == CelestialAffinityManager.OfferingResult.PROGRESS
                || result == CelestialAffinityManager.OfferingResult.LINKED
                || result == CelestialAffinityManager.OfferingResult.WRONG_ASPECT) {
            setChanged();
            return true;
        }
        return false;
    }

    /**
     * Each kind needs its own glow threshold and catalyst. The output stack is built either way,
     * but glow is deducted and the output granted only on success.
     */
    public boolean processHeldCatalyst(Player player) {
        if (level == null || level.isClientSide || !stillValid(player)) return false;
        ItemStack held = player.getMainHandItem();
        ItemStack output;
        boolean success;
        switch (kind()) {
            case CELESTIAL_LENS -> {
                success = solarGlow >= 500 && held.is(net.minecraft.world.item.Items.QUARTZ);
                output = new ItemStack(CelestialItems.SOLAR_ESSENCE.get());
                if (success) solarGlow -= 500;
            }
            case LUNAR_PHASE_INSTRUMENT -> {
                success = lunarGlow >= 500 && held.is(net.minecraft.world.item.Items.AMETHYST_SHARD);
                output = new ItemStack(CelestialItems.LUNAR_ESSENCE.get());
                if (success) lunarGlow -= 500;
            }
            case STARGAZING_INSTRUMENT -> {
                success = stellarGlow >= 500 && held.is(CelestialItems.METEORITE_FRAGMENT.get());
                output = new ItemStack(CelestialItems.STELLAR_ESSENCE.get());
                if (success) stellarGlow -= 500;
            }
            case ASTROLABE -> {
                // The astrolabe draws 250 from each of the three pools at once and needs a
                // thaumium ingot.
                success = solarGlow >= 250 && lunarGlow >= 250 && stellarGlow >= 250
                        && held.is(TCItems.THAUMIUM_INGOT.get());
                output = new ItemStack(CelestialItems.ASTRAL_ALLOY.get());
                if (success) { solarGlow -= 250; lunarGlow -= 250; stellarGlow -= 250; }
            }
            // Any kind without a case returns false without showing the failure message.
            default -> { return false; }
        }
        if (!success) {
            player.displayClientMessage(Component.translatable("message.thaumcraft.celestial.process_failed"), true);
            return false;
        }
        if (!player.getAbilities().instabuild) held.shrink(1);
        // The name is read before the stack goes into the inventory, because a successful add can
        // leave the stack empty.
        Component outputName = output.getHoverName();
        if (!player.getInventory().add(output)) player.drop(output, false);
        level.playSound(null, worldPosition, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 0.9F, 1.2F);
        player.displayClientMessage(Component.translatable("message.thaumcraft.celestial.process_success", outputName), true);
        setChanged();
        return true;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as 0. Out-of-range stored values are clamped into 0..CAPACITY so later
        // arithmetic keeps its bounds.
        solarGlow = Math.max(0, Math.min(CAPACITY, tag.getInt("SolarGlow")));
        lunarGlow = Math.max(0, Math.min(CAPACITY, tag.getInt("LunarGlow")));
        stellarGlow = Math.max(0, Math.min(CAPACITY, tag.getInt("StellarGlow")));
        observationCount = Math.max(0, tag.getInt("Observations"));
        // Not clamped. A missing key reads 0, which createObservation treats as a real timestamp
        // for its cooldown.
        lastObservation = tag.getLong("LastObservation");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Key names must match those read in loadAdditional, or saved state is lost on reload.
        tag.putInt("SolarGlow", solarGlow);
        tag.putInt("LunarGlow", lunarGlow);
        tag.putInt("StellarGlow", stellarGlow);
        tag.putInt("Observations", observationCount);
        tag.putLong("LastObservation", lastObservation);
    }
}
