/*
 * Registers the mod's Thaumcraft arcane, infusion and crucible recipes and keeps each returned
 * recipe object in a public static field. registerAll runs the shaped arcane, shapeless arcane,
 * infusion and crucible groups in that order and then logs once; the fields stay null until it has
 * run. Ingredients come from three helpers: stack resolves the mod's own item and block suppliers,
 * while tc and ae look up items by id in the thaumcraft and ae2 namespaces of the item registry.
 * Two item tag keys serve as ingredients wherever any member of a tag is accepted.
 */
package garlebex.common.features;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.crafting.ShapedArcaneRecipe;
import thaumcraft.api.crafting.ShapelessArcaneRecipe;
import thaumcraft.common.vis.TCVisHelper;

import garlebex.init.ModBlocks;
import garlebex.init.ModItems;

/**
 * Thaumcraft recipes of this mod. Thaumcraft and AE2 ingredients are resolved
 * by registry id at registration time.
 */
public final class RecipeRegistration {

	/**
	 * The private constructor prevents instantiation from outside the class, which is used only
	 * through its static members.
	 */
	private RecipeRegistration() {
	}

	/**
	 * Recipe handles for the four essentia storage component tiers, set by registerShapedArcane.
	 * Each tier above 1K consumes three components of the tier below.
	 */
	public static ShapedArcaneRecipe STORAGE_COMPONENT_1K, STORAGE_COMPONENT_4K, STORAGE_COMPONENT_16K,
	        STORAGE_COMPONENT_64K;
	public static ShapedArcaneRecipe KNOWLEDGE_CORE_ITEM;
	public static ShapedArcaneRecipe FOCUS_AEWRENCH_RECIPE, GOLEM_WIFI_BACKPACK_RECIPE;
	public static ShapedArcaneRecipe ESSENTIA_IMPORT_BUS, ESSENTIA_EXPORT_BUS, ESSENTIA_STORAGE_BUS;
	public static ShapedArcaneRecipe KNOWLEDGE_INSCRIBER_BLOCK, DISTILLATION_ENCODER_BLOCK;
	/**
	 * Shapeless arcane handles, set by registerShapelessArcane. The diffusion and coalescence
	 * cores made by two of these recipes are ingredients of the buses, the terminal, the provider
	 * blocks and the infusion recipes.
	 */
	public static ShapelessArcaneRecipe DIFFUSION_CORE, COALESCENCE_CORE, ESSENTIA_LEVEL_EMITTER, ESSENTIA_TERMINAL, ARCANE_CRAFTING_TERMINAL, VIS_INTERFACE, ESSENTIA_VIBRATION_CHAMBER, ESSENTIA_PROVIDER_CONNECTION, WIRELESS_CONNECTOR;
	/**
	 * Infusion handles, set by registerInfusion.
	 */
	public static InfusionRecipe ESSENTIA_PROVIDER, INFUSION_PROVIDER, ARCANE_ASSEMBLER, INFUSION_MONITOR;
	/**
	 * Stays null if AE2's certus quartz crystal cannot be resolved, because registerCrucible
	 * returns early in that case.
	 */
	public static CrucibleRecipe CERTUS_DUPE_RECIPE;

	/**
	 * Any item in the garlebex:wisp_essences tag fills an 'E' slot of the storage component
	 * recipes, so which items qualify is decided by tag data rather than by this code.
	 */
	private static final net.minecraft.tags.TagKey<net.minecraft.world.item.Item> WISP_ESSENCES =
	        tag("garlebex", "wisp_essences");
	/**
	 * Any item in garlebex:monitors fills the 'L' slot of the inscriber and encoder recipes and
	 * one slot of the essentia terminal recipe.
	 */
	private static final net.minecraft.tags.TagKey<net.minecraft.world.item.Item> MONITORS =
	        tag("garlebex", "monitors");

	/**
	 * Builds an item tag key from a namespace and a path, for example garlebex:monitors.
	 */
	private static net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tag(String ns, String path) {
		return net.minecraft.tags.TagKey.create(
		        net.minecraft.core.registries.Registries.ITEM,
		        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(ns, path));
	}

