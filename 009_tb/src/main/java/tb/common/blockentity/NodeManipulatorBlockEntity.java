/*
 * Works each server tick on the aura node block entity directly below, choosing the action from
 * the focus held in its block state. serverTick resets progress when no focus is set and otherwise
 * dispatches to applyFocus, skipping the first tick. It then records the node's vis per aspect so
 * efficiency can compare the next tick against this one. One workTime counter is shared by every
 * timed focus, so switching focus carries its count over. Only workTime is saved; the snapshot and
 * firstTick are rebuilt after loading.
 */
package tb.common.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import tb.common.block.NodeManipulatorBlock;
import tb.common.item.NodeManipulatorFocusItem;
import tb.common.registry.TBBlockEntityTypes;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.entities.AspectOrbEntity;

public final class NodeManipulatorBlockEntity extends BlockEntity {

    /**
     * Ticks accumulated toward the current focus's threshold; reset to 0 whenever a threshold
     * fires or the focus is removed.
     */
    private int workTime;
    /**
     * Previous tick's vis keyed by aspect tag, read by efficiency to detect a drop since the last
     * tick.
     */
    private final Map<String, Integer> nodeAspects = new HashMap<>();
    /**
     * Set again on load, so the first tick after creation or loading only takes a snapshot and
     * applies no focus.
     */
    private boolean firstTick = true;

    public NodeManipulatorBlockEntity(BlockPos pos, BlockState state) {
        super(TBBlockEntityTypes.NODE_MANIPULATOR.get(), pos, state);
    }

    public static void serverTick(
            Level level,
            BlockPos pos,
            BlockState state,
            NodeManipulatorBlockEntity manipulator) {
        // The manipulated node sits directly below the manipulator.
        if (!(level.getBlockEntity(pos.below()) instanceof AuraNodeBlockEntity node)) {
            // With no node below, nothing changes: firstTick stays set and the snapshot is not
            // refreshed.
            return;
        }

        var focus = state.getValue(NodeManipulatorBlock.FOCUS);
        if (focus == NodeManipulatorBlock.FocusState.NONE) {
            manipulator.workTime = 0;
        }
        if (focus != NodeManipulatorBlock.FocusState.NONE && !manipulator.firstTick) {
            manipulator.applyFocus(level, pos, node, focus.kind());
        }
        manipulator.firstTick = false;
        // Taken after applyFocus, so any boost made this tick is part of the baseline for the next
        // comparison.
        manipulator.snapshot(node.getAspects());
    }

    private void applyFocus(
            Level level,
            BlockPos pos,
            AuraNodeBlockEntity node,
            NodeManipulatorFocusItem.Kind kind) {
        switch (kind) {
            // Only nodes without a modifier progress; the test is > 24000, so 24001 counting ticks
            // pass before the next tick makes the node bright.
            case BRIGHTNESS -> {
                if (node.getNodeModifier() == null) {
                    if (workTime > 24_000) {
                        workTime = 0;
                        node.setNodeModifier(NodeModifier.BRIGHT);
                        node.setChangedAndSync();
                        break;
                    }
                    workTime++;
                }
            }
            case DESTRUCTION -> {
                destruction(level, pos, node);
            }
            case EFFICIENCY -> efficiency(level, node);
            case HUNGER -> transformType(node, NodeType.HUNGRY, 6_000);
            case INSTABILITY -> transformType(node, NodeType.UNSTABLE, 8_400);
            case PURITY -> transformType(node, NodeType.PURE, 3_600);
            case SINISTER -> transformType(node, NodeType.DARK, 7_200);
            case SPEED -> speed(level, node);
            case STABILITY -> stability(node);
            case TAINT -> transformType(node, NodeType.TAINTED, 7_200);
            default -> {
            }
        }
        // Marks this entity dirty on every tick that has a focus, including ticks where nothing
        // changed.
        setChanged();
    }

    private void destruction(Level level, BlockPos pos, AuraNodeBlockEntity node) {
        NodeModifier modifier = node.getNodeModifier();
        // Per-modifier delay: bright 1200, pale 3600, fading 7200, none 2400.
        int required = modifier == NodeModifier.BRIGHT
                ? 1_200
                : modifier == NodeModifier.PALE
                        ? 3_600
                        : modifier == NodeModifier.FADING ? 7_200 : 2_400;
        if (workTime >= required) {
            workTime = 0;
            if (modifier == NodeModifier.FADING) {
                level.removeBlock(pos.below(), false);
            } else {
                // Each completed delay steps the node down one stage (bright to none, none to
                // pale, pale to fading), and a fading node is removed. For example, an unmodified
                // node needs 2400 counting ticks to become pale, then 3600 more to become fading.
                node.setNodeModifier(
                        modifier == NodeModifier.BRIGHT
                                ? null
                                : modifier == NodeModifier.PALE
                                        ? NodeModifier.FADING
                                        : NodeModifier.PALE);
                node.setChangedAndSync();
            }
            return;
        }

        workTime++;
        AspectList aspects = node.getAspects();
        // On game ticks divisible by 10, and only if the node has aspects, spawns one orb of a
        // randomly picked aspect at the centre of the node block.
        if (level.getGameTime() % 10L == 0L && !aspects.aspects().isEmpty()) {
            Aspect aspect = aspects.aspects().get(level.random.nextInt(aspects.aspects().size()));
            level.addFreshEntity(new AspectOrbEntity(
                    level,
                    pos.getX() + 0.5D,
                    pos.getY() - 0.5D,
                    pos.getZ() + 0.5D,
                    aspect,
                    1));
        }
    }

