/*
 * Turns a block entity into tooltip lines for one of five block kinds, which the caller picks
 * through Kind rather than by inspecting the block. Each case checks the entity's class, then adds
 * translatable lines for modes and flags and the names of held stacks. The result is a fresh list,
 * left empty when the class does not match or the case has nothing to add.
 */
package thaumic.tinkerer.compat.jade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;

import thaumic.tinkerer.common.block.AttractorBlock;
import thaumic.tinkerer.common.blockentity.AnimationTabletBlockEntity;
import thaumic.tinkerer.common.blockentity.AttractorBlockEntity;
import thaumic.tinkerer.common.blockentity.ThaumicRestorerBlockEntity;
import thaumic.tinkerer.common.blockentity.TransvectorBlockEntity;
import thaumic.tinkerer.common.blockentity.WarpGateBlockEntity;
import thaumic.tinkerer.common.item.CelestialPearlItem;

/**
 * Builds the tooltip lines for each block on the server, from its block entity's state. A block
 * entity of another class than the kind expects gives no lines.
 */
public final class TTJadeTooltipData {

    public enum Kind { ANIMATION_TABLET, TRANSVECTOR_INTERFACE, THAUMIC_RESTORER, WARP_GATE, ATTRACTOR }

    private TTJadeTooltipData() {
    }

    public static List<Component> lines(Kind kind, BlockEntity blockEntity) {
        List<Component> lines = new ArrayList<>();
        switch (kind) {
            case ANIMATION_TABLET -> {
                if (blockEntity instanceof AnimationTabletBlockEntity tablet) {
                    // For a tablet, the click mode line comes first, then redstone control if it
                    // is set, then the held item's name.
                    lines.add(Component.translatable(tablet.isLeftClick()
                            ? "gui.thaumic_tinkerer.animation_tablet.left_click"
                            : "gui.thaumic_tinkerer.animation_tablet.right_click"));
                    if (tablet.isRedstoneMode()) {
                        lines.add(Component.translatable("gui.thaumic_tinkerer.animation_tablet.redstone_control"));
                    }
                    if (!tablet.getItem(0).isEmpty()) {
                        lines.add(tablet.getItem(0).getHoverName());
                    }
                }
            }
            case TRANSVECTOR_INTERFACE -> {
                if (blockEntity instanceof TransvectorBlockEntity transvector) {
                    lines.add(transvector.linkDescription());
                }
            }
            case THAUMIC_RESTORER -> {
                // An empty restorer slot adds no line at all.
                if (blockEntity instanceof ThaumicRestorerBlockEntity restorer && !restorer.getItem(0).isEmpty()) {
                    lines.add(restorer.getItem(0).getHoverName());
                }
            }
            case WARP_GATE -> {
                if (blockEntity instanceof WarpGateBlockEntity gate) {
                    int destinations = 0;
                    // Counts slots whose stack gives a non-null CelestialPearlItem.target; for
                    // example three such slots among ten give the number 3 in the line.
                    for (int slot = 0; slot < gate.getContainerSize(); slot++) {
                        if (CelestialPearlItem.target(gate.getItem(slot)) != null) {
                            destinations++;
                        }
                    }
                    lines.add(Component.translatable("gui.thaumic_tinkerer.warp_gate.destinations", destinations));
                    if (gate.locked()) {
                        lines.add(Component.translatable("gui.thaumic_tinkerer.warp_gate.locked"));
                    }
                }
            }
            case ATTRACTOR -> {
                if (blockEntity instanceof AttractorBlockEntity attractor
                        && attractor.getBlockState().getBlock() instanceof AttractorBlock block) {
                    lines.add(Component.translatable(attractor.getBlockState().getValue(AttractorBlock.PULLING)
                            ? "message.thaumic_tinkerer.attractor.pulling"
                            : "message.thaumic_tinkerer.attractor.repelling"));
                    // Only creature attractors show the age filter, plus the entity filter text as
                    // written when it is not empty.
                    if (block.target() == AttractorBlock.Target.CREATURES) {
                        lines.add(Component.translatable(attractor.ageFilterTranslationKey()));
                        if (!attractor.entityFilter().isEmpty()) {
                            lines.add(Component.literal(attractor.entityFilter()));
                        }
                    }
                }
            }
        }
        return lines;
    }
}