	/**
	 * The groups read only the registry helpers and the mod's suppliers, never the recipe fields
	 * set by another group, so their order does not change which ingredients are used.
	 */
	public static void registerAll() {
		registerShapedArcane();
		registerShapelessArcane();
		registerInfusion();
		registerCrucible();
		// Logged after all four groups return, including when the crucible group has skipped its
		// recipe.
		garlebex.GarleBex.LOG.info("GarleBex recipes registered.");
	}

	/**
	 * Unlike the other groups, this one checks that its AE2 ingredient resolved before it
	 * registers anything.
	 */
	private static void registerCrucible() {
		ItemStack quartz = ae("certus_quartz_crystal");
		// An unknown id resolves to the registry's default air item, which gives an empty stack.
		// Returning here then leaves CERTUS_DUPE_RECIPE null.
		if (quartz.isEmpty()) {
			return;
		}
		// Both stacks are copies of the looked-up crystal, the first with count 2 and the second
		// with count 1, at a cost of 5 crystal and 5 exchange.
		CERTUS_DUPE_RECIPE = ThaumcraftApi.addCrucibleRecipe(
		        "CERTUS_DUPE",
		        quartz.copyWithCount(2),
		        quartz.copyWithCount(1),
		        new AspectList().add(Aspect.CRYSTAL, 5).add(Aspect.EXCHANGE, 5));
	}

