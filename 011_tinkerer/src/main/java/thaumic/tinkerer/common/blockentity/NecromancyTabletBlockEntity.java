/*
 * Summons a mob above the tablet from three nearby pedestals whose mob aspect items match a
 * recipe. Every 300 ticks, when unpowered, it searches growing squares around the tablet for such
 * pedestals, tries every trio in scan order, and summons with the first matching recipe. Ordinary
 * items are used up. Infused items stay in place but only summon at game times divisible by 1200,
 * and they are marked with this tablet's position after use.
 */
package thaumic.tinkerer.common.blockentity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.PedestalBlockEntity;
import thaumcraft.common.network.LegacyNetworkEffects;

import thaumic.tinkerer.common.item.MobAspectItem;
import thaumic.tinkerer.common.necromancy.MobAspectRecipes;
import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

public final class NecromancyTabletBlockEntity extends BlockEntity {
  public NecromancyTabletBlockEntity(BlockPos pos, BlockState state) {
    super(TTBlockEntityTypes.NECROMANCY_TABLET.get(), pos, state);
  }

  public static void serverTick(
      Level level, BlockPos pos, BlockState state, NecromancyTabletBlockEntity tablet) {
    // Attempts happen only at game times divisible by 300 and only without a redstone signal.
    if (level.getGameTime() % 300L == 0L && !level.hasNeighborSignal(pos)) {
      tablet.attemptSummon((ServerLevel) level, false);
    }
  }

  /**
   * Radii 1 through 5 are tried in turn, and each larger square includes the smaller ones, so
   * pedestals are found again. The first trio whose aspects match a recipe decides the result,
   * even if its summon fails. ignoreCadence skips the 1200-tick limit for infused items.
   */
  public boolean attemptSummon(ServerLevel level, boolean ignoreCadence) {
    for (int radius = 1; radius < 6; radius++) {
      List<PedestalBlockEntity> pedestals = findSoulPedestals(level, radius);
      if (pedestals.size() < 3) {
        continue;
      }
      // These loop bounds give every unordered trio once, with i<j<k. For example, four pedestals
      // give four trios.
      for (int i = 0; i < pedestals.size() - 2; i++) {
        for (int j = i + 1; j < pedestals.size() - 1; j++) {
          for (int k = j + 1; k < pedestals.size(); k++) {
            List<PedestalBlockEntity> chosen =
                List.of(pedestals.get(i), pedestals.get(j), pedestals.get(k));
            List<Aspect> aspects =
                chosen.stream().map((p) -> MobAspectItem.aspect(p.getItem(0))).toList();
            MobAspectRecipes.Recipe recipe = MobAspectRecipes.find(aspects);
            if (recipe != null) {
              return summon(level, chosen, recipe, ignoreCadence);
            }
          }
        }
      }
    }
    return false;
  }

  private boolean summon(ServerLevel level, List<PedestalBlockEntity> pedestals,
      MobAspectRecipes.Recipe recipe, boolean ignoreCadence) {
    boolean infused =
        pedestals.stream()
            .allMatch((p) -> p.getItem(0).getItem() instanceof MobAspectItem item && item.isInfused());
    // Through the 300-tick server tick, an infused summon can happen only on every fourth attempt,
    // when the time is also divisible by 1200.
    if (infused && !ignoreCadence && level.getGameTime() % 1200L != 0L) {
      return false;
    }
    // If any infused item fails the check for this tablet, all three items are marked with this
    // position and nothing is summoned.
    if (infused && pedestals.stream().anyMatch((p) -> !MobAspectItem.canUseAtTablet(
        p.getItem(0), worldPosition))) {
      for (PedestalBlockEntity pedestal : pedestals) {
        ItemStack marked = pedestal.getItem(0).copy();
        MobAspectItem.markLastTablet(marked, worldPosition);
        pedestal.setItem(0, marked);
      }
      return false;
    }
    // The aspects are read before ordinary items are used up, for the effect shown below.
    List<Aspect> aspects = pedestals.stream().map((p) -> MobAspectItem.aspect(p.getItem(0))).toList();
    if (!infused) {
      for (PedestalBlockEntity pedestal : pedestals) {
        pedestal.setItem(0, ItemStack.EMPTY);
      }
    }

    // Skeleton recipes spawn a wither skeleton in ultra-warm dimensions.
    EntityType<?> spawnType = recipe.type() == EntityType.SKELETON && level.dimensionType().ultraWarm()
        ? EntityType.WITHER_SKELETON : recipe.type();
    Entity entity = spawnType.create(level);
    if (entity == null) {
      return false;
    }
    // Places the mob centred on top of the tablet.
    entity.moveTo(worldPosition.getX() + 0.5D, worldPosition.getY() + 1.0D,
        worldPosition.getZ() + 0.5D, 0.0F, 0.0F);
    if (!level.addFreshEntity(entity)) {
      return false;
    }
    if (entity instanceof Mob mob) {
      mob.finalizeSpawn(level, level.getCurrentDifficultyAt(worldPosition), MobSpawnType.EVENT,
          null);
      mob.playAmbientSound();
    }
    // Draws an essentia effect from the tablet to each pedestal in its aspect's colour.
    for (int i = 0; i < pedestals.size(); i++) {
      Aspect aspect = aspects.get(i);
      if (aspect != null) {
        LegacyNetworkEffects.essentiaSource(level, worldPosition, pedestals.get(i).getBlockPos(), aspect.color());
      }
    }
    if (infused) {
      for (PedestalBlockEntity pedestal : pedestals) {
        // Marked copies are written back through setItem rather than changing the stored stack in
        // place.
        ItemStack marked = pedestal.getItem(0).copy();
        MobAspectItem.markLastTablet(marked, worldPosition);
        pedestal.setItem(0, marked);
      }
    }
    return true;
  }

  /**
   * Scans only the tablet's height, from x−radius to x+radius−1 and likewise for z, so radius 1
   * covers a 2 by 2 area. Keeps pedestals whose first slot holds a mob aspect item with a non-null
   * aspect.
   */
  private List<PedestalBlockEntity> findSoulPedestals(ServerLevel level, int radius) {
    List<PedestalBlockEntity> found = new ArrayList<>();
    for (int x = worldPosition.getX() - radius; x < worldPosition.getX() + radius; x++) {
      for (int z = worldPosition.getZ() - radius; z < worldPosition.getZ() + radius; z++) {
        BlockPos pos = new BlockPos(x, worldPosition.getY(), z);
        if (!(level.getBlockEntity(pos) instanceof PedestalBlockEntity pedestal)) {
          continue;
        }
        if (pedestal.getItem(0).getItem() instanceof MobAspectItem
            && MobAspectItem.aspect(pedestal.getItem(0)) != null) {
          found.add(pedestal);
        }
      }
    }
    return found;
  }
}
