/*
 * Backs a two-slot research table that holds a scribing tool and a research note, and lets a
 * player spend aspects and ink to fill hexes on the note. serverTick ages the current note, ticks
 * the villager assistant, and periodically rolls bonus aspects from the surroundings into the
 * table's own pool. placeAspect and combineAspects draw aspects from three sources: the note's
 * supplemental aspects, the player's pool in TCResearchManager, and the table's bonus pool. Each
 * successful placement spends one point of tool durability as ink. State changes go through
 * setChangedAndSync, so they are saved and resent to clients as a full-save update tag.
 */
package thaumcraft.common.blockentities;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.items.ResearchNotesItem;
import thaumcraft.common.menu.ResearchTableMenu;
import thaumcraft.common.registry.TCBlockEntityTypes;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.HexUtils;
import thaumcraft.common.research.ResearchNoteData;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.research.VillagerResearchAssistant;

public final class ResearchTableBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider {
	public static final int TOOLS_SLOT = 0;
	public static final int NOTES_SLOT = 1;
	/**
	 * Both slots are exposed on every face; insertion is filtered by canPlaceItem, and extraction
	 * is unrestricted.
	 */
	private static final int[] SLOTS = {TOOLS_SLOT, NOTES_SLOT};
	/**
	 * Index 0 holds the tool and index 1 the note; setItem keeps each stack to at most one item.
	 */
	private final NonNullList<ItemStack> items = NonNullList.withSize(2, ItemStack.EMPTY);
	/**
	 * Table-local aspect pool, filled by recalculateBonus, spent by placement and combining, and
	 * persisted as one list entry per unit.
	 */
	private final AspectList bonusAspects = new AspectList();
	/**
	 * Counts serverTick calls since the last bonus roll; it is persisted so the cycle resumes
	 * after a reload.
	 */
	private int nextRecalculation;
	/**
	 * Ticks that the current incomplete note has sat in the table, exposed through noteAge().
	 */
	private long noteAge;
	/**
	 * Key of the note that noteAge refers to; an empty string stands for no note present.
	 */
	private String agedNoteKey = "";

	public ResearchTableBlockEntity(BlockPos pos, BlockState state) {
		super(TCBlockEntityTypes.RESEARCH_TABLE.get(), pos, state);
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, ResearchTableBlockEntity table) {
		ResearchNoteData current = table.noteData();
		String key = current == null ? "" : current.key();
		// The age resets whenever the key differs from the stored one, which covers inserting,
		// swapping and removing a note. It grows by one per tick while the same incomplete note
		// stays, and it freezes once the note is complete.
		if (!key.equals(table.agedNoteKey)) {
			table.agedNoteKey = key;
			table.noteAge = 0L;
		} else if (current != null && !current.complete()) {
			table.noteAge++;
		}
		// The assistant is ticked on every call, after the age update, so it sees this tick's age.
		VillagerResearchAssistant.tick(table);
		// Because of the pre-increment and the strict comparison, this fires on the 601st call
		// after a reset. It then rolls bonuses, lets the assistant roll, and syncs once.
		if (++table.nextRecalculation > 600) {
			table.nextRecalculation = 0;
			table.recalculateBonus((ServerLevel) level);
			VillagerResearchAssistant.naturalRoll(table);
			table.setChangedAndSync();
		}
	}

	@Nullable
	public ResearchNoteData noteData() {
		return ResearchNoteData.read(items.get(NOTES_SLOT));
	}

	public long noteAge() {
		return noteAge;
	}

	/**
	 * Public view of the private ink check.
	 */
	public boolean hasUsableInk() {
		return hasInk();
	}

	public boolean noteWasVillagerAssisted() {
		ItemStack notes = items.get(NOTES_SLOT);
		if (notes.isEmpty()) {
			return false;
		}
		// A missing custom-data component or flag reads as false, since CompoundTag.getBoolean
		// defaults to false.
		return notes.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
			.getBoolean("VillagerResearchAssisted");
	}

	/**
	 * The flag is written onto the note stack itself, so it travels with the item when the item is
	 * removed. The sync still runs when the slot is empty.
	 */
	public void markVillagerAssisted() {
		ItemStack notes = items.get(NOTES_SLOT);
		if (!notes.isEmpty()) {
			CustomData.update(DataComponents.CUSTOM_DATA, notes, tag ->
				tag.putBoolean("VillagerResearchAssisted", true));
		}
		setChangedAndSync();
	}

