/*
 * Declares the mod's entity types in one deferred register under the thaumcraft namespace and
 * connects them to the mod's startup events. Each constant is a supplier whose builder lambda runs
 * only when the register fires. Call get() only after register has attached ENTITY_TYPES to the
 * mod event bus and the entity registry event has run. Living types then get attribute sets in
 * registerAttributes, and some of them get spawn rules in registerSpawnPlacements; both handlers
 * read the suppliers. Throwable projectiles share one builder in projectile. Mobs of the legacy
 * kind enum go through legacyMob, which also records them in a list that attribute registration
 * walks.
 */
package thaumcraft.common.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.common.entities.AlumentumEntity;
import thaumcraft.common.entities.AspectOrbEntity;
import thaumcraft.common.entities.BottledTaintEntity;
import thaumcraft.common.entities.BrainyZombieEntity;
import thaumcraft.common.entities.CrimsonEnergyOrbEntity;
import thaumcraft.common.entities.CrimsonHierophantEntity;
import thaumcraft.common.entities.CultistClericEntity;
import thaumcraft.common.entities.CultistEntity;
import thaumcraft.common.entities.CultistKnightEntity;
import thaumcraft.common.entities.CultistLeaderEntity;
import thaumcraft.common.entities.CultistPortalEntity;
import thaumcraft.common.entities.DartEntity;
import thaumcraft.common.entities.EldritchCrabEntity;
import thaumcraft.common.entities.EldritchGolemEntity;
import thaumcraft.common.entities.EldritchGuardianEntity;
import thaumcraft.common.entities.EldritchOrbEntity;
import thaumcraft.common.entities.EldritchWardenEntity;
import thaumcraft.common.entities.EmberEntity;
import thaumcraft.common.entities.ExplosiveOrbEntity;
import thaumcraft.common.entities.FallingTaintEntity;
import thaumcraft.common.entities.FireBatEntity;
import thaumcraft.common.entities.FollowingItemEntity;
import thaumcraft.common.entities.FrostShardEntity;
import thaumcraft.common.entities.GiantBrainyZombieEntity;
import thaumcraft.common.entities.GiantTaintacleEntity;
import thaumcraft.common.entities.GolemOrbEntity;
import thaumcraft.common.entities.InhabitedZombieEntity;
import thaumcraft.common.entities.ItemGrateEntity;
import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.entities.LegacyThaumcraftMobKind;
import thaumcraft.common.entities.MindSpiderEntity;
import thaumcraft.common.entities.PechBlastEntity;
import thaumcraft.common.entities.PechEntity;
import thaumcraft.common.entities.PermanentItemEntity;
import thaumcraft.common.entities.PrimalArrowEntity;
import thaumcraft.common.entities.PrimalOrbEntity;
import thaumcraft.common.entities.ShockOrbEntity;
import thaumcraft.common.entities.SmallTaintacleEntity;
import thaumcraft.common.entities.SpecialItemEntity;
import thaumcraft.common.entities.TaintChickenEntity;
import thaumcraft.common.entities.TaintCowEntity;
import thaumcraft.common.entities.TaintCreeperEntity;
import thaumcraft.common.entities.TaintPigEntity;
import thaumcraft.common.entities.TaintSheepEntity;
import thaumcraft.common.entities.TaintSpiderEntity;
import thaumcraft.common.entities.TaintSporeEntity;
import thaumcraft.common.entities.TaintSporeSwarmerEntity;
import thaumcraft.common.entities.TaintSwarmEntity;
import thaumcraft.common.entities.TaintVillagerEntity;
import thaumcraft.common.entities.TaintacleEntity;
import thaumcraft.common.entities.ThaumicSlimeEntity;
import thaumcraft.common.entities.TravelingTrunkEntity;
import thaumcraft.common.entities.WatcherEntity;
import thaumcraft.common.entities.WispEntity;
import thaumcraft.common.entities.golem.GolemBobberEntity;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

/**
 * Holds only static state and helpers, and the private constructor keeps it from being
 * instantiated.
 */
public final class TCEntityTypes
{
    /**
     * Must stay the first static field. Every constant below registers through it during class
     * initialisation, so moving it lower would leave it null when those initialisers run.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "thaumcraft");
    /**
     * Filled as a side effect of legacyMob while the constants below initialise. It must be
     * declared above them, or the first legacyMob call would add to a null list. Its order matches
     * declaration order, from BRAINY_ZOMBIE to TRAVELING_TRUNK.
     */
    private static final List<Supplier<EntityType<LegacyThaumcraftMobEntity>>> LEGACY_MOBS = new ArrayList<>();

