/*
 * Adds this mod's gameplay rules by reacting to game events. It runs one-time fixes to each
 * player's stored research progress, adds shards, skulls and crystal imprints to mob drops, gives
 * food bonuses, charges the Subjugation Collar from damage taken, and puts Envy Shards in some
 * zombified piglins' hands. Each rule is its own public static method, so whatever registers them
 * can call them separately. The Envy Shard spawn and the Envy drop work as a pair: the shard is
 * given a zero equipment drop chance when it spawns, and onDrops adds it back explicitly.
 */
package com.jalmerio.forbiddenmagic.common;

import com.jalmerio.forbiddenmagic.common.item.MobCrystalItem;
import com.jalmerio.forbiddenmagic.common.registry.FMItems;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.research.PlayerProgressData;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.vis.TCVisHelper;
import thaumcraft.common.warp.TCWarpEvents;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * NeoForge event handlers: research migrations, mob drops, eating, the pain
 * collar and Envy Shard carriers.
 */
public final class ForbiddenEvents {
    private static final String WAND_RESEARCH_FIX = "ForbiddenMagicWandResearchPort18Migrated";

    private ForbiddenEvents() {}

    /** Wand research that was unlocked by mistake and is removed once per player. */
    private static final List<String> LEGACY_AUTO_UNLOCKED_WAND_RESEARCH = List.of(
            "ROD_blood", "ROD_blood_staff",
            "ROD_witchwood", "ROD_witchwood_staff",
            "ROD_livingwood", "ROD_dreamwood", "ROD_dreamwood_staff",
            "CAP_alchemical", "CAP_vinteum", "CAP_manasteel",
            "CAP_elementium", "CAP_terrasteel");

    /** Research keys and the warp granted retroactively to players who already have them. */
    private static final Map<String, Integer> MISSED_RESEARCH_WARP = Map.of(
            "SKULLAXE",      1,
            "MORPHTOOLS",    4,
            "WRATH",         3,
            "VOIDTOUCHED",   3,
            "TAINTTREE",     1,
            "ROD_tainted",   2,
            "ROD_blood",     2,
            "ROD_witchwood", 2,
            "ROD_livingwood",2);

    // -------------------------------------------------------------------------
    //  One-time retroactive warp for research that is already unlocked.
    // -------------------------------------------------------------------------

    public static void migrateResearchWarp(Player player) {
        if (!(player instanceof ServerPlayer)) return;

        CompoundTag data = PlayerProgressData.persistentData(player);
        if (data.getBoolean("ForbiddenMagicWarpResearchPort17Migrated")) return;

        for (Map.Entry<String, Integer> entry : MISSED_RESEARCH_WARP.entrySet()) {
            if (TCResearchManager.has(player, entry.getKey())) {
                grantResearchWarp(player, entry.getValue());
            }
        }

        data.putBoolean("ForbiddenMagicWarpResearchPort17Migrated", true);
    }


    // -------------------------------------------------------------------------
    //  One-shot cleanup for the accidental wand-research auto unlock.
    // -------------------------------------------------------------------------

    /**
     * Removes the wand research set only when every entry of it is unlocked,
     * so partially unlocked research stays.
     */
    public static void migrateAccidentallyUnlockedWandResearch(Player player) {
        // Only the server side changes stored data; on the client the call returns without doing
        // anything.
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        CompoundTag data = PlayerProgressData.persistentData(player);
        // The flag is set even when the full set is not found, so a player is checked only once
        // and later unlocks are never removed.
        if (data.getBoolean("ForbiddenMagicWandResearchPort18Migrated")) return;

        // Research is kept as a map under ThaumcraftResearch plus a legacy
        // list under THAUMCRAFT.RESEARCH. Remove the broken set from both.
        if (data.contains("ThaumcraftResearch", Tag.TAG_COMPOUND)) {
            CompoundTag research = data.getCompound("ThaumcraftResearch");
            // A missing key reads as false, so a single absent entry makes this false and nothing
            // is removed.
            boolean brokenSet = LEGACY_AUTO_UNLOCKED_WAND_RESEARCH.stream()
                    .allMatch(research::getBoolean);
            if (brokenSet) {
                for (String key : LEGACY_AUTO_UNLOCKED_WAND_RESEARCH) {
                    research.remove(key);
                }
                // The legacy list is cleaned only when the complete set was found in the map, so
                // the two stores stay consistent.
                if (data.contains("THAUMCRAFT.RESEARCH", Tag.TAG_LIST)) {
                    ListTag legacy = data.getList("THAUMCRAFT.RESEARCH", Tag.TAG_COMPOUND);
                    legacy.removeIf(tag -> LEGACY_AUTO_UNLOCKED_WAND_RESEARCH.contains(
                            ((CompoundTag) tag).getString("key")));
                }
            }
        }

        data.putBoolean("ForbiddenMagicWandResearchPort18Migrated", true);
        // Sends the research state to the client so it sees the removals without reconnecting.
        TCNetwork.sendResearchSync(serverPlayer, false);
    }

