/*
 * Lets a wizard villager near a research table finish that table's note by placing aspects one hex
 * at a time. tryStart checks the note, finds a wizard and plans the missing links with solve, a
 * breadth-first search over hexes and aspects. The plan is stored as a Session in a static map
 * keyed by dimension and block position. Each call to tick for that table moves the villager,
 * counts down a randomised pause and applies one action through assistantPlace. naturalRoll is a
 * random, unforced way into tryStart.
 */
package thaumcraft.common.research;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.ResearchTableBlockEntity;
import thaumcraft.common.worldgen.village.TCVillageWorldgen;

/**
 * Server-side helper that lets a nearby wizard villager finish a research
 * note on a research table, one hex at a time.
 */
public final class VillagerResearchAssistant {
	/**
	 * Live sessions keyed by id(), so there is at most one per table position and dimension. Only
	 * tick removes entries, when a session ends.
	 */
	private static final Map<String, Session> ACTIVE = new HashMap<>();

	private VillagerResearchAssistant() {
	}

	/**
	 * Returns true only when a session was created. When forced is true, the age and placed-symbol
	 * threshold is skipped and the base delay is 25 instead of 55.
	 */
	public static boolean tryStart(ResearchTableBlockEntity table, boolean forced) {
		if (!(table.getLevel() instanceof ServerLevel level)) return false;
		String id = id(level, table.getBlockPos());
		if (ACTIVE.containsKey(id)) return false;
		ResearchNoteData note = table.noteData();
		if (note == null || note.complete() || table.noteWasVillagerAssisted() || !table.hasUsableInk()) return false;
		Villager wizard = nearestWizard(level, table.getBlockPos());
		if (wizard == null) return false;
		// Type 1 entries count as target symbols and type 2 as placed links, the same meaning
		// solve and connectedTargets give them.
		int targets = 0;
		int linked = 0;
		for (var entry : note.entries().values()) {
			if (entry.type() == 1) targets++;
			if (entry.type() == 2) linked++;
		}
		// Unforced assistance only for old notes that already have enough placed symbols.
		if (!forced && (table.noteAge() < 36000L || linked < Math.max(3, targets / 3))) return false;
		// Worked threshold for the check above: 12 targets need max(3, 12/3) = 4 linked symbols,
		// and 6 targets need 3. An empty plan, from an unreachable target or nothing left to fill,
		// aborts before the note is marked.
		List<Action> completion = solve(note);
		if (completion.isEmpty()) return false;

		// Start with a visible mistake: a wrong aspect, then a clear, then the actual solution.
		ArrayList<Action> actions = new ArrayList<>();
		Action first = completion.getFirst();
		// The wrong aspect is the first one in Aspect.ordered() that differs from the planned
		// aspect. AIR is used only if no aspect differs.
		Aspect wrong = Aspect.ordered().stream().filter(a -> a != first.aspect).findFirst().orElse(Aspect.AIR);
		actions.add(new Action(first.hex, wrong));
		actions.add(new Action(first.hex, null));
		actions.addAll(completion);
		// Marked before the session is stored, so the assisted check above refuses this note again
		// even after the session ends.
		table.markVillagerAssisted();
		// The first pause is twice the base, for example 50 tick calls when forced.
		ACTIVE.put(id, new Session(wizard, actions, forced ? 25 : 55));
		wizard.getNavigation().moveTo(table.getBlockPos().getX() + 0.5,
				table.getBlockPos().getY(), table.getBlockPos().getZ() + 0.5, 0.55);
		level.playSound(null, table.getBlockPos(), SoundEvents.VILLAGER_AMBIENT, SoundSource.NEUTRAL, 0.8F, 1.15F);
		return true;
	}

