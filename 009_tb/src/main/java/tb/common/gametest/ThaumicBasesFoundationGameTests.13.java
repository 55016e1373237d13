package tb.common.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import tb.common.block.ThaumicCropBlock;
import tb.common.item.UkuleleItem;
import tb.common.research.TBResearch;

import thaumcraft.api.IRepairable;
import thaumcraft.api.IRunicArmor;
import thaumcraft.api.IVisDiscountGear;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchCategoryList;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.api.research.ResearchPage;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCItems;

@GameTestHolder("thaumicbases")
@PrefixGameTestTemplate(false)
public final class ThaumicBasesFoundationGameTests {

    @GameTest(template = "empty", batch = "thaumicbases_research", timeoutTicks = 120)
    public static void completeOfficialResearchUnionHasRealPagesRecipesLocalizationAndWarp(GameTestHelper helper) {
        // The research category must be populated before lookup; without this call getResearchList
        // may return an empty or absent category.
        TBResearch.bootstrap();
        ResearchCategoryList category = ResearchCategories.getResearchList("THAUMICBASES");
        Set<String> expected = Set.of("CAP_thauminite", "ROD_tbthaumium", "ROD_tbvoid", "TB.AdvAlc",
                "TB.AdvancedEntropy", "TB.AlchemyRestoration", "TB.Amber", "TB.Ashroom", "TB.Aurelia",
                "TB.Backprocessing", "TB.BasicPlants", "TB.BloodyRobes", "TB.Bracelet.Blaze", "TB.Bracelet.Bone",
                "TB.Bracelet.Brass", "TB.Bracelet.Gold", "TB.Bracelet.Greatwood", "TB.Bracelet.Ice", "TB.Bracelet.Iron",
                "TB.Bracelet.Obsidian", "TB.Bracelet.Primal", "TB.Bracelet.Quartz", "TB.Bracelet.Reed",
                "TB.Bracelet.Silverwood", "TB.Bracelet.Thaumium", "TB.Bracelet.Void", "TB.Brazier", "TB.Briar",
                "TB.Campfire", "TB.Clusters", "TB.CryingObs", "TB.CrystalBlocks", "TB.DecoBlocks", "TB.ElderKnowledge",
                "TB.EldritchBane", "TB.Enchantments", "TB.EnderSapling", "TB.EntityDec", "TB.EntityDecAdv",
                "TB.Flaxium", "TB.Foci.Activation", "TB.Foci.Drain", "TB.Foci.Experience", "TB.Foci.Flux",
                "TB.Glieonia", "TB.GoldenOak", "TB.HerobrinesScythe", "TB.Knose", "TB.Lazullia", "TB.Lucrite",
                "TB.MagicTouch", "TB.MasterEntropy", "TB.Metalleat", "TB.NetherSapling", "TB.NodeFoci.Bright",
                "TB.NodeFoci.Destr", "TB.NodeFoci.Efficiency", "TB.NodeFoci.Hunger", "TB.NodeFoci.Purity",
                "TB.NodeFoci.Sinister", "TB.NodeFoci.Speed", "TB.NodeFoci.Stability", "TB.NodeFoci.Taint",
                "TB.NodeFoci.Unstable", "TB.NodeLinker", "TB.NodeMan", "TB.OreDestruction", "TB.Overchanter",
                "TB.PeacefulSapling", "TB.Plax", "TB.Pyrofluid", "TB.Quicksilver", "TB.RainbowCacti", "TB.Redlon",
                "TB.Relocator", "TB.Revolver", "TB.Revolver.Accuracy", "TB.Revolver.Atropods", "TB.Revolver.Dueling",
                "TB.Revolver.Efficiency", "TB.Revolver.Eldritch", "TB.Revolver.EldritchBane", "TB.Revolver.Heavy",
                "TB.Revolver.Knowledge", "TB.Revolver.Piercing", "TB.Revolver.Power", "TB.Revolver.Primal",
                "TB.Revolver.Silver", "TB.Revolver.Speed", "TB.Revolver.Tainted", "TB.Revolver.Void",
                "TB.SilverwoodPipe", "TB.SimpleDublication", "TB.SM", "TB.SMB", "TB.SpawnerCompass", "TB.Spike.Iron",
                "TB.Spike.Thaumic", "TB.Spike.Void", "TB.StrongEntropy", "TB.Tainted", "TB.TaintMinor",
                "TB.ThaumicAnvil", "TB.Thauminite", "TB.Tobacco", "TB.Tobacco.Angry", "TB.Tobacco.Eldritch",
                "TB.Tobacco.Mining", "TB.Tobacco.Sanity", "TB.Tobacco.Saturating", "TB.Tobacco.Tainted",
                "TB.Tobacco.Wisdom", "TB.Tobacco.Wispy", "TB.Ukulele", "TB.Ukulele.Buffs", "TB.Ukulele.Confusion",
                "TB.Ukulele.Electric", "TB.Ukulele.Growth", "TB.Ukulele.Knowledge", "TB.Ukulele.Love",
                "TB.Ukulele.Resistance", "TB.Ukulele.Sanity", "TB.Vaporising", "TB.VoidAnvil", "TB.VoidSeed");

        // Copying into a TreeSet keeps the failure message in sorted order so missing keys are
        // easy to find.
        TreeSet<String> missing = new TreeSet<>(expected);
        missing.removeAll(category.research.keySet());
        // The size check on the literal set guards against an entry being dropped from the list
        // itself, which the missing-key check alone would not notice.
        helper.assertTrue(expected.size() == 125 && missing.isEmpty(),
                "Official TC4/TC5 research union is incomplete: " + missing);

        JsonObject english = language("en_us");
        JsonObject chinese = language("zh_cn");
        TreeSet<String> missingLocalization = new TreeSet<>();
        TreeSet<String> invalidPages = new TreeSet<>();
        for (String key : expected) {
            // The first assertion already proved every expected key is registered, so this lookup
            // returns non-null here.
            ResearchItem item = category.research.get(key);
            if (!english.has("tc.research_name." + key) || !english.has("tc.research_text." + key)
                    || !chinese.has("tc.research_name." + key) || !chinese.has("tc.research_text." + key)) {
                missingLocalization.add(key);
            }
            // A research entry with a null or empty page array is recorded once and its page
            // checks are skipped, since there is nothing to iterate.
            if (item.getPages() == null || item.getPages().length == 0) {
                invalidPages.add(key + ":no-pages");
                continue;
            }
            for (ResearchPage page : item.getPages()) {
                // Text pages must name a translation key present in both locales; a null key is
                // reported as "key:null" instead of throwing.
                if ((page.type == ResearchPage.PageType.TEXT || page.type == ResearchPage.PageType.TEXT_CONCEALED)
                        && (page.text == null || !english.has(page.text) || !chinese.has(page.text))) {
                    missingLocalization.add(key + ":" + page.text);
                }
                // Every page that is not plain or concealed text must carry a non-empty recipe
                // payload; the page type is recorded so the failure message shows which kind of
                // page is broken.
                if (page.type != ResearchPage.PageType.TEXT
                        && page.type != ResearchPage.PageType.TEXT_CONCEALED
                        && !validResearchRecipe(page.recipe)) {
                    invalidPages.add(key + ":" + page.type);
                }
                // A page whose recipe is an array of recipe ids must also resolve each id in the
                // running recipe manager, so a page that passes the shape check can still fail
                // when its datapack recipe is absent.
                if (page.recipe instanceof ResourceLocation[] ids) {
                    for (ResourceLocation id : ids) {
                        if (helper.getLevel().getRecipeManager().byKey(id).isEmpty()) {
                            invalidPages.add(key + ":missing-datapack-recipe:" + id);
                        }
                    }
                }
            }
        }
        helper.assertTrue(missingLocalization.isEmpty(), "Research localization is incomplete: " + missingLocalization);
        helper.assertTrue(invalidPages.isEmpty(), "A source recipe page is empty or unresolved: " + invalidPages);

        Map<String, Integer> expectedWarp = Map.ofEntries(
                Map.entry("TB.HerobrinesScythe", 4),
                Map.entry("TB.Tainted", 3),
                Map.entry("TB.Aurelia", 2),
                Map.entry("TB.Flaxium", 2),
                Map.entry("TB.Lucrite", 1),
                Map.entry("TB.Tobacco.Eldritch", 2),
                Map.entry("TB.Tobacco.Tainted", 3),
                Map.entry("TB.BloodyRobes", 2),
                Map.entry("TB.TaintMinor", 4),
                Map.entry("TB.CryingObs", 1),
                Map.entry("TB.EntityDec", 2),
                Map.entry("TB.NodeMan", 1),
                Map.entry("TB.NodeFoci.Destr", 2),
                Map.entry("TB.NodeFoci.Taint", 3),
                Map.entry("TB.VoidAnvil", 2),
                Map.entry("TB.Revolver.Eldritch", 2),
                Map.entry("TB.Revolver.Primal", 4),
                Map.entry("TB.Revolver.Tainted", 3),
                Map.entry("TB.Revolver.Void", 2),
                Map.entry("TB.Bracelet.Void", 2),
                Map.entry("TB.Bracelet.Bone", 1),
                Map.entry("TB.Bracelet.Primal", 4));
        // getWarp returns an int that is auto-boxed for comparison with the Integer value; the
        // check relies on both values fitting the small-integer box cache, which holds for 1 to 4.
        for (Map.Entry<String, Integer> entry : expectedWarp.entrySet()) {
            helper.assertTrue(ThaumcraftApi.getWarp(entry.getKey()) == entry.getValue(),
                    "Research warp differs from source for " + entry.getKey());
        }
        for (String path : List.of("taint_minor.png", "ukulele/base.png", "ukulele/knowledge.png",
                "ukulele/calming.png", "ukulele/electric.png", "ukulele/resistance.png",
                "ukulele/buffing.png", "ukulele/confusing.png", "ukulele/growth.png", "ukulele/love.png")) {
            // Icons are looked up on the test class loader, so this only passes when the textures
            // are packaged on the same classpath as the tests.
            helper.assertTrue(ThaumicBasesFoundationGameTests.class.getClassLoader()
                    .getResource("assets/thaumicbases/textures/thaumonomicon/" + path) != null,
                    "Original research icon was not packaged: " + path);
        }
        helper.succeed();
    }