    /**
     * Splits warp between the two kinds, rounding the sticky half down: 1 gives 1 permanent, 3
     * gives 2 permanent and 1 sticky, 4 gives 2 and 2.
     */
    private static void grantResearchWarp(Player player, int amount) {
        int sticky = amount / 2;
        TCWarpEvents.addPermanentWarp(player, amount - sticky);
        if (sticky > 0) {
            TCWarpEvents.addStickyWarp(player, sticky);
        }
    }

    // -------------------------------------------------------------------------
    //  Mob drops — shards, skulls, crystals, boss shard
    // -------------------------------------------------------------------------

    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        // The source entity is the one responsible for the damage, so a player's projectile kill
        // still counts that player. The weapon is whatever they hold in the main hand when the
        // drops happen.
        Player killer = event.getSource().getEntity() instanceof Player p ? p : null;
        ItemStack weapon = killer == null ? ItemStack.EMPTY : killer.getMainHandItem();

        // The fork imprints a crystal whether or not anything else drops; its boolean result is
        // ignored here.
        if (killer != null && weapon.is(FMItems.DIABOLIST_FORK.get())) {
            imprintFirstBlank(killer, event.getEntity());
        }

        if (killer != null && weapon.is(FMItems.SKULL_AXE.get())) {
            skullDrop(event, level, killer);
        }

        if (isPrideDimension(level.dimension()) && killer != null && isBoss(event.getEntity())) {
            // nextInt(1 + looting) gives 0..looting, so Looting III yields 2 to 5 Pride Shards.
            drop(event, new ItemStack(FMItems.PRIDE_SHARD.get(), 2 + level.random.nextInt(1 + looting(weapon))));
        }

        // The remaining shards drop only in the Nether.
        if (level.dimension() != Level.NETHER) return;
        // With no player killer the method returns here, so the Wrath, Greed and Envy drops below
        // always need a player killer.
        if (killer == null) {
            // Death without a killer or a recent hit: 4 in 30 chance of 1-3 sloth shards.
            if (!event.isRecentlyHit() && level.random.nextInt(30) < 4) {
                drop(event, new ItemStack(FMItems.SLOTH_SHARD.get(), 1 + level.random.nextInt(3)));
            }
            return;
        }
        if (event.getEntity().getType().getCategory() == MobCategory.MONSTER) {
            double damage = killer.getAttributeValue(Attributes.ATTACK_DAMAGE);
            // The chance is (wrath + 1) / 61. For example, 7 attack damage gives 8/61, and any
            // value under 2 is raised to 2, giving a minimum chance of 3/61.
            int wrath = Math.max(2, (int) Math.round(damage));
            if (level.random.nextInt(61) <= wrath) {
                drop(event, new ItemStack(FMItems.WRATH_SHARD.get()));
            }
            int greed = looting(weapon);
            // Needs Looting; the chance is (greed + 1) / 20, so Looting III gives 4/20.
            if (greed > 0 && level.random.nextInt(20) <= greed) {
                drop(event, new ItemStack(FMItems.GREED_SHARD.get()));
            }
        }

