/*
 * Builds this mod's research tree and registers it into a single research category, together with
 * the pages, warp values and hidden parents of each entry. `bootstrap` registers the category and
 * then three groups in a fixed order: core research, enchantment entries, then the KAMI group. The
 * KAMI group must come last, because each KAMI entry scans the categories registered at that
 * moment to work out its hidden requirements. Each entry is built by `node`, its page layout is
 * given as small `PageRef` records, and `pages` turns that layout into `ResearchPage` objects,
 * pulling recipes from `TTRecipes.pageFor`. The `bootstrapped` flag and the blacklist prefix set
 * are shared state, and prefixes must be supplied before `bootstrap` runs.
 */
package thaumic.tinkerer.common.research;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredItem;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.CrucibleRecipe;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.api.crafting.InfusionRecipe;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchCategoryList;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.api.research.ResearchPage;
import thaumcraft.api.research.ResearchRecipePageRegistry;

import thaumic.tinkerer.common.item.InfusedSeedsItem;
import thaumic.tinkerer.common.recipe.TTRecipes;
import thaumic.tinkerer.common.registry.TTItems;

/**
 * Only static members and a private constructor, so the class is never instantiated; everything
 * runs through `bootstrap`.
 */
public final class TTResearch {
    /**
     * Category key used both to register the category and by every node built in `node`. It is
     * also listed among the requirement categories, so KAMI entries can depend on this tree's own
     * non-KAMI research.
     */
    public static final String CATEGORY = "TT_CATEGORY";
    /**
     * Exactly the 25 keys passed to `registerKami` below. The requirement scan skips them so KAMI
     * entries are never added to each other as scanned requirements; explicit `hidden(...)`
     * parents bypass this filter because they seed the set directly.
     */
    private static final Set<String> KAMI_KEYS = Set.of(
            "DIMENSION_SHARDS", "ICHOR", "ICHOR_CLOTH", "ICHORIUM", "CAP_ICHOR",
            "ROD_ICHORCLOTH", "ICHORCLOTH_ARMOR", "ICHORCLOTH_HELM_GEM",
            "ICHORCLOTH_CHEST_GEM", "ICHORCLOTH_LEGS_GEM", "ICHORCLOTH_BOOTS_GEM",
            "CAT_AMULET", "ICHOR_TOOLS", "ICHOR_PICK_GEM", "ICHOR_SHOVEL_GEM",
            "ICHOR_AXE_GEM", "ICHOR_SWORD_GEM", "ICHOR_POUCH", "BLOCK_TALISMAN",
            "PLACEMENT_MIRROR", "FOCUS_SHADOWBEAM", "FOCUS_XP_DRAIN", "PROTOCLAY", "WARP_GATE",
            "FOCUS_RECALL");
    /**
     * Only research in these categories is considered when building the hidden requirements of a
     * KAMI entry; all other categories are skipped by name.
     */
    private static final Set<String> KAMI_REQUIREMENT_CATEGORIES = Set.of(CATEGORY, "BASICS",
            "GOLEMANCY", "ARTIFICE", "ALCHEMY", "THAUMATURGY");
    /**
     * Mutable `LinkedHashSet` (unlike `Set.of`) so `addKamiBlacklistPrefix` can extend it; any
     * candidate key starting with one of these prefixes is rejected as a requirement.
     */
    private static final Set<String> KAMI_BLACKLIST_PREFIXES = new LinkedHashSet<>(
            List.of("MINILITH"));
    /**
     * Read and written only inside methods synchronized on the class, so a prefix addition and
     * `bootstrap` cannot interleave.
     */
    private static boolean bootstrapped;

    private TTResearch() {
    }

