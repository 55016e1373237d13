/*
 * Turns effect messages into client-side particles and sounds, with two kinds of entry point.
 * refreshEssentia and refreshInfusion store timed trails in two insertion-ordered static maps, and
 * onClientTick, run after every client tick, draws each stored trail once per tick while counting
 * down its lifetime. The other public methods draw a one-off burst straight away and store
 * nothing. particleCount scales every count by the player's particle setting. Trails are cleared
 * whenever there is no level or the level object changes, so they never carry over between worlds.
 */
package thaumcraft.client.network;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import thaumcraft.client.effects.LegacyParticleEngine;
import thaumcraft.client.particles.LegacyBoreBlockParticle;
import thaumcraft.client.particles.LegacyBoreItemParticle;
import thaumcraft.client.particles.LegacyBoreSparkleParticle;
import thaumcraft.client.particles.LegacyGenericParticle;
import thaumcraft.client.particles.StreamBubbleParticle;
import thaumcraft.common.blockentities.InfusionMatrixBlockEntity;
import thaumcraft.common.blockentities.JarBlockEntity;
import thaumcraft.common.blockentities.PedestalBlockEntity;
import thaumcraft.common.network.LegacyFxPayloads;
import thaumcraft.common.registry.TCParticles;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class LegacyNetworkEffectRuntime {
    /**
     * Cap for each map on its own; refresh drops the oldest keys in insertion order once a map
     * grows past it.
     */
    private static final int MAX_ACTIVE_TRAILS = 256;
    /**
     * A LinkedHashMap keeps insertion order, so the first key is always the oldest refreshed
     * trail, which eviction relies on.
     */
    private static final Map<TrailKey, TimedTrail> ESSENTIA_TRAILS = new LinkedHashMap<>();
    private static final Map<TrailKey, TimedTrail> INFUSION_TRAILS = new LinkedHashMap<>();
    /**
     * The level the stored trails belong to, compared by identity on each tick.
     */
    private static ClientLevel trackedLevel;
    /**
     * Counts ticks since the last clear and feeds the essentia trail's animation sequence.
     */
    private static int tickCount;

    private LegacyNetworkEffectRuntime() {
    }

    /**
     * The offsets point from source to consumer, so they are negated: a consumer at (10,64,10)
     * with offsets (2,0,-1) gives a source at (8,64,11). Essentia trails always last 15 ticks.
     */
    public static void refreshEssentia(BlockPos consumer, byte offsetX, byte offsetY, byte offsetZ, int color) {
        BlockPos source = consumer.offset(-offsetX, -offsetY, -offsetZ);
        refresh(ESSENTIA_TRAILS, consumer, source, color, 15);
    }

    public static void refreshInfusion(BlockPos matrix, byte offsetX, byte offsetY, byte offsetZ, int color) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        BlockPos source = matrix.offset(-offsetX, -offsetY, -offsetZ);
        // A pedestal source keeps the trail for 60 ticks and anything else for 15; with no loaded
        // level the pedestal check is skipped and 15 is used.
        int lifetime = level != null && level.getBlockEntity(source) instanceof PedestalBlockEntity ? 60 : 15;
        refresh(INFUSION_TRAILS, matrix, source, color, lifetime);
    }

    /**
     * Removing before putting moves a refreshed key to the end of the order and resets its
     * lifetime. A plain put on an existing LinkedHashMap key would keep its old position, so an
     * active trail could be evicted as if it were stale.
     */
    private static void refresh(Map<TrailKey, TimedTrail> trails, BlockPos destination, BlockPos source, int color, int lifetime) {
        TrailKey key = new TrailKey(destination, source, color);
        trails.remove(key);
        trails.put(key, new TimedTrail(destination, source, color, lifetime));
        // Evict the oldest trails once the cap is exceeded
        while (trails.size() > MAX_ACTIVE_TRAILS) {
            Iterator<TrailKey> iterator = trails.keySet().iterator();
            if (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    /**
     * Every trail is removed on the pass after its countdown reaches zero, so a lifetime of 15
     * draws 15 times.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        // With no level loaded, all trails and the counter are reset, so nothing survives leaving
        // a world.
        if (level == null) {
            clear();
            return;
        }
        // A different level object means the stored positions belong to another world, so the maps
        // are emptied before tracking the new one.
        if (trackedLevel != level) {
            clear();
            trackedLevel = level;
        }

        tickCount++;
        tickEssentia(level);
        tickInfusion(level);
    }

    private static void tickEssentia(ClientLevel level) {
        Iterator<TimedTrail> iterator = ESSENTIA_TRAILS.values().iterator();
        while (iterator.hasNext()) {
            TimedTrail trail = iterator.next();
            if (trail.ticks <= 0) {
                iterator.remove();
                continue;
            }
            // When the destination is an infusion matrix, the trail aims one block lower and the
            // flag is passed on to the particle engine.
            boolean infusionSuction = level.getBlockEntity(trail.destination) instanceof InfusionMatrixBlockEntity;
            int destinationYOffset = infusionSuction ? -1 : 0;
            // Full size until the last five ticks, then it shrinks quadratically: ticks 5 gives
            // 1.0, ticks 3 gives 9/25 = 0.36, and ticks 1 gives 0.04.
            float scale = trail.ticks > 5 ? 1.0F : (trail.ticks * trail.ticks) / 25.0F;
            // During the fade the sequence stays fixed, because tickCount rises by one as ticks
            // falls by one. If the fade starts at tickCount 100 with ticks 5, the next tick gives
            // 101 - (5 - 4) = 100 again.
            int sequence = trail.ticks > 5 ? tickCount : tickCount - (5 - trail.ticks);
            LegacyParticleEngine.essentiaTrail(
                    essentiaSource(level, trail.source),
                    centeredBlock(trail.destination).add(0.0D, destinationYOffset, 0.0D),
                    sequence, trail.color, scale, infusionSuction);
            trail.ticks--;
        }
    }

    private static void tickInfusion(ClientLevel level) {
        Iterator<TimedTrail> iterator = INFUSION_TRAILS.values().iterator();
        while (iterator.hasNext()) {
            TimedTrail trail = iterator.next();
            // Infusion trails also end early once the destination block entity is no longer an
            // infusion matrix.
            if (trail.ticks <= 0 || !(level.getBlockEntity(trail.destination) instanceof InfusionMatrixBlockEntity)) {
                iterator.remove();
                continue;
            }
            // A trail whose source is the matrix itself carries an entity id in its color field
            if (trail.source.equals(trail.destination)) {
                // Each tick spawns particleCount(2) motes at random points in the entity's
                // bounding box, all flying to the point below the matrix; an unknown id draws
                // nothing but keeps the trail alive.
                Entity entity = level.getEntity(trail.color);
                if (entity != null) {
                    int count = particleCount(2);
                    for (int index = 0; index < count; index++) {
                        Vec3 start = new Vec3(
                                entity.getX() + difference(level, entity.getBbWidth()),
                                entity.getBoundingBox().minY + level.random.nextFloat() * entity.getBbHeight(),
                                entity.getZ() + difference(level, entity.getBbWidth()));
                        addInfusionMote(level, start, infusionTarget(trail.destination), true);
                    }
                }
            } else if (level.getBlockEntity(trail.source) instanceof PedestalBlockEntity pedestal) {
                ItemStack stack = pedestal.heldStack();
                if (!stack.isEmpty()) {
                    renderPedestalTrail(level, trail, stack);
                }
            } else {
                // A source that is neither the matrix nor a pedestal is set to 0 here and then
                // drops to -1 below, so the next pass removes it.
                trail.ticks = 0;
            }
            trail.ticks--;
        }
    }

    /**
     * About one tick in three draws a single sparkle mote instead of the block or item particles.
     */
    private static void renderPedestalTrail(ClientLevel level, TimedTrail trail, ItemStack stack) {
        Vec3 target = infusionTarget(trail.destination);
        if (level.random.nextInt(3) == 0) {
            Vec3 start = randomAbove(level, trail.source, 1.0D, 1.0D);
            addInfusionMote(level, start, target, false);
            return;
        }
        int count = particleCount(2);
        for (int index = 0; index < count; index++) {
            // Block items start anywhere in a full block one block above the pedestal; other items
            // start in a narrow 0.2-wide column from 1.23 above it.
            Vec3 start = stack.getItem() instanceof BlockItem
                    ? randomAbove(level, trail.source, 1.0D, 1.0D)
                    : randomAbove(level, trail.source, 0.2D, 1.23D);
            if (stack.getItem() instanceof BlockItem blockItem) {
                BlockState state = blockItem.getBlock().defaultBlockState();
                net.minecraft.client.Minecraft.getInstance().particleEngine.add(
                        new LegacyBoreBlockParticle(level, start, target, state, 0.3F));
            } else {
                net.minecraft.client.Minecraft.getInstance().particleEngine.add(
                        new LegacyBoreItemParticle(level, start, target, stack, 0.3F));
            }
        }
    }

    /**
     * create may return null, and only a non-null particle is handed to the engine.
     */
    private static void addInfusionMote(ClientLevel level, Vec3 start, Vec3 target, boolean entityStream) {
        net.minecraft.client.particle.Particle particle =
                LegacyBoreSparkleParticle.create(level, start, target, entityStream);
        if (particle != null) {
            net.minecraft.client.Minecraft.getInstance().particleEngine.add(particle);
        }
    }

    /**
     * The packed 0xRRGGBB color is split into fractions, so 0xFF8000 gives red 1.0, green about
     * 0.502 and blue 0. Each pass places one bubble on each of the block's four vertical faces, at
     * x, x+1, z and z+1.
     */
    public static void blockBubble(int x, int y, int z, int color) {
        ClientLevel level = net.minecraft.client.Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        double red = ((color >> 16) & 255) / 255.0D;
        double green = ((color >> 8) & 255) / 255.0D;
        double blue = (color & 255) / 255.0D;
        for (int index = 0; index < particleCount(1); index++) {
            level.addParticle(TCParticles.ALCHEMY_SLIMY_BUBBLE.get(), x, y + level.random.nextFloat(),
                    z + level.random.nextFloat(), red, green, blue);
            level.addParticle(TCParticles.ALCHEMY_SLIMY_BUBBLE.get(), x + 1.0D, y + level.random.nextFloat(),
                    z + level.random.nextFloat(), red, green, blue);
            level.addParticle(TCParticles.ALCHEMY_SLIMY_BUBBLE.get(), x + level.random.nextFloat(), y + level.random.nextFloat(),
                    z, red, green, blue);
            level.addParticle(TCParticles.ALCHEMY_SLIMY_BUBBLE.get(), x + level.random.nextFloat(), y + level.random.nextFloat(),
                    z + 1.0D, red, green, blue);
        }
    }

    /**
     * Only intensities 1 and 5 produce anything. Otherwise it spawns 10 times particleCount(1)
     * bubbles: 20 with ALL, 10 with DECREASED and none with MINIMAL, though the spill sound still
     * plays in that last case.
     */
    public static void crucibleBoil(LegacyFxPayloads.CrucibleBoilPayload payload) {
        ClientLevel level = net.minecraft.client.Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        int intensity = payload.intensity();
        if (intensity != 1 && intensity != 5) {
            return;
        }
        for (int outer = 0; outer < 10; outer++) {
            for (int index = 0; index < particleCount(1); index++) {
                // An empty aspect list falls back to white; otherwise each particle picks one
                // aspect color at random.
                int color = payload.aspectColors().isEmpty() ? 0xFFFFFF
                        : payload.aspectColors().get(level.random.nextInt(payload.aspectColors().size()));
                net.minecraft.client.particle.Particle particle = StreamBubbleParticle.createCrucible(level,
                        payload.x() + 0.2D + level.random.nextFloat() * 0.6D,
                        payload.y() + 0.1D + payload.fluidHeight(),
                        payload.z() + 0.2D + level.random.nextFloat() * 0.6D,
                        color, intensity);
                if (particle != null) {
                    net.minecraft.client.Minecraft.getInstance().particleEngine.add(particle);
                }
            }
        }
        level.playLocalSound(payload.x() + 0.5D, payload.y() + 0.5D, payload.z() + 0.5D,
                SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "spill")),
                SoundSource.BLOCKS, 0.2F, 1.0F, false);
    }

    /**
     * Uses a default base count of 7, which is 14 particles with the ALL setting.
     */
    public static void blockSparkle(int x, int y, int z, int color) {
        blockSparkle(x, y, z, color, 7);
    }

    public static void blockSparkle(int x, int y, int z, int color, int count) {
        ClientLevel level = net.minecraft.client.Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        float baseRed = ((color >> 16) & 255) / 255.0F;
        float baseGreen = ((color >> 8) & 255) / 255.0F;
        float baseBlue = (color & 255) / 255.0F;
        for (int index = 0; index < particleCount(count); index++) {
            // A color of -9999 picks a random tint per particle
            float red = color == -9999 ? 0.33F + level.random.nextFloat() * 0.67F : baseRed;
            float green = color == -9999 ? 0.33F + level.random.nextFloat() * 0.67F : baseGreen;
            float blue = color == -9999 ? 0.33F + level.random.nextFloat() * 0.67F : baseBlue;
            LegacyGenericParticle.Profile profile = new LegacyGenericParticle.Profile(
                    112, 9, 1, 5 + level.random.nextInt(8), level.random.nextInt(10),
                    0.7F + level.random.nextFloat() * 0.4F,
                    red - 0.2F + level.random.nextFloat() * 0.4F,
                    green - 0.2F + level.random.nextFloat() * 0.4F,
                    blue - 0.2F + level.random.nextFloat() * 0.4F,
                    0.9F, 0.0F, 0.98F, false, true, false, true, false);
            // Sparkles start inside the block grown by 0.1 on each side and drift upward at up to
            // 0.02 per tick.
            LegacyParticleEngine.generic(new Vec3(
                            x - 0.1F + level.random.nextFloat() * 1.2F,
                            y - 0.1F + level.random.nextFloat() * 1.2F,
                            z - 0.1F + level.random.nextFloat() * 1.2F),
                    new Vec3(0.0D, level.random.nextFloat() * 0.02D, 0.0D), profile);
        }
    }

    /**
     * Particles start at random points in the target block and fly to the centre of the source
     * block. An air state is replaced by stone so the particles still have a texture.
     */
    public static void blockDig(int sourceX, int sourceY, int sourceZ, int blockStateId,
                                int targetX, int targetY, int targetZ) {
        ClientLevel level = net.minecraft.client.Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        BlockState state = Block.stateById(blockStateId);
        if (state.isAir()) {
            state = Blocks.STONE.defaultBlockState();
        }
        Vec3 destination = new Vec3(sourceX + 0.5D, sourceY + 0.5D, sourceZ + 0.5D);
        for (int index = 0; index < particleCount(20); index++) {
            Vec3 start = new Vec3(targetX + level.random.nextFloat(), targetY + level.random.nextFloat(),
                    targetZ + level.random.nextFloat());
            net.minecraft.client.Minecraft.getInstance().particleEngine.add(
                    new LegacyBoreBlockParticle(level, start, destination, state, 1.0F));
        }
        // The break sound plays at the target with its volume averaged toward 1, so 0.5 becomes
        // 0.75, and its pitch lowered to 0.8 times.
        net.minecraft.world.level.block.SoundType sound = state.getSoundType();
        level.playLocalSound(targetX + 0.5D, targetY + 0.5D, targetZ + 0.5D, sound.getBreakSound(),
                SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F, false);
    }

    /**
     * ALL doubles the base, DECREASED keeps it, and MINIMAL returns 0, so every loop bounded by
     * this count runs zero times on minimal.
     */
    public static int particleCount(int base) {
        return switch (net.minecraft.client.Minecraft.getInstance().options.particles().get()) {
            case ALL -> base * 2;
            case DECREASED -> base;
            case MINIMAL -> 0;
        };
    }

    /**
     * Spread sets a horizontal span centred in the block: spread 1 gives inset 0 and the whole
     * block, while spread 0.2 gives inset 0.4 and x, z in 0.4–0.6. The height is random over
     * min(1, spread) above y + yOffset.
     */
    private static Vec3 randomAbove(ClientLevel level, BlockPos pos, double spread, double yOffset) {
        double inset = (1.0D - spread) * 0.5D;
        return new Vec3(pos.getX() + inset + level.random.nextDouble() * spread,
                pos.getY() + yOffset + level.random.nextDouble() * Math.min(1.0D, spread),
                pos.getZ() + inset + level.random.nextDouble() * spread);
    }

    /**
     * The aim point is the matrix block's centre column, half a block below its base.
     */
    private static Vec3 infusionTarget(BlockPos matrix) {
        return new Vec3(matrix.getX() + 0.5D, matrix.getY() - 0.5D, matrix.getZ() + 0.5D);
    }

    private static Vec3 centeredBlock(BlockPos pos) {
        return new Vec3(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
    }

    private static Vec3 essentiaSource(ClientLevel level, BlockPos pos) {
        // A jar source emits from 13/16 of the block height instead of the centre.
        if (level.getBlockEntity(pos) instanceof JarBlockEntity) {
            return new Vec3(pos.getX() + 0.5D, pos.getY() + 13.0D / 16.0D, pos.getZ() + 0.5D);
        }
        return centeredBlock(pos);
    }

    private static double difference(ClientLevel level, float spread) {
        // The difference of two uniform floats peaks at zero and ranges over (-spread, spread), so
        // motes gather near the entity's centre line.
        return (level.random.nextFloat() - level.random.nextFloat()) * spread;
    }

    /**
     * Resetting tickCount also restarts the essentia animation sequence.
     */
    private static void clear() {
        ESSENTIA_TRAILS.clear();
        INFUSION_TRAILS.clear();
        trackedLevel = null;
        tickCount = 0;
    }

    /**
     * Record equality treats one destination, source and color as a single trail; a different
     * color between the same blocks makes a separate trail.
     */
    private record TrailKey(BlockPos destination, BlockPos source, int color) {
    }

    /**
     * Only the ticks field changes; both positions are copied with immutable() so a mutable
     * BlockPos passed in cannot shift a stored trail.
     */
    private static final class TimedTrail {
        private final BlockPos destination;
        private final BlockPos source;
        private final int color;
        private int ticks;

        private TimedTrail(BlockPos destination, BlockPos source, int color, int ticks) {
            this.destination = destination.immutable();
            this.source = source.immutable();
            this.color = color;
            this.ticks = ticks;
        }
    }
}