	/**
	 * Each call is one countdown step. The session ends after more than 2400 calls, or if the
	 * villager dies or is beyond 18 blocks, or if the note is gone or complete.
	 */
	public static void tick(ResearchTableBlockEntity table) {
		if (!(table.getLevel() instanceof ServerLevel level)) return;
		String id = id(level, table.getBlockPos());
		Session s = ACTIVE.get(id);
		if (s == null) return;
		Villager v = s.wizard;
		if (++s.life > 600 * 4 || !v.isAlive() || v.distanceToSqr(table.getBlockPos().getCenter()) > 18 * 18
				|| table.noteData() == null || table.noteData().complete()) {
			ACTIVE.remove(id);
			return;
		}
		v.getLookControl().setLookAt(table.getBlockPos().getX() + 0.5,
				table.getBlockPos().getY() + 0.8, table.getBlockPos().getZ() + 0.5);
		level.sendParticles(ParticleTypes.PORTAL, v.getX(), v.getY() + 1.0, v.getZ(),
				2, 0.32, 0.65, 0.32, 0.015);
		if ((level.getGameTime() % 3L) == 0L)
			level.sendParticles(ParticleTypes.ENCHANT, v.getX(), v.getY() + 1.25, v.getZ(),
					2, 0.38, 0.55, 0.38, 0.025);
		// Beyond 3.2 blocks the villager is sent back toward the table. The delay is held at 12 or
		// more so that it pauses after arriving.
		if (v.distanceToSqr(table.getBlockPos().getCenter()) > 3.2 * 3.2) {
			v.getNavigation().moveTo(table.getBlockPos().getX() + 0.5,
				table.getBlockPos().getY(), table.getBlockPos().getZ() + 0.5, 0.55);
			s.delay = Math.max(s.delay, 12);
			return;
		}
		v.getNavigation().stop();
		// Actions run only when the countdown falls to zero or below.
		if (--s.delay > 0) return;
		// The session therefore ends one full pause after the last action rather than straight
		// after it.
		if (s.index >= s.actions.size()) {
			ACTIVE.remove(id);
			return;
		}
		Action action = s.actions.get(s.index++);
		// index has already been incremented, so the flag is false for the first two actions (the
		// wrong aspect and its clear) and true for every action from solve.
		boolean success = table.assistantPlace(action.hex, action.aspect, s.index > 2);
		v.swing(InteractionHand.MAIN_HAND);
		level.sendParticles(action.aspect == null ? ParticleTypes.SMOKE : ParticleTypes.ENCHANT,
				table.getBlockPos().getX() + 0.5, table.getBlockPos().getY() + 1.05,
				table.getBlockPos().getZ() + 0.5, action.aspect == null ? 5 : 8, 0.35, 0.08, 0.35, 0.02);
		level.playSound(null, table.getBlockPos(), action.aspect == null ? SoundEvents.BRUSH_GENERIC : SoundEvents.INK_SAC_USE,
				SoundSource.BLOCKS, 0.55F, action.aspect == null ? 0.65F : 1.15F);
		// The next pause ranges from base to twice base, for example 25 to 50 for a forced
		// session.
		s.delay = s.baseDelay + level.random.nextInt(s.baseDelay + 1);
		// A failed clear lets the session continue, but a failed aspect placement ends it.
		if (!success && action.aspect != null) ACTIVE.remove(id);
	}

	/** Small random chance to start assistance on an old note while no player is close. */
	public static boolean naturalRoll(ResearchTableBlockEntity table) {
		// Requires the same note age as an unforced start and no player inside the box inflated 5
		// blocks around the table.
		if (!(table.getLevel() instanceof ServerLevel level) || table.noteAge() < 36000L) return false;
		if (!level.getEntitiesOfClass(Player.class,
				new AABB(table.getBlockPos()).inflate(5.0)).isEmpty()) return false;
		// A 1 in 240 chance per call, after which tryStart still applies all its unforced checks.
		return level.random.nextInt(240) == 0 && tryStart(table, false);
	}

	@Nullable
	private static Villager nearestWizard(ServerLevel level, BlockPos pos) {
		// Searches a box inflated 14 blocks around the table and picks the wizard with the
		// smallest squared distance to the block centre, or null if there is none.
		return level.getEntitiesOfClass(Villager.class, new AABB(pos).inflate(14.0),
				v -> v.getVillagerData().getProfession() == TCVillageWorldgen.WIZARD.get())
				.stream().min(Comparator.comparingDouble(v -> v.distanceToSqr(pos.getCenter()))).orElse(null);
	}

	/**
	 * Copies the note into a mutable cell map. For each target not yet joined to the first target,
	 * it searches a path from that joined group to the target. Only type 0 cells on the path
	 * become actions, and they are written back as type 2 so later searches treat them as links.
	 * Any unreachable target makes the whole plan empty.
	 */
	private static List<Action> solve(ResearchNoteData note) {
		LinkedHashMap<String, Cell> cells = new LinkedHashMap<>();
		List<HexUtils.Hex> targets = new ArrayList<>();
		for (var e : note.entries().values()) {
			cells.put(e.hex().key(), new Cell(e.hex(), e.aspect(), e.type()));
			if (e.type() == 1) targets.add(e.hex());
		}
		if (targets.isEmpty()) return List.of();
		ArrayList<Action> result = new ArrayList<>();
		for (HexUtils.Hex target : targets) {
			// Recomputed on each pass because cells written for earlier targets may already join
			// this target.
			if (connectedTargets(cells, targets).contains(target.key())) continue;
			List<Action> path = pathTo(cells, targets.getFirst(), target);
			if (path.isEmpty()) return List.of();
			for (Action action : path) {
				Cell old = cells.get(action.hex.key());
				if (old != null && old.type == 0) {
					cells.put(action.hex.key(), new Cell(action.hex, action.aspect, 2));
					result.add(action);
				}
			}
		}
		return result;
	}

