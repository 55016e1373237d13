/*
 * Declares every item of the mod as a deferred entry on one item register for the "taintedmagic"
 * namespace, keeping each entry in a public static holder that other code reads with get(). The
 * private helpers simple, block, armor, focus and katana build the repeated property sets, so each
 * field only supplies its ID and the values that differ. Every constructor sits inside a supplier,
 * so no item exists until register ties ITEMS to the mod event bus and the registry event runs
 * those suppliers in order. Some suppliers also read holders from TMBlocks or Thaumcraft's
 * TCItems, which are resolved only at that moment.
 */
package com.telvatix.taintedmagic.common.registry;

import com.telvatix.taintedmagic.common.item.CelestialGateKeyItem;
import com.telvatix.taintedmagic.common.item.FlyteCharmItem;
import com.telvatix.taintedmagic.common.item.FortressArmorItem;
import com.telvatix.taintedmagic.common.item.HollowDaggerItem;
import com.telvatix.taintedmagic.common.item.KatanaItem;
import com.telvatix.taintedmagic.common.item.LumosRingItem;
import com.telvatix.taintedmagic.common.item.MagicFunguarItem;
import com.telvatix.taintedmagic.common.item.NightshadeBerriesItem;
import com.telvatix.taintedmagic.common.item.PrimalBladeItem;
import com.telvatix.taintedmagic.common.item.RevealingGogglesItem;
import com.telvatix.taintedmagic.common.item.SalisItem;
import com.telvatix.taintedmagic.common.item.TMArmorMaterials;
import com.telvatix.taintedmagic.common.item.TMToolTiers;
import com.telvatix.taintedmagic.common.item.TaintedFocusItem;
import com.telvatix.taintedmagic.common.item.ThaumicDisassemblerItem;
import com.telvatix.taintedmagic.common.item.VoidwalkerBootsItem;
import com.telvatix.taintedmagic.common.item.VoidwalkerSashItem;
import com.telvatix.taintedmagic.common.item.WarpingFertilizerItem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.common.registry.TCItems;

/**
 * Custom items: crafting materials, charms, equipment, wand parts and block items.
 */
public final class TMItems {
    /**
     * Only static holders are kept here, so the class is never instantiated.
     */
    private TMItems() {}

    /**
     * Every ID passed to register below is combined with this namespace, so "shadow_metal_ingot"
     * becomes taintedmagic:shadow_metal_ingot.
     */
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("taintedmagic");

    // Crafting materials
    public static final DeferredItem<Item> SHADOW_METAL_INGOT =
            simple("shadow_metal_ingot", Rarity.UNCOMMON);
    /**
     * Plain materials from simple carry no behaviour beyond the rarity, which only sets the name
     * colour (uncommon yellow, rare aqua, epic light purple).
     */
    public static final DeferredItem<Item> SHADOW_IMBUED_CLOTH =
            simple("shadow_imbued_cloth", Rarity.UNCOMMON);
    public static final DeferredItem<Item> CRIMSON_STAINED_CLOTH =
            simple("crimson_stained_cloth", Rarity.UNCOMMON);
    public static final DeferredItem<Item> WARPED_UNBALANCED_SHARD =
            simple("warped_unbalanced_shard", Rarity.UNCOMMON);
    public static final DeferredItem<Item> TAINTED_UNBALANCED_SHARD =
            simple("tainted_unbalanced_shard", Rarity.UNCOMMON);
    /**
     * Epic rarity here and on the nodule and fragment sets these apart from the uncommon and rare
     * materials around them.
     */
    public static final DeferredItem<Item> CREATION_SHARD =
            simple("creation_shard", Rarity.EPIC);
    public static final DeferredItem<Item> THAUMIC_ALLOY_PLATING =
            simple("thaumic_alloy_plating", Rarity.RARE);
    public static final DeferredItem<Item> CRIMSON_PLATING =
            simple("crimson_plating", Rarity.RARE);
    public static final DeferredItem<Item> SHADOW_METAL_NUGGET =
            simple("shadow_metal_nugget", Rarity.UNCOMMON);
    public static final DeferredItem<Item> PRIMORDIAL_NODULE =
            simple("primordial_nodule", Rarity.EPIC);
    public static final DeferredItem<Item> PRIMORDIAL_MOTE =
            simple("primordial_mote", Rarity.RARE);
    public static final DeferredItem<Item> CREATION_FRAGMENT =
            simple("creation_fragment", Rarity.EPIC);
    /**
     * Unlike the crimson phial below, this one is built by simple and so sets no craft remainder.
     */
    public static final DeferredItem<Item> VOID_BLOOD_PHIAL =
            simple("void_blood_phial", Rarity.RARE);

