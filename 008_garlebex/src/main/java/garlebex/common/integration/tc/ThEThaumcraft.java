/*
 * Builds a Thaumcraft research tab for the GarleBex items and links it to existing Thaumcraft
 * research. init() registers the category under TAB, then adds ten pseudo nodes whose keys are
 * "PSEUDO_" plus a Thaumcraft research key, and records each one that registers in REAL_TO_PSEUDO.
 * It then installs a completion listener and registers the mod's own research items. When a player
 * completes one of those Thaumcraft keys, the listener looks it up in REAL_TO_PSEUDO and completes
 * the matching pseudo node for that player, so items here that list a PSEUDO_ key as a parent can
 * follow it. The map is filled before the listener is installed, which is the order init() uses.
 */
package garlebex.common.integration.tc;

import appeng.core.definitions.AEItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.crafting.IArcaneRecipe;
import thaumcraft.api.events.ResearchCompletedEvent;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchItem;
import thaumcraft.api.research.ResearchPage;
import thaumcraft.common.research.TCResearchManager;

import garlebex.common.features.RecipeRegistration;
import garlebex.init.ModItems;

/**
 * GarleBex ↔ Thaumcraft research integration.
 */
public final class ThEThaumcraft {

    /**
     * All warnings and progress messages of this integration go through this logger, named
     * "ThE-TC".
     */
    private static final Logger LOG = LoggerFactory.getLogger("ThE-TC");

    /** Research category key — must match {@link #init()} registration. */
    static final String TAB = "GARLEBEX";

    /**
     * Namespace for the tab icon and background textures in init(); registerBaseEnergistics writes
     * the same "garlebex" string as a literal, so a change here must be repeated there.
     */
    static final String MODID = "garlebex";

    /**
     * Holds only static registration code, so no instances are made.
     */
    private ThEThaumcraft() {
    }

    /**
     * Entry point for the whole tab. Each call adds another completion listener to the NeoForge
     * event bus and repeats every registration, so it is meant to run once.
     */
    @SuppressWarnings("deprecation")
    public static void init() {
        LOG.info("Registering GarleBex research...");

        // The category key is TAB, the same key every item and pseudo node below passes, which is
        // what places them all on this tab; both textures resolve in the MODID namespace.
        ResearchCategories.registerCategory(
            TAB,
            ResourceLocation.fromNamespaceAndPath(MODID, "textures/research/tab_icon.png"),
            ResourceLocation.fromNamespaceAndPath(MODID, "textures/research/research_background.png")
        );

        // Pseudo nodes come first because this call fills REAL_TO_PSEUDO, which the listener from
        // the next call reads on every completion, and nine items below list PSEUDO_ keys as
        // parents.
        registerPseudoParents();
        registerPseudoSync();

        // Parents are given as key strings, and a parent is not always registered before its
        // child: ARCANEASSEMBLER names VISINTERFACE and ESSENTIABUSES names DIGISENTIA, and both
        // of those are registered later in this list.
        registerBaseEnergistics();
        registerArcaneAssembler();
        registerKnowledgeInscriber();
        registerEssentiaStorage();
        registerArcaneCraftingTerminal();
        registerVisInterface();
        registerEssentiaBuses();
        registerInfusionProvider();
        registerInfusionMonitor();
        registerEssentiaProvider();
        registerEssentiaTerminal();
        registerDigisentia();
        registerFocusAEWrench();
        registerCertusDupe();
        registerEssentiaVibrationChamber();
        registerDistillationEncoder();
        registerGolemWifiBackpack();

        // Reached even if some pseudo nodes failed, since registerPseudo catches its own errors;
        // an exception from an item registration is not caught here and ends init().
        LOG.info("GarleBex research registered.");
    }