	/**
	 * Each call passes a key string, the result stack, the aspect cost and an Object array. The
	 * array holds three three-character pattern rows followed by symbol and ingredient pairs,
	 * where a space is an empty slot. The storage tiers form a chain: the 1K costs fire 3 and
	 * order 1, and each later tier keeps fire at 3 while order doubles to 2, 4 and 8.
	 */
	private static void registerShapedArcane() {
		// --- Storage components ---
		STORAGE_COMPONENT_1K = ThaumcraftApi.addArcaneCraftingRecipe(
		        "ESSENTIASTORAGE",
		        stack(ModItems.STORAGE_COMPONENT_1K),
		        new AspectList().add(Aspect.FIRE, 3).add(Aspect.ORDER, 1),
		        new Object[]{
		        "EQ ",
		        "QPQ",
		        " QE",
		        'E', WISP_ESSENCES,
		        'Q', ae("certus_quartz_crystal"),
		        'P', ae("logic_processor")});

		// The pattern EPE/1G1/E1E uses three 1K components and four wisp-essence slots around one
		// calculation processor and one quartz glass.
		STORAGE_COMPONENT_4K = ThaumcraftApi.addArcaneCraftingRecipe(
		        "ESSENTIASTORAGE",
		        stack(ModItems.STORAGE_COMPONENT_4K),
		        new AspectList().add(Aspect.FIRE, 3).add(Aspect.ORDER, 2),
		        new Object[]{
		        "EPE",
		        "1G1",
		        "E1E",
		        'E', WISP_ESSENCES,
		        'P', ae("calculation_processor"),
		        '1', stack(ModItems.STORAGE_COMPONENT_1K),
		        'G', ae("quartz_glass")});

		// SPE/4G4/E4S takes three 4K components, two salis mundus and two wisp essences. The
		// symbol pairs may follow the rows in any order.
		STORAGE_COMPONENT_16K = ThaumcraftApi.addArcaneCraftingRecipe(
		        "ESSENTIASTORAGE",
		        stack(ModItems.STORAGE_COMPONENT_16K),
		        new AspectList().add(Aspect.FIRE, 3).add(Aspect.ORDER, 4),
		        new Object[]{
		        "SPE",
		        "4G4",
		        "E4S",
		        'S', tc("salis_mundus"),
		        'P', ae("engineering_processor"),
		        '4', stack(ModItems.STORAGE_COMPONENT_4K),
		        'G', ae("quartz_glass"),
		        'E', WISP_ESSENCES});

		// SPS/6G6/S6S takes three 16K components, since '6' maps to the 16K supplier, and four
		// salis mundus, with no wisp-essence slot.
		STORAGE_COMPONENT_64K = ThaumcraftApi.addArcaneCraftingRecipe(
		        "ESSENTIASTORAGE",
		        stack(ModItems.STORAGE_COMPONENT_64K),
		        new AspectList().add(Aspect.FIRE, 3).add(Aspect.ORDER, 8),
		        new Object[]{
		        "SPS",
		        "6G6",
		        "S6S",
		        'S', tc("salis_mundus"),
		        'P', ae("engineering_processor"),
		        '6', stack(ModItems.STORAGE_COMPONENT_16K),
		        'G', ae("quartz_glass")});

		// --- Knowledge core ---
		KNOWLEDGE_CORE_ITEM = ThaumcraftApi.addArcaneCraftingRecipe(
		        "KNOWLEDGEINSCRIBER",
		        stack(ModItems.KNOWLEDGE_CORE),
		        new AspectList().add(Aspect.WATER, 3).add(Aspect.ORDER, 3).add(Aspect.EARTH, 1),
		        new Object[]{
		        "QlQ",
		        "lBl",
		        "QPQ",
		        'Q', ae("quartz_glass"),
		        'l', new ItemStack(Items.LAPIS_LAZULI, 1),
		        'B', tc("zombie_brain"),
		        'P', ae("calculation_processor")});

		// --- Focus AEWrench ---
		FOCUS_AEWRENCH_RECIPE = ThaumcraftApi.addArcaneCraftingRecipe(
		        "FOCUS_AEWRENCH",
		        stack(ModItems.FOCUS_AEWRENCH),
		        new AspectList().add(Aspect.AIR, 10).add(Aspect.FIRE, 10),
		        new Object[]{
		        "AqF",
		        "qWq",
		        "FqA",
		        'A', tc("air_shard"),
		        'q', new ItemStack(Items.QUARTZ, 1),
		        'F', tc("fire_shard"),
		        'W', ae("certus_quartz_wrench")});

		// --- Golem WiFi Backpack ---
		GOLEM_WIFI_BACKPACK_RECIPE = ThaumcraftApi.addArcaneCraftingRecipe(
		        "GOLEMWIFIBACKPACK",
		        stack(ModItems.GOLEM_WIFI_BACKPACK),
		        new AspectList().add(Aspect.AIR, 6).add(Aspect.FIRE, 4).add(Aspect.ORDER, 3),
		        new Object[]{
		        "tIt",
		        "nRn",
		        "fCf",
		        't', tc("thaumium_ingot"),
		        'I', ae("interface"),
		        'n', tc("nitor"),
		        'R', ae("wireless_receiver"),
		        'f', ae("fluix_crystal"),
		        'C', ae("charger")});

		// --- Essentia Buses ---
		ESSENTIA_IMPORT_BUS = ThaumcraftApi.addArcaneCraftingRecipe(
		        "ESSENTIABUSES",
		        stack(ModItems.ESSENTIA_IMPORT_BUS),
		        new AspectList().add(Aspect.FIRE, 2).add(Aspect.EARTH, 2).add(Aspect.WATER, 1),
		        new Object[]{
		        "JD ",
		        "IFI",
		        "   ",
		        'J', tc("jar_of_essentia"),
		        'D', stack(ModItems.DIFFUSION_CORE),
		        'I', new ItemStack(Items.IRON_INGOT, 1),
		        'F', tc("essentia_filter")});

		// Same layout and cost as the import bus, with the coalescence core in place of the
		// diffusion core. As with the import bus, the blank third row leaves the bottom of the
		// grid unused.
		ESSENTIA_EXPORT_BUS = ThaumcraftApi.addArcaneCraftingRecipe(
		        "ESSENTIABUSES",
		        stack(ModItems.ESSENTIA_EXPORT_BUS),
		        new AspectList().add(Aspect.FIRE, 2).add(Aspect.EARTH, 2).add(Aspect.WATER, 1),
		        new Object[]{
		        "JC ",
		        "IFI",
		        "   ",
		        'J', tc("jar_of_essentia"),
		        'C', stack(ModItems.COALESCENCE_CORE),
		        'I', new ItemStack(Items.IRON_INGOT, 1),
		        'F', tc("essentia_filter")});

		// Takes both cores side by side and costs 3 each of earth, fire and water, 9 in total,
		// against 5 for each of the other two buses.
		ESSENTIA_STORAGE_BUS = ThaumcraftApi.addArcaneCraftingRecipe(
		        "ESSENTIABUSES",
		        stack(ModItems.ESSENTIA_STORAGE_BUS),
		        new AspectList().add(Aspect.EARTH, 3).add(Aspect.FIRE, 3).add(Aspect.WATER, 3),
		        new Object[]{
		        "DCF",
		        "IGI",
		        "   ",
		        'D', stack(ModItems.DIFFUSION_CORE),
		        'C', stack(ModItems.COALESCENCE_CORE),
		        'F', tc("essentia_filter"),
		        'I', new ItemStack(Items.IRON_INGOT, 1),
		        'G', ae("quartz_glass")});

		// --- Knowledge Inscriber & Distillation Encoder ---
		KNOWLEDGE_INSCRIBER_BLOCK = ThaumcraftApi.addArcaneCraftingRecipe(
		        "KNOWLEDGEINSCRIBER",
		        stack(ModBlocks.KNOWLEDGE_INSCRIBER),
		        new AspectList().add(Aspect.WATER, 5).add(Aspect.EARTH, 5).add(Aspect.FIRE, 5).add(Aspect.AIR, 5).add(Aspect.ORDER, 5).add(Aspect.ENTROPY, 5),
		        new Object[]{
		        "ILI",
		        " T ",
		        "IPI",
		        'I', new ItemStack(Items.IRON_INGOT, 1),
		        'L', MONITORS,
		        'T', tc("thaumonomicon"),
		        'P', ae("logic_processor")});

		// Shares the inscriber's frame of iron at the four corners and a monitor-tag item on top.
		// The thaumometer and engineering processor replace the thaumonomicon and logic processor.
		DISTILLATION_ENCODER_BLOCK = ThaumcraftApi.addArcaneCraftingRecipe(
		        "DISTILLATIONENCODER",
		        stack(ModBlocks.DISTILLATION_ENCODER),
		        new AspectList().add(Aspect.ORDER, 5).add(Aspect.ENTROPY, 5).add(Aspect.FIRE, 3),
		        new Object[]{
		        "ILI",
		        " G ",
		        "IPI",
		        'I', new ItemStack(Items.IRON_INGOT, 1),
		        'L', MONITORS,
		        'G', tc("thaumometer"),
		        'P', ae("engineering_processor")});
	}

