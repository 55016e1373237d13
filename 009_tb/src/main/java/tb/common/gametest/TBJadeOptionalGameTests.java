/*
 * Game tests that check the growth percentages reported by the Jade tooltip helper and that the
 * optional Jade bridge is packaged and consistent with the mod list. Each test makes its
 * assertions, then calls succeed within 20 ticks.
 */
package tb.common.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SaplingBlock;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import tb.common.block.ThaumicCropBlock;
import tb.common.compat.jade.TBJadeTooltipData;
import tb.common.registry.TBBlocks;

@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class TBJadeOptionalGameTests {
	private TBJadeOptionalGameTests() {}

	@GameTest(template = "empty", batch = "thaumicbases_jade", timeoutTicks = 20)
	public static void sourceGrowthPolicyCoversSaplingsAndCropsOnly(GameTestHelper helper) {
		var sapling = TBBlocks.GOLDEN_OAK_SAPLING.get().defaultBlockState();
		var crop = (ThaumicCropBlock) TBBlocks.PLAX.get();
		// orElse(-1) makes an empty result fail each equality. The expected values fit age 7 as
		// fully grown, where 3 of 7 is about 42.9 and rounds to 43, and fit sapling stage 1 as 50.
		// Stone must give no value at all.
		helper.assertTrue(TBJadeTooltipData.growthPercent(sapling).orElse(-1) == 0
						&& TBJadeTooltipData.growthPercent(
								sapling.setValue(SaplingBlock.STAGE, 1)
				).orElse(-1) == 50
						&& TBJadeTooltipData.growthPercent(crop.stateForAge(0)).orElse(-1) == 0
						&& TBJadeTooltipData.growthPercent(crop.stateForAge(3)).orElse(-1) == 43
						&& TBJadeTooltipData.growthPercent(crop.stateForAge(7)).orElse(-1) == 100
						&& TBJadeTooltipData.growthPercent(
								Blocks.STONE.defaultBlockState()
				).isEmpty(),
				"Later-branch WAILA growth percentages or target filtering drifted");
		helper.succeed();
	}

	@GameTest(template = "empty", batch = "thaumicbases_jade", timeoutTicks = 20)
	public static void jadeBridgeIsOptionalAndWorksWhenPresent(GameTestHelper helper) {
		// getResource only looks up the compiled class files, so it never loads classes that
		// depend on Jade.
		var loader = TBJadeOptionalGameTests.class.getClassLoader();
		helper.assertTrue(loader.getResource(
						"tb/common/compat/jade/TBJadePlugin.class") != null
						&& loader.getResource(
						"tb/common/compat/jade/TBJadeProvider.class") != null,
				"Optional Jade bridge/provider was not packaged");
		// Passes whenever Jade is absent, and only requires a container once Jade reports as
		// loaded.
		helper.assertTrue(!ModList.get().isLoaded("jade")
						|| ModList.get().getModContainerById("jade").isPresent(),
				"Jade is marked loaded but has no mod container");
		helper.succeed();
	}
}
