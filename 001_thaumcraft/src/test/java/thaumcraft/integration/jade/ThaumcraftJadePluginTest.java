/*
 * Checks that the Jade tooltip provider registered for the taint block class renames the tooltip's
 * first line after the block's variant item. The helper runs a provider against a tooltip that
 * records text lines into a list and an accessor with a fixed position, no block entity and empty
 * server data, so only the block state can change the result. The test then drives the same
 * provider with two states of that class and reads back the first line each time.
 */
package thaumcraft.integration.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.ui.IElement;
import snownee.jade.impl.WailaRegistrations;

import thaumcraft.common.blocks.TaintBlock;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

class ThaumcraftJadePluginTest {
    /** Jade's tooltip after the provider ran, starting from Jade's own name line. */
    private static List<Component> tooltip(IBlockComponentProvider provider, BlockState state) {
        // The list begins with a single "name" entry at index 0. A provider that replaces the name
        // shows up as a changed first entry, and one that leaves it alone keeps "name".
        List<Component> lines = new ArrayList<>(List.of(Component.literal("name")));
        ITooltip tooltip = new ITooltip() {
            public void add(Component component) {
                lines.add(component);
            }

            // Element additions are dropped, so the assertions only ever see text components.
            public void add(IElement element) {
            }

            // Inserting at an index shifts the later lines down, as List.add(int, E) does; the tag
            // is ignored.
            public void add(int index, Component component, ResourceLocation tag) {
                lines.add(index, component);
            }

            // Any replace, whatever its tag, overwrites index 0, where the name line sits, and
            // reports success by returning true.
            public boolean replace(ResourceLocation tag, Component component) {
                lines.set(0, component);
                return true;
            }
        };
        Level level = new Level(true, Level.OVERWORLD);
        provider.appendTooltip(tooltip, new BlockAccessor() {
            public Level getLevel() {
                return level;
            }

            public BlockPos getPosition() {
                return BlockPos.ZERO;
            }

            public BlockState getBlockState() {
                return state;
            }

            // With a null block entity and an empty server tag, whatever the provider writes must
            // come from the block state alone.
            public BlockEntity getBlockEntity() {
                return null;
            }

            public CompoundTag getServerData() {
                return new CompoundTag();
            }
        }, null);
        return lines;
    }

    @Test
    void taintBlockTooltipIsNamedAfterItsVariant() throws Exception {
        TCLaunch.launcher();
        WailaRegistrations jade = new WailaRegistrations();
        new ThaumcraftJadePlugin().registerClient(jade);
        // Takes the first provider the plugin registered for TaintBlock.class; getFirst throws if
        // none was registered, which fails the test.
        IBlockComponentProvider provider = jade.blockComponents.get(TaintBlock.class).getFirst();

        // The state with VARIANT set to 2 is expected to be named after the flesh block item's
        // hover name.
        BlockState flesh = TCBlocks.TAINT_BLOCK.get().defaultBlockState().setValue(TaintBlock.VARIANT, 2);
        assertEquals(new ItemStack(TCItems.FLESH_BLOCK.get()).getHoverName().getString(), tooltip(provider, flesh).getFirst().getString());
        // Tainted soil shares the block class but keeps Jade's own name line.
        assertEquals("name", tooltip(provider, TCBlocks.TAINTED_SOIL.get().defaultBlockState()).getFirst().getString());
    }
}
