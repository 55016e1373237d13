/*
 * Estimates how dangerous an infusion matrix near a monitor is, as a tier from 1 to 5 with a text
 * description. A caller first locates the matrix with scanNearbyMatrix, then passes the result to
 * computeRisk. computeRisk reads the matrix's symmetry, instability and remaining essentia, and
 * guesses recipe instability from the centre pedestal when nothing is crafting. It also totals
 * essentia held in nearby containers to list shortages. All state lives in the world, and the
 * helpers only read block entities.
 */
package garlebex.common.tiles;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IAspectContainer;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.common.blockentities.InfusionMatrixBlockEntity;
import thaumcraft.common.blockentities.PedestalBlockEntity;

/**
 * 辅助计算活动源质祭坛的入坠风险等级。
 *
 * <p>所有方法均为 static，无状态，无副作用（扫描方法除外）。</p>
 *
 */
public final class InfusionRiskCalculator {

    /**
     * Horizontal reach of the matrix search; with the fixed ±4 vertical range the scan checks 33 ×
     * 33 × 9 = 9801 positions.
     */
    private static final int MATRIX_SEARCH_RADIUS = 16;
    private static final int ESSENTIA_SCAN_RADIUS = 12;

    private InfusionRiskCalculator() {
        // 工具类，禁止实例化
    }

    // ==================================================================
    //  扫描
    // ==================================================================

    /**
     * 扫描监视器附近最近的源质祭坛。
     *
     * @return 最近祭坛的坐标和实例，未找到则 null
     */
    public static InfusionMatrixInfo scanNearbyMatrix(Level level, BlockPos center) {
        InfusionMatrixBlockEntity nearest = null;
        int bestDist = Integer.MAX_VALUE;

        for (int dx = -MATRIX_SEARCH_RADIUS; dx <= MATRIX_SEARCH_RADIUS; ++dx) {
            for (int dz = -MATRIX_SEARCH_RADIUS; dz <= MATRIX_SEARCH_RADIUS; ++dz) {
                for (int dy = -4; dy <= 4; ++dy) {
                    BlockPos checkPos = center.offset(dx, dy, dz);
                    var be = level.getBlockEntity(checkPos);
                    if (be instanceof InfusionMatrixBlockEntity imbe) {
                        int dist = dx * dx + dz * dz + dy * dy;
                        // Squared distance is compared with strict less-than, so on a tie the
                        // first match in dx, then dz, then dy order wins. For example, a matrix at
                        // offset (3, 1, -2) scores 9 + 1 + 4 = 14. Null is returned when no matrix
                        // is in range.
                        if (dist < bestDist) {
                            bestDist = dist;
                            nearest = imbe;
                        }
                    }
                }
            }
        }

        return nearest != null ? new InfusionMatrixInfo(nearest.getBlockPos(), nearest) : null;
    }

    // ==================================================================
    //  风险计算
    // ==================================================================

    /**
     * 计算活动源质祭坛的入坠风险等级。
     *
     * @param level          世界
     * @param info           扫描到的祭坛信息
     * @return 风险评估结果
     */
    public static TileInfusionMonitor.RiskData computeRisk(Level level, InfusionMatrixInfo info) {
        InfusionMatrixBlockEntity matrix = info.matrix();

        boolean active = matrix.crafting();
        int symmetry = matrix.symmetry();
        int instability;
        int recipeInstability;

        if (active) {
            // 合成中：直接读祭坛的不稳定性字段
            instability = Math.min(25, matrix.instability());
            // The recipe's share is recovered by taking symmetry back out and flooring at zero:
            // instability 10 with symmetry 4 gives 6, while symmetry 12 gives 0.
            recipeInstability = Math.max(0, instability - symmetry);
        } else {
            // 未开始：从祭坛中心石推测可能启动的配方
            recipeInstability = estimateRecipeInstability(level, info);
            // This path adds symmetry to the estimate and caps at 25, the same cap the active
            // branch uses: estimate 7 with symmetry 3 gives 10, and estimate 30 gives 25.
            instability = Math.min(25, recipeInstability + symmetry);
        }

        // Essentia shortage check
        String shortages = "";
        int totalNeeded = 0;
        AspectList remaining = matrix.remainingEssentia();
        // Shortages are only looked for when the matrix still has essentia to receive; otherwise
        // the text stays empty and totalNeeded stays 0.
        if (remaining != null && remaining.size() > 0) {
            Map<Aspect, Long> available = scanAvailableEssentia(level, info.matrixPos());
            StringBuilder sb = new StringBuilder();
            for (Aspect aspect : remaining.aspects()) {
                int need = remaining.amount(aspect);
                if (need <= 0) {
                    continue;
                }
                // totalNeeded sums every positive requirement, including aspects that are fully
                // covered, so it is the whole outstanding demand rather than just the deficit.
                totalNeeded += need;
                long have = available.getOrDefault(aspect, 0L);
                if (have < need) {
                    if (!sb.isEmpty()) {
                        sb.append("，");
                    }
                    // Each deficit is written as the aspect tag, a marker and the gap, with
                    // full-width commas between entries. Needing 20 with 5 available appends 15.
                    sb.append(aspect.getTag()).append(" 缺 ").append(need - have);
                }
            }
            shortages = sb.toString();
        }

        int tier = tierFor(instability, shortages, totalNeeded);

        return new TileInfusionMonitor.RiskData(
                true,
                active,
                tier,
                instability,
                symmetry,
                recipeInstability,
                tierText(tier),
                shortages,
                totalNeeded);
    }
    
