// Stand-in for Minecraft's ShearsItem: the item class of shears (callers only tell it apart by its class).
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(Item.Properties properties) {
        super(properties);
    }

    /** Shears mine leaves and cobwebs fast and wool a little faster, losing one durability per block. */
    public static net.minecraft.world.item.component.Tool createToolProperties() {
        return new net.minecraft.world.item.component.Tool(java.util.List.of(
                new net.minecraft.world.item.component.Tool.Rule(net.minecraft.tags.BlockTags.LEAVES, 15.0F, true),
                new net.minecraft.world.item.component.Tool.Rule(net.minecraft.tags.BlockTags.WOOL, 5.0F, false)), 1.0F, 1);
    }
}