    // Leaves an empty glass phial behind when used in crafting.
    public static final DeferredItem<Item> CRIMSON_BLOOD_PHIAL =
            ITEMS.register("crimson_blood_phial",
                    () -> new Item(new Item.Properties()
                            .rarity(Rarity.UNCOMMON)
                            .craftRemainder(TCItems.GLASS_PHIAL.get())));

    // Charms and special items
    public static final DeferredItem<Item> FLYTE_CHARM =
            ITEMS.register("flyte_charm",
                    () -> new FlyteCharmItem(new Item.Properties()
                            .stacksTo(1)
                            .rarity(Rarity.EPIC)));
    /**
     * Both salis items share SalisItem and differ only in the Kind passed in; without stacksTo
     * they keep the default stack size.
     */
    public static final DeferredItem<Item> SKY_SALIS =
            ITEMS.register("sky_salis",
                    () -> new SalisItem(SalisItem.Kind.SKY,
                            new Item.Properties().rarity(Rarity.EPIC)));
    public static final DeferredItem<Item> TIME_SALIS =
            ITEMS.register("time_salis",
                    () -> new SalisItem(SalisItem.Kind.TIME,
                            new Item.Properties().rarity(Rarity.EPIC)));
    /**
     * stacksTo(1) keeps each key in its own slot, as with the other single-use equipment here.
     */
    public static final DeferredItem<Item> CELESTIAL_GATE_KEY =
            ITEMS.register("celestial_gate_key",
                    () -> new CelestialGateKeyItem(new Item.Properties()
                            .stacksTo(1)
                            .rarity(Rarity.EPIC)));
    /**
     * No stack limit is set, so the fertilizer stacks like an ordinary item.
     */
    public static final DeferredItem<Item> WARPING_FERTILIZER =
            ITEMS.register("warping_fertilizer",
                    () -> new WarpingFertilizerItem(new Item.Properties()
                            .rarity(Rarity.UNCOMMON)));

    // Tools and armor
    public static final DeferredItem<Item> SHADOW_METAL_SWORD =
            ITEMS.register("shadow_metal_sword",
                    () -> new SwordItem(TMToolTiers.SHADOW,
                            new Item.Properties().rarity(Rarity.UNCOMMON)
                                    .attributes(SwordItem.createAttributes(
                                            TMToolTiers.SHADOW, 3, -2.4f))));
    /**
     * Attack speed modifiers add to the player's base of 4.0, so -2.8 gives 1.2 swings per second;
     * the sword above at -2.4 gives 1.6.
     */
    public static final DeferredItem<Item> SHADOW_METAL_PICKAXE =
            ITEMS.register("shadow_metal_pickaxe",
                    () -> new PickaxeItem(TMToolTiers.SHADOW,
                            new Item.Properties().rarity(Rarity.UNCOMMON)
                                    .attributes(PickaxeItem.createAttributes(
                                            TMToolTiers.SHADOW, 1.0f, -2.8f))));
    /**
     * A -3.0 speed gives 4.0 - 3.0 = 1.0 swing per second, the slowest of this set, paired with
     * the highest extra damage of 5.0.
     */
    public static final DeferredItem<Item> SHADOW_METAL_AXE =
            ITEMS.register("shadow_metal_axe",
                    () -> new AxeItem(TMToolTiers.SHADOW,
                            new Item.Properties().rarity(Rarity.UNCOMMON)
                                    .attributes(AxeItem.createAttributes(
                                            TMToolTiers.SHADOW, 5.0f, -3.0f))));
    /**
     * Same 1.0 swings per second as the axe but only 1.5 extra damage.
     */
    public static final DeferredItem<Item> SHADOW_METAL_SHOVEL =
            ITEMS.register("shadow_metal_shovel",
                    () -> new ShovelItem(TMToolTiers.SHADOW,
                            new Item.Properties().rarity(Rarity.UNCOMMON)
                                    .attributes(ShovelItem.createAttributes(
                                            TMToolTiers.SHADOW, 1.5f, -3.0f))));
    /**
     * The -6.0 damage is added to the SHADOW tier bonus, and a 0.0 speed leaves the full base of
     * 4.0 swings per second.
     */
    public static final DeferredItem<Item> SHADOW_METAL_HOE =
            ITEMS.register("shadow_metal_hoe",
                    () -> new HoeItem(TMToolTiers.SHADOW,
                            new Item.Properties().rarity(Rarity.UNCOMMON)
                                    .attributes(HoeItem.createAttributes(
                                            TMToolTiers.SHADOW, -6.0f, 0.0f))));