    /**
     * Tracking range is in chunks and update interval in ticks between position syncs. An interval
     * of 20 means this orb's position reaches clients about once a second.
     */
    public static final Supplier<EntityType<AspectOrbEntity>> ASPECT_ORB = ENTITY_TYPES.register("aspect_orb", () -> EntityType.Builder
            .<AspectOrbEntity>of(AspectOrbEntity::new, MobCategory.MISC)
            .sized(0.125F, 0.125F)
            .clientTrackingRange(8)
            .updateInterval(20)
            .build("aspect_orb"));
    /**
     * The only boss-like type here built with fireImmune, together with the fire bat below. Fire
     * and lava damage is ignored for it. Its attributes come from its own createAttributes, not
     * the shared legacy set.
     */
    public static final Supplier<EntityType<CrimsonHierophantEntity>> CRIMSON_HIEROPHANT = ENTITY_TYPES.register("crimson_hierophant", () -> EntityType.Builder
            .of(CrimsonHierophantEntity::new, MobCategory.MONSTER)
            .sized(0.78F, 2.35F)
            .clientTrackingRange(10)
            .updateInterval(2)
            .fireImmune()
            .build("crimson_hierophant"));
    /**
     * Syncs every 2 ticks, slower than the 1-tick orbs below.
     */
    public static final Supplier<EntityType<CrimsonEnergyOrbEntity>> CRIMSON_ENERGY_ORB = ENTITY_TYPES.register("crimson_energy_orb", () -> EntityType.Builder
            .<CrimsonEnergyOrbEntity>of(CrimsonEnergyOrbEntity::new, MobCategory.MISC)
            .sized(0.38F, 0.38F)
            .clientTrackingRange(8)
            .updateInterval(2)
            .build("crimson_energy_orb"));
    /**
     * Golem and eldritch orbs use the same size, range and 1-tick interval, so clients see their
     * paths with no lag between updates.
     */
    public static final Supplier<EntityType<GolemOrbEntity>> GOLEM_ORB = ENTITY_TYPES.register("golem_orb", () -> EntityType.Builder
            .<GolemOrbEntity>of(GolemOrbEntity::new, MobCategory.MISC)
            .sized(0.25F, 0.25F)
            .clientTrackingRange(10)
            .updateInterval(1)
            .build("golem_orb"));
    public static final Supplier<EntityType<EldritchOrbEntity>> ELDRITCH_ORB = ENTITY_TYPES.register("eldritch_orb", () -> EntityType.Builder
            .<EldritchOrbEntity>of(EldritchOrbEntity::new, MobCategory.MISC)
            .sized(0.25F, 0.25F)
            .clientTrackingRange(10)
            .updateInterval(1)
            .build("eldritch_orb"));
    /**
     * The three item-like types share a 0.25 box and 8-chunk range. Only FOLLOWING_ITEM syncs
     * faster, every 3 ticks instead of 20.
     */
    public static final Supplier<EntityType<SpecialItemEntity>> SPECIAL_ITEM = ENTITY_TYPES.register("special_item", () -> EntityType.Builder
            .<SpecialItemEntity>of(SpecialItemEntity::new, MobCategory.MISC)
            .sized(0.25F, 0.25F)
            .clientTrackingRange(8)
            .updateInterval(20)
            .build("special_item"));
    public static final Supplier<EntityType<PermanentItemEntity>> PERMANENT_ITEM = ENTITY_TYPES.register("permanent_item", () -> EntityType.Builder
            .of(PermanentItemEntity::new, MobCategory.MISC)
            .sized(0.25F, 0.25F)
            .clientTrackingRange(8)
            .updateInterval(20)
            .build("permanent_item"));
    /**
     * The 3-tick interval means a moving item jumps less on clients than the 20-tick special and
     * permanent items.
     */
    public static final Supplier<EntityType<FollowingItemEntity>> FOLLOWING_ITEM = ENTITY_TYPES.register("following_item", () -> EntityType.Builder
            .<FollowingItemEntity>of(FollowingItemEntity::new, MobCategory.MISC)
            .sized(0.25F, 0.25F)
            .clientTrackingRange(8)
            .updateInterval(3)
            .build("following_item"));
    /**
     * Same settings as PERMANENT_ITEM, with no explicit type witness needed because the
     * constructor reference infers the type.
     */
    public static final Supplier<EntityType<ItemGrateEntity>> ITEM_GRATE_ENTITY = ENTITY_TYPES.register("item_grate_entity", () -> EntityType.Builder
            .of(ItemGrateEntity::new, MobCategory.MISC)
            .sized(0.25F, 0.25F)
            .clientTrackingRange(8)
            .updateInterval(20)
            .build("item_grate_entity"));
    /**
     * Each projectile call yields a square box of the given side. ALUMENTUM, for example, is 0.35
     * by 0.35, and EMBER is the smallest at 0.15.
     */
    public static final Supplier<EntityType<AlumentumEntity>> ALUMENTUM = projectile("alumentum", AlumentumEntity::new, 0.35F);
    public static final Supplier<EntityType<BottledTaintEntity>> BOTTLED_TAINT = projectile("bottled_taint", BottledTaintEntity::new, 0.25F);
    public static final Supplier<EntityType<ShockOrbEntity>> SHOCK_ORB = projectile("shock_orb", ShockOrbEntity::new, 0.25F);
    public static final Supplier<EntityType<ExplosiveOrbEntity>> EXPLOSIVE_ORB = projectile("explosive_orb", ExplosiveOrbEntity::new, 0.25F);
    public static final Supplier<EntityType<EmberEntity>> EMBER = projectile("ember", EmberEntity::new, 0.15F);
    public static final Supplier<EntityType<PechBlastEntity>> PECH_BLAST = projectile("pech_blast", PechBlastEntity::new, 0.25F);
    /**
     * Built by hand rather than through projectile. The helper requires a ThrowableProjectile
     * subtype, and these two arrows have a 0.5 box.
     */
    public static final Supplier<EntityType<DartEntity>> DART = ENTITY_TYPES.register("dart", () -> EntityType.Builder
            .<DartEntity>of(DartEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F)
            .clientTrackingRange(10)
            .updateInterval(1)
            .build("dart"));
    public static final Supplier<EntityType<PrimalArrowEntity>> PRIMAL_ARROW = ENTITY_TYPES.register("primal_arrow", () -> EntityType.Builder
            .<PrimalArrowEntity>of(PrimalArrowEntity::new, MobCategory.MISC)
            .sized(0.5F, 0.5F)
            .clientTrackingRange(10)
            .updateInterval(1)
            .build("primal_arrow"));
    /**
     * Back to the projectile helper: MISC category, 10-chunk range, 1-tick interval.
     */
    public static final Supplier<EntityType<PrimalOrbEntity>> PRIMAL_ORB = projectile("primal_orb", PrimalOrbEntity::new, 0.25F);
    public static final Supplier<EntityType<FrostShardEntity>> FROST_SHARD = projectile("frost_shard", FrostShardEntity::new, 0.45F);
    /**
     * Nearly a full block (0.98) wide and tall, with the fastest sync, so a falling block-like
     * entity lines up with clients.
     */
    public static final Supplier<EntityType<FallingTaintEntity>> FALLING_TAINT = ENTITY_TYPES.register("falling_taint", () -> EntityType.Builder
            .<FallingTaintEntity>of(FallingTaintEntity::new, MobCategory.MISC)
            .sized(0.98F, 0.98F)
            .clientTrackingRange(10)
            .updateInterval(1)
            .build("falling_taint"));
    /**
     * Registered as CREATURE, not MONSTER, so mob-cap and peaceful-difficulty handling treat
     * golems like passive animals. Attributes come from ThaumcraftGolemEntity in
     * registerAttributes.
     */
    public static final Supplier<EntityType<ThaumcraftGolemEntity>> GOLEM = ENTITY_TYPES.register("golem", () -> EntityType.Builder
            .of(ThaumcraftGolemEntity::new, MobCategory.CREATURE)
            .sized(0.4F, 0.95F)
            .clientTrackingRange(10)
            .updateInterval(2)
            .build("golem"));
    /**
     * Small MISC entity tied to golem fishing by type only. Its behaviour lives in
     * GolemBobberEntity.
     */
    public static final Supplier<EntityType<GolemBobberEntity>> GOLEM_BOBBER = ENTITY_TYPES.register("golem_bobber", () -> EntityType.Builder
            .<GolemBobberEntity>of(GolemBobberEntity::new, MobCategory.MISC)
            .sized(0.25F, 0.25F)
            .clientTrackingRange(10)
            .updateInterval(1)
            .build("golem_bobber"));
    /**
     * MONSTER with its own attribute set and its own spawn predicate in registerSpawnPlacements.
     */
    public static final Supplier<EntityType<WispEntity>> WISP = ENTITY_TYPES.register("wisp", () -> EntityType.Builder
            .of(WispEntity::new, MobCategory.MONSTER)
            .sized(0.9F, 0.9F)
            .clientTrackingRange(10)
            .updateInterval(2)
            .build("wisp"));
    /**
     * Fire immune like the hierophant. Its spawn check is the inline light test in
     * registerSpawnPlacements.
     */
    public static final Supplier<EntityType<FireBatEntity>> FIRE_BAT = ENTITY_TYPES.register("fire_bat", () -> EntityType.Builder
            .of(FireBatEntity::new, MobCategory.MONSTER)
            .sized(0.5F, 0.9F)
            .clientTrackingRange(10)
            .updateInterval(2)
            .fireImmune()
            .build("fire_bat"));
    /**
     * A 0.3 cube, the smallest living type registered here.
     */
    public static final Supplier<EntityType<MindSpiderEntity>> MIND_SPIDER = ENTITY_TYPES.register("mind_spider", () -> EntityType.Builder
            .of(MindSpiderEntity::new, MobCategory.MONSTER)
            .sized(0.3F, 0.3F)
            .clientTrackingRange(10)
            .updateInterval(2)
            .build("mind_spider"));
    /**
     * Each constant from here to TRAVELING_TRUNK is typed as the shared LegacyThaumcraftMobEntity.
     * Only the factory differs. Size and id come from the kind enum, and registration also appends
     * to LEGACY_MOBS.
     */
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> BRAINY_ZOMBIE = legacyMob(LegacyThaumcraftMobKind.BRAINY_ZOMBIE, BrainyZombieEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> GIANT_BRAINY_ZOMBIE = legacyMob(LegacyThaumcraftMobKind.GIANT_BRAINY_ZOMBIE, GiantBrainyZombieEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> INHABITED_ZOMBIE = legacyMob(LegacyThaumcraftMobKind.INHABITED_ZOMBIE, InhabitedZombieEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> CULTIST = legacyMob(LegacyThaumcraftMobKind.CULTIST, CultistEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> CULTIST_CLERIC = legacyMob(LegacyThaumcraftMobKind.CULTIST_CLERIC, CultistClericEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> CULTIST_KNIGHT = legacyMob(LegacyThaumcraftMobKind.CULTIST_KNIGHT, CultistKnightEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> CULTIST_LEADER = legacyMob(LegacyThaumcraftMobKind.CULTIST_LEADER, CultistLeaderEntity::new);
    /**
     * Legacy mobs get the shared attribute set whether or not they have a spawn placement below.
     */
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> CULTIST_PORTAL = legacyMob(LegacyThaumcraftMobKind.CULTIST_PORTAL, CultistPortalEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> ELDRITCH_CRAB = legacyMob(LegacyThaumcraftMobKind.ELDRITCH_CRAB, EldritchCrabEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> ELDRITCH_GUARDIAN = legacyMob(LegacyThaumcraftMobKind.ELDRITCH_GUARDIAN, EldritchGuardianEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> ELDRITCH_GOLEM = legacyMob(LegacyThaumcraftMobKind.ELDRITCH_GOLEM, EldritchGolemEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> ELDRITCH_WARDEN = legacyMob(LegacyThaumcraftMobKind.ELDRITCH_WARDEN, EldritchWardenEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> PECH = legacyMob(LegacyThaumcraftMobKind.PECH, PechEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> TAINTACLE = legacyMob(LegacyThaumcraftMobKind.TAINTACLE, TaintacleEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> TAINTACLE_SMALL = legacyMob(LegacyThaumcraftMobKind.TAINTACLE_SMALL, SmallTaintacleEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> TAINTACLE_GIANT = legacyMob(LegacyThaumcraftMobKind.TAINTACLE_GIANT, GiantTaintacleEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> TAINT_CHICKEN = legacyMob(LegacyThaumcraftMobKind.TAINT_CHICKEN, TaintChickenEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> TAINT_COW = legacyMob(LegacyThaumcraftMobKind.TAINT_COW, TaintCowEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> TAINT_CREEPER = legacyMob(LegacyThaumcraftMobKind.TAINT_CREEPER, TaintCreeperEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> TAINT_PIG = legacyMob(LegacyThaumcraftMobKind.TAINT_PIG, TaintPigEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> TAINT_SHEEP = legacyMob(LegacyThaumcraftMobKind.TAINT_SHEEP, TaintSheepEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> TAINT_SPIDER = legacyMob(LegacyThaumcraftMobKind.TAINT_SPIDER, TaintSpiderEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> TAINT_SPORE = legacyMob(LegacyThaumcraftMobKind.TAINT_SPORE, TaintSporeEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> TAINT_SPORE_SWARMER = legacyMob(LegacyThaumcraftMobKind.TAINT_SPORE_SWARMER, TaintSporeSwarmerEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> TAINT_SWARM = legacyMob(LegacyThaumcraftMobKind.TAINT_SWARM, TaintSwarmEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> TAINT_VILLAGER = legacyMob(LegacyThaumcraftMobKind.TAINT_VILLAGER, TaintVillagerEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> THAUMIC_SLIME = legacyMob(LegacyThaumcraftMobKind.THAUMIC_SLIME, ThaumicSlimeEntity::new);
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> WATCHER = legacyMob(LegacyThaumcraftMobKind.WATCHER, WatcherEntity::new);
    /**
     * The only legacy kind given CREATURE instead of MONSTER, chosen inside legacyMob.
     */
    public static final Supplier<EntityType<LegacyThaumcraftMobEntity>> TRAVELING_TRUNK = legacyMob(LegacyThaumcraftMobKind.TRAVELING_TRUNK, TravelingTrunkEntity::new);

    /**
     * Never called, because the class only groups static registry state.
     */
    private TCEntityTypes()
    {
    }

    /**
     * Must run during mod construction, before the registry event. Otherwise no supplier here ever
     * resolves and get() fails.
     */
    public static void register(IEventBus modEventBus)
    {
        ENTITY_TYPES.register(modEventBus);
    }

    /**
     * Every living type needs an attribute supplier before it can be spawned. Each get() here
     * relies on the register having fired already, which the creation event comes after.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event)
    {
        // Built once and stored in a local before use. The effect is the same as building it
        // inline as the golem line does.
        AttributeSupplier attributes = CrimsonHierophantEntity.createAttributes().build();
        event.put(CRIMSON_HIEROPHANT.get(), attributes);
        event.put(GOLEM.get(), ThaumcraftGolemEntity.createAttributes().build());
        // One AttributeSupplier is built and reused for all 29 legacy types, so every legacy mob
        // starts from the same base stats unless its own code changes them.
        AttributeSupplier legacyAttributes = LegacyThaumcraftMobEntity.createAttributes().build();
        // Walks LEGACY_MOBS rather than naming each constant, so a new legacyMob call gets
        // attributes without editing this method.
        for (Supplier<EntityType<LegacyThaumcraftMobEntity>> type : LEGACY_MOBS)
        {
            event.put(type.get(), legacyAttributes);
        }
        // Wisp, fire bat and mind spider are built with the plain builder, so they are not in
        // LEGACY_MOBS and must be listed here by hand.
        event.put(WISP.get(), WispEntity.createAttributes().build());
        event.put(FIRE_BAT.get(), FireBatEntity.createAttributes().build());
        event.put(MIND_SPIDER.get(), MindSpiderEntity.createAttributes().build());
    }

    /**
     * REPLACE overrides any placement already registered for the type. The fire bat check rolls
     * nextInt(7), giving 0 to 6, and passes when raw light is at most that roll. Light 0 always
     * passes, light 7 or more never does, and light 3 passes on 4 of 7 rolls. The monster rules
     * are consulted only after that roll passes, because && short-circuits.
     */
    public static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event)
    {
        // Fire bats spawn only in darkness, like vanilla bats, on top of the usual monster rules
        event.register(FIRE_BAT.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (type, level, spawnType, pos, random) -> level.getRawBrightness(pos, 0) <= random.nextInt(7)
                        && Monster.checkMonsterSpawnRules(type, level, spawnType, pos, random),
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // NO_RESTRICTIONS lets the wisp spawn without needing solid ground. The position test is
        // left to WispEntity.checkSpawnRules.
        event.register(WISP.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                WispEntity::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Both brainy zombies use plain vanilla monster rules through the shared helper, on the
        // ground.
        registerGroundMonster(event, BRAINY_ZOMBIE.get());
        registerGroundMonster(event, GIANT_BRAINY_ZOMBIE.get());
        // The inhabited, pech and eldritch guardian types keep ON_GROUND placement but supply
        // their own predicates in place of the vanilla monster check.
        event.register(INHABITED_ZOMBIE.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                InhabitedZombieEntity::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(PECH.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                PechEntity::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        // Taintacles use NO_RESTRICTIONS, so the surface need not be solid ground.
        // TaintacleEntity.checkSpawnRules decides the rest.
        event.register(TAINTACLE.get(),
                SpawnPlacementTypes.NO_RESTRICTIONS,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                TaintacleEntity::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        event.register(ELDRITCH_GUARDIAN.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                EldritchGuardianEntity::checkSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * Wraps the standard ground monster placement, meaning ON_GROUND with vanilla monster rules,
     * for legacy types that need nothing extra.
     */
    private static void registerGroundMonster(RegisterSpawnPlacementsEvent event, EntityType<LegacyThaumcraftMobEntity> type)
    {
        event.register(type,
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Monster::checkMonsterSpawnRules,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    /**
     * Gives callers the legacy types in registration order without exposing the backing list.
     */
    public static List<Supplier<EntityType<LegacyThaumcraftMobEntity>>> legacyMobTypes()
    {
        // List.copyOf returns an unmodifiable snapshot. Callers cannot add to LEGACY_MOBS through
        // it, and a copy taken before class initialisation finished would not see later additions.
        return List.copyOf(LEGACY_MOBS);
    }

    /**
     * Registers one legacy mob under kind.id() and records its supplier. The factory gets the
     * concrete subclass in while the entity type stays LegacyThaumcraftMobEntity.
     */
    private static Supplier<EntityType<LegacyThaumcraftMobEntity>> legacyMob(LegacyThaumcraftMobKind kind,
                                                                             BiFunction<EntityType<LegacyThaumcraftMobEntity>, Level, LegacyThaumcraftMobEntity> factory)
    {
        // The lambda is deferred. kind, factory and the builder settings are read only when the
        // register fires, not when this method runs.
        Supplier<EntityType<LegacyThaumcraftMobEntity>> type = ENTITY_TYPES.register(kind.id(), () -> {
            // factory::apply adapts the BiFunction to the builder's entity factory. The category
            // test sends TRAVELING_TRUNK to CREATURE and every other kind to MONSTER.
            EntityType.Builder<LegacyThaumcraftMobEntity> builder = EntityType.Builder
                    .of(factory::apply, kind == LegacyThaumcraftMobKind.TRAVELING_TRUNK ? MobCategory.CREATURE : MobCategory.MONSTER)
                    .sized(kind.width(), kind.height());
            // Only the pech overrides the default eye height. Any kind with a height of 1.5 would
            // otherwise get a height-based default, while here a 1.5 pech gets 0.99.
            if (kind == LegacyThaumcraftMobKind.PECH)
            {
                builder.eyeHeight(kind.height() * 0.66F);
            }
            // Shared sync settings for every legacy mob: 10-chunk range, position update every 2
            // ticks.
            return builder.clientTrackingRange(10).updateInterval(2).build(kind.id());
        });
        // Runs right away at class initialisation, before the deferred lambda has built anything,
        // so the list holds unresolved suppliers until the register fires.
        LEGACY_MOBS.add(type);
        return type;
    }

    /**
     * Shared builder for throwable projectiles. The bound on T keeps non-projectile types out of
     * this path.
     */
    private static <T extends ThrowableProjectile> Supplier<EntityType<T>> projectile(String id, EntityType.EntityFactory<T> factory, float size)
    {
        // The registry name and the id passed to build are the same string, so each projectile's
        // registered key matches the type id the builder records.
        return ENTITY_TYPES.register(id, () -> EntityType.Builder
                .<T>of(factory, MobCategory.MISC)
                .sized(size, size)
                .clientTrackingRange(10)
                .updateInterval(1)
                .build(id));
    }
}