	/**
	 * Placement path used by the assistant. Unlike placeAspect, it spends no aspect from any
	 * source, only ink, and checkCompletion lets the caller place without finishing the note. It
	 * returns false with nothing changed on the client, without ink, with no note or a complete
	 * note, or when the note rejects the hex.
	 */
	public boolean assistantPlace(HexUtils.Hex hex, @Nullable Aspect aspect, boolean checkCompletion) {
		if (level == null || level.isClientSide || !hasInk()) {
			return false;
		}
		ItemStack notes = items.get(NOTES_SLOT);
		ResearchNoteData data = ResearchNoteData.read(notes);
		if (data == null || data.complete() || !data.place(hex, aspect)) {
			return false;
		}
		consumeInk();
		// Completion is checked before the write, so the saved note already carries its complete
		// state.
		boolean completed = checkCompletion && data.checkComplete();
		// The parsed data is written back onto the stack; otherwise the placement would not reach
		// the item.
		data.write(notes);
		items.set(NOTES_SLOT, notes);
		if (completed) {
			level.playSound(null, worldPosition, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.65F, 1.15F);
		}
		setChangedAndSync();
		return true;
	}

	/**
	 * Each call adds only a few units: one possible Entropy in darkness, up to three Air rolls by
	 * height, then at most one unit from the surrounding cube. For example, with a max build
	 * height of 320 the Air thresholds are Y above 160, 211.2 and 240, so a table at Y 250 gets
	 * three independent 1-in-20 rolls.
	 */
	private void recalculateBonus(ServerLevel level) {
		// Entropy needs night, raw light below 4 above the table, no view of the sky, and a
		// 1-in-20 roll.
		if (!level.isDay() && level.getMaxLocalRawBrightness(worldPosition.above()) < 4
			&& !level.canSeeSky(worldPosition.above()) && level.random.nextInt(20) == 0) {
			bonusAspects.add(Aspect.ENTROPY, 1);
		}
		if (worldPosition.getY() > level.getMaxBuildHeight() * 0.5F && level.random.nextInt(20) == 0) {
			bonusAspects.add(Aspect.AIR, 1);
		}
		if (worldPosition.getY() > level.getMaxBuildHeight() * 0.66F && level.random.nextInt(20) == 0) {
			bonusAspects.add(Aspect.AIR, 1);
		}
		if (worldPosition.getY() > level.getMaxBuildHeight() * 0.75F && level.random.nextInt(20) == 0) {
			bonusAspects.add(Aspect.AIR, 1);
		}
		// Scans the 17×17×17 cube (4913 positions) in x, then y, then z order. The first
		// successful roll returns, so the neighborhood adds at most one unit per call, and earlier
		// positions in the order get their rolls first.
		for (int x = -8; x <= 8; x++) {
			for (int y = -8; y <= 8; y++) {
				for (int z = -8; z <= 8; z++) {
					BlockState nearby = level.getBlockState(worldPosition.offset(x, y, z));
					EnvironmentalBonus bonus = environmentalBonus(nearby);
					// An environmental source rolls only while the table holds none of that
					// aspect. If the roll fails, the same block still falls through to the shelf
					// and jar checks below.
					if (bonus != null && bonusAspects.amount(bonus.aspect()) < 1
						&& level.random.nextInt(bonus.chance()) == 0) {
						bonusAspects.add(bonus.aspect(), 1);
						return;
					}
					// Bookshelves (1 in 300) and brain jars (1 in 200) add a uniformly chosen
					// aspect from the full ordered list, whatever the current amounts are.
					if (nearby.is(Blocks.BOOKSHELF) && level.random.nextInt(300) == 0) {
						ArrayList<Aspect> all = new ArrayList<>(Aspect.ordered());
						bonusAspects.add(all.get(level.random.nextInt(all.size())), 1);
						return;
					}
					if (nearby.is(TCBlocks.BRAIN_JAR.get()) && level.random.nextInt(200) == 0) {
						ArrayList<Aspect> all = new ArrayList<>(Aspect.ordered());
						bonusAspects.add(all.get(level.random.nextInt(all.size())), 1);
						return;
					}
				}
			}
		}
	}