	/**
	 * Each call passes a key string, the result, the aspect cost and an Object array of
	 * ingredients with no layout. A repeated entry, such as the three quicksilver drops, means
	 * three separate items.
	 */
	private static void registerShapelessArcane() {
		// The two cores mirror each other: an entropy shard with an annihilation core here, and an
		// order shard with a formation core below. Each costs water 2 plus 2 of the matching
		// aspect.
		DIFFUSION_CORE = ThaumcraftApi.addShapelessArcaneCraftingRecipe(
		        "DIGISENTIA",
		        stack(ModItems.DIFFUSION_CORE),
		        new AspectList().add(Aspect.WATER, 2).add(Aspect.ENTROPY, 2),
		        new Object[]{
		        tc("quicksilver_drop"),
		        tc("quicksilver_drop"),
		        tc("quicksilver_drop"),
		        tc("entropy_shard"),
		        ae("annihilation_core")});

		COALESCENCE_CORE = ThaumcraftApi.addShapelessArcaneCraftingRecipe(
		        "DIGISENTIA",
		        stack(ModItems.COALESCENCE_CORE),
		        new AspectList().add(Aspect.WATER, 2).add(Aspect.ORDER, 2),
		        new Object[]{
		        tc("quicksilver_drop"),
		        tc("quicksilver_drop"),
		        tc("quicksilver_drop"),
		        tc("order_shard"),
		        ae("formation_core")});

		// --- Essentia Level Emitter ---
		ESSENTIA_LEVEL_EMITTER = ThaumcraftApi.addShapelessArcaneCraftingRecipe(
		        "ESSENTIATERMINAL",
		        new ItemStack(ModItems.ESSENTIA_LEVEL_EMITTER.get(), 1),
		        new AspectList().add(Aspect.FIRE, 4),
		        new Object[]{
		        ae("calculation_processor"),
		        new ItemStack(Items.REDSTONE_TORCH),
		        tc("salis_mundus")});

		// --- Essentia Terminal ---
		ESSENTIA_TERMINAL = ThaumcraftApi.addShapelessArcaneCraftingRecipe(
		        "ESSENTIATERMINAL",
		        stack(ModItems.ESSENTIA_TERMINAL_ITEM),
		        new AspectList().add(Aspect.WATER, 5).add(Aspect.ORDER, 2).add(Aspect.FIRE, 1),
		        new Object[]{
		        MONITORS,
		        stack(ModItems.DIFFUSION_CORE),
		        stack(ModItems.COALESCENCE_CORE),
		        ae("logic_processor"),
		        tc("vis_filter")});

		// --- Arcane Crafting Terminal ---
		ARCANE_CRAFTING_TERMINAL = ThaumcraftApi.addShapelessArcaneCraftingRecipe(
		        "ARCANECRAFTINGTERMINAL",
		        stack(ModItems.ARCANE_CRAFTING_TERMINAL_ITEM),
		        new AspectList().add(Aspect.AIR, 10).add(Aspect.EARTH, 10).add(Aspect.FIRE, 10).add(Aspect.WATER, 10).add(Aspect.ORDER, 10).add(Aspect.ENTROPY, 10),
		        new Object[]{
		        ae("terminal"),
		        tc("arcane_workbench"),
		        ae("calculation_processor")});

		// --- Vis Interface ---
		VIS_INTERFACE = ThaumcraftApi.addShapelessArcaneCraftingRecipe(
		        "VISINTERFACE",
		        stack(ModItems.VIS_INTERFACE),
		        new AspectList().add(Aspect.AIR, 2).add(Aspect.EARTH, 2).add(Aspect.FIRE, 2).add(Aspect.WATER, 2).add(Aspect.ORDER, 2).add(Aspect.ENTROPY, 2),
		        new Object[]{
		        tc("balanced_shard"),
		        ae("me_p2p_tunnel")});

		// --- Essentia Vibration Chamber ---
		ESSENTIA_VIBRATION_CHAMBER = ThaumcraftApi.addShapelessArcaneCraftingRecipe(
		        "ESSENTIAVIBRATIONCHAMBER",
		        stack(ModBlocks.ESSENTIA_VIBRATION_CHAMBER),
		        new AspectList().add(Aspect.FIRE, 10).add(Aspect.WATER, 6).add(Aspect.ORDER, 4).add(Aspect.ENTROPY, 4),
		        new Object[]{
		        ae("vibration_chamber"),
		        tc("jar_of_essentia"),
		        stack(ModItems.COALESCENCE_CORE)});

		// --- Essentia Provider Connection ---
		ESSENTIA_PROVIDER_CONNECTION = ThaumcraftApi.addShapelessArcaneCraftingRecipe(
		        "ESSENTIAPROVIDER",
		        new ItemStack(ModBlocks.ESSENTIA_PROVIDER_CONNECTION.get(), 2),
		        new AspectList().add(Aspect.ORDER, 8).add(Aspect.AIR, 6).add(Aspect.FIRE, 3),
		        new Object[]{
		        stack(ModItems.COALESCENCE_CORE),
		        stack(ModItems.DIFFUSION_CORE),
		        ae("wireless_receiver"),
		        tc("balanced_shard")});

		// --- Wireless Connector ---
		WIRELESS_CONNECTOR = ThaumcraftApi.addShapelessArcaneCraftingRecipe(
		        "ESSENTIAPROVIDER",
		        stack(ModItems.WIRELESS_CONNECTOR),
		        new AspectList().add(Aspect.ORDER, 5).add(Aspect.ENTROPY, 5),
		        new Object[]{
		        ae("certus_quartz_wrench"),
		        tc("balanced_shard")});
	}

