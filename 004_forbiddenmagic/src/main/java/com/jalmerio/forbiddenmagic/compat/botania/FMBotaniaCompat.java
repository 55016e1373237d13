/*
 * Declares the Botania-side content under the forbiddenmagic namespace: three special flowers with
 * their block entity types and block items, four plain ingredient items, and the stacks for a
 * creative tab. Blocks, block entity types and items are held in deferred registers, which
 * register must attach to the mod event bus before any supplier's get is called. Flower blocks and
 * their block entity types refer to each other only through suppliers and method references, so
 * neither needs the other when it is declared.
 */
package com.jalmerio.forbiddenmagic.compat.botania;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import vazkii.botania.api.block_entity.SpecialFlowerBlockEntity;
import vazkii.botania.common.block.flower.PoweredSpecialFlowerBlock;
import vazkii.botania.common.block.flower.SpecialFlowerBlock;
import vazkii.botania.common.item.block.SpecialFlowerBlockItem;

public final class FMBotaniaCompat {
    /**
     * All three registers use the forbiddenmagic namespace, so ids such as whisperweed name a
     * block, an item and a block entity type at once.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("forbiddenmagic");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("forbiddenmagic");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "forbiddenmagic");
    /**
     * Whisperweed and euclidaisy use the powered flower block and tainthistle uses the plain one.
     * All three pass night vision with 1 and get their block entity type through a method
     * reference, which is not called while the block is built.
     */
    public static final DeferredBlock<SpecialFlowerBlock> WHISPERWEED = BLOCKS.register("whisperweed", () -> new PoweredSpecialFlowerBlock(MobEffects.NIGHT_VISION, 1, flowerProperties(), FMBotaniaCompat::whisperweedType));
    public static final DeferredBlock<SpecialFlowerBlock> EUCLIDAISY = BLOCKS.register("euclidaisy", () -> new PoweredSpecialFlowerBlock(MobEffects.NIGHT_VISION, 1, flowerProperties(), FMBotaniaCompat::euclidaisyType));
    public static final DeferredBlock<SpecialFlowerBlock> TAINTHISTLE = BLOCKS.register("tainthistle", () -> new SpecialFlowerBlock(MobEffects.NIGHT_VISION, 1, flowerProperties(), FMBotaniaCompat::tainthistleType));
    /**
     * Each type is valid only on its own flower block; build(null) gives it no data fixer type.
     */
    public static final Supplier<BlockEntityType<WhisperweedBlockEntity>> WHISPERWEED_BE = BLOCK_ENTITIES.register("whisperweed", () -> BlockEntityType.Builder.of(WhisperweedBlockEntity::new, WHISPERWEED.get()).build(null));
    public static final Supplier<BlockEntityType<EuclidaisyBlockEntity>> EUCLIDAISY_BE = BLOCK_ENTITIES.register("euclidaisy", () -> BlockEntityType.Builder.of(EuclidaisyBlockEntity::new, EUCLIDAISY.get()).build(null));
    public static final Supplier<BlockEntityType<TainthistleBlockEntity>> TAINTHISTLE_BE = BLOCK_ENTITIES.register("tainthistle", () -> BlockEntityType.Builder.of(TainthistleBlockEntity::new, TAINTHISTLE.get()).build(null));
    public static final DeferredItem<Item> WHISPERWEED_ITEM = ITEMS.register("whisperweed", () -> new SpecialFlowerBlockItem(WHISPERWEED.get(), new Item.Properties()));
    public static final DeferredItem<Item> EUCLIDAISY_ITEM = ITEMS.register("euclidaisy", () -> new SpecialFlowerBlockItem(EUCLIDAISY.get(), new Item.Properties()));
    public static final DeferredItem<Item> TAINTHISTLE_ITEM = ITEMS.register("tainthistle", () -> new SpecialFlowerBlockItem(TAINTHISTLE.get(), new Item.Properties()));
    /**
     * These four items are default items with no behavior of their own.
     */
    public static final DeferredItem<Item> DORMANT_LIVINGWOOD_ROD = inert("dormant_livingwood_wand_rod");
    public static final DeferredItem<Item> DORMANT_DREAMWOOD_ROD = inert("dormant_dreamwood_wand_rod");
    public static final DeferredItem<Item> INERT_MANASTEEL_CAP = inert("inert_manasteel_wand_cap");
    public static final DeferredItem<Item> INERT_ELEMENTIUM_CAP = inert("inert_elementium_wand_cap");
    /**
     * The order here is the order in which creativeStacks returns the stacks.
     */
    public static final List<DeferredItem<? extends Item>> CREATIVE_ITEMS = List.of(DORMANT_LIVINGWOOD_ROD, DORMANT_DREAMWOOD_ROD, INERT_MANASTEEL_CAP, INERT_ELEMENTIUM_CAP, WHISPERWEED_ITEM, EUCLIDAISY_ITEM, TAINTHISTLE_ITEM);

    private FMBotaniaCompat() {}

    /**
     * Nothing in this class is registered unless this runs while the mod bus still accepts
     * registrations.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ITEMS.register(modEventBus);
    }

    private static DeferredItem<Item> inert(String registryPath) {
        return ITEMS.register(registryPath, () -> new Item(new Item.Properties()));
    }

    /**
     * Shared by all three flowers: no collision, broken instantly, grass sounds and a purple map
     * color.
     */
    private static BlockBehaviour.Properties flowerProperties() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).noCollission().instabreak().sound(SoundType.GRASS);
    }

    /**
     * The cast through BlockEntityType<?> lets the compiler accept the conversion between the two
     * generic types; it is unchecked at runtime.
     */
    @SuppressWarnings("unchecked")
    private static BlockEntityType<? extends SpecialFlowerBlockEntity> whisperweedType() {
        return (BlockEntityType<? extends SpecialFlowerBlockEntity>) (BlockEntityType<?>) WHISPERWEED_BE.get();
    }

    @SuppressWarnings("unchecked")
    private static BlockEntityType<? extends SpecialFlowerBlockEntity> euclidaisyType() {
        return (BlockEntityType<? extends SpecialFlowerBlockEntity>) (BlockEntityType<?>) EUCLIDAISY_BE.get();
    }

    @SuppressWarnings("unchecked")
    private static BlockEntityType<? extends SpecialFlowerBlockEntity> tainthistleType() {
        return (BlockEntityType<? extends SpecialFlowerBlockEntity>) (BlockEntityType<?>) TAINTHISTLE_BE.get();
    }

    /**
     * Builds new stacks on every call, and can only run after the items are registered because it
     * calls get.
     */
    public static List<ItemStack> creativeStacks() {
        return CREATIVE_ITEMS.stream().map(item -> new ItemStack(item.get())).toList();
    }
}
