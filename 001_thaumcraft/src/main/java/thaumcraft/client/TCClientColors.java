/*
 * Supplies the client tint colours for the mod's blocks and items, registered through the two
 * NeoForge colour-handler events. Each handler maps a tint index to a packed ARGB int and returns
 * WHITE for layers it leaves untinted. The primal lookups, opaque and the custom-data readers all
 * serve those handlers. Essentia and robe items are not listed by hand but found by scanning the
 * item registry for thaumcraft-namespace paths, so that scan depends on items already being
 * registered when the item event fires. Some colours change with time, cycling every half second.
 */
package thaumcraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.FoliageColor;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blocks.TaintBlock;
import thaumcraft.common.blocks.TallowCandleBlock;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.ResearchNoteData;

public final class TCClientColors {
    /**
     * Colours are packed 0xAARRGGBB with full alpha; since tints multiply the texture, WHITE
     * leaves a layer unchanged.
     */
    public static final int WHITE = 0xFFFFFFFF;
    public static final int AIR = 0xFFFFFF7E;
    public static final int FIRE = 0xFFFF3C01;
    public static final int WATER = 0xFF0090FF;
    public static final int EARTH = 0xFF00A000;
    public static final int ORDER = 0xFFEECCFF;
    public static final int ENTROPY = 0xFF555577;
    /**
     * Six primal colours in the fixed order air, fire, water, earth, order, entropy, the same
     * order the lookup chains below test in.
     */
    public static final int[] PRIMAL = {AIR, FIRE, WATER, EARTH, ORDER, ENTROPY};

    /**
     * Private constructor: the class only holds static handlers and constants.
     */
    private TCClientColors() {
    }

    /**
     * Each register call binds one lambda, taking state, level, pos and tintIndex, to the blocks
     * listed after it.
     */
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        event.register((state, level, pos, tintIndex) -> {
            // A negative index marks an untinted quad and stays white; every other layer takes the
            // stone's primal colour.
            if (tintIndex < 0) {
                return WHITE;
            }
            return primalColorForBlock(state.getBlock());
        },
                TCBlocks.AIR_INFUSED_STONE.get(), TCBlocks.FIRE_INFUSED_STONE.get(),
                TCBlocks.WATER_INFUSED_STONE.get(), TCBlocks.EARTH_INFUSED_STONE.get(),
                TCBlocks.ORDER_INFUSED_STONE.get(), TCBlocks.ENTROPY_INFUSED_STONE.get());

        // Only layer 0 takes the candle's colour; the cast assumes every listed block is a
        // TallowCandleBlock and would throw ClassCastException for any other block added to this
        // list.
        event.register((state, level, pos, tintIndex) -> tintIndex == 0
                ? opaque(((TallowCandleBlock) state.getBlock()).color())
                : WHITE,
                TCBlocks.CANDLE_WHITE.get(), TCBlocks.CANDLE_ORANGE.get(), TCBlocks.CANDLE_MAGENTA.get(),
                TCBlocks.CANDLE_LIGHT_BLUE.get(), TCBlocks.CANDLE_YELLOW.get(), TCBlocks.CANDLE_LIME.get(),
                TCBlocks.CANDLE_PINK.get(), TCBlocks.CANDLE_GRAY.get(), TCBlocks.CANDLE_LIGHT_GRAY.get(),
                TCBlocks.CANDLE_CYAN.get(), TCBlocks.CANDLE_PURPLE.get(), TCBlocks.CANDLE_BLUE.get(),
                TCBlocks.CANDLE_BROWN.get(), TCBlocks.CANDLE_GREEN.get(), TCBlocks.CANDLE_RED.get(),
                TCBlocks.CANDLE_BLACK.get());

