// Stand-in for Minecraft's LootContextParams: the loot context keys the code passes.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Only six keys exist here; Minecraft's class also has others, such as block_state and
 * damage_source.
 */
public final class LootContextParams {
    public static final LootContextParam<Entity> THIS_ENTITY = create("this_entity");
    public static final LootContextParam<Entity> ATTACKING_ENTITY = create("attacking_entity");
    public static final LootContextParam<Vec3> ORIGIN = create("origin");
    public static final LootContextParam<ItemStack> TOOL = create("tool");
    public static final LootContextParam<BlockEntity> BLOCK_ENTITY = create("block_entity");
    public static final LootContextParam<Float> EXPLOSION_RADIUS = create("explosion_radius");

    private LootContextParams() {
    }

    private static <T> LootContextParam<T> create(String id) {
        return new LootContextParam<>(ResourceLocation.withDefaultNamespace(id));
    }
}
