// Stand-in for Minecraft's BuiltInRegistries: the game's static registries, found by key.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));

    private BuiltInRegistries() {}

    // Registration events fire in the order registries are made here: keep ITEM after BLOCK (block items read their block).
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = registry(Registries.SOUND_EVENT);
    public static final Registry<net.minecraft.world.effect.MobEffect> MOB_EFFECT = registry(Registries.MOB_EFFECT);
    public static final Registry<net.minecraft.world.item.ArmorMaterial> ARMOR_MATERIAL = registry(Registries.ARMOR_MATERIAL);
    public static final Registry<net.minecraft.world.level.material.Fluid> FLUID = registry(Registries.FLUID);
    public static final Registry<net.minecraft.world.level.block.Block> BLOCK = registry(Registries.BLOCK);
    // Entity types come before items, as in the game, so spawn eggs can take their type when built.
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = registry(Registries.ENTITY_TYPE);
    public static final Registry<net.minecraft.world.item.Item> ITEM = registry(Registries.ITEM);
    public static final Registry<net.minecraft.world.item.alchemy.Potion> POTION = registry(Registries.POTION);
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPE = registry(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> MENU = registry(Registries.MENU);
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = registry(Registries.CREATIVE_MODE_TAB);
    public static final Registry<net.minecraft.core.particles.ParticleType<?>> PARTICLE_TYPE = registry(Registries.PARTICLE_TYPE);

    static {
        // The game's bootstrap: vanilla blocks and items are registered before anything looks them up.
        for (String vanilla : new String[] {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items"}) {
            try {
                Class.forName(vanilla, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new ExceptionInInitializerError(e);
            }
        }
    }

    /** The registry under this key, made empty the first time it is asked for (mods' own registries too). */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = (Registry<T>) REGISTRY.get(key.location());
        if (registry == null) {
            registry = new MappedRegistry<>(key);
            REGISTRY.register((ResourceKey<Registry<?>>) (ResourceKey<?>) ResourceKey.create(REGISTRY.key(), key.location()), registry);
        }
        return registry;
    }
}
