/*
 * Lets Ender IO farming machines plant infused seeds and harvest fully grown infused grain. A
 * high-priority mod-bus listener registers two stateless singleton tasks. One handles planting and
 * one handles harvesting. Each task reads the machine's level and position and answers with a
 * FarmInteraction. IGNORED leaves the position to other work, BLOCKED reports that the position
 * cannot be handled now, and FINISHED means the task acted.
 */
package thaumic.tinkerer.compat.enderio;

import com.enderio.enderio.api.farm.FarmInteraction;
import com.enderio.enderio.api.farm.FarmTask;
import com.enderio.enderio.api.farm.FarmTaskType;
import com.enderio.enderio.api.farm.FarmingMachine;
import com.enderio.enderio.api.farm.RegisterFarmTasksEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;

import thaumic.tinkerer.ThaumicTinkerer;
import thaumic.tinkerer.common.block.InfusedGrainBlock;
import thaumic.tinkerer.common.blockentity.InfusedGrainBlockEntity;
import thaumic.tinkerer.common.item.InfusedSeedsItem;

public final class TTEnderIOCompat {
	private TTEnderIOCompat() {
	}

	public static void register(IEventBus modEventBus) {
		// HIGHEST priority makes this listener run before any lower-priority listeners of the same
		// event, so these tasks are registered ahead of theirs.
		modEventBus.addListener(EventPriority.HIGHEST, TTEnderIOCompat::registerFarmTasks);
	}

	private static void registerFarmTasks(RegisterFarmTasksEvent event) {
		event.register(FarmTaskType.PLANT, InfusedSeedPlantTask.INSTANCE);
		event.register(FarmTaskType.HARVEST, InfusedGrainHarvestTask.INSTANCE);
		ThaumicTinkerer.LOGGER.info("Enabled Ender IO farming support for infused crops");
	}

	/**
	 * The task only handles seeds that are InfusedSeedsItem. Any other seed is left to other
	 * planting tasks.
	 */
	static final class InfusedSeedPlantTask implements FarmTask {
		static final InfusedSeedPlantTask INSTANCE = new InfusedSeedPlantTask();

		private InfusedSeedPlantTask() {
		}

		@Override
		public <T extends BlockEntity & FarmingMachine> FarmInteraction process(BlockPos soil, T machine) {
			ItemStack seeds = machine.getSeedsForPos(soil);
			if (!(seeds.getItem() instanceof InfusedSeedsItem)) {
				return FarmInteraction.IGNORED;
			}
			Level level = machine.getLevel();
			// Planting needs solid soil and a free space above it. If either is missing, or the
			// level is absent, the position counts as blocked rather than ignored.
			if (level == null || level.getBlockState(soil).isAir() || !level.getBlockState(soil.above()).isAir()) {
				return FarmInteraction.BLOCKED;
			}

			// Soil that is already farmland gets the seeds straight away and skips tilling.
			if (level.getBlockState(soil).getBlock() instanceof FarmBlock) {
				return used(machine.useStack(soil, seeds));
			}

			ItemStack hoe = machine.getHoe();
			if (hoe.isEmpty()) {
				return FarmInteraction.BLOCKED;
			}
			// The hoe is used on the soil first, so the later seed use meets farmland. If tilling
			// does not consume the action, the seeds are never used.
			InteractionResult tilled = machine.useStack(soil, hoe);
			if (!tilled.consumesAction()) {
				return FarmInteraction.IGNORED;
			}
			return used(machine.useStack(soil, seeds));
		}

		/**
		 * Turns a seed use into a farm result: an action that consumed counts as finished, and
		 * anything else as ignored.
		 */
		private static FarmInteraction used(InteractionResult result) {
			return result.consumesAction() ? FarmInteraction.FINISHED : FarmInteraction.IGNORED;
		}
	}

	/**
	 * Harvests only infused grain at maximum age. The crop is read from the block above the soil
	 * the machine passes in.
	 */
	static final class InfusedGrainHarvestTask implements FarmTask {
		static final InfusedGrainHarvestTask INSTANCE = new InfusedGrainHarvestTask();

		private InfusedGrainHarvestTask() {
		}

		@Override
		public <T extends BlockEntity & FarmingMachine> FarmInteraction process(BlockPos soil, T machine) {
			Level level = machine.getLevel();
			if (level == null) {
				return FarmInteraction.IGNORED;
			}
			BlockPos cropPos = soil.above();
			BlockState state = level.getBlockState(cropPos);
			if (!(state.getBlock() instanceof InfusedGrainBlock crop)) {
				return FarmInteraction.IGNORED;
			}
			if (!crop.isMaxAge(state)) {
				return FarmInteraction.IGNORED;
			}

			// A mature crop without its block entity is treated as blocked, since the drops are
			// worked out from that entity.
			if (!(level.getBlockEntity(cropPos) instanceof InfusedGrainBlockEntity cropEntity)) {
				return FarmInteraction.BLOCKED;
			}
			// Drops go through the machine with no tool. If the machine refuses them, the crop
			// stays in place.
			if (!machine.handleDrops(state, cropPos, soil, cropEntity, ItemStack.EMPTY)) {
				return FarmInteraction.BLOCKED;
			}
			// The crop is cleared to air only after its drops were taken, so a failed drop never
			// destroys a harvest.
			level.setBlockAndUpdate(cropPos, Blocks.AIR.defaultBlockState());
			return FarmInteraction.FINISHED;
		}
	}
}