    // 在本分类中为 TC 原版研究注册 PSEUDO_ 前置节点
    private static void registerPseudoParents() {
        // Each row gives a Thaumcraft research key, its Thaumcraft category, then two grid numbers
        // passed as col and row in this tab. For example, this row produces PSEUDO_DISTILESSENTIA
        // in TAB at column -2, row 0, pointing to DISTILESSENTIA in ALCHEMY.
        registerPseudo("DISTILESSENTIA",         "ALCHEMY",    -2,  0);
        registerPseudo("TUBEFILTER",             "ALCHEMY",    -3,  0);
        registerPseudo("ALCHEMICALDUPLICATION",  "ALCHEMY",    -5, -6);
        registerPseudo("MIRROR",                 "ARTIFICE",   -4,  0);
        registerPseudo("INFUSION",               "ARTIFICE",   -6,  0);
        registerPseudo("WARDEDARCANA",           "ARTIFICE",    1,  2);
        registerPseudo("FOCUSFIRE",              "THAUMATURGY",-4, -7);
        registerPseudo("VISPOWER",               "THAUMATURGY",  4,  0);
        registerPseudo("SCEPTRE",                "THAUMATURGY",  5,  0);
        // Every row here is named as a parent by at least one item below; this one is the visible
        // parent of GOLEMWIFIBACKPACK.
        registerPseudo("COREGATHER",             "GOLEMANCY",    1, -6);
    }

    /**
     * The map entry is written only after registerResearchItem returns, so a node that fails to
     * register is never synced. Items that list its PSEUDO_ key as a parent still keep that key.
     */
    private static void registerPseudo(String realKey, String realCategory, int col, int row) {
        String pseudoKey = "PSEUDO_" + realKey;
        try {
            // PseudoResearchItem receives its own key and TAB, plus the real key and category it
            // points to.
            PseudoResearchItem.newPseudo(pseudoKey, TAB, realKey, realCategory, col, row)
                .registerResearchItem();
            // HashMap.put replaces an earlier value for the same realKey; the ten rows use ten
            // distinct keys, so each real key maps to exactly one pseudo key.
            REAL_TO_PSEUDO.put(realKey, pseudoKey);
        } catch (Exception e) {
            // 注册失败只记录警告并跳过
            LOG.warn("伪前置注册失败: PSEUDO_{} (TC:{}/{})", realKey, realCategory, realKey);
        }
    }
    // 对应表: realKey → pseudoKey（供 registerPseudoSync 查找使用）
    private static final Map<String, String> REAL_TO_PSEUDO = new HashMap<>();

    /**
     * 监听原版 {@link ResearchCompletedEvent}。
     * 当任何非THE课题（real key）被完成时，自动给相关的 PSEUDO_xxx 课题也完成，
     * 确保下游课题（parents 含 PSEUDO_xxx）能正确显示。
     */
    private static void registerPseudoSync() {
        // Registering by event class makes the lambda run for every ResearchCompletedEvent on the
        // NeoForge bus, whatever category the completed research belongs to.
        NeoForge.EVENT_BUS.addListener(ResearchCompletedEvent.class, rc -> {
            String completedKey = rc.researchKey();

            // 跳过 TC 内部前缀（@开头、PSEUDO_打头不需要处理）
            if (completedKey.startsWith("@")) return;
            // Keys with this prefix belong to pseudo nodes themselves. If completing a pseudo node
            // raises another event, it stops here without a map lookup.
            if (completedKey.startsWith("PSEUDO_")) return;

            // Only the real keys whose pseudo node registered are in the map. For example,
            // completing INFUSION returns PSEUDO_INFUSION, while a key not in the table gives null
            // and the next line returns.
            String pseudoKey = REAL_TO_PSEUDO.get(completedKey);
            if (pseudoKey == null) return;

            try {
                // Completes the pseudo key for the same player the event carries, passing false as
                // the third argument. Any exception is dropped, so a failed sync leaves the pseudo
                // node incomplete and writes no log entry.
                TCResearchManager.complete(rc.player(), pseudoKey, false);
            } catch (Exception ignored) {
                // 异常静默忽略
            }
        });
    }

    // ── 根 ────────────────────────────────────────────────────────────────────

    private static void registerBaseEnergistics() {
        // Root of the tab: it has an empty aspect list, is auto-unlocked, and uses the tab icon
        // texture instead of an ItemStack. Several items list it directly as a parent, and two
        // more list it as a hidden parent.
        new ResearchItem("BASEENERGISTICS", TAB,
            new AspectList(), 0, 0, 0,
            ResourceLocation.fromNamespaceAndPath("garlebex", "textures/research/tab_icon.png"))
            .setRound()
            .setAutoUnlock()
            .setPages(
                    new ResearchPage[]{
                            new ResearchPage("tc.research_text.BASEENERGISTICS")
                    })
            .registerResearchItem();
    }