	/**
	 * Each infusion call passes a key, the result, an integer argument, the aspect cost, a single
	 * stack given after the cost, and an array of further stacks whose duplicates count
	 * separately.
	 */
	private static void registerInfusion() {
		// The eight array stacks are two water shards, two salis mundus, one of each core and two
		// essentia filters.
		ESSENTIA_PROVIDER = ThaumcraftApi.addInfusionCraftingRecipe(
		        "ESSENTIAPROVIDER",
		        stack(ModBlocks.ESSENTIA_PROVIDER),
		        1,
		        new AspectList().add(Aspect.MECHANISM, 64).add(Aspect.MAGIC, 32).add(Aspect.ORDER, 32).add(Aspect.EXCHANGE, 16),
		        ae("interface"),
		        new ItemStack[]{
		        tc("water_shard"),
		        tc("water_shard"),
		        tc("salis_mundus"),
		        tc("salis_mundus"),
		        stack(ModItems.DIFFUSION_CORE),
		        stack(ModItems.COALESCENCE_CORE),
		        tc("essentia_filter"),
		        tc("essentia_filter")});

		// Same aspect cost as ESSENTIA_PROVIDER, 64 + 32 + 32 + 16 = 144 points, and the same AE2
		// interface stack. It differs in its integer argument, 3 against 1, and in its array,
		// which has two coalescence cores and no diffusion core.
		INFUSION_PROVIDER = ThaumcraftApi.addInfusionCraftingRecipe(
		        "INFUSIONPROVIDER",
		        stack(ModBlocks.INFUSION_PROVIDER),
		        3,
		        new AspectList().add(Aspect.MECHANISM, 64).add(Aspect.MAGIC, 32).add(Aspect.ORDER, 32).add(Aspect.EXCHANGE, 16),
		        ae("interface"),
		        new ItemStack[]{
		        tc("essentia_mirror"),
		        tc("essentia_mirror"),
		        tc("air_shard"),
		        tc("air_shard"),
		        stack(ModItems.COALESCENCE_CORE),
		        stack(ModItems.COALESCENCE_CORE),
		        tc("salis_mundus"),
		        tc("salis_mundus")});

		// --- Arcane Assembler (uses a full-vis scepter) ---
		ARCANE_ASSEMBLER = ThaumcraftApi.addInfusionCraftingRecipe(
		        "ARCANEASSEMBLER",
		        stack(ModBlocks.ARCANE_ASSEMBLER),
		        5,
		        new AspectList().add(Aspect.CRAFT, 64).add(Aspect.EXCHANGE, 32).add(Aspect.AURA, 16).add(Aspect.MAGIC, 16).add(Aspect.METAL, 8).add(Aspect.CRYSTAL, 8),
		        ae("molecular_assembler"),
		        new ItemStack[]{
		        tc("fire_shard"),
		        tc("entropy_shard"),
		        tc("order_shard"),
		        tc("balanced_shard"),
		        tc("water_shard"),
		        tc("earth_shard"),
		        tc("air_shard"),
		        createFullVisScepter()});

		// --- Infusion Monitor ---
		INFUSION_MONITOR = ThaumcraftApi.addInfusionCraftingRecipe(
		        "INFUSIONMONITOR",
		        stack(ModBlocks.INFUSION_MONITOR),
		        3,
		        new AspectList().add(Aspect.MAGIC, 16).add(Aspect.AURA, 32).add(Aspect.SENSES, 16),
		        new ItemStack(Items.OBSERVER),
		        new ItemStack[]{
		        tc("primal_charm"),
		        tc("goggles_revealing"),
		        tc("salis_mundus"),
		        tc("salis_mundus")});
	}