    /**
     * Safe to call more than once; only the first call registers anything. The flag is set before
     * any registration runs, so later calls return at once even if the first call threw partway.
     */
    public static synchronized void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;
        // Category icon comes from this mod's namespace; the background texture is taken from the
        // `thaumcraft` namespace.
        ResearchCategories.registerCategory(CATEGORY, id("textures/misc/r_enchanting.png"),
                ResourceLocation.fromNamespaceAndPath("thaumcraft",
                        "textures/gui/gui_researchback.png"));
        // KAMI registration must stay last: `applyKamiHiddenParents` reads
        // `ResearchCategories.categories()` at call time. Core and enchantment entries, and
        // research in the other requirement categories, count only if they are already registered
        // by then.
        registerCoreResearch();
        registerDedicatedEnchantments();
        registerKamiResearch();
    }

    /**
     * `ICHOR` is not auto-unlock and has no explicit hidden parents, so its hidden parents are
     * exactly the scanned requirement set. This method returns those. The result is an
     * unmodifiable copy, or an empty list if `ICHOR` is not registered or has no hidden parents.
     */
    public static List<String> kamiUnlockRequirements() {
        ResearchItem ichor = ResearchCategories.getResearch("ICHOR");
        return ichor != null && ichor.parentsHidden != null
                ? List.copyOf(Arrays.asList(ichor.parentsHidden)) : List.of();
    }

    /**
     * Prefixes only take effect if added before `bootstrap`, because requirements are computed
     * once during it, so later calls throw. A null prefix is ignored, and duplicates collapse in
     * the set.
     */
    public static synchronized void addKamiBlacklistPrefix(String prefix) {
        if (bootstrapped) {
            throw new IllegalStateException(
                    "KAMI research blacklist must be supplied before research bootstrap");
        }
        if (prefix != null) {
            KAMI_BLACKLIST_PREFIXES.add(prefix);
        }
    }

    /**
     * Each call builds a node (key, column, row, complexity, icon, aspects), chains flags and
     * parents, then passes warp and the page layout. For example, `ASPECT_ANALYZER` sits at column
     * 0, row 1, complexity 2, costs MECHANISM 2, SENSES 1 and MIND 1, has warp 0, and gets a text
     * page with suffix `.1` followed by recipe 0 of its own `TTRecipes` list.
     */
    private static void registerCoreResearch() {
        register(node("PERIPHERALS", -1, 0, 0, new ItemStack(Items.REDSTONE), aspects()).setAutoUnlock().setRound(), 0, text(0));
        register(node("ASPECT_ANALYZER", 0, 1, 2, stack(TTItems.ASPECTALYZER), aspects(Aspect.MECHANISM, 2, Aspect.SENSES, 1, Aspect.MIND, 1))
                .setParents("PERIPHERALS").setParentsHidden("GOGGLES", "THAUMIUM").setConcealed().setRound(), 0, text(0), recipe(0));
        // Each `normal(...)` entry registers a crafting recipe id in the `thaumic_tinkerer`
        // namespace with `ResearchRecipePageRegistry` and adds one normal-crafting page, so this
        // entry ends with six crafting pages after its text page.
        register(node("DARK_QUARTZ", -2, 2, 0, stack(TTItems.SMOKY_QUARTZ), aspects()).setStub().setAutoUnlock().setRound(), 0,
                text(0), normal("smoky_quartz"), normal("dark_quartz_block"), normal("dark_quartz_slab"),
                normal("dark_quartz_pillar"), normal("chiseled_dark_quartz"), normal("dark_quartz_stairs"));
        register(node("SHARE_TOME", 0, -1, 0, stack(TTItems.KNOWLEDGE_SHARING_TOME), aspects()).setStub().setAutoUnlock().setRound(), 0,
                text(0), normal("knowledge_sharing_tome"));
        register(node("INTERFACE", -4, 2, 1, stack(TTItems.TRANSVECTOR_INTERFACE), aspects(Aspect.ENTROPY, 4, Aspect.ORDER, 4))
                .setParents("DARK_QUARTZ"), 0, text(0), recipe(1), text(1), recipe(0), text(2));
        // `recipe("INTERFACE", 0)` takes recipe 0 from the `INTERFACE` entry's list instead of
        // this entry's own, so the same recipe is shown in both entries.
        register(node("GOLEM_CONNECTOR", 1, 0, 0, stack(TTItems.GOLEM_CONNECTOR), aspects(Aspect.ORDER, 1, Aspect.TRAVEL, 2, Aspect.TOOL, 1))
                .setParents("PERIPHERALS").setParentsHidden("GOLEMBELL").setConcealed().setRound(), 0,
                text(0), recipe(0), text(1), recipe("INTERFACE", 0), text(2), text(3));
        register(node("GASEOUS_LIGHT", 0, -3, 1, stack(TTItems.GASEOUS_ILLUMINAE),
                aspects(Aspect.LIGHT, 2, Aspect.AIR, 1)).setParents("NITOR"), 0, text(0), recipe(0));
        register(node("GASEOUS_SHADOW", -1, -5, 2, stack(TTItems.GASEOUS_TENEBRAE),
                aspects(Aspect.DARKNESS, 2, Aspect.AIR, 1, Aspect.MOTION, 4)).setParents("GASEOUS_LIGHT").setSecondary(), 0, text(0), recipe(0));
        register(node("GAS_REMOVER", -2, -7, 0, stack(TTItems.FUME_DISSIPATOR),
                aspects(Aspect.DARKNESS, 2, Aspect.LIGHT, 2)).setParents("GASEOUS_SHADOW").setRound(), 0, text(0), recipe(0));
        register(node("SPELL_CLOTH", 3, 2, 2, stack(TTItems.SPELLBINDING_CLOTH),
                aspects(Aspect.MAGIC, 2, Aspect.CLOTH, 1)).setParentsHidden("ENCHFABRIC"), 0, text(0), recipe(0));
        register(node("ANIMATION_TABLET", -8, 2, 4, stack(TTItems.ANIMATION_TABLET),
                aspects(Aspect.MECHANISM, 2, Aspect.METAL, 1, Aspect.MOTION, 1, Aspect.ENERGY, 1))
                .setParents("MAGNETS"), 1, text(0), recipe(0));
        register(node("REMOTE_PLACER", -9, 3, 3, stack(TTItems.REMOTE_PLACER),
                aspects(Aspect.MECHANISM, 2, Aspect.MOTION, 1, Aspect.SENSES, 1))
                .setParents("ANIMATION_TABLET").setConcealed(), 0, text(0), text(1), recipe(0));
        register(node("FOCUS_FLIGHT", -3, -4, 2, stack(TTItems.FOCUS_UPRISING),
                aspects(Aspect.MOTION, 1, Aspect.MAGIC, 1, Aspect.AIR, 2))
                .setParents("FOCUS_SMELT").setConcealed(), 0, text(0), recipe(0));
        register(node("FOCUS_DISLOCATION", -5, -5, 2, stack(TTItems.FOCUS_DISLOCATION),
                aspects(Aspect.ELDRITCH, 2, Aspect.MAGIC, 1, Aspect.EXCHANGE, 1))
                .setParents("FOCUS_FLIGHT").setConcealed().setSecondary(), 0, text(0), text(1), recipe(0));
        register(node("CLEANSING_TALISMAN", -3, 4, 3, stack(TTItems.CLEANSING_TALISMAN),
                aspects(Aspect.HEAL, 2, Aspect.ORDER, 1, Aspect.POISON, 1))
                .setParents("DARK_QUARTZ").setSecondary(), 0, text(0), recipe(0));
        register(node("BRIGHT_NITOR", 1, -5, 2, stack(TTItems.BRIGHT_NITOR),
                aspects(Aspect.LIGHT, 2, Aspect.FIRE, 1, Aspect.ENERGY, 1, Aspect.AIR, 1))
                .setParents("GASEOUS_LIGHT").setConcealed().setSecondary(), 0, text(0), recipe(0));
        register(node("FOCUS_TELEKINESIS", -4, -6, 2, stack(TTItems.FOCUS_TELEKINESIS),
                aspects(Aspect.ELDRITCH, 2, Aspect.MAGIC, 1, Aspect.MOTION, 1))
                .setParents("FOCUS_FLIGHT").setConcealed().setSecondary(), 0, text(0), recipe(0));
        register(node("MAGNETS", -6, 3, 3, stack(TTItems.KINETIC_ATTRACTOR),
                aspects(Aspect.MECHANISM, 2, Aspect.MOTION, 1, Aspect.SENSES, 1))
                .setParents("INTERFACE").setParentsHidden("FOCUS_TELEKINESIS").setConcealed(), 0,
                text(0), text(1), recipe(1), recipe(2), recipe(0));
        register(node("ENCHANTER", 5, 4, 5, stack(TTItems.OSMOTIC_ENCHANTER),
                aspects(Aspect.MAGIC, 2, Aspect.AURA, 1, Aspect.ELDRITCH, 1,
                        Aspect.DARKNESS, 1, Aspect.MIND, 1))
                .setParents("SPELL_CLOTH"), 2, text(0), text(1), text(2), recipe(0));
        register(node("XP_TALISMAN", 4, -1, 2, stack(TTItems.EXPERIENCE_TALISMAN),
                aspects(Aspect.GREED, 1, Aspect.MAGIC, 1, Aspect.MAN, 1))
                .setParents("JARBRAIN", "SPELL_CLOTH").setConcealed().setSecondary(), 0, text(0), recipe(0));
        register(node("FUNNEL", 0, -7, 1, stack(TTItems.ESSENTIA_FUNNEL), aspects(Aspect.TOOL, 1, Aspect.TRAVEL, 2))
                .setParents("BRIGHT_NITOR").setParentsHidden("DISTILESSENTIA").setConcealed().setSecondary(), 0, text(0), recipe(0));
        registerFire("FIRE_IGNIS", 4, -4, 2, stack(TTItems.IGNIS_IMBUED_FIRE), aspects(Aspect.FIRE, 10));
        registerFire("FIRE_AQUA", 2, -2, 2, stack(TTItems.AQUA_IMBUED_FIRE), aspects(Aspect.FIRE, 5, Aspect.WATER, 5));
        registerFire("FIRE_AER", 3, -7, 2, stack(TTItems.AER_IMBUED_FIRE), aspects(Aspect.FIRE, 5, Aspect.AIR, 5));
        registerFire("FIRE_TERRA", 4, -6, 2, stack(TTItems.TERRA_IMBUED_FIRE), aspects(Aspect.FIRE, 5, Aspect.EARTH, 5));
        registerFire("FIRE_ORDO", 3, -3, 2, stack(TTItems.ORDO_IMBUED_FIRE), aspects(Aspect.FIRE, 5, Aspect.ORDER, 5));
        registerFire("FIRE_PERDITIO", 2, -8, 3, stack(TTItems.PERDITIO_IMBUED_FIRE), aspects(Aspect.FIRE, 5, Aspect.ENTROPY, 5));
        register(node("FOCUS_SMELT", -2, -2, 2, stack(TTItems.FOCUS_SMELT),
                aspects(Aspect.FIRE, 2, Aspect.ENERGY, 1, Aspect.MAGIC, 1))
                .setParents("FOCUSEXCAVATION").setConcealed(), 0, text(0), recipe(0));
        register(node("FOCUS_HEAL", -6, -4, 2, stack(TTItems.FOCUS_MENDING),
                aspects(Aspect.HEAL, 2, Aspect.SOUL, 1, Aspect.MAGIC, 1))
                .setParents("FOCUS_DEFLECT").setConcealed().setSecondary(), 0, text(0), recipe(0));
        // The choice is made once, during bootstrap: with the `enderstorage` mod loaded, the first
        // page key ends in `.ES` instead of `.1`.
        register(node("FOCUS_ENDER_CHEST", -6, -2, 2, stack(TTItems.FOCUS_ENDER_RIFT),
                aspects(Aspect.ELDRITCH, 2, Aspect.VOID, 1, Aspect.MAGIC, 1))
                .setParents("FOCUS_DEFLECT").setConcealed(), 1,
                ModList.get().isLoaded("enderstorage") ? textKey("ES") : text(0),
                recipe(0));
        register(node("BLOOD_SWORD", -4, 6, 3, stack(TTItems.CURSED_SPIRIT_BLADE),
                aspects(Aspect.HUNGER, 2, Aspect.WEAPON, 1, Aspect.FLESH, 1, Aspect.SOUL, 1))
                .setParents("CLEANSING_TALISMAN").setSecondary(), 1, text(0), recipe(0), text(1));
        register(node("DISLOCATOR", -6, 1, 3, stack(TTItems.TRANSVECTOR_DISLOCATOR),
                aspects(Aspect.TRAVEL, 2, Aspect.MECHANISM, 1, Aspect.ELDRITCH, 1))
                .setParents("INTERFACE").setParentsHidden("MIRROR").setConcealed().setSecondary(), 0, text(0), recipe(0));
        register(node("REVEALING_HELM", 0, 0, 1, stack(TTItems.REVEALING_HELMET),
                aspects(Aspect.AURA, 2, Aspect.ARMOR, 1)).setParents("GOGGLES").setParentsHidden("THAUMIUM"), 0, text(0), recipe(0));
        register(node("INFUSED_INKWELL", 2, 0, 2, stack(TTItems.INFUSED_SCRIBING_TOOLS),
                aspects(Aspect.VOID, 2, Aspect.DARKNESS, 2, Aspect.MAGIC, 1, Aspect.CRAFT, 1))
                .setParents("RESEARCHER1").setConcealed().setSecondary(), 0, text(0), recipe(0));
        register(node("REPAIRER", -1, -9, 3, stack(TTItems.THAUMIC_RESTORER),
                aspects(Aspect.TOOL, 2, Aspect.CRAFT, 1, Aspect.ORDER, 1, Aspect.MAGIC, 1))
                .setParents("FUNNEL").setParentsHidden("THAUMIUM", "ENCHFABRIC").setConcealed(), 0, text(0), recipe(0));
        register(node("FOCUS_DEFLECT", -4, -3, 3, stack(TTItems.FOCUS_DISTORTION),
                aspects(Aspect.MOTION, 2, Aspect.AIR, 1, Aspect.ORDER, 1, Aspect.DEATH, 1))
                .setParents("FOCUS_SMELT").setConcealed().setSecondary(), 0, text(0), recipe(0));
        register(node("PLATFORM", -2, 6, 3, stack(TTItems.ETHEREAL_PLATFORM),
                aspects(Aspect.SENSES, 2, Aspect.TREE, 1, Aspect.MOTION, 1))
                .setParents("CLEANSING_TALISMAN").setConcealed().setSecondary(), 0, text(0), recipe(0));
        // `recipe(17)` is one page holding recipe 17, and `recipes(0, 17)` is one page holding
        // recipes 0 through 16. The `SUMMON` list from `TTRecipes` therefore needs at least 18
        // entries, or `recipePage` throws and bootstrap stops.
        register(node("SUMMON", -5, 8, 3, stack(TTItems.NECROMANCY_TABLET),
                aspects(Aspect.WEAPON, 1, Aspect.BEAST, 3, Aspect.MAGIC, 3))
                .setParents("BLOOD_SWORD"), 3, text(0), recipe(17), normal("mob_aspect_condensation"), recipes(0, 17), text(1));
        register(node("LEVITATOR_LOCOMOTIVE", -7, 5, 3, stack(TTItems.LEVITATIONAL_LOCOMOTIVE),
                aspects(Aspect.MOTION, 2, Aspect.ORDER, 2))
                .setParents("MAGNETS").setSecondary(), 0, text(0), recipe(0), recipe(1));
        // Icon is an infused-seeds stack tagged with the FIRE aspect rather than a plain default
        // item stack.
        ItemStack potionIcon = InfusedSeedsItem.withAspect(TTItems.INFUSED_SEEDS.get(), Aspect.FIRE);
        // Requires all six imbued-fire entries as parents. `recipes(0, 4)` builds one page from
        // recipes 0–3, and recipes 6–9 each get their own page, so the entry's recipe list needs
        // at least 10 entries. If `register` also prepends `INFUSION`, the set removes the
        // duplicate, so `INFUSION` stays once.
        register(node("INFUSED_POTIONS", 7, -5, 2, potionIcon,
                aspects(Aspect.WATER, 5, Aspect.ENTROPY, 5))
                .setParents("FIRE_PERDITIO", "FIRE_ORDO", "FIRE_IGNIS", "FIRE_TERRA", "FIRE_AER", "FIRE_AQUA")
                .setParentsHidden("INFUSION").setConcealed(), 0, text(0), text(1), text(2), text(3), text(4), text(5),
                recipes(0, 4), recipe(6), recipe(7), recipe(8), recipe(9));
    }

    /**
     * Every enchantment entry is secondary, has warp 0 and a single text page, and uses a texture
     * icon from `textures/enchant/`. The chains start at `ENCHANTER`; `TTENCH_FINAL` needs both
     * `TTENCH_FOCUSED` and `TTENCH_DISPERSED`.
     */
    private static void registerDedicatedEnchantments() {
        registerEnchantment("TTENCH_ASCENT_BOOST", 6, 2, 2, "ascent_boost", aspects(Aspect.AIR, 1, Aspect.MOTION, 1, Aspect.MAGIC, 2), "ENCHANTER");
        registerEnchantment("TTENCH_SLOW_FALL", 7, 3, 2, "slow_fall", aspects(Aspect.AIR, 1, Aspect.MOTION, 1, Aspect.MAGIC, 2), "ENCHANTER");
        registerEnchantment("TTENCH_AUTO_SMELT", 7, 5, 2, "auto_smelt", aspects(Aspect.FIRE, 1, Aspect.ENTROPY, 1, Aspect.MAGIC, 2), "ENCHANTER");
        registerEnchantment("TTENCH_DESINTEGRATE", 6, 6, 2, "desintegrate", aspects(Aspect.ENTROPY, 1, Aspect.VOID, 1, Aspect.MAGIC, 2), "ENCHANTER");
        registerEnchantment("TTENCH_QUICK_DRAW", 4, 6, 2, "quick_draw", aspects(Aspect.SENSES, 1, Aspect.WEAPON, 1, Aspect.MAGIC, 2), "ENCHANTER");
        // The icon name is used verbatim in the path, so it must match the texture file name
        // exactly, spelling included.
        registerEnchantment("TTENCH_VAMPIRISM", 3, 5, 2, "vamprisim", aspects(Aspect.HUNGER, 1, Aspect.WEAPON, 1, Aspect.MAGIC, 2), "ENCHANTER");
        registerEnchantment("TTENCH_FOCUSED", 2, 7, 2, "focused_strikes", aspects(Aspect.ORDER, 1, Aspect.WEAPON, 1, Aspect.MAGIC, 2), "TTENCH_VAMPIRISM");
        registerEnchantment("TTENCH_DISPERSED", 1, 6, 2, "dispersed_strikes", aspects(Aspect.ENTROPY, 1, Aspect.WEAPON, 1, Aspect.MAGIC, 2), "TTENCH_VAMPIRISM");
        registerEnchantment("TTENCH_FINAL", 0, 8, 2, "final_strike", aspects(Aspect.ENTROPY, 3, Aspect.ORDER, 3, Aspect.WEAPON, 3, Aspect.MAGIC, 2),
                "TTENCH_FOCUSED", "TTENCH_DISPERSED");
        registerEnchantment("TTENCH_POUNCE", 7, 0, 2, "pounce", aspects(Aspect.AIR, 3, Aspect.ORDER, 3, Aspect.ARMOR, 3, Aspect.MAGIC, 2), "TTENCH_ASCENT_BOOST");
        registerEnchantment("TTENCH_SHATTER", 5, 8, 2, "shatter", aspects(Aspect.EARTH, 3, Aspect.ENTROPY, 3, Aspect.TOOL, 1, Aspect.MAGIC, 2), "TTENCH_DESINTEGRATE");
        registerEnchantment("TTENCH_SHOCKWAVE", 9, 2, 2, "shockwave", aspects(Aspect.AIR, 3, Aspect.ENTROPY, 3, Aspect.ARMOR, 1, Aspect.MAGIC, 2), "TTENCH_SLOW_FALL");
        registerEnchantment("TTENCH_TUNNEL", 9, 6, 2, "tunnel", aspects(Aspect.EARTH, 3, Aspect.ORDER, 3, Aspect.TOOL, 1, Aspect.MAGIC, 2), "TTENCH_AUTO_SMELT");
        registerEnchantment("TTENCH_VALIANCE", 1, 4, 2, "valiance", aspects(Aspect.WEAPON, 3, Aspect.HEAL, 3, Aspect.MAGIC, 2), "TTENCH_VAMPIRISM");
    }

    /**
     * Every entry here goes through `registerKami`, so it is concealed, gets computed hidden
     * parents and never gets an automatic `INFUSION` parent. `DIMENSION_SHARDS` is auto-unlock, so
     * it receives no scanned requirements.
     */
    private static void registerKamiResearch() {
        registerKami(node("DIMENSION_SHARDS", 7, 8, 0, stack(TTItems.ENDER_SHARD), aspects()).setStub().setAutoUnlock().setRound(), 0, text(0));
        registerKami(node("ICHOR", 9, 8, 5, stack(TTItems.ICHOR),
                aspects(Aspect.MAN, 1, Aspect.LIGHT, 2, Aspect.SOUL, 1, Aspect.TAINT, 1)), 5, text(0), recipe(0));
        registerKami(node("ICHOR_CLOTH", 11, 7, 5, stack(TTItems.ICHORCLOTH),
                aspects(Aspect.CLOTH, 2, Aspect.LIGHT, 1, Aspect.CRAFT, 1, Aspect.SENSES, 1)).setParents("ICHOR"), 0, text(0), recipe(0));
        // `hidden("ICHOR_CLOTH")` is placed first among the hidden parents, ahead of the scanned
        // requirements, even though KAMI keys are otherwise excluded from the scan.
        registerKami(node("ICHORIUM", 11, 9, 5, stack(TTItems.ICHORIUM_INGOT),
                aspects(Aspect.METAL, 2, Aspect.LIGHT, 1, Aspect.CRAFT, 1, Aspect.TOOL, 1))
                .setParents("ICHOR"), 0, hidden("ICHOR_CLOTH"), text(0), recipe(0));
        registerKami(node("CAP_ICHOR", 11, 11, 5, stack(TTItems.ICHORIUM_WAND_CAP),
                aspects(Aspect.TOOL, 2, Aspect.METAL, 1, Aspect.LIGHT, 1, Aspect.MAGIC, 1))
                .setParents("ICHORIUM"), 2, text(0), recipe(0));
        registerKami(node("ROD_ICHORCLOTH", 14, 2, 5, stack(TTItems.ICHORCLOTH_WAND_ROD),
                aspects(Aspect.TOOL, 2, Aspect.CLOTH, 1, Aspect.LIGHT, 1, Aspect.MAGIC, 1))
                .setParents("ICHOR_CLOTH"), 1, hidden("CAP_ICHOR"), text(0), recipe(0));
        registerKami(node("ICHORCLOTH_ARMOR", 17, 5, 5, stack(TTItems.ICHORCLOTH_COWL),
                aspects(Aspect.ARMOR, 2, Aspect.CLOTH, 1, Aspect.LIGHT, 1, Aspect.CRAFT, 1))
                .setParents("ICHOR_CLOTH"), 4, text(0), recipe(0), recipe(1), recipe(2), recipe(3));
        registerKami(node("ICHORCLOTH_HELM_GEM", 18, 3, 5, stack(TTItems.COWL_ABYSSAL_DEPTHS),
                aspects(Aspect.WATER, 2, Aspect.HEAL, 1, Aspect.HUNGER, 1, Aspect.AURA, 1))
                .setParents("ICHORCLOTH_ARMOR"), 0, text(0), recipe(0));
        registerKami(node("ICHORCLOTH_CHEST_GEM", 17, 7, 5, stack(TTItems.ROBES_STRATOSPHERE),
                aspects(Aspect.AIR, 2, Aspect.MOTION, 1, Aspect.FLIGHT, 1, Aspect.ELDRITCH, 1))
                .setParents("ICHORCLOTH_ARMOR"), 0, text(0), recipe(0));
        registerKami(node("ICHORCLOTH_LEGS_GEM", 17, 9, 5, stack(TTItems.LEGGINGS_BURNING_MANTLE),
                aspects(Aspect.FIRE, 2, Aspect.HEAL, 1, Aspect.GREED, 1, Aspect.ENERGY, 1))
                .setParents("ICHORCLOTH_ARMOR"), 0, text(0), recipe(0), text(1));
        registerKami(node("ICHORCLOTH_BOOTS_GEM", 15, 10, 5, stack(TTItems.BOOTS_HORIZONTAL_SHIELD),
                aspects(Aspect.EARTH, 2, Aspect.TRAVEL, 1, Aspect.MINE, 1, Aspect.PLANT, 1))
                .setParents("ICHORCLOTH_ARMOR"), 0, text(0), recipe(0));
        registerKami(node("CAT_AMULET", 13, 10, 5, stack(TTItems.FELINE_AMULET),
                aspects(Aspect.MIND, 2, Aspect.ORDER, 1, Aspect.DARKNESS, 1, Aspect.DEATH, 1))
                .setParents("ICHORIUM"), 0, text(0), recipe(0));
        registerKami(node("ICHOR_TOOLS", 13, 12, 5, stack(TTItems.ICHORIUM_PICKAXE),
                aspects(Aspect.TOOL, 2, Aspect.WEAPON, 1, Aspect.METAL, 1, Aspect.CRAFT, 1))
                .setParents("ICHORIUM"), 2, hidden("ROD_ICHORCLOTH"), text(0), recipe(0), recipe(1), recipe(2), recipe(3));
        registerKami(node("ICHOR_PICK_GEM", 13, 15, 5, stack(TTItems.AWAKENED_ICHORIUM_PICKAXE),
                aspects(Aspect.FIRE, 2, Aspect.TOOL, 1, Aspect.MINE, 1, Aspect.EARTH, 1))
                .setParents("ICHOR_TOOLS"), 0, text(0), recipe(0), text(1));
        registerKami(node("ICHOR_SHOVEL_GEM", 15, 15, 5, stack(TTItems.AWAKENED_ICHORIUM_SHOVEL),
                aspects(Aspect.EARTH, 3, Aspect.TOOL, 1, Aspect.MINE, 1))
                .setParents("ICHOR_TOOLS"), 0, text(0), recipe(0));
        registerKami(node("ICHOR_AXE_GEM", 16, 14, 5, stack(TTItems.AWAKENED_ICHORIUM_AXE),
                aspects(Aspect.WATER, 2, Aspect.TOOL, 1, Aspect.TREE, 1, Aspect.CROP, 1))
                .setParents("ICHOR_TOOLS"), 0, text(0), recipe(0));
        registerKami(node("ICHOR_SWORD_GEM", 16, 12, 5, stack(TTItems.AWAKENED_ICHORIUM_SWORD),
                aspects(Aspect.AIR, 2, Aspect.WEAPON, 1, Aspect.SOUL, 1, Aspect.HUNGER, 1))
                .setParents("ICHOR_TOOLS"), 0, text(0), recipe(0), text(1));
        registerKami(node("ICHOR_POUCH", 13, 6, 5, stack(TTItems.BOTTOMLESS_POUCH),
                aspects(Aspect.VOID, 2, Aspect.CLOTH, 1, Aspect.ELDRITCH, 1, Aspect.MAN, 1))
                .setParents("ICHOR_CLOTH"), 0, text(0), recipe(0));
        registerKami(node("BLOCK_TALISMAN", 14, 17, 5, stack(TTItems.BLACK_HOLE_RING),
                aspects(Aspect.VOID, 2, Aspect.DARKNESS, 1, Aspect.ELDRITCH, 1, Aspect.MAGIC, 1))
                .setParents("ICHOR_PICK_GEM", "ICHOR_SHOVEL_GEM"), 0, text(0), recipe(0));
        registerKami(node("PLACEMENT_MIRROR", 17, 16, 5, stack(TTItems.WORLDSHAPERS_LOOKING_GLASS),
                aspects(Aspect.CRAFT, 2, Aspect.CRYSTAL, 1, Aspect.ELDRITCH, 1, Aspect.MIND, 1))
                .setParents("BLOCK_TALISMAN"), 0, text(0), recipe(0));
        registerKami(node("FOCUS_SHADOWBEAM", 14, 4, 5, stack(TTItems.FOCUS_SHADOWBEAM),
                aspects(Aspect.DARKNESS, 2, Aspect.MAGIC, 1, Aspect.ELDRITCH, 1, Aspect.TAINT, 1))
                .setParents("ROD_ICHORCLOTH"), 0, text(0), recipe(0));
        registerKami(node("FOCUS_XP_DRAIN", 12, 3, 5, stack(TTItems.FOCUS_EXPERIENCE_DRAIN),
                aspects(Aspect.MIND, 2, Aspect.MAGIC, 1, Aspect.AURA, 1, Aspect.MAN, 1))
                .setParents("ROD_ICHORCLOTH"), 0, text(0), recipe(0));
        registerKami(node("PROTOCLAY", 12, 17, 5, stack(TTItems.PROTOCLAY),
                aspects(Aspect.TOOL, 2, Aspect.MINE, 1, Aspect.MAN, 1, Aspect.MECHANISM, 1))
                .setParents("ICHOR_PICK_GEM"), 0, hidden("ICHOR_SHOVEL_GEM"), text(0), recipe(0));
        // Explicit hidden parent `ICHORCLOTH_BOOTS_GEM` joins the scanned set. With two recipe
        // pages, the `WARP_GATE` recipe list needs at least two entries.
        registerKami(node("WARP_GATE", 19, 6, 5, stack(TTItems.WARP_GATE),
                aspects(Aspect.TRAVEL, 2, Aspect.ELDRITCH, 1, Aspect.FLIGHT, 1, Aspect.MECHANISM, 1))
                .setParents("ICHORCLOTH_CHEST_GEM"), 0, hidden("ICHORCLOTH_BOOTS_GEM"), text(0), recipe(0), text(1), recipe(1));
        registerKami(node("FOCUS_RECALL", 20, 8, 5, stack(TTItems.FOCUS_CELESTIAL_RECALL),
                aspects(Aspect.TRAVEL, 2, Aspect.ELDRITCH, 1, Aspect.FLIGHT, 1, Aspect.MAGIC, 1))
                .setParents("WARP_GATE"), 0, hidden("ROD_ICHORCLOTH"), text(0), recipe(0));
    }

    /**
     * All imbued-fire entries share parent `BRIGHT_NITOR`, the concealed and secondary flags, warp
     * 0, and a layout of one text page plus recipe 0.
     */
    private static void registerFire(String key, int col, int row, int complexity, ItemStack icon, AspectList aspects) {
        register(node(key, col, row, complexity, icon, aspects).setParents("BRIGHT_NITOR").setConcealed().setSecondary(), 0,
                text(0), recipe(0));
    }

    /**
     * `parents` is passed straight to `setParents`, so an entry may have one or several parents,
     * as `TTENCH_FINAL` does.
     */
    private static void registerEnchantment(String key, int col, int row, int complexity, String icon, AspectList aspects, String... parents) {
        register(node(key, col, row, complexity, enchantIcon(icon), aspects).setParents(parents).setSecondary(), 0, text(0));
    }

    /**
     * Default path for non-KAMI entries: an `INFUSION` hidden parent is added whenever any page is
     * an infusion-crafting page.
     */
    private static ResearchItem register(ResearchItem item, int warp, PageRef... layout) {
        return register(item, warp, true, layout);
    }

    /**
     * KAMI entry with no explicit hidden parents; the scan alone decides its requirements.
     */
    private static ResearchItem registerKami(ResearchItem item, int warp, PageRef... layout) {
        return registerKami(item, warp, new String[0], layout);
    }

    /**
     * Unwraps the `HiddenRef`, which is kept out of `PageRef` so it can sit before the page
     * varargs without being mistaken for a page.
     */
    private static ResearchItem registerKami(
            ResearchItem item, int warp, HiddenRef hidden, PageRef... layout) {
        return registerKami(item, warp, hidden.parents(), layout);
    }

    private static ResearchItem registerKami(
            ResearchItem item, int warp, String[] explicitHidden, PageRef... layout) {
        // Concealment is forced here, so KAMI nodes never set it themselves. `isAutoUnlock` is
        // read in the next call, which works because `setAutoUnlock` was already chained when the
        // node was built.
        item.setConcealed();
        applyKamiHiddenParents(item, explicitHidden);
        return register(item, warp, false, layout);
    }

    /**
     * Pages are built before registration for two reasons: the infusion check needs their types,
     * and a failing recipe lookup throws before the entry is registered. Warp is recorded only
     * when it is non-zero.
     */
    private static ResearchItem register(
            ResearchItem item, int warp, boolean addInfusionParent, PageRef... layout) {
        ResearchPage[] pages = pages(item.key, layout);
        // For example, an entry with hidden parents `["THAUMIUM"]` and an infusion page ends up
        // with `["INFUSION", "THAUMIUM"]`.
        if (addInfusionParent && Arrays.stream(pages)
                .anyMatch(page -> page.type == ResearchPage.PageType.INFUSION_CRAFTING)) {
            prependHiddenParent(item, "INFUSION");
        }
        item.setPages(pages).registerResearchItem();
        if (warp != 0) {
            ThaumcraftApi.addWarpToResearch(item.key, warp);
        }
        return item;
    }

    /**
     * Complexity goes to the constructor and again through `setComplexity`; both overloads differ
     * only in whether the icon is an item stack or a texture location.
     */
    private static ResearchItem node(String key, int col, int row, int complexity, ItemStack icon, AspectList aspects) {
        return new ResearchItem(key, CATEGORY, aspects, col, row, complexity, icon).setComplexity(complexity);
    }

    private static ResearchItem node(String key, int col, int row, int complexity, ResourceLocation icon, AspectList aspects) {
        return new ResearchItem(key, CATEGORY, aspects, col, row, complexity, icon).setComplexity(complexity);
    }

    /**
     * Converts the layout in order, one page per reference. Text indices are zero-based but page
     * keys are one-based: `text(2)` for `INTERFACE` becomes `tc.research_page.INTERFACE.3`. The
     * four branches match the four types permitted by `PageRef`.
     */
    private static ResearchPage[] pages(String key, PageRef... layout) {
        List<ResearchPage> pages = new ArrayList<>(layout.length);
        for (PageRef ref : layout) {
            if (ref instanceof TextRef text) {
                pages.add(new ResearchPage("tc.research_page." + key + "." + (text.legacyIndex() + 1)));
            } else if (ref instanceof TextKeyRef keyRef) {
                pages.add(new ResearchPage("tc.research_page." + key + "." + keyRef.suffix()));
            } else if (ref instanceof NormalRecipeRef normal) {
                ResearchRecipePageRegistry.registerNormalRecipes(key, new ResourceLocation[] { normal.recipeId() });
                pages.add(ResearchPage.normalCrafting(new ResourceLocation[] { normal.recipeId() }));
            } else if (ref instanceof RecipeRef recipe) {
                // A `RecipeRef` with no research key reads from the current entry's own recipe
                // list.
                String recipeResearch = recipe.research() == null ? key : recipe.research();
                pages.add(recipePage(recipeResearch, recipe.first(), recipe.count()));
            }
        }
        return pages.toArray(ResearchPage[]::new);
    }

    /**
     * Fetches the research's recipe list and slices it. The bounds check rejects a negative start,
     * a count below 1, or a range past the end. For example, with 17 recipes available,
     * `recipe(17)` fails with "requests recipes 17..17 but only 17 exist".
     */
    private static ResearchPage recipePage(String research, int first, int count) {
        List<Object> available = TTRecipes.pageFor(research);
        if (first < 0 || count < 1 || first + count > available.size()) {
            throw new IllegalStateException("Research page " + research + " requests recipes "
                    + first + ".." + (first + count - 1) + " but only " + available.size() + " exist");
        }
        // A single recipe uses the typed single-recipe constructor, which throws for an
        // unsupported recipe type.
        if (count == 1) {
            return recipePage(available.get(first));
        }

        // For several recipes, the typed array constructor is used only when every selected recipe
        // has the same type, checked as crucible, then arcane, then infusion. Mixed lists fall
        // back to the list constructor.
        List<Object> selected = List.copyOf(available.subList(first, first + count));
        if (selected.stream().allMatch(CrucibleRecipe.class::isInstance)) {
            return new ResearchPage(selected.stream().map(CrucibleRecipe.class::cast)
                    .toArray(CrucibleRecipe[]::new));
        }
        if (selected.stream().allMatch(IArcaneRecipe.class::isInstance)) {
            return new ResearchPage(selected.stream().map(IArcaneRecipe.class::cast)
                    .toArray(IArcaneRecipe[]::new));
        }
        if (selected.stream().allMatch(InfusionRecipe.class::isInstance)) {
            return new ResearchPage(selected.stream().map(InfusionRecipe.class::cast)
                    .toArray(InfusionRecipe[]::new));
        }
        return new ResearchPage(selected);
    }

    /**
     * Checks crucible, then arcane, then infusion; any other object, such as a plain crafting
     * recipe placed in a `TTRecipes` list, throws and aborts bootstrap.
     */
    private static ResearchPage recipePage(Object recipe) {
        if (recipe instanceof CrucibleRecipe crucible) {
            return new ResearchPage(crucible);
        }
        if (recipe instanceof IArcaneRecipe arcane) {
            return new ResearchPage(arcane);
        }
        if (recipe instanceof InfusionRecipe infusion) {
            return new ResearchPage(infusion);
        }
        throw new IllegalStateException("Unsupported research-page recipe " + recipe.getClass().getName());
    }

    /**
     * Puts `parent` first and keeps the existing hidden parents after it in their order. The set
     * drops a repeat, so calling this for a parent already present only moves it to the front.
     */
    private static void prependHiddenParent(ResearchItem item, String parent) {
        LinkedHashSet<String> parents = new LinkedHashSet<>();
        parents.add(parent);
        if (item.parentsHidden != null) {
            parents.addAll(Arrays.asList(item.parentsHidden));
        }
        item.setParentsHidden(parents.toArray(String[]::new));
    }

    /**
     * Sets the hidden parents of a KAMI entry: the explicit ones plus, unless the entry unlocks
     * automatically, every eligible research from the requirement categories.
     */
    private static void applyKamiHiddenParents(ResearchItem item, String... explicitHidden) {
        // Explicit hidden parents seed the set, so they keep their given order ahead of every
        // scanned requirement.
        LinkedHashSet<String> requirements = new LinkedHashSet<>(Arrays.asList(explicitHidden));
        if (!item.isAutoUnlock()) {
            // Reads the global category registry at call time, so the outcome depends on what was
            // registered before this KAMI entry.
            for (Map.Entry<String, ResearchCategoryList> categoryEntry : ResearchCategories.categories().entrySet()) {
                if (!KAMI_REQUIREMENT_CATEGORIES.contains(categoryEntry.getKey())) continue;
                for (ResearchItem candidate : categoryEntry.getValue().research.values()) {
                    // Skip the entry itself, other KAMI entries, lost and virtual research,
                    // entries without any parents and research unlocked by triggers.
                    boolean structurallyEligible = !candidate.key.equals(item.key)
                            && !KAMI_KEYS.contains(candidate.key)
                            && !candidate.isLost() && !candidate.isVirtual()
                            && (candidate.parents != null || candidate.parentsHidden != null)
                            && candidate.getAspectTriggers() == null
                            && candidate.getEntityTriggers() == null
                            && candidate.getItemTriggers() == null
                            && !requirements.contains(candidate.key);
                    // Passes `researchAvailable` as always true, so here the blacklist prefixes
                    // and the `KAMI` suffix check are the only filters beyond the structural ones.
                    if (!isKamiRequirementEligible(candidate.key, structurallyEligible, true,
                            KAMI_BLACKLIST_PREFIXES)) continue;
                    requirements.add(candidate.key);
                }
            }
        }
        // The hidden parents are overwritten only when something was collected, so an auto-unlock
        // entry with no explicit parents keeps its earlier hidden parents.
        if (!requirements.isEmpty()) item.setParentsHidden(requirements.toArray(String[]::new));
    }

    /**
     * Public predicate that needs all of these to hold. For example, a structurally eligible
     * `MINILITH_X` fails on the default prefix, `FOO_KAMI` fails on the suffix, and a null key is
     * always false.
     */
    public static boolean isKamiRequirementEligible(String key, boolean structurallyEligible,
            boolean researchAvailable, Iterable<String> blacklistPrefixes) {
        return key != null && structurallyEligible && researchAvailable
                && !matchesKamiBlacklistPrefix(key, blacklistPrefixes)
                && !key.endsWith("KAMI");
    }

    /**
     * A null key or null prefix collection yields false, and null prefixes inside the collection
     * are skipped; the first prefix that matches returns true.
     */
    public static boolean matchesKamiBlacklistPrefix(String key, Iterable<String> blacklistPrefixes) {
        if (key == null || blacklistPrefixes == null) return false;
        for (String prefix : blacklistPrefixes) {
            if (prefix != null && key.startsWith(prefix)) return true;
        }
        return false;
    }

    /**
     * Takes the zero-based index that `pages` shifts up by one to form the page key suffix.
     */
    private static TextRef text(int legacyIndex) {
        return new TextRef(legacyIndex);
    }

    /**
     * Takes a literal page key suffix, used where the suffix is not a number, as with `ES`.
     */
    private static TextKeyRef textKey(String suffix) {
        return new TextKeyRef(suffix);
    }

    /**
     * Count 1 and a null research key mean a single recipe from the current entry's own list.
     */
    private static RecipeRef recipe(int index) {
        return new RecipeRef(null, index, 1);
    }

    /**
     * Single recipe borrowed from another research entry's recipe list.
     */
    private static RecipeRef recipe(String research, int index) {
        return new RecipeRef(research, index, 1);
    }

    /**
     * One page holding `count` consecutive recipes starting at `first`.
     */
    private static RecipeRef recipes(int first, int count) {
        return new RecipeRef(null, first, count);
    }

    /**
     * The path is resolved in the `thaumic_tinkerer` namespace before being wrapped.
     */
    private static NormalRecipeRef normal(String recipePath) {
        return new NormalRecipeRef(id(recipePath));
    }

    /**
     * Wraps explicit hidden parents for the `HiddenRef` overload of `registerKami`.
     */
    private static HiddenRef hidden(String... parents) {
        return new HiddenRef(parents);
    }

    /**
     * Reads arguments as (Aspect, Integer) pairs, e.g. `aspects(Aspect.FIRE, 5, Aspect.WATER, 5)`
     * gives FIRE 5 and WATER 5. An odd argument count throws `ArrayIndexOutOfBoundsException`, a
     * wrong type throws `ClassCastException`, and no arguments give an empty list.
     */
    private static AspectList aspects(Object... values) {
        AspectList list = new AspectList();
        for (int index = 0; index < values.length; index += 2) {
            list.add((Aspect) values[index], (Integer) values[index + 1]);
        }
        return list;
    }

    /**
     * Resolves the deferred item with `get()`, so the item must already be registered when
     * `bootstrap` runs.
     */
    private static ItemStack stack(DeferredItem<? extends Item> item) {
        return item.get().getDefaultInstance();
    }

    /**
     * All mod resources, recipe ids and textures resolve under the `thaumic_tinkerer` namespace.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("thaumic_tinkerer", path);
    }

    private static ResourceLocation enchantIcon(String name) {
        return id("textures/enchant/" + name + ".png");
    }
    /**
     * The sealed interface permits exactly the four page kinds that `pages` handles; `HiddenRef`
     * is deliberately not one of them.
     */
    private sealed interface PageRef permits TextRef, TextKeyRef, NormalRecipeRef, RecipeRef {}
    private record TextRef(int legacyIndex) implements PageRef {}
    private record TextKeyRef(String suffix) implements PageRef {}
    private record NormalRecipeRef(ResourceLocation recipeId) implements PageRef {}
    private record RecipeRef(String research, int first, int count) implements PageRef {}
    /**
     * Holds explicit hidden parent keys for a KAMI entry; the array is passed through to seed the
     * requirement set.
     */
    private record HiddenRef(String[] parents) {}
}