        event.register((state, level, pos, tintIndex) -> {
            if (tintIndex != 0) {
                return WHITE;
            }
            // Silverwood leaves use a fixed blue-grey whatever the biome.
            if (state.is(TCBlocks.SILVERWOOD_LEAVES.get())) {
                return opaque(0x8899AA);
            }
            // Level or pos can be null when no world context is supplied, so the default foliage
            // colour is used; opaque adds the alpha byte to the RGB result.
            return opaque(level != null && pos != null
                    ? level.getBlockTint(pos, BiomeColors.FOLIAGE_COLOR_RESOLVER)
                    : FoliageColor.getDefaultColor());
        }, TCBlocks.GREATWOOD_LEAVES.get(), TCBlocks.SILVERWOOD_LEAVES.get());

        event.register((state, level, pos, tintIndex) -> {
            if (tintIndex != 0) {
                return WHITE;
            }
            // With a world position the tint is the mean grass colour around it; without one, the
            // fixed purple 0x6D4189 is used.
            if (level != null && pos != null) {
                return opaque(averagedGrassColor(level, pos));
            }
            return opaque(0x6D4189);
        }, TCBlocks.TAINT_FIBRES.get());

        // Only VARIANT value 1 is tinted purple, other variants keep their texture; both listed
        // blocks must carry TaintBlock.VARIANT or getValue throws.
        event.register((state, level, pos, tintIndex) -> tintIndex == 0
                && state.getValue(TaintBlock.VARIANT) == 1
                ? opaque(0x6D4189)
                : WHITE, TCBlocks.TAINT_BLOCK.get(), TCBlocks.TAINTED_SOIL.get());