	@Nullable
	private static EnvironmentalBonus environmentalBonus(BlockState state) {
		if (state.is(TCBlocks.AIR_CRYSTAL_CLUSTER.get())) return new EnvironmentalBonus(Aspect.AIR, 10);
		if (state.is(TCBlocks.FIRE_CRYSTAL_CLUSTER.get())) return new EnvironmentalBonus(Aspect.FIRE, 10);
		if (state.is(TCBlocks.WATER_CRYSTAL_CLUSTER.get())) return new EnvironmentalBonus(Aspect.WATER, 10);
		if (state.is(TCBlocks.EARTH_CRYSTAL_CLUSTER.get())) return new EnvironmentalBonus(Aspect.EARTH, 10);
		if (state.is(TCBlocks.ORDER_CRYSTAL_CLUSTER.get())) return new EnvironmentalBonus(Aspect.ORDER, 10);
		if (state.is(TCBlocks.ENTROPY_CRYSTAL_CLUSTER.get())) return new EnvironmentalBonus(Aspect.ENTROPY, 10);
		if (state.is(TCBlocks.AIR_INFUSED_STONE.get())) return new EnvironmentalBonus(Aspect.AIR, 20);
		if (state.is(TCBlocks.FIRE_INFUSED_STONE.get()) || state.is(BlockTags.FIRE) || state.is(Blocks.LAVA)) {
			return new EnvironmentalBonus(Aspect.FIRE, 20);
		}
		if (state.is(TCBlocks.WATER_INFUSED_STONE.get())) return new EnvironmentalBonus(Aspect.WATER, 20);
		if (state.is(Blocks.WATER)) return new EnvironmentalBonus(Aspect.WATER, 15);
		if (state.is(TCBlocks.EARTH_INFUSED_STONE.get()) || state.is(BlockTags.DIRT))
			return new EnvironmentalBonus(Aspect.EARTH, 20);
		if (state.is(TCBlocks.ORDER_INFUSED_STONE.get()) || isOrderSource(state))
			return new EnvironmentalBonus(Aspect.ORDER, 20);
		if (state.is(TCBlocks.ENTROPY_INFUSED_STONE.get())) return new EnvironmentalBonus(Aspect.ENTROPY, 20);
		return null;
	}

	/**
	 * Torches, redstone parts, pistons, levers, buttons, tripwire hooks and rails count as Order
	 * sources, alongside Order infused stone.
	 */
	private static boolean isOrderSource(BlockState state) {
		return state.is(Blocks.TORCH) || state.is(Blocks.WALL_TORCH) || state.is(Blocks.REDSTONE_TORCH)
			|| state.is(Blocks.REDSTONE_WALL_TORCH) || state.is(Blocks.REDSTONE_WIRE)
			|| state.is(Blocks.REPEATER) || state.is(Blocks.COMPARATOR) || state.is(Blocks.PISTON)
			|| state.is(Blocks.STICKY_PISTON) || state.is(Blocks.LEVER) || state.is(BlockTags.BUTTONS)
			|| state.is(Blocks.TRIPWIRE_HOOK) || state.is(BlockTags.RAILS);
	}

	/**
	 * The chance is the bound passed to nextInt, so a chance of 10 means a 1-in-10 roll.
	 */
	private record EnvironmentalBonus(Aspect aspect, int chance) {
	}