    // ==================================================================
    //  风险分档
    // ==================================================================

    private static int tierFor(int instability, String shortages, int totalNeeded) {
        // Instability bands: up to 1 is tier 1, 2–3 is tier 2, 4–6 is tier 3, 7–12 is tier 4, and
        // anything higher is tier 5.
        int tier;
        if (instability <= 1) {
            tier = 1;
        } else if (instability <= 3) {
            tier = 2;
        } else if (instability <= 6) {
            tier = 3;
        } else if (instability <= 12) {
            tier = 4;
        } else {
            tier = 5;
        }
        // Essentia shortage upgrades tier
        if (!shortages.isEmpty()) {
            if (totalNeeded > 0 && shortages.length() > 20) {
                // Severe shortage
                tier = Math.max(tier, 5);
            } else {
                tier = Math.max(tier, 4);
            }
        }
        return tier;
    }

    public static String tierText(int tier) {
        // Any tier outside 1–5 yields an empty string.
        return switch (tier) {
            case 1 -> "基本安静，偶发弹飞 1 个物品";
            case 2 -> "弹飞常见；闪电/咒波几乎不出现";
            case 3 -> "弹飞+可能电击；咒波罕见";
            case 4 -> "电击/爆炸/咒波都可能；可能销毁物品";
            case 5 -> "频繁销毁/爆炸/咒波/精神污染——不要开始";
            default -> "";
        };
    }

    // ==================================================================
    //  配方推测
    // ==================================================================

    /**
     * 从源质祭坛中心石推测可能启动的合成配方，返回预估不稳定性。
     *
     * 检测模式：读取祭坛下方 2 格的中心基座 -> 收集周围基座上的物品 ->
     *            遍历 ThaumcraftApi.getCraftingRecipes() 匹配 InfusionRecipe ->
     *            返回 recipe.instability(central)
     */
    private static int estimateRecipeInstability(Level level, InfusionMatrixInfo info) {
        info.matrix();

        // 找到祭坛下方 2 格的中心基座
        try {
            // The centre pedestal is expected exactly two blocks under the matrix; without one
            // there, or with nothing on it, the estimate is 0.
            var pboBlockPos = info.matrixPos().below(2);
            var pbo = level.getBlockEntity(pboBlockPos);

            PedestalBlockEntity center = pbo instanceof PedestalBlockEntity p ? p : null;
            if (center == null) {
                return 0;
            }

            var held = center.heldStack();
            if (held.isEmpty()) {
                return 0;
            }

            // 收集可能包含在配方中的物品
            List<ItemStack> components = new ArrayList<>();
            // Each column within ±8 blocks, except the centre one, is searched downward from 1 to
            // 10 blocks below the matrix. Only the nearest non-empty pedestal in that column is
            // collected.
            for (int dx = -8; dx <= 8; ++dx) {
                for (int dz = -8; dz <= 8; ++dz) {
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    for (int dy = 1; dy <= 10; ++dy) {
                        var p = level.getBlockEntity(info.matrixPos().offset(dx, -dy, dz));
                        if (p instanceof PedestalBlockEntity pedestal && !pedestal.heldStack().isEmpty()) {
                            components.add(pedestal.heldStack());
                            break;
                        }
                    }
                }
            }

            // 按中心物品匹配配方输入
            for (Object o : ThaumcraftApi.getCraftingRecipes()) {
                if (!(o instanceof InfusionRecipe recipe)) {
                    continue;
                }
                if (!recipe.getRecipeInput().is(held.getItem())) {
                    continue;
                }
                // 粗略匹配：假设所有组件都对
                return recipe.instability(held);
            }

            return 0;
        } catch (Exception ignored) {
            return 0;
        }
    }
    
    // ==================================================================
    //  源质扫描
    // ==================================================================

    /**
     * 扫描祭坛附近所有提供源质的方块，汇总可用源质。
     */
    private static Map<Aspect, Long> scanAvailableEssentia(Level level, BlockPos matrixPos) {
        // Covers 25 × 13 × 25 positions around the matrix, summing amounts as long so many
        // containers cannot overflow an int total.
        Map<Aspect, Long> totals = new ConcurrentHashMap<>();

        for (int dx = -ESSENTIA_SCAN_RADIUS; dx <= ESSENTIA_SCAN_RADIUS; ++dx) {
            for (int dy = -6; dy <= 6; ++dy) {
                for (int dz = -ESSENTIA_SCAN_RADIUS; dz <= ESSENTIA_SCAN_RADIUS; ++dz) {
                    var pos = matrixPos.offset(dx, dy, dz);
                    var be = level.getBlockEntity(pos);
                    // Empty positions and the matrix itself are skipped, the latter by comparing
                    // against the block entity currently at matrixPos.
                    if (be == null || be == level.getBlockEntity(matrixPos)) {
                        continue;
                    }

                    // 尝试查询源质容器
                    if (be instanceof IAspectContainer container) {
                        var aspects = container.getAspects();
                        if (aspects == null) {
                            continue;
                        }
                        for (Aspect aspect : aspects.aspects()) {
                            int amt = aspects.getAmount(aspect);
                            // Only positive amounts are merged, so an aspect with nothing stored
                            // never appears as a key and lookups fall back to 0.
                            if (amt > 0) {
                                totals.merge(aspect, (long) amt, Long::sum);
                            }
                        }
                    }
                }
            }
        }

        return totals;
    }

    /** The matrix found near a monitor and where it stands. */
    public record InfusionMatrixInfo(BlockPos matrixPos, InfusionMatrixBlockEntity matrix) {
    }
}