        // Layer 0 is earth green and layer 1 is 0xFFDD11FF; the item handler further down uses
        // ORDER for layer 1 instead.
        event.register((state, level, pos, tintIndex) -> tintIndex == 0
                ? EARTH
                : tintIndex == 1
                ? 0xFFDD11FF
                : WHITE, TCBlocks.ARCANE_LIFTER.get());
    }

    /**
     * Item handlers take the stack and tint index; no world is involved, so nothing here is
     * biome-dependent.
     */
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Shards tint every layer, negative indices included, with their primal colour.
        event.register((stack, tintIndex) -> primalColorForShard(stack.getItem()),
                TCItems.AIR_SHARD.get(), TCItems.FIRE_SHARD.get(), TCItems.WATER_SHARD.get(),
                TCItems.EARTH_SHARD.get(), TCItems.ORDER_SHARD.get(), TCItems.ENTROPY_SHARD.get());
        event.register((stack, tintIndex) -> tintIndex < 0 ? WHITE : primalColorForBlockItem(stack.getItem()),
                TCItems.AIR_INFUSED_STONE.get(), TCItems.FIRE_INFUSED_STONE.get(), TCItems.WATER_INFUSED_STONE.get(),
                TCItems.EARTH_INFUSED_STONE.get(), TCItems.ORDER_INFUSED_STONE.get(), TCItems.ENTROPY_INFUSED_STONE.get());
        event.register((stack, tintIndex) -> {
            if (tintIndex != 0) {
                return WHITE;
            }
            Item item = stack.getItem();
            // A pattern match rather than a cast, so a non-candle item falls back to white instead
            // of throwing.
            if (item instanceof BlockItem blockItem && blockItem.getBlock() instanceof TallowCandleBlock candle) {
                return opaque(candle.color());
            }
            return WHITE;
        },
                TCItems.CANDLE_WHITE.get(), TCItems.CANDLE_ORANGE.get(), TCItems.CANDLE_MAGENTA.get(),
                TCItems.CANDLE_LIGHT_BLUE.get(), TCItems.CANDLE_YELLOW.get(), TCItems.CANDLE_LIME.get(),
                TCItems.CANDLE_PINK.get(), TCItems.CANDLE_GRAY.get(), TCItems.CANDLE_LIGHT_GRAY.get(),
                TCItems.CANDLE_CYAN.get(), TCItems.CANDLE_PURPLE.get(), TCItems.CANDLE_BLUE.get(),
                TCItems.CANDLE_BROWN.get(), TCItems.CANDLE_GREEN.get(), TCItems.CANDLE_RED.get(),
                TCItems.CANDLE_BLACK.get());
        event.register((stack, tintIndex) -> {
            if (tintIndex != 1) {
                return WHITE;
            }
            // Only layer 1 is tinted; a stack with no readable note data shows neutral grey
            // 0xFF999999.
            ResearchNoteData note = ResearchNoteData.read(stack);
            return note == null ? 0xFF999999 : opaque(note.color());
        }, TCItems.RESEARCH_NOTES.get());
        event.register((stack, tintIndex) -> {
            if (tintIndex != 0) {
                return WHITE;
            }
            Aspect aspect = TCFunctionalItems.ManaBeanItem.aspect(stack);
            if (aspect == null) {
                // No stored aspect: cycle through all aspects every half second
                List<Aspect> all = Aspect.ordered();
                // Example: with 12 aspects and a clock of 3,250 ms, 3250 / 500 = 6 and 6 % 12 = 6,
                // so the seventh aspect shows; the index steps every 500 ms and wraps.
                aspect = all.get((int) ((System.currentTimeMillis() / 500) % all.size()));
            }
            return opaque(aspect.color());
        }, TCItems.MANA_BEAN.get());
        event.register((stack, tintIndex) -> {
            if (tintIndex != 1) {
                return WHITE;
            }
            Aspect aspect = TC4ItemVisualData.labelAspect(stack);
            // With no label aspect, layer 1 returns 0x00FFFFFF, white with a zero alpha byte,
            // unlike the opaque colours elsewhere.
            return aspect == null ? 0x00FFFFFF : opaque(aspect.color());
        }, TCItems.JAR_LABEL.get());
        // Taint items use the fixed purple on layer 0, where the fibre block instead averages
        // nearby grass.
        event.register((stack, tintIndex) -> tintIndex == 0 ? 0xFF6D4189 : WHITE,
                TCItems.TAINT_FIBRES.get(), TCItems.TAINT_GRASS.get(), TCItems.TAINT_PLANT.get(),
                TCItems.TAINT_SPORE_STALK.get(), TCItems.TAINTED_SOIL.get());
        // Without a world position, greatwood leaves as items take the default foliage colour
        // rather than a biome tint.
        event.register((stack, tintIndex) -> tintIndex != 0
                ? WHITE
                : stack.is(TCItems.SILVERWOOD_LEAVES.get())
                ? opaque(0x8899AA)
                : opaque(FoliageColor.getDefaultColor()),
                TCItems.GREATWOOD_LEAVES.get(), TCItems.SILVERWOOD_LEAVES.get());
        event.register((stack, tintIndex) -> tintIndex == 0
                ? EARTH
                : tintIndex == 1
                ? ORDER
                : WHITE, TCItems.ARCANE_LIFTER.get());

        // Scans every registered item and keeps thaumcraft keys whose path matches, so new phial
        // or wisp variants need no edit here.
        List<ItemLike> essentiaItems = new ArrayList<>();
        BuiltInRegistries.ITEM.forEach(item -> {
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
            if ("thaumcraft".equals(key.getNamespace()) && isEssentiaVariantPath(key.getPath())) {
                essentiaItems.add(item);
            }
        });
        // Registration is skipped when the scan found no matching item.
        if (!essentiaItems.isEmpty()) {
            event.register(TCClientColors::essentiaColor, essentiaItems.toArray(new ItemLike[0]));
        }

        List<ItemLike> robeItems = new ArrayList<>();
        BuiltInRegistries.ITEM.forEach(item -> {
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
            if ("thaumcraft".equals(key.getNamespace()) && isDyeableRobePath(key.getPath())) {
                robeItems.add(item);
            }
        });
        if (!robeItems.isEmpty()) {
            // Layer 0 takes the dyed colour component, or 0x6A3880 when undyed; opaque discards
            // whatever alpha the stored value holds.
            event.register((stack, tintIndex) -> tintIndex == 0
                    ? opaque(DyedItemColor.getOrDefault(stack, 0x6A3880))
                    : WHITE, robeItems.toArray(new ItemLike[0]));
        }
    }

    /**
     * Compares item identity against each shard in turn; any other item yields WHITE.
     */
    public static int primalColorForShard(Item item) {
        if (item == TCItems.AIR_SHARD.get()) {
            return AIR;
        }
        if (item == TCItems.FIRE_SHARD.get()) {
            return FIRE;
        }
        if (item == TCItems.WATER_SHARD.get()) {
            return WATER;
        }
        if (item == TCItems.EARTH_SHARD.get()) {
            return EARTH;
        }
        if (item == TCItems.ORDER_SHARD.get()) {
            return ORDER;
        }
        if (item == TCItems.ENTROPY_SHARD.get()) {
            return ENTROPY;
        }
        return WHITE;
    }

    /**
     * Same identity chain for infused-stone items; unmatched items yield WHITE.
     */
    public static int primalColorForBlockItem(Item item) {
        if (item == TCItems.AIR_INFUSED_STONE.get()) {
            return AIR;
        }
        if (item == TCItems.FIRE_INFUSED_STONE.get()) {
            return FIRE;
        }
        if (item == TCItems.WATER_INFUSED_STONE.get()) {
            return WATER;
        }
        if (item == TCItems.EARTH_INFUSED_STONE.get()) {
            return EARTH;
        }
        if (item == TCItems.ORDER_INFUSED_STONE.get()) {
            return ORDER;
        }
        if (item == TCItems.ENTROPY_INFUSED_STONE.get()) {
            return ENTROPY;
        }
        return WHITE;
    }

    /**
     * Block counterpart of the item lookups, used by the infused-stone block handler.
     */
    public static int primalColorForBlock(Block block) {
        if (block == TCBlocks.AIR_INFUSED_STONE.get()) {
            return AIR;
        }
        if (block == TCBlocks.FIRE_INFUSED_STONE.get()) {
            return FIRE;
        }
        if (block == TCBlocks.WATER_INFUSED_STONE.get()) {
            return WATER;
        }
        if (block == TCBlocks.EARTH_INFUSED_STONE.get()) {
            return EARTH;
        }
        if (block == TCBlocks.ORDER_INFUSED_STONE.get()) {
            return ORDER;
        }
        if (block == TCBlocks.ENTROPY_INFUSED_STONE.get()) {
            return ENTROPY;
        }
        return WHITE;
    }

    /**
     * Resolves a colour in priority order: phial base layer, aspect named in the path, stored
     * custom data, time cycling for wisps, and finally the MAGIC colour.
     */
    private static int essentiaColor(ItemStack stack, int tintIndex) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String path = key.getPath();
        // The phial's layer 0 stays white; its other layers, and every layer of other essentia
        // items, are tinted.
        if (path.startsWith("phial_of_essentia") && tintIndex == 0) {
            return WHITE;
        }

        // A name in the path wins over stored data; an item named phial_of_essentia_x resolves
        // through Aspect.get("x").
        Aspect aspect = aspectFromPath(path);
        if (aspect != null) {
            return opaque(aspect.color());
        }
        // A plain phial keeps its aspect name as a string under the "Aspect" custom-data key.
        if (path.equals("phial_of_essentia")) {
            Aspect storedAspect = aspectFromCustomData(stack, "Aspect");
            if (storedAspect != null) {
                return opaque(storedAspect.color());
            }
        }
        if (path.equals("wisp_essence")) {
            Aspect storedAspect = aspectFromWispEssenceData(stack);
            if (storedAspect != null) {
                return opaque(storedAspect.color());
            }
            // A wisp with no stored aspect cycles like the mana bean, guarded here against an
            // empty aspect list.
            List<Aspect> aspects = Aspect.ordered();
            if (!aspects.isEmpty()) {
                int index = (int) ((System.currentTimeMillis() / 500) % aspects.size());
                return opaque(aspects.get(index).color());
            }
        }
        if (path.equals("crystallized_essence")) {
            Aspect storedAspect = aspectFromWispEssenceData(stack);
            if (storedAspect != null) {
                return opaque(storedAspect.color());
            }
        }
        // Reached when no aspect could be resolved, including a crystallized essence with no data.
        return opaque(Aspect.MAGIC.color());
    }

    /**
     * Keeps the low 24 RGB bits and forces alpha to 0xFF: 0x8899AA becomes 0xFF8899AA, and
     * 0x12345678 becomes 0xFF345678.
     */
    private static int opaque(int rgb) {
        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }

    // Mean grass tint over the 3x3 column neighbourhood around pos
    private static int averagedGrassColor(BlockAndTintGetter level, BlockPos pos) {
        int red = 0;
        int green = 0;
        int blue = 0;
        for (int offsetX = -1; offsetX <= 1; offsetX++) {
            for (int offsetZ = -1; offsetZ <= 1; offsetZ++) {
                // Only x and z vary over -1..1; y stays at pos, giving nine samples.
                int color = level.getBlockTint(pos.offset(offsetX, 0, offsetZ), BiomeColors.GRASS_COLOR_RESOLVER);
                red += (color >> 16) & 0xFF;
                green += (color >> 8) & 0xFF;
                blue += color & 0xFF;
            }
        }
        // Each channel sum is divided by 9 with truncation, e.g. red sums of 1000 give 111; the
        // result has no alpha byte, which the caller adds through opaque.
        return (red / 9 << 16) | (green / 9 << 8) | (blue / 9);
    }

    /**
     * Both prefixes end in an underscore, so the bare names phial_of_essentia and wisp_essence
     * give null here and fall through to the stored-data lookups.
     */
    private static Aspect aspectFromPath(String path) {
        String aspectName = null;
        if (path.startsWith("phial_of_essentia_")) {
            aspectName = path.substring("phial_of_essentia_".length());
        } else if (path.startsWith("wisp_essence_")) {
            aspectName = path.substring("wisp_essence_".length());
        }
        return aspectName == null ? null : Aspect.get(aspectName);
    }

    private static Aspect aspectFromWispEssenceData(ItemStack stack) {
        // copyTag returns a copy to read; a stack without custom data reads as empty, so both
        // lookups miss and null is returned.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        AspectList aspects = AspectList.load(tag, "Aspects");
        // The first aspect the "Aspects" list yields takes priority over the single-string
        // tc_aspect_orb key.
        Aspect stored = aspects.aspects().stream().findFirst().orElse(null);
        if (stored != null) {
            return stored;
        }
        if (tag.contains("tc_aspect_orb")) {
            return Aspect.get(tag.getString("tc_aspect_orb"));
        }
        return null;
    }

    private static Aspect aspectFromCustomData(ItemStack stack, String key) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A missing key yields null without calling Aspect.get.
        return tag.contains(key) ? Aspect.get(tag.getString(key)) : null;
    }

    /**
     * Matches three exact names plus the phial and wisp prefix forms; crystallized_essence has no
     * prefix form.
     */
    private static boolean isEssentiaVariantPath(String path) {
        return path.equals("phial_of_essentia")
                || path.equals("wisp_essence")
                || path.equals("crystallized_essence")
                || path.startsWith("phial_of_essentia_")
                || path.startsWith("wisp_essence_");
    }

    /**
     * Exactly six fixed robe paths count as dyeable; anything else is left out of the robe
     * handler.
     */
    private static boolean isDyeableRobePath(String path) {
        return path.equals("thaumaturge_robe")
                || path.equals("thaumaturge_leggings")
                || path.equals("thaumaturge_boots")
                || path.equals("void_robe_hood")
                || path.equals("void_robe_chestplate")
                || path.equals("void_robe_leggings");
    }
}