	/**
	 * Fills or clears hex (q, r) on the note for a player. With an aspect, the entry must be type
	 * 0, and one unit is taken from the note's supplemental aspects first, then the player's pool,
	 * then the table's bonus. With null, the entry must be type 2. Every rejected case returns
	 * false with nothing spent; only missing ink produces a warning.
	 */
	public boolean placeAspect(int q, int r, @Nullable Aspect aspect, Player player) {
		if (level == null || level.isClientSide) {
			return false;
		}
		if (!hasInk()) {
			warnNoInk(player);
			return false;
		}
		ItemStack notes = items.get(NOTES_SLOT);
		ResearchNoteData data = ResearchNoteData.read(notes);
		if (data == null || data.complete()) {
			return false;
		}
		HexUtils.Hex hex = new HexUtils.Hex(q, r);
		ResearchNoteData.HexEntry old = data.entry(hex);
		if (old == null) {
			return false;
		}
		boolean usedBonus = false;
		boolean consumedPool = false;
		boolean consumedSupplement = false;
		if (aspect != null) {
			if (old.type() != 0) {
				return false;
			}
			// available sums all three sources, so this passes if any one of them holds a unit.
			if (available(player, aspect, data) <= 0) {
				return false;
			}
			// Holders of RESEARCHER2 keep the aspect on a 10% roll, which skips every source
			// below; the hex is still filled.
			boolean preserveAspect = TCResearchManager.has(player, "RESEARCHER2")
				&& preservesPlacedAspect(true, level.random.nextFloat());
			if (!preserveAspect) {
				if (data.consumeSupplementalAspect(aspect, 1)) {
					consumedSupplement = true;
				} else if (TCResearchManager.getAspectPool(player, aspect) > 0) {
					consumedPool = TCResearchManager.consumeAspectPool(player, aspect, 1);
					// A failed pool withdrawal aborts before anything else is spent.
					if (!consumedPool) {
						return false;
					}
				} else if (bonusAspects.amount(aspect) > 0) {
					bonusAspects.remove(aspect, 1);
					usedBonus = true;
				} else {
					return false;
				}
			}
		} else {
			if (old.type() != 2) {
				return false;
			}
		}
		// If the note rejects the placement, the one unit taken goes back to the source recorded
		// by these flags. A preserved aspect set no flag and needs no refund.
		if (!data.place(hex, aspect)) {
			if (aspect != null) {
				if (consumedSupplement) {
					data.addSupplementalAspect(aspect, 1);
				} else if (usedBonus) {
					bonusAspects.add(aspect, 1);
				} else if (consumedPool) {
					TCResearchManager.addAspectPool(player, aspect, 1);
				}
			}
			return false;
		}
		// Clearing a hex that held an aspect refunds it to the player's pool with a 50% chance for
		// RESEARCHER2, 25% for RESEARCHER1, and otherwise never, since nextFloat() is never below
		// 0.
		if (aspect == null && old.aspect() != null) {
			float chance = TCResearchManager.has(player, "RESEARCHER2") ? 0.5F
				: TCResearchManager.has(player, "RESEARCHER1") ? 0.25F : 0.0F;
			if (level.random.nextFloat() < chance) {
				TCResearchManager.addAspectPool(player, old.aspect(), 1);
			}
		}
		// Ink is spent only after the placement succeeded, one durability point per hex.
		consumeInk();
		boolean completed = data.checkComplete();
		data.write(notes);
		items.set(NOTES_SLOT, notes);
		if (completed) {
			player.displayClientMessage(Component.translatable("message.thaumcraft.research_note_complete"), true);
			level.playSound(null, worldPosition, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.65F, 1.15F);
		} else if (!hasInk()) {
			warnNoInk(player);
		}
		setChangedAndSync();
		return true;
	}