    /**
     * Third step of the chain ARCANECRAFTINGTERMINAL → VISINTERFACE → ARCANEASSEMBLER →
     * KNOWLEDGEINSCRIBER; here PSEUDO_SCEPTRE joins VISINTERFACE as a second parent.
     */
    private static void registerArcaneAssembler() {
        // Pages mix text keys under tc.research_text. with recipe objects from RecipeRegistration.
        // Those fields and the ModItems .get() calls are read at the moment init() runs, so they
        // must hold their values by then.
        new ResearchItem("ARCANEASSEMBLER", TAB,
            new AspectList()
                .add(Aspect.CRAFT, 10)
                .add(Aspect.MAGIC, 10)
                .add(Aspect.MECHANISM, 5)
                .add(Aspect.ORDER, 5),
            6, -1, 3,
            new ItemStack(ModItems.ARCANE_ASSEMBLER_ITEM.get()))
            .setRound()
            .setParents("VISINTERFACE", "PSEUDO_SCEPTRE")
            .setPages(
                new ResearchPage("tc.research_text.ARCANEASSEMBLER.stage.1"),
                new ResearchPage(RecipeRegistration.ARCANE_ASSEMBLER),
                new ResearchPage("tc.research_text.ARCANEASSEMBLER.stage.2")
            ).registerResearchItem();
    }

    /**
     * Last link of that chain, needing only ARCANEASSEMBLER; its two recipe pages show the
     * knowledge core item first, then the inscriber block.
     */
    private static void registerKnowledgeInscriber() {
        new ResearchItem("KNOWLEDGEINSCRIBER", TAB,
                new AspectList()
                        .add(Aspect.MIND, 10)
                        .add(Aspect.MECHANISM, 5)
                        .add(Aspect.MAGIC, 5),
                6, 0, 3,
                new ItemStack(ModItems.KNOWLEDGE_INSCRIBER_ITEM.get()))
                .setRound()
                .setParents("ARCANEASSEMBLER")
                .setPages(
                        new ResearchPage("tc.research_text.KNOWLEDGEINSCRIBER"),
                        new ResearchPage(RecipeRegistration.KNOWLEDGE_CORE_ITEM),
                        new ResearchPage(RecipeRegistration.KNOWLEDGE_INSCRIBER_BLOCK)
                ).registerResearchItem();
    }

    /**
     * Needs the root and two Thaumcraft nodes through PSEUDO_DISTILESSENTIA and
     * PSEUDO_WARDEDARCANA. The 1K component recipe gets its own page, while the third page takes
     * an IArcaneRecipe array that shows the 4K, 16K and 64K recipes together.
     */
    private static void registerEssentiaStorage() {
        new ResearchItem("ESSENTIASTORAGE", TAB,
            new AspectList()
                .add(Aspect.ORDER, 1)
                .add(Aspect.MAGIC, 1),
            0, 2, 2,
            new ItemStack(ModItems.ESSENTIA_CELL_1K.get()))
            .setRound()
            .setParents("BASEENERGISTICS", "PSEUDO_DISTILESSENTIA", "PSEUDO_WARDEDARCANA")
            .setPages(
                new ResearchPage("tc.research_text.ESSENTIASTORAGE"),
                new ResearchPage(RecipeRegistration.STORAGE_COMPONENT_1K),
                new ResearchPage(new IArcaneRecipe[]{
                    RecipeRegistration.STORAGE_COMPONENT_4K,
                    RecipeRegistration.STORAGE_COMPONENT_16K,
                    RecipeRegistration.STORAGE_COMPONENT_64K}))
            .registerResearchItem();
    }

    /**
     * Needs only the root, so it is the entry point of the branch that leads through VISINTERFACE
     * to ARCANEASSEMBLER.
     */
    private static void registerArcaneCraftingTerminal() {
        new ResearchItem("ARCANECRAFTINGTERMINAL", TAB,
                new AspectList().add(Aspect.CRAFT, 10).add(Aspect.MAGIC, 10).add(Aspect.MECHANISM, 5),
                2, -1, 2,
                new ItemStack(ModItems.ARCANE_CRAFTING_TERMINAL_ITEM.get()))
                .setRound()
                .setParents("BASEENERGISTICS")
                .setPages(
                        new ResearchPage("tc.research_text.ARCANECRAFTINGTERMINAL.stage.1"),
                        new ResearchPage(RecipeRegistration.ARCANE_CRAFTING_TERMINAL),
                        new ResearchPage("tc.research_text.ARCANECRAFTINGTERMINAL.stage.2")
                ).registerResearchItem();
    }

