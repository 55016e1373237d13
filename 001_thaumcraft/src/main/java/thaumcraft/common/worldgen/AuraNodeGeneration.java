/*
 * Fills a freshly placed aura node with a type, an optional modifier and aspect amounts, all drawn
 * from the given random. The type is picked first. The biome's aura, scaled for tainted land and
 * for heart or small nodes, sets the total vis. Aspect weights come from the biome, random extra
 * rolls, the type and a block scan around the node, and each weighted aspect takes a random share
 * of the total.
 */
package thaumcraft.common.worldgen;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.config.TCWorldgenConfig;

public final class AuraNodeGeneration {
    private AuraNodeGeneration() {
    }

    public static void initialize(
            AuraNodeBlockEntity node,
            BlockGetter level,
            BlockPos pos,
            Holder<Biome> biome,
            RandomSource random,
            boolean silverwoodHeart,
            boolean eerieForest,
            boolean small) {
        NodeType type = chooseType(random, silverwoodHeart, eerieForest);
        int specialRarity = TCWorldgenConfig.specialNodeRarity();
        // specialNodeRarity must be at least 2 for a positive bound; at 2 every node gets a
        // modifier, picked uniformly.
        NodeModifier modifier = random.nextInt(specialRarity / 2) == 0
                ? NodeModifier.values()[random.nextInt(NodeModifier.values().length)]
                : null;
        int aura = ThaumcraftBiomeInfo.aura(biome);
        // Non-pure tainted-land nodes get 1.5 times the aura, and half of them turn tainted for
        // another 1.5, truncating each step: 100, 150, 225; heart or small then quarters it to 56.
        if (type != NodeType.PURE && biome.is(TCBiomes.TAINTED_LAND)) {
            aura = (int) (aura * 1.5f);
            if (random.nextBoolean()) {
                type = NodeType.TAINTED;
                aura = (int) (aura * 1.5f);
            }
        }
        if (silverwoodHeart || small) {
            aura /= 4;
        }
        // The total ranges from aura/2 to twice aura/2 minus 1, e.g. aura 100 gives 50 to 99; the
        // max keeps the bound positive, so aura below 2 yields 0.
        int value = random.nextInt(Math.max(1, aura / 2)) + aura / 2;
        AspectList weights = new AspectList();
        Aspect biomeAspect = ThaumcraftBiomeInfo.randomAspect(biome, random);
        // A biome aspect gets weight 2; without one, a random compound and a random primal get
        // weight 1 each.
        if (biomeAspect != null) {
            weights.add(biomeAspect, 2);
        } else {
            List<Aspect> compounds = Aspect.compounds();
            weights.add(compounds.get(random.nextInt(compounds.size())), 1);
            List<Aspect> primals = Aspect.primals();
            weights.add(primals.get(random.nextInt(primals.size())), 1);
        }
        for (int i = 0; i < 3; i++) {
            if (random.nextBoolean()) {
                // Each of three coin flips merges 1 into a compound with chance 1 in
                // specialNodeRarity, else into a primal.
                List<Aspect> pool = random.nextInt(specialRarity) == 0 ? Aspect.compounds() : Aspect.primals();
                weights.merge(pool.get(random.nextInt(pool.size())), 1);
            }
        }
        addTypeAspects(weights, type, random);
        addEnvironmentalAspects(weights, level, pos);
        Map<Aspect, Integer> spread = new LinkedHashMap<>();
        float total = 0;
        for (Aspect aspect : weights.sortedByTag()) {
            // Weight exactly 2 draws 50 to 74, others 25 to 74; the LinkedHashMap keeps this order
            // for the next loop.
            int amount = weights.amount(aspect) == 2 ? 50 + random.nextInt(25) : 25 + random.nextInt(50);
            spread.put(aspect, amount);
            total += amount;
        }
        AspectList generated = new AspectList();
        for (Map.Entry<Aspect, Integer> entry : spread.entrySet()) {
            int oldBase = weights.amount(entry.getKey());
            // Share of value, floored at the aspect's weight, times 100: amounts 60 and 40 with
            // value 80 give 4800 and 3200.
            int vis = Math.max(oldBase, (int) ((entry.getValue() / total) * value));
            generated.add(entry.getKey(), vis * 100);
        }
        node.loadNodeSnapshot(generated, generated.copy(), type, modifier, null);
    }