	/**
	 * Merges two aspects into the first compound in Aspect.ordered() whose two components are
	 * exactly these, in either order. Both inputs must be available from some source. A pair of
	 * the same aspect needs two units; for example, Air plus Air requires available(Air) of at
	 * least 2.
	 */
	public boolean combineAspects(Aspect first, Aspect second, Player player) {
		if (level == null || level.isClientSide || first == null || second == null) {
			return false;
		}
		Aspect result = Aspect.ordered().stream()
			.filter(aspect -> !aspect.isPrimal() && aspect.components().size() == 2)
			.filter(aspect -> aspect.components().get(0) == first && aspect.components().get(1) == second
				|| aspect.components().get(0) == second && aspect.components().get(1) == first)
			.findFirst()
			.orElse(null);
		ItemStack notes = items.get(NOTES_SLOT);
		ResearchNoteData data = ResearchNoteData.read(notes);
		if (result == null || available(player, first, data) < 1 || available(player, second, data) < 1
			|| first == second && available(player, first, data) < 2) {
			return false;
		}
		// consumeAvailable returns true only when it took from the note, so usedNote is true if
		// either input came from the note.
		boolean usedNote = consumeAvailable(player, first, data);
		usedNote |= consumeAvailable(player, second, data);
		// Read before any discovery below, so it reflects whether the player knew the result
		// before this combine.
		boolean firstDiscovery = !TCResearchManager.hasDiscoveredAspect(player, result);
		// If either input came from the note, the result returns to the note's supplemental
		// aspects and is marked discovered. Otherwise it goes to the player's pool: three units on
		// first discovery and one after that.
		if (usedNote && data != null) {
			data.addSupplementalAspect(result, 1);
			TCResearchManager.discoverAspect(player, result);
			data.write(notes);
			items.set(NOTES_SLOT, notes);
		} else {
			TCResearchManager.addAspectPool(player, result, firstDiscovery ? 3 : 1);
		}
		player.displayClientMessage(
			Component.translatable("message.thaumcraft.aspect_combined", result.displayName()), true);
		level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.4F, 1.1F);
		setChangedAndSync();
		return true;
	}

	/**
	 * Units usable for one aspect: note supplemental plus table bonus plus player pool. A missing
	 * note contributes zero.
	 */
	private int available(Player player, Aspect aspect, @Nullable ResearchNoteData note) {
		return (note == null ? 0 : note.supplementalAmount(aspect)) + bonusAspects.amount(aspect)
			+ TCResearchManager.getAspectPool(player, aspect);
	}

	/**
	 * Takes one unit, preferring the note, then the player's pool, then the table's bonus. Callers
	 * check available first, so some source holds a unit.
	 */
	private boolean consumeAvailable(Player player, Aspect aspect, @Nullable ResearchNoteData note) {
		if (note != null && note.consumeSupplementalAspect(aspect, 1)) {
			return true;
		}
		if (TCResearchManager.getAspectPool(player, aspect) > 0) {
			TCResearchManager.consumeAspectPool(player, aspect, 1);
		} else {
			bonusAspects.remove(aspect, 1);
		}
		return false;
	}

	/**
	 * Pure rule, kept apart from the random source. It returns true only for RESEARCHER2 with a
	 * roll below 0.1, so a roll of 0.05 preserves the aspect and 0.1 does not.
	 */
	public static boolean preservesPlacedAspect(boolean researcherTwo, float randomRoll) {
		return researcherTwo && randomRoll < 0.1F;
	}

	public void noteDuplicated(ItemStack notes) {
		// Compares by identity, so only the exact instance in the notes slot triggers a sync; an
		// equal copy does not.
		if (notes == items.get(NOTES_SLOT)) {
			setChangedAndSync();
		}
	}

	private boolean hasInk() {
		ItemStack tools = items.get(TOOLS_SLOT);
		return ResearchNotesItem.isUsableScribingTool(tools);
	}

	private void consumeInk() {
		ItemStack tools = items.get(TOOLS_SLOT);
		// Ink is tool durability: each use adds one damage, capped at max damage, so a fully
		// damaged tool stays at the cap.
		tools.setDamageValue(Math.min(tools.getMaxDamage(), tools.getDamageValue() + 1));
	}

	/**
	 * Throttles the message per player through persistent data. A stored tick of 0 counts as never
	 * warned, and a repeat within 40 game ticks of the last warning is dropped.
	 */
	private void warnNoInk(Player player) {
		if (level == null || level.isClientSide) {
			return;
		}
		CompoundTag persistentData = player.getPersistentData();
		long now = level.getGameTime();
		long last = persistentData.getLong("ThaumcraftResearchTableNoInkNotice");
		if (last != 0L && now - last < 40L) {
			return;
		}
		persistentData.putLong("ThaumcraftResearchTableNoInkNotice", now);
		player.displayClientMessage(
			Component.translatable("tile.researchtable.noink.0").append(" ")
				.append(Component.translatable("tile.researchtable.noink.1")),
			true);
		level.playSound(null, worldPosition, SoundEvents.INK_SAC_USE, SoundSource.BLOCKS, 0.55F, 0.75F);
	}

	public int bonusAmount(Aspect aspect) {
		return bonusAspects.amount(aspect);
	}

	/**
	 * Sums bonus and note supplemental aspects; unlike available, it leaves out the player's pool.
	 */
	public int displayedBonusAmount(Aspect aspect) {
		ResearchNoteData note = ResearchNoteData.read(items.get(NOTES_SLOT));
		return bonusAspects.amount(aspect) + (note == null ? 0 : note.supplementalAmount(aspect));
	}

	@Override
	public Component getDisplayName() {
		return Component.translatable("container.thaumcraft.research_table");
	}

	@Nullable
	@Override
	public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
		return new ResearchTableMenu(id, inventory, this);
	}

	@Override
	public int getContainerSize() {
		return 2;
	}

	@Override
	public boolean isEmpty() {
		return items.stream().allMatch(ItemStack::isEmpty);
	}

	@Override
	public ItemStack getItem(int slot) {
		// Out-of-range slots read as empty instead of throwing.
		return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		// Syncs only when something was actually removed.
		ItemStack result = ContainerHelper.removeItem(items, slot, amount);
		if (!result.isEmpty()) {
			setChangedAndSync();
		}
		return result;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		// Takes the whole stack without marking the table changed or syncing it.
		return slot >= 0 && slot < items.size() ? ContainerHelper.takeItem(items, slot) : ItemStack.EMPTY;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		if (slot < 0 || slot >= items.size()) {
			return;
		}
		// Stores a copy holding at most one item: a stack of 16 becomes 1, and an empty stack
		// stays at 0. The caller's stack object is not kept.
		items.set(slot, stack.copyWithCount(Math.min(1, stack.getCount())));
		setChangedAndSync();
	}

	@Override
	public boolean stillValid(Player player) {
		// A squared distance of 64 keeps the player within 8 blocks of the block centre, and the
		// block entity at the position must still be this instance.
		return level != null && level.getBlockEntity(worldPosition) == this
			&& player.distanceToSqr(worldPosition.getCenter()) <= 64.0;
	}

	@Override
	public boolean canPlaceItem(int slot, ItemStack stack) {
		if (slot == TOOLS_SLOT) {
			return ResearchNotesItem.isUsableScribingTool(stack);
		}
		// Any slot other than the two named ones rejects insertion.
		return slot == NOTES_SLOT && stack.is(TCItems.RESEARCH_NOTES.get());
	}

	@Override
	public void clearContent() {
		items.clear();
		setChangedAndSync();
	}

	@Override
	public int[] getSlotsForFace(Direction side) {
		return SLOTS;
	}

	@Override
	public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
		return canPlaceItem(slot, stack);
	}

	@Override
	public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
		// Extraction is allowed from every slot and face without checks.
		return true;
	}

	/**
	 * setChanged marks the data for saving. On the server, sendBlockUpdated makes clients receive
	 * getUpdatePacket so they see the new slots and bonus pool; on the client, only the mark
	 * happens.
	 */
	private void setChangedAndSync() {
		setChanged();
		if (level != null && !level.isClientSide) {
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
		}
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// A missing key loads as an empty slot, which matches saveAdditional omitting empty slots.
		items.set(TOOLS_SLOT, tag.contains("Tool") ? InfusionStackCodec.load(tag.getCompound("Tool"), registries) : ItemStack.EMPTY);
		items.set(NOTES_SLOT, tag.contains("Notes") ? InfusionStackCodec.load(tag.getCompound("Notes"), registries) : ItemStack.EMPTY);
		nextRecalculation = tag.getInt("nextRecalc");
		noteAge = tag.getLong("villagerNoteAge");
		agedNoteKey = tag.getString("villagerNoteKey");
		// The existing pool is emptied first, through a copy of its aspects. The same instance can
		// be loaded again later, and without this step the entries would add onto the old units.
		for (Aspect existing : new ArrayList<>(bonusAspects.aspects())) {
			bonusAspects.remove(existing);
		}
		ListTag list = tag.getList("bonusAspects", Tag.TAG_COMPOUND);
		for (int index = 0; index < list.size(); index++) {
			// Each entry adds one unit, so three AIR entries restore AIR 3; unknown tags are
			// skipped.
			Aspect aspect = Aspect.get(list.getCompound(index).getString("tag"));
			if (aspect != null) {
				bonusAspects.add(aspect, 1);
			}
		}
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		if (!items.get(TOOLS_SLOT).isEmpty()) {
			tag.put("Tool", InfusionStackCodec.save(items.get(TOOLS_SLOT), registries));
		}
		if (!items.get(NOTES_SLOT).isEmpty()) {
			tag.put("Notes", InfusionStackCodec.save(items.get(NOTES_SLOT), registries));
		}
		// The counter, age and note key are saved so the recalculation cycle and note aging resume
		// after a reload.
		tag.putInt("nextRecalc", nextRecalculation);
		tag.putLong("villagerNoteAge", noteAge);
		tag.putString("villagerNoteKey", agedNoteKey);
		// Bonus aspects are stored as one entry per unit
		ListTag list = new ListTag();
		for (Aspect aspect : bonusAspects.aspects()) {
			for (int count = 0; count < bonusAspects.amount(aspect); count++) {
				CompoundTag entry = new CompoundTag();
				entry.putString("tag", aspect.tag());
				list.add(entry);
			}
		}
		tag.put("bonusAspects", list);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// The update tag is the full save, so clients receive the slots, counters and bonus
		// aspects.
		return saveWithoutMetadata(registries);
	}

	@Nullable
	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		// The packet carries the data from getUpdateTag.
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