    /**
     * Joins the terminal branch with Thaumcraft's VISPOWER through its pseudo node;
     * ARCANEASSEMBLER then lists VISINTERFACE as a parent.
     */
    private static void registerVisInterface() {
        new ResearchItem("VISINTERFACE", TAB,
            new AspectList()
                .add(Aspect.AURA, 10)
                .add(Aspect.MAGIC, 5)
                .add(Aspect.MECHANISM, 5),
            4, -1, 3,
            new ItemStack(ModItems.VIS_INTERFACE.get()))
            .setRound()
            .setParents("ARCANECRAFTINGTERMINAL", "PSEUDO_VISPOWER")
            .setPages(
                new ResearchPage("tc.research_text.VISINTERFACE"),
                new ResearchPage(RecipeRegistration.VIS_INTERFACE)
            ).registerResearchItem();
    }

    /**
     * Middle of the essentia chain: DIGISENTIA and PSEUDO_TUBEFILTER lead here, and
     * INFUSIONPROVIDER, ESSENTIAPROVIDER and DISTILLATIONENCODER each list ESSENTIABUSES as a
     * parent. The pages give an opening text, the import, export and storage bus recipes, then a
     * closing text.
     */
    private static void registerEssentiaBuses() {
        new ResearchItem("ESSENTIABUSES", TAB,
            new AspectList()
                .add(Aspect.MECHANISM, 5)
                .add(Aspect.EXCHANGE, 5)
                .add(Aspect.MAGIC, 3),
            -2, -2, 2,
            new ItemStack(ModItems.ESSENTIA_IMPORT_BUS.get()))
            .setRound()
            .setParents("DIGISENTIA", "PSEUDO_TUBEFILTER")
            .setPages(
                new ResearchPage("tc.research_text.ESSENTIABUSES.stage.1"),
                new ResearchPage(RecipeRegistration.ESSENTIA_IMPORT_BUS),
                new ResearchPage(RecipeRegistration.ESSENTIA_EXPORT_BUS),
                new ResearchPage(RecipeRegistration.ESSENTIA_STORAGE_BUS),
                new ResearchPage("tc.research_text.ESSENTIABUSES.stage.2")
            ).registerResearchItem();
    }

    /**
     * Needs ESSENTIABUSES plus Thaumcraft's INFUSION and MIRROR through their pseudo nodes, so
     * unlocking it in this tab depends on both syncs having happened; INFUSIONMONITOR branches
     * from it.
     */
    private static void registerInfusionProvider() {
        new ResearchItem("INFUSIONPROVIDER", TAB,
            new AspectList()
                .add(Aspect.MECHANISM, 10)
                .add(Aspect.MAGIC, 10)
                .add(Aspect.ORDER, 8)
                .add(Aspect.EXCHANGE, 5),
            -5, -2, 3,
            new ItemStack(ModItems.INFUSION_PROVIDER_ITEM.get()))
            .setRound()
            .setParents("ESSENTIABUSES", "PSEUDO_INFUSION", "PSEUDO_MIRROR")
            .setPages(
                new ResearchPage("tc.research_text.INFUSIONPROVIDER.stage.1"),
                new ResearchPage(RecipeRegistration.INFUSION_PROVIDER),
                new ResearchPage("tc.research_text.INFUSIONPROVIDER.stage.2")
            ).registerResearchItem();
    }

    /**
     * Needs only INFUSIONPROVIDER and sits at the end of that branch.
     */
    private static void registerInfusionMonitor() {
        new ResearchItem("INFUSIONMONITOR", TAB,
            new AspectList()
                .add(Aspect.MAGIC, 4)
                .add(Aspect.AURA, 4)
                .add(Aspect.SENSES, 6),
            -7, -2, 1,
            new ItemStack(ModItems.INFUSION_MONITOR_ITEM.get()))
            .setRound()
            .setParents("INFUSIONPROVIDER")
            .setPages(
                new ResearchPage("tc.research_text.INFUSIONMONITOR.stage.1"),
                new ResearchPage(RecipeRegistration.INFUSION_MONITOR),
                new ResearchPage("tc.research_text.INFUSIONMONITOR.stage.2")
            ).registerResearchItem();
    }