    /**
     * The last argument is passed to FortressArmorItem as its warp value: 3 for each void fortress
     * piece and 5 for each shadow fortress piece.
     */
    public static final DeferredItem<Item> VOID_FORTRESS_HELMET =
            armor("void_fortress_helmet", TMArmorMaterials.VOID_FORTRESS,
                    ArmorItem.Type.HELMET, 3);
    /**
     * Through armor, the chestplate gets 16 × 300 = 4800 durability, against 11 × 300 = 3300 for
     * the helmet.
     */
    public static final DeferredItem<Item> VOID_FORTRESS_CHESTPLATE =
            armor("void_fortress_chestplate", TMArmorMaterials.VOID_FORTRESS,
                    ArmorItem.Type.CHESTPLATE, 3);
    /**
     * Leggings use the multiplier 15, so 15 × 300 = 4500 durability.
     */
    public static final DeferredItem<Item> VOID_FORTRESS_LEGGINGS =
            armor("void_fortress_leggings", TMArmorMaterials.VOID_FORTRESS,
                    ArmorItem.Type.LEGGINGS, 3);
    /**
     * The shadow set uses the same 300 base as the void set, so it has the same durability per
     * piece and differs only in material and warp.
     */
    public static final DeferredItem<Item> SHADOW_FORTRESS_HELMET =
            armor("shadow_fortress_helmet", TMArmorMaterials.SHADOW_FORTRESS,
                    ArmorItem.Type.HELMET, 5);
    public static final DeferredItem<Item> SHADOW_FORTRESS_CHESTPLATE =
            armor("shadow_fortress_chestplate", TMArmorMaterials.SHADOW_FORTRESS,
                    ArmorItem.Type.CHESTPLATE, 5);
    /**
     * Neither fortress set has boots; the only boots are the voidwalker pair below.
     */
    public static final DeferredItem<Item> SHADOW_FORTRESS_LEGGINGS =
            armor("shadow_fortress_leggings", TMArmorMaterials.SHADOW_FORTRESS,
                    ArmorItem.Type.LEGGINGS, 5);
    /**
     * Built without armor, so its durability is set by hand; 3900 equals 13 × 300, which is what
     * armor's getDurability(300) would give for boots.
     */
    public static final DeferredItem<Item> VOIDWALKER_BOOTS =
            ITEMS.register("voidwalker_boots",
                    () -> new VoidwalkerBootsItem(TMArmorMaterials.VOIDWALKER,
                            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)
                                    .durability(3900)));

    // Tainted foci
    public static final DeferredItem<TaintedFocusItem> FOCUS_TAINT_SWARM =
            focus("focus_taint_swarm", TaintedFocusItem.Kind.TAINT_SWARM);
    /**
     * Each focus field is typed as TaintedFocusItem, so callers reach the Kind-specific item
     * without a cast.
     */
    public static final DeferredItem<TaintedFocusItem> FOCUS_DARK_MATTER =
            focus("focus_dark_matter", TaintedFocusItem.Kind.DARK_MATTER);
    public static final DeferredItem<TaintedFocusItem> FOCUS_MAGE_MACE =
            focus("focus_mage_mace", TaintedFocusItem.Kind.MAGE_MACE);
    public static final DeferredItem<TaintedFocusItem> FOCUS_SHOCKWAVE =
            focus("focus_shockwave", TaintedFocusItem.Kind.SHOCKWAVE);
    public static final DeferredItem<TaintedFocusItem> FOCUS_VIS_SHARD =
            focus("focus_vis_shard", TaintedFocusItem.Kind.VIS_SHARD);
    /**
     * The six foci differ only in ID and Kind; rarity and stack size come from focus.
     */
    public static final DeferredItem<TaintedFocusItem> FOCUS_LUMOS =
            focus("focus_lumos", TaintedFocusItem.Kind.LUMOS);

    // Weapons
    public static final DeferredItem<Item> HOLLOW_DAGGER =
            ITEMS.register("hollow_dagger",
                    () -> new HollowDaggerItem(new Item.Properties().stacksTo(1)
                            .rarity(Rarity.UNCOMMON)
                            .attributes(SwordItem.createAttributes(
                                    TMToolTiers.HOLLOW, 3.0f, -2.0f))));
    /**
     * Uses the PRIMAL tier with 3.0 extra damage and the usual sword speed, 4.0 - 2.4 = 1.6 swings
     * per second.
     */
    public static final DeferredItem<Item> PRIMAL_BLADE =
            ITEMS.register("primal_blade",
                    () -> new PrimalBladeItem(new Item.Properties().stacksTo(1)
                            .rarity(Rarity.EPIC)
                            .attributes(SwordItem.createAttributes(
                                    TMToolTiers.PRIMAL, 3.0f, -2.4f))));
    /**
     * Shares the PRIMAL tier with the blade but adds 3.25 damage instead of 3.0, at the same 1.6
     * swings per second.
     */
    public static final DeferredItem<Item> THAUMIC_DISASSEMBLER =
            ITEMS.register("thaumic_disassembler",
                    () -> new ThaumicDisassemblerItem(new Item.Properties()
                            .stacksTo(1)
                            .rarity(Rarity.RARE)
                            .attributes(SwordItem.createAttributes(
                                    TMToolTiers.PRIMAL, 3.25f, -2.4f))));

    // Katanas
    public static final DeferredItem<Item> THAUMIUM_KATANA =
            katana("thaumium_katana", KatanaItem.Metal.THAUMIUM,
                    Tiers.DIAMOND, 11.25f);
    /**
     * Katana damage values are added to the tier's own bonus in createAttributes, so changing the
     * tier also changes the final damage.
     */
    public static final DeferredItem<Item> VOIDMETAL_KATANA =
            katana("voidmetal_katana", KatanaItem.Metal.VOID,
                    Tiers.NETHERITE, 13.5f);
    /**
     * Mixes this mod's SHADOW tier with the vanilla tiers used by the other two katanas; all three
     * swing at 4.0 - 2.0 = 2.0 per second.
     */
    public static final DeferredItem<Item> SHADOWMETAL_KATANA =
            katana("shadowmetal_katana", KatanaItem.Metal.SHADOW,
                    TMToolTiers.SHADOW, 11.75f);

    // Goggles
    public static final DeferredItem<Item> WARPED_GOGGLES =
            ITEMS.register("warped_goggles",
                    () -> new RevealingGogglesItem(TMArmorMaterials.WARPED_GOGGLES,
                            1, 12, new Item.Properties().stacksTo(1)
                                    .rarity(Rarity.RARE).durability(5500)));
    /**
     * Same constructor as the warped goggles but with another material, 5 in place of 1 for the
     * first number, and durability 550 against 5500.
     */
    public static final DeferredItem<Item> VOIDMETAL_GOGGLES =
            ITEMS.register("voidmetal_goggles",
                    () -> new RevealingGogglesItem(TMArmorMaterials.VOID_GOGGLES,
                            5, 12, new Item.Properties().stacksTo(1)
                                    .rarity(Rarity.RARE).durability(550)));

    // Baubles
    public static final DeferredItem<Item> LUMOS_RING =
            ITEMS.register("lumos_ring",
                    () -> new LumosRingItem(new Item.Properties().stacksTo(1)
                            .rarity(Rarity.UNCOMMON)));
    /**
     * Single-stack and epic, like the flyte charm.
     */
    public static final DeferredItem<Item> VOIDWALKER_SASH =
            ITEMS.register("voidwalker_sash",
                    () -> new VoidwalkerSashItem(new Item.Properties().stacksTo(1)
                            .rarity(Rarity.EPIC)));

    // Wand components
    public static final DeferredItem<Item> WARPWOOD_WAND_ROD =
            simple("warpwood_wand_rod", Rarity.RARE);
    /**
     * The wand components are plain items; TMWandComponents.bootstrap wraps them in ItemStacks for
     * its WandRod, StaffRod and WandCap entries, so it can only run after this register has fired.
     */
    public static final DeferredItem<Item> WARPWOOD_STAFF_ROD =
            simple("warpwood_staff_rod", Rarity.EPIC);
    public static final DeferredItem<Item> SHADOWMETAL_WAND_CAP =
            simple("shadowmetal_wand_cap", Rarity.RARE);
    public static final DeferredItem<Item> CLOTH_WAND_CAP =
            simple("cloth_wand_cap", Rarity.UNCOMMON);
    public static final DeferredItem<Item> CRIMSON_CLOTH_WAND_CAP =
            simple("crimson_cloth_wand_cap", Rarity.UNCOMMON);
    /**
     * Each cap item here is matched by a WandCap in TMWandComponents under a separate name string,
     * such as "shadowcloth" for this one.
     */
    public static final DeferredItem<Item> SHADOW_CLOTH_WAND_CAP =
            simple("shadow_cloth_wand_cap", Rarity.UNCOMMON);

    // Foods
    public static final DeferredItem<Item> MAGIC_FUNGUAR =
            ITEMS.register("magic_funguar",
                    () -> new MagicFunguarItem(new Item.Properties()
                            .rarity(Rarity.UNCOMMON)
                            .food(new FoodProperties.Builder()
                                    .nutrition(3)
                                    .saturationModifier(0.2f)
                                    .alwaysEdible()
                                    .build())));
    /**
     * With nutrition and saturation at zero the berries restore nothing, and alwaysEdible lets
     * them be eaten even at full hunger, so any effect must come from NightshadeBerriesItem.
     */
    public static final DeferredItem<Item> NIGHTSHADE_BERRIES =
            ITEMS.register("nightshade_berries",
                    () -> new NightshadeBerriesItem(new Item.Properties()
                            .rarity(Rarity.UNCOMMON)
                            .food(new FoodProperties.Builder()
                                    .nutrition(0)
                                    .saturationModifier(0.0f)
                                    .alwaysEdible()
                                    .build())));

    // Block items
    public static final DeferredItem<BlockItem> WARPWOOD_LOG_ITEM =
            block("warpwood_log", TMBlocks.WARPWOOD_LOG);
    /**
     * Each block item uses its block's path as its own ID, so the item and the block share one
     * resource location.
     */
    public static final DeferredItem<BlockItem> SHADOW_ORE_ITEM =
            block("shadow_ore", TMBlocks.SHADOW_ORE);
    public static final DeferredItem<BlockItem> WARPWOOD_PLANKS_ITEM =
            block("warpwood_planks", TMBlocks.WARPWOOD_PLANKS);
    public static final DeferredItem<BlockItem> WARPWOOD_LEAVES_ITEM =
            block("warpwood_leaves", TMBlocks.WARPWOOD_LEAVES);
    public static final DeferredItem<BlockItem> WARPWOOD_SAPLING_ITEM =
            block("warpwood_sapling", TMBlocks.WARPWOOD_SAPLING);
    /**
     * The holder is typed BlockItem, so callers can reach the placed block without a cast.
     */
    public static final DeferredItem<BlockItem> NIGHTSHADE_BUSH_ITEM =
            block("nightshade_bush", TMBlocks.NIGHTSHADE_BUSH);

    // Creative ordering — MUST be declared after every static field above
    // (initialization runs in textual order).
    public static final List<DeferredItem<? extends Item>> CREATIVE_ITEMS = List.of(
            SHADOW_METAL_INGOT, SHADOW_IMBUED_CLOTH, CRIMSON_STAINED_CLOTH,
            WARPED_UNBALANCED_SHARD, TAINTED_UNBALANCED_SHARD, CREATION_SHARD,
            THAUMIC_ALLOY_PLATING, CRIMSON_PLATING, SHADOW_METAL_NUGGET,
            PRIMORDIAL_NODULE, PRIMORDIAL_MOTE, CREATION_FRAGMENT,
            VOID_BLOOD_PHIAL, CRIMSON_BLOOD_PHIAL,
            FLYTE_CHARM, SKY_SALIS, TIME_SALIS, CELESTIAL_GATE_KEY,
            WARPING_FERTILIZER, MAGIC_FUNGUAR, NIGHTSHADE_BERRIES,
            SHADOW_METAL_SWORD, SHADOW_METAL_PICKAXE, SHADOW_METAL_AXE,
            SHADOW_METAL_SHOVEL, SHADOW_METAL_HOE,
            VOID_FORTRESS_HELMET, VOID_FORTRESS_CHESTPLATE,
            VOID_FORTRESS_LEGGINGS, SHADOW_FORTRESS_HELMET,
            SHADOW_FORTRESS_CHESTPLATE, SHADOW_FORTRESS_LEGGINGS,
            VOIDWALKER_BOOTS,
            FOCUS_TAINT_SWARM, FOCUS_DARK_MATTER, FOCUS_MAGE_MACE,
            FOCUS_SHOCKWAVE, FOCUS_VIS_SHARD, FOCUS_LUMOS,
            HOLLOW_DAGGER, PRIMAL_BLADE, THAUMIC_DISASSEMBLER,
            THAUMIUM_KATANA, VOIDMETAL_KATANA, SHADOWMETAL_KATANA,
            WARPED_GOGGLES, VOIDMETAL_GOGGLES, LUMOS_RING, VOIDWALKER_SASH,
            WARPWOOD_WAND_ROD, WARPWOOD_STAFF_ROD, SHADOWMETAL_WAND_CAP,
            CLOTH_WAND_CAP, CRIMSON_CLOTH_WAND_CAP, SHADOW_CLOTH_WAND_CAP,
            SHADOW_ORE_ITEM, WARPWOOD_LOG_ITEM, WARPWOOD_PLANKS_ITEM,
            WARPWOOD_LEAVES_ITEM, WARPWOOD_SAPLING_ITEM, NIGHTSHADE_BUSH_ITEM);

    /**
     * Shared by every item with no behaviour of its own; only the ID and rarity change between
     * calls.
     */
    private static DeferredItem<Item> simple(String id, Rarity rarity) {
        // The rarity is captured by the lambda, so each call registers a separate item with its
        // own properties object.
        return ITEMS.register(id, () -> new Item(new Item.Properties().rarity(rarity)));
    }

    /**
     * Takes a Supplier rather than a Block so the block is looked up only when the item supplier
     * runs.
     */
    private static DeferredItem<BlockItem> block(
            String id, Supplier<? extends Block> blockSupplier) {
        // blockSupplier.get() runs during item registration, so the block must already be
        // registered when it does; block items get default properties, common rarity and stacks of
        // 64.
        return ITEMS.register(id, () -> new BlockItem(blockSupplier.get(), new Item.Properties()));
    }

    /**
     * Every piece built here is epic and single-stack; only the material, slot and warp vary.
     */
    private static DeferredItem<Item> armor(String id, Holder<ArmorMaterial> material,
                                            ArmorItem.Type type, int warp) {
        // Durability scales with the armor type's vanilla multiplier.
        return ITEMS.register(id, () -> new FortressArmorItem(material, type, warp,
                new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)
                        .durability(type.getDurability(300))));
    }

    /**
     * Fixes the stack size at one and rarity at rare for every focus, so changing them here
     * changes all six.
     */
    private static DeferredItem<TaintedFocusItem> focus(String id, TaintedFocusItem.Kind kind) {
        // The Kind is captured by the lambda and passed to the item's constructor unchanged.
        return ITEMS.register(id, () -> new TaintedFocusItem(kind,
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    }

    /**
     * attackDamage goes straight to createAttributes, while speed is fixed at -2.0 for every
     * katana.
     */
    private static DeferredItem<Item> katana(String id, KatanaItem.Metal metal,
                                             Tier tier, float attackDamage) {
        // The tier is passed both to KatanaItem and to createAttributes, so the item and its
        // damage modifiers stay on the same tier.
        return ITEMS.register(id, () -> new KatanaItem(metal, tier,
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE)
                        .attributes(SwordItem.createAttributes(tier, attackDamage, -2.0f))));
    }

    /**
     * Call this once with the mod's own event bus during setup; until that bus fires the item
     * registry event, none of the holders above have a value to return.
     */
    public static void register(IEventBus modEventBus) {
        // Hands the whole register to the bus, which runs each stored supplier when items are
        // registered.
        ITEMS.register(modEventBus);
    }
}