        // A zombified piglin still holding an Envy Shard always drops one.
        if (event.getEntity() instanceof ZombifiedPiglin piglin
                && piglin.getMainHandItem().is(FMItems.ENVY_SHARD.get())) {
            drop(event, new ItemStack(FMItems.ENVY_SHARD.get()));
        }
    }

    /**
     * Reads the Looting enchantment level of the stack, which is 0 for an empty hand.
     */
    private static int looting(ItemStack stack) {
        return FMEnchantmentEvents.level(stack, Enchantments.LOOTING);
    }

    public static boolean isPrideDimension(ResourceKey<Level> dimension) {
        return Level.NETHER.equals(dimension);
    }

    // Other bosses are recognised by a ServerBossEvent field anywhere in their class
    // hierarchy; the reflective lookup is cached per class.
    private static final Map<Class<?>, Boolean> BOSS_CLASSES = new ConcurrentHashMap<>();

    /**
     * Checks the Wither and the Ender Dragon directly. Any other class is scanned once and the
     * result is cached, so later checks of the same type are a map lookup.
     */
    static boolean isBoss(LivingEntity entity) {
        if (entity instanceof WitherBoss || entity instanceof EnderDragon) return true;
        return BOSS_CLASSES.computeIfAbsent(entity.getClass(), type -> {
            // Walks the superclass chain up to Object and looks at fields of any visibility, so a
            // boss bar declared in a parent class also counts.
            for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
                for (Field field : current.getDeclaredFields()) {
                    if (ServerBossEvent.class.isAssignableFrom(field.getType())) return true;
                }
            }
            return false;
        });
    }

    /**
     * Returns false without changing anything when the victim is a player, the Wither, the Ender
     * Dragon, has no registry id, or is not supported by MobCrystalItem.
     */
    public static boolean imprintFirstBlank(Player player, LivingEntity victim) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType());
        if (id == null || victim instanceof Player || victim instanceof WitherBoss
                || victim instanceof EnderDragon
                || !MobCrystalItem.isSupported(id)) return false;
        // Scans the main inventory list in slot order and fills only the first crystal with no mob
        // stored. This can be either item type, and the whole stack is replaced by one imprinted
        // crystal.
        for (int slot = 0; slot < player.getInventory().items.size(); slot++) {
            ItemStack crystal = player.getInventory().items.get(slot);
            if ((crystal.is(FMItems.EMPTY_MOB_CRYSTAL.get()) || crystal.is(FMItems.MOB_CRYSTAL.get()))
                    && MobCrystalItem.mob(crystal) == null) {
                player.getInventory().items.set(slot, MobCrystalItem.imprinted(id));
                player.getInventory().setChanged();
                return true;
            }
        }
        return false;
    }

    private static void skullDrop(LivingDropsEvent event, ServerLevel level, Player killer) {
        // Continues only on rolls 0..3, a 4/26 chance per kill; mobs that match no branch below
        // drop nothing even when the roll passes.
        if (level.random.nextInt(26) > 3) return;
        ItemStack head = ItemStack.EMPTY;
        if (event.getEntity() instanceof WitherSkeleton) head = new ItemStack(Items.WITHER_SKELETON_SKULL);
        else if (event.getEntity() instanceof Skeleton) head = new ItemStack(Items.SKELETON_SKULL);
        else if (event.getEntity() instanceof Zombie) head = new ItemStack(Items.ZOMBIE_HEAD);
        else if (event.getEntity() instanceof Creeper) head = new ItemStack(Items.CREEPER_HEAD);
        else if (event.getEntity() instanceof Player victim) {
            head = new ItemStack(Items.PLAYER_HEAD);
            // Copies the victim's profile so the head shows that player's skin.
            head.set(DataComponents.PROFILE, new ResolvableProfile(victim.getGameProfile()));
        }
        if (!head.isEmpty()) drop(event, head);
    }

    /**
     * Spawns the item at the victim's position and adds it to the event's drop list, so it goes
     * through the same drop handling as the mob's own loot.
     */
    private static void drop(LivingDropsEvent event, ItemStack stack) {
        LivingEntity e = event.getEntity();
        ItemEntity item = new ItemEntity(e.level(), e.getX(), e.getY(), e.getZ(), stack);
        // Makes the item impossible to pick up for 10 ticks, as with normally dropped loot.
        item.setPickUpDelay(10);
        event.getDrops().add(item);
    }

    // -------------------------------------------------------------------------
    //  Gluttony shard (eat in Nether at full hunger) + Ring of Nutrition (+1.5)
    // -------------------------------------------------------------------------

    public static void onFoodFinished(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!event.getItem().has(DataComponents.FOOD)) return;

        // Server only and Nether only, with a full hunger bar (20) before eating, and a 2/10
        // chance. Eating a Gluttony Shard never produces another one.
        if (!player.level().isClientSide() && player.level().dimension() == Level.NETHER
                && !event.getItem().is(FMItems.GLUTTONY_SHARD.get())
                && player.getFoodData().getFoodLevel() >= 20
                && player.getRandom().nextInt(10) < 2) {
            player.spawnAtLocation(new ItemStack(FMItems.GLUTTONY_SHARD.get()));
        }

        // True when any Curios slot holds a Ring of Nutrition. If the player has no Curios
        // inventory, this counts as no ring.
        boolean ring = CuriosApi.getCuriosInventory(player)
                .map(inv -> !inv.findCurios(s -> s.is(FMItems.RING_NUTRITION.get())).isEmpty())
                .orElse(false);
        if (ring) {
            // Gives 1 extra food point with a 1.5 saturation modifier, added after the food's own
            // nourishment.
            player.getFoodData().eat(1, 1.5f);
        }
    }

    // -------------------------------------------------------------------------
    //  Subjugation Collar: harvest "pain" from incoming damage into its vis
    // -------------------------------------------------------------------------

    public static void onFeelPain(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player wearer)
                || wearer.level().isClientSide() || event.getAmount() <= 0.0f) return;

        // Only the first collar found is charged, even if several are worn.
        CuriosApi.getCuriosInventory(wearer).ifPresent(inventory ->
                inventory.findCurios(s -> s.is(FMItems.SUBJUGATION_COLLAR.get())).stream().findFirst()
                        .ifPresent(result -> chargePainCollar(result.stack(), event.getAmount(), wearer.getRandom())));
    }

    /**
     * Converts damage into doses of 1 vis each, spread randomly over the six primal aspects and
     * capped by each aspect's free room.
     */
    public static void chargePainCollar(ItemStack collar, float damage, RandomSource random) {
        if (damage <= 0.0f || collar.isEmpty()) return;
        Aspect[] primals = {Aspect.AIR, Aspect.FIRE, Aspect.WATER, Aspect.EARTH, Aspect.ORDER, Aspect.ENTROPY};
        int capacity = TCVisHelper.getAmuletMaxVis(collar);
        int[] room = new int[primals.length];
        int[] added = new int[primals.length];
        int totalRoom = 0;
        for (int i = 0; i < primals.length; i++) {
            // Room is clamped at 0, so an aspect already above capacity takes no vis and does not
            // reduce the total.
            room[i] = Math.max(0, capacity - TCVisHelper.getStoredVis(collar, primals[i]));
            totalRoom += room[i];
        }
        // Three doses per damage point, rounded, and at least one. For example, 2.5 damage gives
        // round(7.5) = 8 doses.
        int doses = Math.max(1, Math.round(damage * 3.0f));
        for (int i = 0; i < doses && totalRoom > 0; i++) {
            int primal = random.nextInt(primals.length);
            // A dose that lands on a full aspect is lost and is not moved to another aspect. The
            // loop stops early only once every aspect is full.
            if (added[primal] < room[primal]) {
                added[primal]++;
                totalRoom--;
            }
        }
        // Writes all the gains together after the roll, so the stored vis is read once and changed
        // once per aspect, including aspects that gained 0.
        for (int i = 0; i < primals.length; i++) {
            TCVisHelper.addRealVis(collar, primals[i], added[i], capacity, true);
        }
    }

    // -------------------------------------------------------------------------
    //  Zombie pigmen rarely spawn holding Envy Shards
    // -------------------------------------------------------------------------

    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Server only and Nether only, so these shards appear only on piglins that join a Nether
        // level.
        if (event.getLevel().isClientSide() || event.getLevel().dimension() != Level.NETHER) return;
        // Only piglins with an empty main hand qualify, and nextInt(175) == 1 gives a 1 in 175
        // chance.
        if (event.getEntity() instanceof ZombifiedPiglin piglin
                && piglin.getMainHandItem().isEmpty() && piglin.getRandom().nextInt(175) == 1) {
            piglin.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(FMItems.ENVY_SHARD.get()));
            // A zero drop chance stops the normal equipment drop, so the one shard from onDrops is
            // the only one, and it comes only from a player kill.
            piglin.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
        }
    }
}