	/**
	 * Breadth-first flood from the first given hex across cells that hold an aspect and have type
	 * 1 or higher, stepping only between related aspects. The returned keys always include the
	 * start hex.
	 */
	private static Set<String> connectedTargets(Map<String, Cell> cells, List<HexUtils.Hex> targets) {
		Set<String> seen = new HashSet<>();
		ArrayDeque<HexUtils.Hex> queue = new ArrayDeque<>();
		queue.add(targets.getFirst());
		while (!queue.isEmpty()) {
			HexUtils.Hex h = queue.removeFirst();
			if (!seen.add(h.key())) continue;
			Cell c = cells.get(h.key());
			if (c == null || c.aspect == null || c.type < 1) continue;
			for (int d = 0; d < 6; d++) {
				Cell n = cells.get(h.neighbour(d).key());
				if (n != null && n.aspect != null && n.type >= 1
						&& ResearchNoteData.related(c.aspect, n.aspect)) queue.add(n.hex);
			}
		}
		return seen;
	}

	/**
	 * Breadth-first search over pairs of hex and aspect, so a blank cell may be reached with
	 * several aspects. Starts are every aspect-holding cell joined to the root, and the search
	 * stops after 12000 seen states. It returns the steps after the start up to and including the
	 * goal, or an empty list.
	 */
	private static List<Action> pathTo(Map<String, Cell> cells, HexUtils.Hex root, HexUtils.Hex goal) {
		record State(HexUtils.Hex hex, Aspect aspect) {
			String key() { return hex.key() + "|" + aspect.tag(); }
		}
		ArrayDeque<State> queue = new ArrayDeque<>();
		Map<String, State> parent = new HashMap<>();
		Set<String> seen = new HashSet<>();
		// All symbols connected to the root are valid starting points.
		Set<String> connected = connectedTargets(cells, List.of(root));
		for (String key : connected) {
			Cell c = cells.get(key);
			if (c == null || c.aspect == null) continue;
			State s = new State(c.hex, c.aspect);
			queue.add(s); seen.add(s.key());
		}
		State found = null;
		while (!queue.isEmpty() && seen.size() < 12000) {
			State cur = queue.removeFirst();
			if (cur.hex.equals(goal)) { found = cur; break; }
			for (int d = 0; d < 6; d++) {
				HexUtils.Hex nh = cur.hex.neighbour(d);
				Cell cell = cells.get(nh.key());
				if (cell == null) continue;
				// Cells that already hold an aspect keep it. Blank cells are tried with each
				// aspect in Aspect.ordered() order.
				for (Aspect a : cell.aspect != null ? List.of(cell.aspect) : Aspect.ordered()) {
					if (!ResearchNoteData.related(cur.aspect, a)) continue;
					State ns = new State(nh, a);
					if (seen.add(ns.key())) { parent.put(ns.key(), cur); queue.add(ns); }
				}
			}
		}
		if (found == null) return List.of();
		ArrayList<Action> rev = new ArrayList<>();
		State at = found;
		// Start states have no parent entry, so the backward walk stops without adding them.
		while (parent.containsKey(at.key())) { rev.add(new Action(at.hex, at.aspect)); at = parent.get(at.key()); }
		Collections.reverse(rev);
		return rev;
	}

	private static String id(ServerLevel level, BlockPos pos) {
		return level.dimension().location() + ":" + pos.asLong();
	}

	private record Action(HexUtils.Hex hex, @Nullable Aspect aspect) {}
	private record Cell(HexUtils.Hex hex, @Nullable Aspect aspect, int type) {}
	/**
	 * index points at the next action, delay is the countdown in tick calls and life counts calls
	 * since the start.
	 */
	private static final class Session {
		final Villager wizard;
		final List<Action> actions;
		final int baseDelay;
		int index;
		int delay;
		int life;
		Session(Villager wizard, List<Action> actions, int baseDelay) {
			this.wizard = wizard; this.actions = actions; this.baseDelay = baseDelay; this.delay = baseDelay * 2;
		}
	}
}