	/**
	 * Builds a silverwood thaumium scepter with the vis of every primal aspect
	 * filled to capacity. Returns the empty stack if the scepter item isn't
	 * available.
	 */
	private static ItemStack createFullVisScepter() {
		// An unknown id gives an empty stack, which is returned as it is, without calling
		// TCVisHelper.
		ItemStack scepter = tc("silverwood_thaumium_scepter");
		if (scepter.isEmpty()) {
			return scepter;
		}
		// The capacity is read once for this scepter type and passed as both numeric arguments for
		// every primal aspect, so all primals receive the same amount.
		int max = TCVisHelper.getWandMaxVis(scepter, "silverwood_thaumium_scepter");
		for (Aspect a : Aspect.getPrimalAspects()) {
			TCVisHelper.storeVis(scepter, a, max, max);
		}
		return scepter;
	}

	// --- registry-resolved ingredient helpers ---

	private static ItemStack stack(java.util.function.Supplier<? extends ItemLike> s) {
		// Calls get() when the helper runs, so the supplier must already yield its item by the
		// time registerAll runs. The resulting stack has count 1.
		return new ItemStack(s.get());
	}

	/**
	 * Looks up the id in the thaumcraft namespace. The item registry falls back to air for unknown
	 * ids, giving an empty stack rather than an exception.
	 */
	private static ItemStack tc(String name) {
		return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("thaumcraft", name)));
	}

	/**
	 * Same lookup in the ae2 namespace. Only registerCrucible checks the result for emptiness;
	 * elsewhere an unresolved id goes straight into the recipe.
	 */
	private static ItemStack ae(String name) {
		return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("ae2", name)));
	}
}