    public static void initializeGreatwoodHeart(AuraNodeBlockEntity node, BlockGetter level, BlockPos pos, Holder<Biome> biome, RandomSource random) {
        initialize(node, level, pos, biome, random, true, false, false);
        // The silverwoodHeart flag made the type PURE and quartered the aura; the random modifier
        // is replaced here.
        node.setNodeModifier(NodeModifier.BRIGHT);
        node.setGreatwoodHeart(true);
    }

    private static NodeType chooseType(RandomSource random, boolean silverwoodHeart, boolean eerieForest) {
        if (silverwoodHeart) {
            return NodeType.PURE;
        }
        if (eerieForest) {
            return NodeType.DARK;
        }
        // One node in specialNodeRarity is special: 3 in 10 dark, unstable or pure each, 1 in 10
        // hungry. The heart flag outranks the eerie flag.
        if (random.nextInt(TCWorldgenConfig.specialNodeRarity()) != 0) {
            return NodeType.NORMAL;
        }
        return switch (random.nextInt(10)) {
            case 0, 1, 2 -> NodeType.DARK;
            case 3, 4, 5 -> NodeType.UNSTABLE;
            case 6, 7, 8 -> NodeType.PURE;
            default -> NodeType.HUNGRY;
        };
    }

    /**
     * Hungry and pure merge an aspect at 2, dark merges each of four with chance 1/2, and other
     * types add nothing.
     */
    private static void addTypeAspects(AspectList aspects, NodeType type, RandomSource random) {
        if (type == NodeType.HUNGRY) {
            aspects.merge(Aspect.HUNGER, 2);
            if (random.nextBoolean()) {
                aspects.merge(Aspect.GREED, 1);
            }
        } else if (type == NodeType.PURE) {
            aspects.merge(random.nextBoolean() ? Aspect.LIFE : Aspect.ORDER, 2);
        } else if (type == NodeType.DARK) {
            if (random.nextBoolean()) aspects.merge(Aspect.DEATH, 1);
            if (random.nextBoolean()) aspects.merge(Aspect.UNDEAD, 1);
            if (random.nextBoolean()) aspects.merge(Aspect.ENTROPY, 1);
            if (random.nextBoolean()) aspects.merge(Aspect.DARKNESS, 1);
        }
    }

    private static void addEnvironmentalAspects(AspectList aspects, BlockGetter level, BlockPos pos) {
        int water = 0;
        int lava = 0;
        int stone = 0;
        int foliage = 0;
        // Scans the 1331 positions of the 11-block cube centred on pos, reading fluid state, so
        // waterlogged blocks count as water; lava and stone can both merge earth.
        for (BlockPos scan : BlockPos.betweenClosed(pos.offset(-5, -5, -5), pos.offset(5, 5, 5))) {
            FluidState fluid = level.getFluidState(scan);
            if (fluid.is(FluidTags.WATER)) {
                water++;
            }
            if (fluid.is(FluidTags.LAVA)) {
                lava++;
            }
            BlockState state = level.getBlockState(scan);
            if (state.is(BlockTags.BASE_STONE_OVERWORLD)) {
                stone++;
            }
            if (state.is(BlockTags.LEAVES)
                    || state.is(BlockTags.FLOWERS)
                    || state.is(BlockTags.SAPLINGS)) {
                foliage++;
            }
        }
        if (water > 100) {
            aspects.merge(Aspect.WATER, 1);
        }
        if (lava > 100) {
            aspects.merge(Aspect.FIRE, 1);
            aspects.merge(Aspect.EARTH, 1);
        }
        if (stone > 500) {
            aspects.merge(Aspect.EARTH, 1);
        }
        if (foliage > 100) {
            aspects.merge(Aspect.PLANT, 1);
        }
    }
}