    /**
     * Pages come as three text and recipe pairs: the provider itself, its connection, then the
     * wireless connector.
     */
    private static void registerEssentiaProvider() {
        new ResearchItem("ESSENTIAPROVIDER", TAB,
            new AspectList()
                .add(Aspect.MECHANISM, 8)
                .add(Aspect.MAGIC, 8)
                .add(Aspect.EXCHANGE, 5),
            -2, -4, 3,
            new ItemStack(ModItems.ESSENTIA_PROVIDER_ITEM.get()))
            .setRound()
            .setParents("ESSENTIABUSES")
            .setPages(
                new ResearchPage("tc.research_text.ESSENTIAPROVIDER.stage.1"),
                new ResearchPage(RecipeRegistration.ESSENTIA_PROVIDER),
                new ResearchPage("tc.research_text.ESSENTIAPROVIDER.connection.stage.1"),
                new ResearchPage(RecipeRegistration.ESSENTIA_PROVIDER_CONNECTION),
                new ResearchPage("tc.research_text.ESSENTIAPROVIDER.tool.stage.1"),
                new ResearchPage(RecipeRegistration.WIRELESS_CONNECTOR)
            ).registerResearchItem();
    }

    /**
     * Branches from DIGISENTIA; one text page comes before the terminal and level emitter recipes,
     * and a second text page closes it.
     */
    private static void registerEssentiaTerminal() {
        new ResearchItem("ESSENTIATERMINAL", TAB,
            new AspectList()
                .add(Aspect.MAGIC, 5)
                .add(Aspect.ORDER, 3)
                .add(Aspect.MIND, 3),
            -1, -4, 2,
            new ItemStack(ModItems.ESSENTIA_TERMINAL_ITEM.get()))
            .setRound()
            .setParents("DIGISENTIA")
            .setPages(
                new ResearchPage("tc.research_text.ESSENTIATERMINAL.stage.1"),
                new ResearchPage(RecipeRegistration.ESSENTIA_TERMINAL),
                new ResearchPage(RecipeRegistration.ESSENTIA_LEVEL_EMITTER),
                new ResearchPage("tc.research_text.ESSENTIATERMINAL.stage.2")
            ).registerResearchItem();
    }

    /**
     * Hub of the essentia side: it needs the root and PSEUDO_DISTILESSENTIA. ESSENTIABUSES,
     * ESSENTIATERMINAL and ESSENTIAVIBRATIONCHAMBER list it as a visible parent, and
     * GOLEMWIFIBACKPACK lists it as a hidden one.
     */
    private static void registerDigisentia() {
        new ResearchItem("DIGISENTIA", TAB,
            new AspectList()
                .add(Aspect.ORDER, 5)
                .add(Aspect.ENTROPY, 5)
                .add(Aspect.MAGIC, 3),
            0, -2, 1,
            new ItemStack(ModItems.DIFFUSION_CORE.get()))
            .setRound()
            .setParents("BASEENERGISTICS", "PSEUDO_DISTILESSENTIA")
            .setPages(
                new ResearchPage("tc.research_text.DIGISENTIA.stage.1"),
                new ResearchPage(RecipeRegistration.DIFFUSION_CORE),
                new ResearchPage(RecipeRegistration.COALESCENCE_CORE),
                new ResearchPage("tc.research_text.DIGISENTIA.stage.2")
            ).registerResearchItem();
    }

