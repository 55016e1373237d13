/*
 * Places the distillation encoder, opens its menu and loads a scanned blaze powder and a blank
 * pattern. It then presses menu button 0 twice. The first press comes without the DISTILESSENTIA
 * research and must produce nothing. The second comes after the research is completed, and the
 * encoded processing pattern it produces is read back and checked.
 */
package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.research.ThaumometerScanManager;
import thaumcraft.common.research.TCResearchManager;

import garlebex.common.container.ContainerDistillationPatternEncoder;
import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.tc.TCReflection;
import garlebex.init.ModItems;

/** The distillation encoder turns a scanned item and one of its aspects into an "item → essentia" pattern (J16). */
class DistillationEncoderJobTest {

    @Test
    void aScannedItemAndItsSelectedAspectAreEncodedOnlyOnceTheResearchIsKnown() throws Exception {
        ServerPlayer player = GBLaunch.player();
        ServerLevel level = GBLaunch.level();
        BlockPos pos = new BlockPos(8010, 64, 0);
        GBLaunch.place(player, pos, ModItems.DISTILLATION_ENCODER_ITEM.get());
        // An empty-hand use at the block's centre opens its menu, which is then cast from
        // player.containerMenu.
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        ContainerDistillationPatternEncoder menu = (ContainerDistillationPatternEncoder) player.containerMenu;

        ItemStack source = new ItemStack(Items.BLAZE_POWDER);
        // The item is marked as scanned before it goes into the source slot. The menu then offers
        // its aspects through getSourceAspects.
        ThaumometerScanManager.markScanned(player, ThaumometerScanManager.itemTarget(source).orElseThrow().key());
        menu.setCarried(source);
        menu.clicked(ContainerDistillationPatternEncoder.SOURCE_SLOT, 0, ClickType.PICKUP, player);
        // The cursor is emptied before slot 36 is clicked.
        menu.setCarried(ItemStack.EMPTY);
        // The first offered aspect is the one the test later expects as the pattern's output.
        Aspect aspect = menu.getSourceAspects()[0];
        menu.clicked(36, 0, ClickType.PICKUP, player);
        // The slot after SOURCE_SLOT takes the blank pattern, and the slot after that is read as
        // the output.
        menu.getSlot(ContainerDistillationPatternEncoder.SOURCE_SLOT + 1).set(AEItems.BLANK_PATTERN.stack());

        menu.clickMenuButton(player, 0);
        // While the research is unknown, the press leaves the output slot empty.
        assertTrue(menu.getSlot(ContainerDistillationPatternEncoder.SOURCE_SLOT + 2).getItem().isEmpty());

        TCResearchManager.complete(player, "DISTILESSENTIA");
        menu.clickMenuButton(player, 0);
        ItemStack pattern = menu.getSlot(ContainerDistillationPatternEncoder.SOURCE_SLOT + 2).getItem();
        AEComponents.EncodedProcessingPattern encoded = pattern.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        // Index 0 of the sparse inputs holds the blaze powder, and index 0 of the sparse outputs
        // the aspect's essentia.
        assertEquals(Items.BLAZE_POWDER, ((AEItemKey) encoded.sparseInputs().get(0).what()).getItem());
        GenericStack out = encoded.sparseOutputs().get(0);
        assertEquals(AEssentiaKey.of(TCReflection.getAspectId(aspect)), out.what());
        assertTrue(out.amount() >= 1);
        // The research name is also written into the stack's custom data under the key research.
        assertEquals("DISTILESSENTIA", pattern.get(DataComponents.CUSTOM_DATA).copyTag().getString("research"));
        // The blank slot ends empty, so encoding consumed the blank pattern.
        assertTrue(menu.getSlot(ContainerDistillationPatternEncoder.SOURCE_SLOT + 1).getItem().isEmpty());
    }
}