    /**
     * Fills every primal aspect to the wand's capacity before attaching the focus, so a focus test
     * is never limited by stored vis.
     */
    private static ItemStack filledWandWithFocus(ItemStack focus) {
        ItemStack wandStack = new ItemStack(TCItems.WOOD_IRON_WAND.get());
        TCFunctionalItems.WandCastingItem wand = (TCFunctionalItems.WandCastingItem) wandStack.getItem();
        for (Aspect aspect : Aspect.primals()) {
            wand.storeVis(wandStack, aspect, wand.getMaxVis(wandStack));
        }
        wand.setFocus(wandStack, focus);
        return wandStack;
    }

    /**
     * Reads a bundled language file as UTF-8 JSON and fails fast with IllegalStateException when
     * it is absent or unreadable, so the test reports the resource path rather than an NPE.
     */
    private static JsonObject language(String locale) {
        String path = "assets/thaumicbases/lang/" + locale + ".json";
        InputStream stream = ThaumicBasesFoundationGameTests.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) {
            throw new IllegalStateException("Missing language resource " + path);
        }
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            // getAsJsonObject throws if the file's top-level value is not a JSON object.
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to read language resource " + path, exception);
        }
    }

    /**
     * Returns true for any non-null scalar. Arrays and iterables must be non-empty and valid at
     * every nested level, so [[]] or a list that contains null is rejected.
     */
    private static boolean validResearchRecipe(Object recipe) {
        if (recipe == null) {
            return false;
        }
        if (recipe instanceof Object[] values) {
            if (values.length == 0) {
                return false;
            }
            for (Object value : values) {
                if (!validResearchRecipe(value)) {
                    return false;
                }
            }
        } else if (recipe instanceof Iterable<?> iterableValues) {
            boolean found = false;
            for (Object value : iterableValues) {
                found = true;
                if (!validResearchRecipe(value)) {
                    return false;
                }
            }
            // An empty iterable is rejected the same way as an empty array.
            return found;
        }
        return true;
    }

    /**
     * Tops up every primal aspect to maxVis so that ukulele effects are never blocked by empty
     * storage.
     */
    private static ItemStack filledUkulele(UkuleleItem ukulele) {
        ItemStack stack = new ItemStack(ukulele);
        for (Aspect aspect : Aspect.primals()) {
            ukulele.storeVis(stack, aspect, ukulele.maxVis());
        }
        return stack;
    }

    /**
     * Returns a copy of the tag, so changes made to it do not reach the stack; a stack without
     * custom data yields an empty tag.
     */
    private static CompoundTag stackCustomData(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Breaks a fully grown crop at a fixed relative position with a survival mock player and no
     * tool; exactly one seed plus count produce must drop.
     */
    private static void assertCropDrops(GameTestHelper helper, ThaumicCropBlock crop, Item seed, Item produce, int count) {
        ServerLevel level = helper.getLevel();
        BlockPos pos = helper.absolutePos(new BlockPos(2, 2, 2));
        List<ItemStack> drops = Block.getDrops(crop.stateForAge(crop.matureAge()), level, pos, null,
                helper.makeMockPlayer(GameType.SURVIVAL), ItemStack.EMPTY);
        helper.assertTrue(countDrops(drops, seed) == 1 && countDrops(drops, produce) == count,
                "Mature crop drops differ from the source: " + crop);
    }

    /**
     * Sums stack counts rather than counting stacks, so one stack of 3 and three stacks of 1 both
     * give 3.
     */
    private static int countDrops(List<ItemStack> drops, Item item) {
        return drops.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /**
     * Expects alternating Aspect and Integer pairs, e.g. aspects(Aspect.FIRE, 4, Aspect.AIR, 2);
     * an odd length throws ArrayIndexOutOfBoundsException and wrong types throw
     * ClassCastException.
     */
    private static AspectList aspects(Object... values) {
        AspectList result = new AspectList();
        for (int index = 0; index < values.length; index += 2) {
            result.add((Aspect) values[index], (Integer) values[index + 1]);
        }
        return result;
    }

    /**
     * Adds the same amount of each of the six primal aspects to result and returns that same list,
     * so the argument is changed in place.
     */
    private static AspectList primals(AspectList result, int amount) {
        return result.add(Aspect.AIR, amount)
                .add(Aspect.WATER, amount)
                .add(Aspect.EARTH, amount)
                .add(Aspect.FIRE, amount)
                .add(Aspect.ORDER, amount)
                .add(Aspect.ENTROPY, amount);
    }

    /**
     * The stacks list is laid out row by row to fill a width by height grid for CraftingInput.of;
     * its size should equal width times height.
     */
    private static void assertCrafting(GameTestHelper helper, ServerLevel level, int width, int height,
            List<ItemStack> stacks, Item expected, int count, String description) {
        CraftingInput input = CraftingInput.of(width, height, stacks);
        // A missing recipe becomes null and is reported by the next assertion before assemble is
        // reached.
        RecipeHolder<CraftingRecipe> recipe = level.getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, level)
                .orElse(null);
        helper.assertTrue(recipe != null, "Missing source workbench recipe: " + description);
        ItemStack result = recipe.value().assemble(input, level.registryAccess());
        helper.assertTrue(result.is(expected) && result.getCount() == count,
                "Wrong source workbench output for " + description + ": " + result);
    }

    private static void assertArmor(GameTestHelper helper, Item item, int defense, int durability,
            int enchantability, int visDiscount) {
        helper.assertTrue(item instanceof ArmorItem, "Equipment is not armor: " + item);
        ArmorItem armor = (ArmorItem) item;
        helper.assertTrue(armor.getDefense() == defense, "Wrong armor defense for "
                + item + ": " + armor.getDefense());
        helper.assertTrue(new ItemStack(item).getMaxDamage() == durability,
                "Wrong armor durability for " + item);
        helper.assertTrue(armor.getEnchantmentValue() == enchantability,
                "Wrong armor enchantability for " + item);
        // The three Thaumcraft interfaces are checked before the casts below, so a failing item
        // gives an assertion message instead of a ClassCastException.
        helper.assertTrue(item instanceof IRepairable && item instanceof IVisDiscountGear
                && item instanceof IRunicArmor, "Armor lost a Thaumcraft equipment interface: " + item);
        IVisDiscountGear discountGear = (IVisDiscountGear) item;
        // Null player and aspect are passed, so the armor's discount must not depend on either.
        helper.assertTrue(discountGear.getVisDiscount(new ItemStack(item), null, null) == visDiscount,
                "Wrong vis discount for " + item);
        helper.assertTrue(((IRunicArmor) item).getRunicCharge(new ItemStack(item)) == 0,
                "Base armor unexpectedly gained runic shielding: " + item);
    }

    private static void assertModifier(GameTestHelper helper, ArmorItem armor, Holder<Attribute> attribute,
            double amount) {
        // Matches only a modifier that uses ADD_MULTIPLIED_TOTAL, is within 1.0E-6 of the given
        // amount and applies to the armor's own equipment slot, so a matching attribute with
        // another operation or slot does not count.
        boolean found = armor.getDefaultAttributeModifiers().modifiers().stream()
                .anyMatch(entry -> entry.attribute().equals(attribute)
                        && entry.modifier().operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                        && Math.abs(entry.modifier().amount() - amount) < 1.0E-6D
                        && entry.slot().test(armor.getEquipmentSlot()));
        helper.assertTrue(found, "Missing original operation-2 attribute on " + armor);
    }

    /**
     * Builds a real ServerPlayer with a serverbound connection and a packet listener, so code that
     * sends packets to the player does not hit a null connection. Each call gets a random UUID.
     */
    private static ServerPlayer connectedServerPlayer(GameTestHelper helper, String name) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        ServerPlayer player = new ServerPlayer(helper.getLevel().getServer(), helper.getLevel(), profile,
                ClientInformation.createDefault());
        player.connection = new ServerGamePacketListenerImpl(helper.getLevel().getServer(),
                new Connection(PacketFlow.SERVERBOUND), player, CommonListenerCookie.createInitial(profile, false));
        return player;
    }

}