    /**
     * The visible parent is PSEUDO_FOCUSFIRE, while BASEENERGISTICS is set through
     * setParentsHidden; CERTUS_DUPE and GOLEMWIFIBACKPACK use the same pattern of one visible
     * pseudo parent plus one hidden parent from this tab.
     */
    private static void registerFocusAEWrench() {
        new ResearchItem("FOCUS_AEWRENCH", TAB,
            new AspectList()
                .add(Aspect.TOOL, 5)
                .add(Aspect.ENERGY, 5)
                .add(Aspect.MECHANISM, 3),
            -3, -7, 3,
            new ItemStack(ModItems.FOCUS_AEWRENCH.get()))
            .setRound()
            .setParents("PSEUDO_FOCUSFIRE")
            .setParentsHidden("BASEENERGISTICS")
            .setPages(
                new ResearchPage("tc.research_text.FOCUS_AEWRENCH"),
                new ResearchPage(RecipeRegistration.FOCUS_AEWRENCH_RECIPE)
            ).registerResearchItem();
    }

    /**
     * Hangs from PSEUDO_ALCHEMICALDUPLICATION, with the root as a hidden parent. Its icon comes
     * from AE2's AEItems through asItem(), not from a ModItems supplier.
     */
    private static void registerCertusDupe() {
        new ResearchItem("CERTUS_DUPE", TAB,
            new AspectList()
                .add(Aspect.CRYSTAL, 5)
                .add(Aspect.MAGIC, 5)
                .add(Aspect.EXCHANGE, 5),
            -5, -5, 2,
            new ItemStack(AEItems.CERTUS_QUARTZ_CRYSTAL.asItem()))
            .setRound()
            .setParents("PSEUDO_ALCHEMICALDUPLICATION")
            .setParentsHidden("BASEENERGISTICS")
            .setPages(
                new ResearchPage("tc.research_text.CERTUS_DUPE"),
                new ResearchPage(RecipeRegistration.CERTUS_DUPE_RECIPE)
            ).registerResearchItem();
    }

    /**
     * Needs only DIGISENTIA; a single text page is followed by the chamber recipe.
     */
    private static void registerEssentiaVibrationChamber() {
        new ResearchItem("ESSENTIAVIBRATIONCHAMBER", TAB,
            new AspectList()
                .add(Aspect.ENERGY, 8)
                .add(Aspect.MECHANISM, 5)
                .add(Aspect.FIRE, 3),
            1, -4, 3,
            new ItemStack(ModItems.ESSENTIA_VIBRATION_CHAMBER_ITEM.get()))
            .setRound()
            .setParents("DIGISENTIA")
            .setPages(
                new ResearchPage("tc.research_text.ESSENTIAVIBRATIONCHAMBER"),
                new ResearchPage(RecipeRegistration.ESSENTIA_VIBRATION_CHAMBER)
            ).registerResearchItem();
    }

    /**
     * Needs only ESSENTIABUSES and shows one text page followed by the encoder block recipe.
     */
    private static void registerDistillationEncoder() {
        new ResearchItem("DISTILLATIONENCODER", TAB,
                new AspectList()
                        .add(Aspect.MECHANISM, 5)
                        .add(Aspect.ORDER, 5)
                        .add(Aspect.ENTROPY, 5),
                -4, -4, 3,
                new ItemStack(ModItems.DISTILLATION_ENCODER_ITEM.get()))
                .setRound()
                .setParents("ESSENTIABUSES")
                .setPages(
                        new ResearchPage("tc.research_text.DISTILLATIONENCODER"),
                        new ResearchPage(RecipeRegistration.DISTILLATION_ENCODER_BLOCK)
                ).registerResearchItem();
    }

    /**
     * Visible parent PSEUDO_COREGATHER, hidden parent DIGISENTIA. Its text page key ends in
     * GOLEMWIFI rather than the research key GOLEMWIFIBACKPACK, so the language entry must use
     * that shorter name.
     */
    private static void registerGolemWifiBackpack() {
        new ResearchItem("GOLEMWIFIBACKPACK", TAB,
            new AspectList()
                .add(Aspect.MAGIC, 5)
                .add(Aspect.MECHANISM, 5)
                .add(Aspect.MIND, 3),
            0, -6, 3,
            new ItemStack(ModItems.GOLEM_WIFI_BACKPACK.get()))
            .setRound()
            .setParents("PSEUDO_COREGATHER")
            .setParentsHidden("DIGISENTIA")
            .setPages(
                new ResearchPage("tc.research_text.GOLEMWIFI"),
                new ResearchPage(RecipeRegistration.GOLEM_WIFI_BACKPACK_RECIPE)
            ).registerResearchItem();
    }
}
