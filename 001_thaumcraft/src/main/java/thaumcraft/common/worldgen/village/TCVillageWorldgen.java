/*
 * Adds two extra villager professions, each tied to a block used as its workstation, and adds two
 * extra house pieces to the house structure pools of villages. During mod setup, register()
 * attaches the deferred registers for workstation POI types, professions and the pool element
 * type. Once the server is running, install() changes the template pools that are already loaded.
 * Trade catalogs are spread across the five villager levels by tradeLevel(). Trades reach
 * villagers in two ways: through the trades event, or through the legacy helpers that fill offers
 * directly and raise their experience values. tickLegacyVillager() handles unemployed legacy
 * villagers: it assigns them a profession, keeps their job site and offers current, and restocks
 * them when they have no job site.
 */
package thaumcraft.common.worldgen.village;

import com.google.common.collect.ImmutableSet;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.behavior.AcquirePoi;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElementType;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.pathfinder.Path;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.BasicItemListing;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.Thaumcraft;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.mixin.StructureTemplatePoolAccessor;

public final class TCVillageWorldgen {
    public static final List<ResourceLocation> VANILLA_HOUSE_POOLS = List.of(
            pool("village/plains/houses"),
            pool("village/desert/houses"),
            pool("village/savanna/houses"),
            pool("village/snowy/houses"),
            pool("village/taiga/houses")
    );
    /**
     * Each of these deferred registers creates its entries only after register() has attached it
     * to the mod event bus.
     */
    public static final DeferredRegister<VillagerProfession> PROFESSIONS = DeferredRegister.create(Registries.VILLAGER_PROFESSION, "thaumcraft");
    public static final DeferredRegister<PoiType> POI_TYPES = DeferredRegister.create(Registries.POINT_OF_INTEREST_TYPE, "thaumcraft");
    public static final DeferredRegister<StructurePoolElementType<?>> POOL_ELEMENT_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_POOL_ELEMENT, "thaumcraft");
    /**
     * The key paths match the names passed to POI_TYPES.register, so each key and its deferred
     * holder name the same registry entry.
     */
    public static final ResourceKey<PoiType> BANKER_WORKSTATION_KEY = poiKey("banker_workstation");
    public static final ResourceKey<PoiType> WIZARD_WORKSTATION_KEY = poiKey("wizard_workstation");
    public static final DeferredHolder<PoiType, PoiType> BANKER_WORKSTATION = POI_TYPES.register("banker_workstation",
            () -> workstation(TCBlocks.HUNGRY_CHEST.get()));
    public static final DeferredHolder<PoiType, PoiType> WIZARD_WORKSTATION = POI_TYPES.register("wizard_workstation",
            () -> workstation(TCBlocks.ARCANE_WORKBENCH.get()));
    public static final DeferredHolder<VillagerProfession, VillagerProfession> BANKER = PROFESSIONS.register("banker",
            () -> profession("thaumcraft:banker", BANKER_WORKSTATION_KEY, SoundEvents.VILLAGER_WORK_LIBRARIAN));
    public static final DeferredHolder<VillagerProfession, VillagerProfession> WIZARD = PROFESSIONS.register("wizard",
            () -> profession("thaumcraft:wizard", WIZARD_WORKSTATION_KEY, SoundEvents.VILLAGER_WORK_CLERIC));
    /**
     * The outer lambda is the registry supplier. The inner lambda is the element type itself, and
     * it just returns the element codec.
     */
    public static final DeferredHolder<StructurePoolElementType<?>, StructurePoolElementType<LegacyVillagePoolElement>> LEGACY_VILLAGE_POOL_ELEMENT =
            POOL_ELEMENT_TYPES.register("legacy_village_piece", () -> () -> LegacyVillagePoolElement.CODEC);

    private TCVillageWorldgen() {
    }

    /**
     * Call this from the mod constructor so the entries exist before registries freeze.
     */
    public static void register(IEventBus modBus) {
        POI_TYPES.register(modBus);
        PROFESSIONS.register(modBus);
        POOL_ELEMENT_TYPES.register(modBus);
    }

    /**
     * This changes the live pool objects in the server registry, so it has to run after the
     * registries have loaded and before villages generate. The two piece kinds go into every
     * matching pool. Running it again adds nothing, because inject() skips any kind that is
     * already there.
     */
    public static void install(MinecraftServer server) {
        Registry<StructureTemplatePool> pools = server.registryAccess().registryOrThrow(Registries.TEMPLATE_POOL);
        int matched = 0;
        for (ResourceLocation id : pools.keySet()) {
            if (!isVillageHousePool(id)) {
                continue;
            }
            StructureTemplatePool pool = pools.get(id);
            if (pool == null) {
                continue;
            }
            inject(pool, LegacyVillagePoolElement.PieceKind.BANKER_HOME);
            inject(pool, LegacyVillagePoolElement.PieceKind.WIZARD_TOWER);
            matched++;
        }
        if (matched == 0) {
            Thaumcraft.LOGGER.warn("No village house pools were available; TC4 village pieces were not injected");
        }
    }

    /**
     * Only the path is checked, not the namespace. "minecraft:village/plains/houses" matches, and
     * so does a pool in another namespace with the same path shape. "village/plains/streets" does
     * not match.
     */
    public static boolean isVillageHousePool(ResourceLocation id) {
        String path = id.getPath();
        return path.startsWith("village/") && path.endsWith("/houses");
    }

    /**
     * A pool keeps two lists: the weighted (element, weight) pairs, and a flat list where the
     * element appears once per unit of weight. Both lists must be updated together, or the pool's
     * data and its random picks will disagree.
     */
    private static void inject(StructureTemplatePool pool, LegacyVillagePoolElement.PieceKind kind) {
        StructureTemplatePoolAccessor accessor = (StructureTemplatePoolAccessor) pool;
        // The early return makes injection idempotent per kind, so a pool that already holds this
        // kind is left alone.
        if (accessor.thaumcraft$getRawTemplates().stream().map(Pair::getFirst)
                .filter(LegacyVillagePoolElement.class::isInstance)
                .map(LegacyVillagePoolElement.class::cast)
                .anyMatch(existing -> existing.kind() == kind)) {
            return;
        }
        LegacyVillagePoolElement element = new LegacyVillagePoolElement(kind, StructureTemplatePool.Projection.RIGID);
        // The raw list is copied and set back instead of being appended to in place, so the list
        // handed back by the accessor is never changed directly.
        List<Pair<StructurePoolElement, Integer>> raw = new ArrayList<>(accessor.thaumcraft$getRawTemplates());
        raw.add(Pair.of(element, kind.weight()));
        accessor.thaumcraft$setRawTemplates(raw);
        // With a weight of 3, this loop adds three references to the same element to the flat
        // list.
        for (int count = 0; count < kind.weight(); count++) {
            accessor.thaumcraft$getTemplates().add(element);
        }
    }

    /**
     * Sums the weights of every injected element of this kind in the pool. The result is 0 if none
     * is present and equals kind.weight() after a single inject().
     */
    public static int injectedWeight(StructureTemplatePool pool, LegacyVillagePoolElement.PieceKind kind) {
        StructureTemplatePoolAccessor accessor = (StructureTemplatePoolAccessor) pool;
        return accessor.thaumcraft$getRawTemplates().stream()
                .filter(pair -> pair.getFirst() instanceof LegacyVillagePoolElement element && element.kind() == kind)
                .mapToInt(Pair::getSecond)
                .sum();
    }

    /**
     * Professions other than these two return early, so vanilla trade tables are left as they are.
     * Every definition is added to the level that tradeLevel assigns it. Banker has 12 entries,
     * split 3, 2, 3, 2, 2 across levels 1 to 5. Wizard has 15 entries, 3 per level.
     */
    public static void onVillagerTrades(VillagerTradesEvent event) {
        List<TradeDefinition> definitions;
        if (event.getType() == BANKER.get()) {
            definitions = bankerTrades();
        } else if (event.getType() == WIZARD.get()) {
            definitions = wizardTrades();
        } else {
            return;
        }
        for (int index = 0; index < definitions.size(); index++) {
            int level = tradeLevel(index, definitions.size());
            event.getTrades().get(level).add(definitions.get(index).listing(level));
        }
    }

    /**
     * Any kind other than BANKER_HOME gets the wizard catalog. Existing offers are cleared, so the
     * villager starts with only up to two level-1 offers.
     */
    public static void populateLegacyOffers(Villager villager, LegacyVillagePoolElement.PieceKind kind, RandomSource random) {
        List<TradeDefinition> definitions = kind == LegacyVillagePoolElement.PieceKind.BANKER_HOME
                ? bankerTrades()
                : wizardTrades();
        MerchantOffers offers = villager.getOffers();
        offers.clear();
        addOffersForLevel(villager, definitions, 1, random);
    }

    /**
     * Runs only on the server, and only on ticks where tickCount is a multiple of 100.
     */
    public static void tickLegacyVillager(Villager villager) {
        if (!(villager.level() instanceof ServerLevel level) || villager.tickCount % 100 != 0) {
            return;
        }
        // && binds tighter than ||. An unemployed villager with no XP first tries its remembered
        // workstation. Only if the job site memory is empty afterwards does it search nearby.
        // adoptClaimedWorkstation can erase an unreachable memory, which lets the search run in
        // the same tick.
        if (villager.getVillagerData().getProfession() == VillagerProfession.NONE && villager.getVillagerXp() == 0
                && (adoptClaimedWorkstation(villager, level)
                || villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).isEmpty()
                && claimNearestProfession(villager, level))) {
            return;
        }
        // A null job site means the profession is not one of the two added here, so nothing below
        // applies to it.
        ResourceKey<PoiType> jobSite = jobSiteFor(villager.getVillagerData().getProfession());
        if (jobSite == null) {
            return;
        }
        backfillUnlockedTrades(villager);

        if (villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).isEmpty()) {
            // Claims a free ticket at the nearest matching workstation within 48 blocks and
            // remembers that spot as the job site.
            level.getPoiManager()
                    .take(holder -> holder.is(jobSite), (holder, pos) -> true, villager.blockPosition(), 48)
                    .ifPresent(pos -> villager.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), pos)));
        }

        if (villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).isEmpty()) {
            // floorMod keeps the time of day in 0 to 23999 even when the day time is negative. For
            // example, day time 26500 gives 2500, which is inside the 2000 to 9000 restock window.
            long dayTime = Math.floorMod(level.getDayTime(), 24000L);
            if (dayTime >= 2000L && dayTime <= 9000L && villager.shouldRestock()) {
                villager.restock();
            }
        }
    }

    /**
     * Returns true only when a remembered job site in this dimension is reachable and holds one of
     * the two workstation blocks. In that case the matching profession is applied. A memory in
     * another dimension, or on some other block, returns false and keeps the memory.
     */
    private static boolean adoptClaimedWorkstation(Villager villager, ServerLevel level) {
        return villager.getBrain().getMemory(MemoryModuleType.JOB_SITE)
                .filter(site -> site.dimension().equals(level.dimension()))
                .map(GlobalPos::pos)
                .map(pos -> {
                    Workstation workstation = workstationAt(level, pos);
                    if (workstation == null) {
                        return false;
                    }
                    // For an unreachable site, the POI ticket is released and the memory erased,
                    // so the villager can look for another station instead of staying bound to one
                    // it cannot reach.
                    if (!canReachWorkstation(villager, level, pos, workstation.jobSite())) {
                        if (level.getPoiManager().existsAtPosition(workstation.jobSite(), pos)) {
                            level.getPoiManager().release(pos);
                        }
                        villager.getBrain().eraseMemory(MemoryModuleType.JOB_SITE);
                        return false;
                    }
                    if (level.getBlockState(pos).is(TCBlocks.ARCANE_WORKBENCH.get())) {
                        finishProfessionAssignment(villager, level, pos, WIZARD.get());
                        return true;
                    }
                    if (level.getBlockState(pos).is(TCBlocks.HUNGRY_CHEST.get())) {
                        finishProfessionAssignment(villager, level, pos, BANKER.get());
                        return true;
                    }
                    return false;
                })
                .orElse(false);
    }

    /**
     * The job site memory is written after refreshBrain, so it lands on the brain the villager
     * uses from then on.
     */
    private static void finishProfessionAssignment(Villager villager, ServerLevel level, BlockPos jobSite, VillagerProfession profession) {
        villager.setVillagerData(villager.getVillagerData().setProfession(profession));
        villager.refreshBrain(level);
        villager.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), jobSite));
    }

    /**
     * Scans a box of 33 by 9 by 33 blocks around the villager. Any workstation block found that
     * has no POI record gets one registered. Only the five closest candidates, by squared
     * distance, are passed to pathfinding. The path's target is then matched back to a candidate,
     * and that candidate is claimed. The method returns false if no candidate is found, no path
     * reaches one, or the claim fails.
     */
    private static boolean claimNearestProfession(Villager villager, ServerLevel level) {
        BlockPos origin = villager.blockPosition();
        List<Workstation> candidates = new ArrayList<>();
        for (BlockPos candidate : BlockPos.betweenClosed(origin.offset(-16, -4, -16), origin.offset(16, 4, 16))) {
            Workstation workstation = workstationAt(level, candidate);
            if (workstation == null) {
                continue;
            }
            // betweenClosed reuses one mutable position for every step, so the position must be
            // made immutable before it is stored or added as a POI.
            BlockPos immutable = candidate.immutable();
            Holder<PoiType> holder = poiHolder(level, workstation.jobSite());
            if (!level.getPoiManager().existsAtPosition(workstation.jobSite(), immutable)) {
                level.getPoiManager().add(immutable, holder);
            }
            candidates.add(new Workstation(immutable, workstation.jobSite(), workstation.profession()));
        }
        if (candidates.isEmpty()) {
            return false;
        }
        candidates.sort(Comparator.comparingDouble(candidate -> candidate.pos().distSqr(origin)));
        Set<Pair<Holder<PoiType>, BlockPos>> pathTargets = candidates.stream()
                .limit(5)
                .map(candidate -> Pair.of(poiHolder(level, candidate.jobSite()), candidate.pos()))
                .collect(Collectors.toSet());
        Path path = AcquirePoi.findPathToPois(villager, pathTargets);
        if (path == null || !path.canReach()) {
            return false;
        }
        BlockPos target = path.getTarget();
        return candidates.stream()
                .filter(candidate -> candidate.pos().equals(target))
                .findFirst()
                .map(candidate -> claimProfessionAt(villager, level, candidate.pos(), candidate.jobSite(), candidate.profession()))
                .orElse(false);
    }

    /**
     * The arcane workbench is checked before the hungry chest. Any other block gives null.
     */
    private static Workstation workstationAt(ServerLevel level, BlockPos pos) {
        if (level.getBlockState(pos).is(TCBlocks.ARCANE_WORKBENCH.get())) {
            return new Workstation(pos, WIZARD_WORKSTATION_KEY, WIZARD.get());
        }
        if (level.getBlockState(pos).is(TCBlocks.HUNGRY_CHEST.get())) {
            return new Workstation(pos, BANKER_WORKSTATION_KEY, BANKER.get());
        }
        return null;
    }

    /**
     * Throws if the key is not in the POI type registry, which holds only after the deferred
     * registration has run.
     */
    private static Holder<PoiType> poiHolder(ServerLevel level, ResourceKey<PoiType> jobSite) {
        return level.registryAccess().registryOrThrow(Registries.POINT_OF_INTEREST_TYPE).getHolderOrThrow(jobSite);
    }

    /**
     * The squared distance is compared with 48 × 48 = 2304, so stations farther than 48 blocks are
     * rejected without pathfinding. A path that ends short of the station, or at another target,
     * counts as unreachable.
     */
    public static boolean canReachWorkstation(Villager villager, ServerLevel level, BlockPos pos, ResourceKey<PoiType> jobSite) {
        if (pos.distSqr(villager.blockPosition()) > 48.0D * 48.0D) {
            return false;
        }
        Path path = AcquirePoi.findPathToPois(villager, Set.of(Pair.of(poiHolder(level, jobSite), pos)));
        return path != null && path.canReach() && pos.equals(path.getTarget());
    }

    private record Workstation(BlockPos pos, ResourceKey<PoiType> jobSite, VillagerProfession profession) {
    }

    /**
     * Makes sure a POI exists at the position, then takes its ticket with radius 1 and an
     * exact-position filter. The workstation POI type allows one ticket, so a station that another
     * villager already holds yields empty and this returns false.
     */
    private static boolean claimProfessionAt(Villager villager, ServerLevel level, BlockPos pos,
                                             ResourceKey<PoiType> jobSite, VillagerProfession profession) {
        PoiManager poiManager = level.getPoiManager();
        if (!poiManager.existsAtPosition(jobSite, pos)) {
            Holder<PoiType> holder = level.registryAccess().registryOrThrow(Registries.POINT_OF_INTEREST_TYPE).getHolderOrThrow(jobSite);
            poiManager.add(pos, holder);
        }
        return poiManager.take(holder -> holder.is(jobSite), (holder, candidate) -> candidate.equals(pos), pos, 1)
                .map(claimed -> {
                    finishProfessionAssignment(villager, level, claimed, profession);
                    return true;
                })
                .orElse(false);
    }

    private static boolean claimProfession(Villager villager, ServerLevel level, ResourceKey<PoiType> jobSite, VillagerProfession profession) {
        return level.getPoiManager()
                .take(holder -> holder.is(jobSite), (holder, pos) -> true, villager.blockPosition(), 48)
                .map(pos -> {
                    villager.setVillagerData(villager.getVillagerData().setProfession(profession));
                    villager.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), pos));
                    return true;
                })
                .orElse(false);
    }

    /**
     * Server only. Registers the POI if it is missing and tries to take its ticket. The result of
     * the take is ignored, so the job site memory is set even if the ticket was already taken.
     */
    public static void bindJobSite(Villager villager, ResourceKey<PoiType> jobSite, BlockPos pos) {
        if (!(villager.level() instanceof ServerLevel level)) {
            return;
        }
        PoiManager poiManager = level.getPoiManager();
        if (!poiManager.existsAtPosition(jobSite, pos)) {
            Holder<PoiType> holder = level.registryAccess().registryOrThrow(Registries.POINT_OF_INTEREST_TYPE).getHolderOrThrow(jobSite);
            poiManager.add(pos, holder);
        }
        poiManager.take(holder -> holder.is(jobSite), (holder, candidate) -> candidate.equals(pos), pos, 1);
        villager.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), pos));
    }

    /**
     * Maps the two added professions to their workstation keys. Any other profession, including
     * NONE, gives null.
     */
    public static ResourceKey<PoiType> jobSiteFor(VillagerProfession profession) {
        if (profession == BANKER.get()) {
            return BANKER_WORKSTATION_KEY;
        }
        if (profession == WIZARD.get()) {
            return WIZARD_WORKSTATION_KEY;
        }
        return null;
    }

    /**
     * Every banker trade takes gold coins and gives one item. Coin counts are drawn inclusively
     * from each min–max pair. List order decides level: indexes 0–2 are level 1, and the saddle at
     * index 11 is level 5.
     */
    public static List<TradeDefinition> bankerTrades() {
        return List.of(
                fixed("coin_for_emerald", TCItems.GOLD_COIN, 20, 22, () -> Items.EMERALD, 1, 1),
                fixed("coin_for_arrow", TCItems.GOLD_COIN, 2, 3, () -> Items.ARROW, 1, 1),
                fixed("coin_for_wool", TCItems.GOLD_COIN, 6, 8, () -> Items.WHITE_WOOL, 1, 1),
                fixed("coin_for_paper", TCItems.GOLD_COIN, 3, 4, () -> Items.PAPER, 1, 1),
                fixed("coin_for_book", TCItems.GOLD_COIN, 7, 9, () -> Items.BOOK, 1, 1),
                fixed("coin_for_experience_bottle", TCItems.GOLD_COIN, 16, 20, () -> Items.EXPERIENCE_BOTTLE, 1, 1),
                fixed("coin_for_glowstone", TCItems.GOLD_COIN, 9, 12, () -> Items.GLOWSTONE, 1, 1),
                fixed("coin_for_coal", TCItems.GOLD_COIN, 2, 3, () -> Items.COAL, 1, 1),
                fixed("coin_for_diamond", TCItems.GOLD_COIN, 22, 24, () -> Items.DIAMOND, 1, 1),
                fixed("coin_for_iron", TCItems.GOLD_COIN, 6, 8, () -> Items.IRON_INGOT, 1, 1),
                fixed("coin_for_thaumium", TCItems.GOLD_COIN, 10, 12, TCItems.THAUMIUM_INGOT, 1, 1),
                fixed("coin_for_saddle", TCItems.GOLD_COIN, 25, 32, () -> Items.SADDLE, 1, 1)
        );
    }

    public static List<TradeDefinition> wizardTrades() {
        // The primal list is fetched once and captured by the shard and ring lambdas. Each offer
        // made from those definitions picks its own random primal.
        List<Aspect> primals = Aspect.primals();
        return List.of(
                fixed("coin_for_emerald", TCItems.GOLD_COIN, 20, 22, () -> Items.EMERALD, 1, 1),
                fixed("emerald_for_knowledge", () -> Items.EMERALD, 1, 1, TCItems.KNOWLEDGE_FRAGMENT, 1, 1),
                fixed("quicksilver_for_emerald", TCItems.QUICKSILVER, 4, 6, () -> Items.EMERALD, 1, 1),
                fixed("emerald_for_alumentum", () -> Items.EMERALD, 1, 1, TCItems.ALUMENTUM, 1, 1),
                fixed("amber_for_emerald", TCItems.AMBER, 4, 6, () -> Items.EMERALD, 1, 1),
                fixed("emerald_for_nitor", () -> Items.EMERALD, 1, 1, TCItems.NITOR, 1, 1),
                fixed("chicken_nugget_for_emerald", TCItems.CHICKEN_NUGGET, 24, 31, () -> Items.EMERALD, 1, 1),
                fixed("books_for_knowledge", () -> Items.BOOK, 4, 6, TCItems.KNOWLEDGE_FRAGMENT, 1, 1),
                fixed("beef_nugget_for_emerald", TCItems.BEEF_NUGGET, 24, 31, () -> Items.EMERALD, 1, 1),
                new TradeDefinition("emerald_for_primal_shards", random -> new ItemStack(Items.EMERALD), random -> {
                    // Picks a primal uniformly and returns 2 or 3 shards of it.
                    Aspect primal = primals.get(random.nextInt(primals.size()));
                    return new ItemStack(shard(primal), between(random, 2, 3));
                }),
                new TradeDefinition("emerald_for_mana_beans", random -> new ItemStack(Items.EMERALD),
                        random -> new ItemStack(TCItems.MANA_BEAN.get(), between(random, 1, 2))),
                fixed("emeralds_for_bath_salts", () -> Items.EMERALD, 5, 7, TCItems.BATH_SALTS, 1, 1),
                fixed("emeralds_for_runic_ring", () -> Items.EMERALD, 5, 7, TCItems.RUNIC_RING_LESSER, 1, 1),
                fixed("emeralds_for_vis_amulet", () -> Items.EMERALD, 5, 7, TCItems.VIS_AMULET_LESSER, 1, 1),
                new TradeDefinition("emeralds_for_primal_discount_ring", random -> new ItemStack(Items.EMERALD, between(random, 5, 7)), random -> {
                    Aspect primal = primals.get(random.nextInt(primals.size()));
                    return TCFunctionalItems.LootBagItem.primalDiscountRing(primal);
                })
        );
    }

    /**
     * Maps a catalog index to level 1 to 5 as 1 + index × 5 / size, using integer division. With
     * 12 entries, index 3 gives 1 + 15/12 = 2 and index 11 gives 1 + 55/12 = 5. Indexes outside
     * the catalog, or a size of zero or less, throw.
     */
    public static int tradeLevel(int index, int catalogSize) {
        if (index < 0 || index >= catalogSize || catalogSize <= 0) {
            throw new IllegalArgumentException("Trade index outside catalog");
        }
        return 1 + (index * 5 / catalogSize);
    }

    /**
     * Adds offers for levels the villager has reached that its offer list does not cover yet. It
     * then raises stored offer experience to at least the level minimum.
     */
    public static void backfillUnlockedTrades(Villager villager) {
        List<TradeDefinition> definitions;
        if (villager.getVillagerData().getProfession() == BANKER.get()) {
            definitions = bankerTrades();
        } else if (villager.getVillagerData().getProfession() == WIZARD.get()) {
            definitions = wizardTrades();
        } else {
            return;
        }
        // The villager level is clamped to 1 to 5, so out-of-range data still selects a valid
        // range of catalog levels.
        int currentLevel = Math.max(1, Math.min(5, villager.getVillagerData().getLevel()));
        // Each unlocked level contributes up to two offers.
        int inferredUnlockedLevel = Math.min(5, villager.getOffers().size() / 2);
        // Two offers infer one unlocked level, so a level-3 villager with two offers gains level-2
        // and level-3 offers. With no offers the loop starts at level 1. An odd count rounds down,
        // so 3 offers also infer level 1.
        for (int level = Math.max(1, inferredUnlockedLevel + 1); level <= currentLevel; level++) {
            addOffersForLevel(villager, definitions, level, villager.getRandom());
        }
        repairLegacyOfferExperience(villager);
    }

    /**
     * Collects the definitions whose tradeLevel equals the requested level. It then draws up to
     * two of them without replacement, so one listing is never added twice in one call. A null
     * offer is skipped, so fewer than two may be added.
     */
    private static void addOffersForLevel(Villager villager, List<TradeDefinition> definitions, int level, RandomSource random) {
        List<TradeDefinition> candidates = new ArrayList<>();
        for (int index = 0; index < definitions.size(); index++) {
            if (tradeLevel(index, definitions.size()) == level) {
                candidates.add(definitions.get(index));
            }
        }
        for (int count = 0; count < 2 && !candidates.isEmpty(); count++) {
            TradeDefinition definition = candidates.remove(random.nextInt(candidates.size()));
            MerchantOffer offer = definition.listing(level).getOffer(villager, random);
            if (offer != null) {
                villager.getOffers().add(offer);
            }
        }
    }

    /**
     * Assumes offers are stored two per level in order: index 4 is level 1 + 4/2 = 3 and needs 4
     * XP. Experience is only raised, never lowered. A new offer is built with the old costs, a
     * copied result, uses, max uses, multiplier and demand. The special price difference is then
     * copied over.
     */
    private static void repairLegacyOfferExperience(Villager villager) {
        MerchantOffers offers = villager.getOffers();
        for (int index = 0; index < offers.size(); index++) {
            MerchantOffer old = offers.get(index);
            int level = Math.min(5, 1 + index / 2);
            int requiredXp = tradeExperience(level);
            if (old.getXp() >= requiredXp) {
                continue;
            }
            MerchantOffer repaired = new MerchantOffer(old.getItemCostA(), old.getItemCostB(), old.getResult().copy(),
                    old.getUses(), old.getMaxUses(), requiredXp, old.getPriceMultiplier(), old.getDemand());
            repaired.setSpecialPriceDiff(old.getSpecialPriceDiff());
            offers.set(index, repaired);
        }
    }

    /**
     * The input level is clamped to 1 to 5. Levels 1, 2 and 3 give 1, 3 and 4 XP, and levels 4 and
     * 5 both give 5.
     */
    public static int tradeExperience(int level) {
        return switch (Math.max(1, Math.min(5, level))) {
            case 1 -> 1;
            case 2 -> 3;
            case 3 -> 4;
            default -> 5;
        };
    }

    /**
     * Any aspect other than the first five listed here, including null, gets the entropy shard.
     */
    private static Item shard(Aspect aspect) {
        if (aspect == Aspect.AIR) return TCItems.AIR_SHARD.get();
        if (aspect == Aspect.FIRE) return TCItems.FIRE_SHARD.get();
        if (aspect == Aspect.WATER) return TCItems.WATER_SHARD.get();
        if (aspect == Aspect.EARTH) return TCItems.EARTH_SHARD.get();
        if (aspect == Aspect.ORDER) return TCItems.ORDER_SHARD.get();
        return TCItems.ENTROPY_SHARD.get();
    }

    /**
     * Builds a definition whose input and output counts are each drawn uniformly from an inclusive
     * range on every offer. For example, 20–22 coins gives 20 + nextInt(3).
     */
    private static TradeDefinition fixed(String id, Supplier<? extends Item> input, int minInput, int maxInput,
                                         Supplier<? extends Item> output, int minOutput, int maxOutput) {
        return new TradeDefinition(id,
                random -> new ItemStack(input.get(), between(random, minInput, maxInput)),
                random -> new ItemStack(output.get(), between(random, minOutput, maxOutput)));
    }

    /**
     * One predicate serves as both the held and the acquirable job site test, so only the given
     * POI key counts. There are no requested items or secondary blocks.
     */
    private static VillagerProfession profession(String name, ResourceKey<PoiType> jobSite, SoundEvent sound) {
        Predicate<Holder<PoiType>> matches = holder -> holder.is(jobSite);
        return new VillagerProfession(name, matches, matches, ImmutableSet.of(), ImmutableSet.of(), sound);
    }

    /**
     * Every block state of the block counts as the workstation, with one ticket and a valid range
     * of 1.
     */
    private static PoiType workstation(Block block) {
        return new PoiType(ImmutableSet.copyOf(block.getStateDefinition().getPossibleStates()), 1, 1);
    }

    private static ResourceKey<PoiType> poiKey(String path) {
        return ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, ResourceLocation.fromNamespaceAndPath("thaumcraft", path));
    }

    /**
     * Inclusive on both ends, and needs max ≥ min. When min equals max, nextInt(1) always returns
     * min.
     */
    private static int between(RandomSource random, int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Stores functions rather than stacks, so each offer made from a definition draws fresh
     * counts, and fresh primals where used.
     */
    public record TradeDefinition(String id, Function<RandomSource, ItemStack> input, Function<RandomSource, ItemStack> output) {
        public VillagerTrades.ItemListing listing(int level) {
            // Each offer allows 12 uses, gives tradeExperience(level) XP and uses a price
            // multiplier of 0.05. Its stacks are built from the random source passed in by the
            // caller.
            return (trader, random) -> new BasicItemListing(input.apply(random), output.apply(random), 12,
                    TCVillageWorldgen.tradeExperience(level), 0.05F).getOffer(trader, random);
        }
    }

    /**
     * The resulting pool ids use the default "minecraft" namespace.
     */
    private static ResourceLocation pool(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }
}
