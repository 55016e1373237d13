/*
 * Runs the fertility lamp on the server every 100 ticks. When its charges are used up it refills
 * them from beast essentia, and it mirrors whether it has charge in the block's LIT property. It
 * then spends one charge to make two adult animals of a single type fall in love. Animals are
 * grouped by entity type within a box RANGE blocks out from the lamp. Only the first group in
 * encounter order that is below MAX_ANIMALS and has two ready members is bred. Only charges is
 * saved, so the tick counter restarts from zero after loading.
 */
package thaumcraft.common.blockentities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blocks.ArcaneEssentiaLampBlock;
import thaumcraft.common.essentia.EssentiaHandler;
import thaumcraft.common.registry.TCBlockEntityTypes;

/**
 * The lamp of fertility burns beast essentia from sources nearby: every five seconds while it has
 * charge it puts two grown animals of one kind within RANGE in love, as long as fewer than
 * MAX_ANIMALS of that kind are around. Each unit gives CHARGES matings; it is LIT while charged.
 */
public final class ArcaneLampFertilityBlockEntity extends BlockEntity {
    private static final double RANGE = 7.0D;
    private static final int MAX_ANIMALS = 8;
    private static final int CHARGES = 4;
    private static final int SOURCE_RANGE = 8;

    private int charges;
    private int count;

    public ArcaneLampFertilityBlockEntity(BlockPos pos, BlockState state) {
        super(TCBlockEntityTypes.ARCANE_LAMP_FERTILITY.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneLampFertilityBlockEntity lamp) {
        if (++lamp.count % 100 != 0) {
            return;
        }
        // A refill happens only on an empty lamp, so one drained unit gives CHARGES = 4 matings
        // before the next draw. A draw that finds no essentia leaves the lamp unlit.
        if (lamp.charges <= 0 && EssentiaHandler.drainEssentia(lamp, Aspect.BEAST, null, SOURCE_RANGE)) {
            lamp.charges = CHARGES;
            lamp.setChanged();
        }
        boolean lit = lamp.charges > 0;
        if (state.getValue(ArcaneEssentiaLampBlock.LIT) != lit) {
            level.setBlock(pos, state.setValue(ArcaneEssentiaLampBlock.LIT, lit), Block.UPDATE_ALL);
        }
        if (!lit) {
            return;
        }
        Map<EntityType<?>, List<Animal>> byKind = new LinkedHashMap<>();
        for (Animal animal : level.getEntitiesOfClass(Animal.class, new AABB(pos).inflate(RANGE))) {
            byKind.computeIfAbsent(animal.getType(), kind -> new ArrayList<>()).add(animal);
        }
        for (List<Animal> kind : byKind.values()) {
            // getAge() == 0 excludes babies (negative age) and animals on breeding cooldown
            // (positive age). canFallInLove also excludes animals already in love.
            List<Animal> ready = kind.stream().filter(animal -> animal.getAge() == 0 && animal.canFallInLove()).toList();
            // kind.size() counts every animal of that type, ready or not. For example, eight cows
            // nearby stop cow breeding even when only two of them are ready.
            if (kind.size() < MAX_ANIMALS && ready.size() >= 2) {
                // Passing null credits no player with the breeding.
                ready.get(0).setInLove(null);
                ready.get(1).setInLove(null);
                lamp.charges--;
                lamp.setChanged();
                return;
            }
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        charges = tag.getInt("charges");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("charges", charges);
    }
}