    private void efficiency(Level level, AuraNodeBlockEntity node) {
        // For each aspect whose vis fell since the last snapshot, a 50% roll adds 100 back.
        // Aspects absent from the snapshot are skipped.
        for (Aspect aspect : node.getAspects().aspects()) {
            int current = node.getVis(aspect);
            Integer previous = nodeAspects.get(aspect.tag());
            if (previous != null && current < previous && level.random.nextFloat() < 0.5F) {
                node.setNodeVisCurrent(aspect, current + 100);
            }
        }
    }

    private void speed(Level level, AuraNodeBlockEntity node) {
        boolean changed = false;
        for (Aspect aspect : node.getAspects().aspects()) {
            int current = node.getVis(aspect);
            // While an aspect is below its base vis, each tick has a 1% chance to add 100. The
            // node is synced once if any aspect grew.
            if (current < node.getBaseVis(aspect) && level.random.nextFloat() < 0.01F) {
                node.setNodeVisCurrent(aspect, current + 100);
                changed = true;
            }
        }
        if (changed) {
            node.setChangedAndSync();
        }
    }

    private void transformType(AuraNodeBlockEntity node, NodeType target, int threshold) {
        // Only NORMAL nodes progress, and other types leave workTime untouched. With > threshold,
        // purity for example counts 3601 ticks and converts on the next.
        if (node.getNodeType() != NodeType.NORMAL) {
            return;
        }
        if (workTime > threshold) {
            workTime = 0;
            node.setNodeType(target);
            node.setChangedAndSync();
        } else {
            workTime++;
        }
    }

    private void stability(AuraNodeBlockEntity node) {
        // The last matching check wins, so a node's type outranks its modifier for the delay. A
        // pale hungry node waits 600 ticks, yet the modifier branch below runs first and clears
        // PALE. With no modifier and a normal type, required stays 0, so every tick resets and
        // syncs without any change.
        int required = 0;
        if (node.getNodeModifier() == NodeModifier.FADING) {
            required = 6_000;
        }
        if (node.getNodeModifier() == NodeModifier.PALE) {
            required = 12_000;
        }
        if (node.getNodeType() == NodeType.DARK) {
            required = 2_400;
        }
        if (node.getNodeType() == NodeType.HUNGRY) {
            required = 600;
        }
        if (node.getNodeType() == NodeType.UNSTABLE) {
            required = 8_400;
        }

        if (workTime >= required) {
            workTime = 0;
            if (node.getNodeModifier() == NodeModifier.FADING) {
                node.setNodeModifier(NodeModifier.PALE);
            } else if (node.getNodeModifier() == NodeModifier.PALE) {
                node.setNodeModifier(null);
            } else if (node.getNodeType() == NodeType.DARK
                    || node.getNodeType() == NodeType.HUNGRY
                    || node.getNodeType() == NodeType.UNSTABLE) {
                node.setNodeType(NodeType.NORMAL);
            }
            node.setChangedAndSync();
        } else {
            workTime++;
        }
    }

    // Remembers the node's vis per aspect so the next tick can detect drains.
    private void snapshot(AspectList aspects) {
        // Cleared first so aspects that left the node keep no stale entry.
        nodeAspects.clear();
        aspects.asMap().forEach((aspect, amount) -> nodeAspects.put(aspect.tag(), amount));
    }

    public int workTime() {
        return workTime;
    }

    public boolean firstTick() {
        return firstTick;
    }

    public void setWorkTimeForTest(int value) {
        workTime = value;
    }

    public void setFirstTickForTest(boolean value) {
        firstTick = value;
    }

    public void setPreviousVisForTest(Aspect aspect, int value) {
        nodeAspects.put(aspect.tag(), value);
    }

    /**
     * Repeats efficiency's test for one aspect but takes the roll as an argument instead of using
     * level.random.
     */
    public void applyEfficiencyRollForTest(
            AuraNodeBlockEntity node,
            Aspect aspect,
            float roll) {
        int current = node.getVis(aspect);
        Integer previous = nodeAspects.get(aspect.tag());
        if (previous != null && current < previous && roll < 0.5F) {
            node.setNodeVisCurrent(aspect, current + 100);
        }
    }

    public void applySpeedRollForTest(
            AuraNodeBlockEntity node,
            Aspect aspect,
            float roll) {
        // Repeats speed's test for one aspect with a supplied roll; unlike speed, it does not sync
        // the node.
        int current = node.getVis(aspect);
        if (current < node.getBaseVis(aspect) && roll < 0.01F) {
            node.setNodeVisCurrent(aspect, current + 100);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only workTime is written to the tag.
        tag.putInt("workTime", workTime);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        workTime = tag.getInt("workTime");
        firstTick = true;
        // Emptied so no old vis values survive a reload; the snapshot is refilled on the first
        // tick.
        nodeAspects.clear();
    }
}
