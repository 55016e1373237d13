// Stand-in for Minecraft's EntityType: a factory, category and size for one kind of entity, built with Builder.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = vanilla("player",
            Builder.<net.minecraft.world.entity.player.Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));
    /**
     * This type and every one below set no eye height, so each gets 0.85 of its height (a zombie
     * gets 1.95 × 0.85 ≈ 1.66). The game gives many of them their own eye height, such as 0.2125
     * for items, 1.74 for zombies and skeletons, and 2.55 for endermen.
     */
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM = vanilla("item",
            Builder.<net.minecraft.world.entity.item.ItemEntity>of(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));

    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = vanilla("experience_orb",
            Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.item.FallingBlockEntity> FALLING_BLOCK = vanilla("falling_block",
            Builder.<net.minecraft.world.entity.item.FallingBlockEntity>of(net.minecraft.world.entity.item.FallingBlockEntity::new, MobCategory.MISC).sized(0.98F, 0.98F));
    public static final EntityType<net.minecraft.world.entity.projectile.Arrow> ARROW = vanilla("arrow",
            Builder.<net.minecraft.world.entity.projectile.Arrow>of(net.minecraft.world.entity.projectile.Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.projectile.SmallFireball> SMALL_FIREBALL = vanilla("small_fireball",
            Builder.<net.minecraft.world.entity.projectile.SmallFireball>of(net.minecraft.world.entity.projectile.SmallFireball::new, MobCategory.MISC).sized(0.3125F, 0.3125F));
    public static final EntityType<net.minecraft.world.entity.projectile.LargeFireball> LARGE_FIREBALL = vanilla("fireball",
            Builder.<net.minecraft.world.entity.projectile.LargeFireball>of(net.minecraft.world.entity.projectile.LargeFireball::new, MobCategory.MISC).sized(1.0F, 1.0F));

    public static final EntityType<net.minecraft.world.entity.monster.Zombie> ZOMBIE = vanilla("zombie",
            Builder.<net.minecraft.world.entity.monster.Zombie>of(net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.npc.Villager> VILLAGER = vanilla("villager",
            Builder.<net.minecraft.world.entity.npc.Villager>of(net.minecraft.world.entity.npc.Villager::new, MobCategory.CREATURE).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.Creeper> CREEPER = vanilla("creeper",
            Builder.<net.minecraft.world.entity.monster.Creeper>of(net.minecraft.world.entity.monster.Creeper::new, MobCategory.MONSTER).sized(0.6F, 1.7F));
    public static final EntityType<net.minecraft.world.entity.monster.EnderMan> ENDERMAN = vanilla("enderman",
            Builder.<net.minecraft.world.entity.monster.EnderMan>of(net.minecraft.world.entity.monster.EnderMan::new, MobCategory.MONSTER).sized(0.6F, 2.9F));
    /**
     * No type here calls fireImmune(), so fireImmune() returns false for blazes and for the
     * fire-proof mobs below: ghasts, magma cubes, withers, wither skeletons, zombified piglins and
     * the ender dragon. All of these are fire immune in the game.
     */
    public static final EntityType<net.minecraft.world.entity.monster.Blaze> BLAZE = vanilla("blaze",
            Builder.<net.minecraft.world.entity.monster.Blaze>of(net.minecraft.world.entity.monster.Blaze::new, MobCategory.MONSTER).sized(0.6F, 1.8F));
    public static final EntityType<net.minecraft.world.entity.monster.Spider> SPIDER = vanilla("spider",
            Builder.<net.minecraft.world.entity.monster.Spider>of(net.minecraft.world.entity.monster.Spider::new, MobCategory.MONSTER).sized(1.4F, 0.9F));
    public static final EntityType<net.minecraft.world.entity.monster.CaveSpider> CAVE_SPIDER = vanilla("cave_spider",
            Builder.<net.minecraft.world.entity.monster.CaveSpider>of(net.minecraft.world.entity.monster.CaveSpider::new, MobCategory.MONSTER).sized(0.7F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.monster.Skeleton> SKELETON = vanilla("skeleton",
            Builder.<net.minecraft.world.entity.monster.Skeleton>of(net.minecraft.world.entity.monster.Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F));
    public static final EntityType<net.minecraft.world.entity.monster.Witch> WITCH = vanilla("witch",
            Builder.<net.minecraft.world.entity.monster.Witch>of(net.minecraft.world.entity.monster.Witch::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.animal.Cow> COW = vanilla("cow",
            Builder.<net.minecraft.world.entity.animal.Cow>of(net.minecraft.world.entity.animal.Cow::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
    public static final EntityType<net.minecraft.world.entity.animal.Pig> PIG = vanilla("pig",
            Builder.<net.minecraft.world.entity.animal.Pig>of(net.minecraft.world.entity.animal.Pig::new, MobCategory.CREATURE).sized(0.9F, 0.9F));
    public static final EntityType<net.minecraft.world.entity.animal.Sheep> SHEEP = vanilla("sheep",
            Builder.<net.minecraft.world.entity.animal.Sheep>of(net.minecraft.world.entity.animal.Sheep::new, MobCategory.CREATURE).sized(0.9F, 1.3F));
    public static final EntityType<net.minecraft.world.entity.animal.Chicken> CHICKEN = vanilla("chicken",
            Builder.<net.minecraft.world.entity.animal.Chicken>of(net.minecraft.world.entity.animal.Chicken::new, MobCategory.CREATURE).sized(0.4F, 0.7F));
    public static final EntityType<net.minecraft.world.entity.animal.Cat> CAT = vanilla("cat",
            Builder.<net.minecraft.world.entity.animal.Cat>of(net.minecraft.world.entity.animal.Cat::new, MobCategory.CREATURE).sized(0.6F, 0.7F));
    public static final EntityType<net.minecraft.world.entity.animal.allay.Allay> ALLAY = vanilla("allay",
            Builder.<net.minecraft.world.entity.animal.allay.Allay>of(net.minecraft.world.entity.animal.allay.Allay::new, MobCategory.CREATURE).sized(0.35F, 0.6F));
    public static final EntityType<net.minecraft.world.entity.LightningBolt> LIGHTNING_BOLT = vanilla("lightning_bolt",
            Builder.<net.minecraft.world.entity.LightningBolt>of(net.minecraft.world.entity.LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));

    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> ARMOR_STAND = vanilla("armor_stand",
            Builder.<net.minecraft.world.entity.decoration.ArmorStand>of(net.minecraft.world.entity.decoration.ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F));
    public static final EntityType<net.minecraft.world.entity.ambient.Bat> BAT = vanilla("bat",
            Builder.<net.minecraft.world.entity.ambient.Bat>of(net.minecraft.world.entity.ambient.Bat::new, MobCategory.AMBIENT).sized(0.5F, 0.9F));
    public static final EntityType<net.minecraft.world.entity.boss.enderdragon.EnderDragon> ENDER_DRAGON = vanilla("ender_dragon",
            Builder.<net.minecraft.world.entity.boss.enderdragon.EnderDragon>of(net.minecraft.world.entity.boss.enderdragon.EnderDragon::new, MobCategory.MONSTER).sized(16.0F, 8.0F));
    public static final EntityType<net.minecraft.world.entity.monster.Ghast> GHAST = vanilla("ghast",
            Builder.<net.minecraft.world.entity.monster.Ghast>of(net.minecraft.world.entity.monster.Ghast::new, MobCategory.MONSTER).sized(4.0F, 4.0F));
    public static final EntityType<net.minecraft.world.entity.animal.horse.Horse> HORSE = vanilla("horse",
            Builder.<net.minecraft.world.entity.animal.horse.Horse>of(net.minecraft.world.entity.animal.horse.Horse::new, MobCategory.CREATURE).sized(1.3964844F, 1.6F));
    public static final EntityType<net.minecraft.world.entity.animal.IronGolem> IRON_GOLEM = vanilla("iron_golem",
            Builder.<net.minecraft.world.entity.animal.IronGolem>of(net.minecraft.world.entity.animal.IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F));
    public static final EntityType<net.minecraft.world.entity.monster.MagmaCube> MAGMA_CUBE = vanilla("magma_cube",
            Builder.<net.minecraft.world.entity.monster.MagmaCube>of(net.minecraft.world.entity.monster.MagmaCube::new, MobCategory.MONSTER).sized(0.52F, 0.52F));
    public static final EntityType<net.minecraft.world.entity.animal.MushroomCow> MOOSHROOM = vanilla("mooshroom",
            Builder.<net.minecraft.world.entity.animal.MushroomCow>of(net.minecraft.world.entity.animal.MushroomCow::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
    public static final EntityType<net.minecraft.world.entity.animal.Ocelot> OCELOT = vanilla("ocelot",
            Builder.<net.minecraft.world.entity.animal.Ocelot>of(net.minecraft.world.entity.animal.Ocelot::new, MobCategory.CREATURE).sized(0.6F, 0.7F));
    public static final EntityType<net.minecraft.world.entity.monster.Silverfish> SILVERFISH = vanilla("silverfish",
            Builder.<net.minecraft.world.entity.monster.Silverfish>of(net.minecraft.world.entity.monster.Silverfish::new, MobCategory.MONSTER).sized(0.4F, 0.3F));
    public static final EntityType<net.minecraft.world.entity.monster.Slime> SLIME = vanilla("slime",
            Builder.<net.minecraft.world.entity.monster.Slime>of(net.minecraft.world.entity.monster.Slime::new, MobCategory.MONSTER).sized(0.52F, 0.52F));
    public static final EntityType<net.minecraft.world.entity.animal.SnowGolem> SNOW_GOLEM = vanilla("snow_golem",
            Builder.<net.minecraft.world.entity.animal.SnowGolem>of(net.minecraft.world.entity.animal.SnowGolem::new, MobCategory.MISC).sized(0.7F, 1.9F));
    public static final EntityType<net.minecraft.world.entity.animal.Squid> SQUID = vanilla("squid",
            Builder.<net.minecraft.world.entity.animal.Squid>of(net.minecraft.world.entity.animal.Squid::new, MobCategory.WATER_CREATURE).sized(0.8F, 0.8F));
    public static final EntityType<net.minecraft.world.entity.Display.TextDisplay> TEXT_DISPLAY = vanilla("text_display",
            Builder.<net.minecraft.world.entity.Display.TextDisplay>of(net.minecraft.world.entity.Display.TextDisplay::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<net.minecraft.world.entity.boss.wither.WitherBoss> WITHER = vanilla("wither",
            Builder.<net.minecraft.world.entity.boss.wither.WitherBoss>of(net.minecraft.world.entity.boss.wither.WitherBoss::new, MobCategory.MONSTER).sized(0.9F, 3.5F));
    public static final EntityType<net.minecraft.world.entity.monster.WitherSkeleton> WITHER_SKELETON = vanilla("wither_skeleton",
            Builder.<net.minecraft.world.entity.monster.WitherSkeleton>of(net.minecraft.world.entity.monster.WitherSkeleton::new, MobCategory.MONSTER).sized(0.7F, 2.4F));
    public static final EntityType<net.minecraft.world.entity.animal.Wolf> WOLF = vanilla("wolf",
            Builder.<net.minecraft.world.entity.animal.Wolf>of(net.minecraft.world.entity.animal.Wolf::new, MobCategory.CREATURE).sized(0.6F, 0.85F));
    public static final EntityType<net.minecraft.world.entity.monster.ZombifiedPiglin> ZOMBIFIED_PIGLIN = vanilla("zombified_piglin",
            Builder.<net.minecraft.world.entity.monster.ZombifiedPiglin>of(net.minecraft.world.entity.monster.ZombifiedPiglin::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.monster.Giant> GIANT = vanilla("giant",
            Builder.<net.minecraft.world.entity.monster.Giant>of(net.minecraft.world.entity.monster.Giant::new, MobCategory.MONSTER).sized(3.6F, 12.0F));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder) {
        EntityType<T> type = builder.build(name);
        BuiltInRegistries.registry(Registries.ENTITY_TYPE).register(
                net.minecraft.resources.ResourceKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name)), type);
        return type;
    }

    /** A new entity of this type in the level, not yet added to it. */
    public T create(Level level) {
        return factory.create(this, level);
    }

    private Class<? extends Entity> baseClass;

    /** The class of the entities this type makes, found by making one in the running server's overworld (Entity before a server runs). */
    public Class<? extends Entity> getBaseClass() {
        if (baseClass == null) {
            net.minecraft.server.MinecraftServer server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
            if (server == null) {
                return Entity.class;
            }
            baseClass = factory.create(this, server.overworld()).getClass();
        }
        return baseClass;
    }

    @SuppressWarnings("unchecked")
    public net.minecraft.core.Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return (net.minecraft.core.Holder.Reference<EntityType<?>>) BuiltInRegistries.registry(Registries.ENTITY_TYPE).wrapAsHolder(this);
    }

    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) {
        net.minecraft.core.Holder.Reference<EntityType<?>> holder = builtInRegistryHolder();
        return holder != null && holder.is(tag);
    }

    public net.minecraft.network.chat.Component getDescription() {
        net.minecraft.resources.ResourceLocation key = getKey(this);
        return net.minecraft.network.chat.Component.translatable(key == null ? "entity.unregistered" : "entity." + key.getNamespace() + "." + key.getPath());
    }

    public MobCategory getCategory() {
        return category;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public float getWidth() {
        return dimensions.width();
    }

    public float getHeight() {
        return dimensions.height();
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.registry(Registries.ENTITY_TYPE).getKey(type);
    }

    @Override
    public String toString() {
        ResourceLocation key = getKey(this);
        return key == null ? "entity.unregistered" : key.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private Float eyeHeight;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** For types whose entities are not made from the type (players): create gives null. */
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        /**
         * In the game, eyeHeight applies to the current dimensions at once, so a later sized call
         * resets it. This stub stores the value and applies it only in build, so it survives a
         * later sized call.
         */
        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        /**
         * This stub ignores the range here and the interval in updateInterval; the game's builder
         * stores both on the type it builds.
         */
        public Builder<T> clientTrackingRange(int range) {
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            return this;
        }

        /**
         * This stub ignores the id, unlike the game's builder, which uses it when building the
         * type.
         */
        public EntityType<T> build(String id) {
            EntityDimensions built = eyeHeight == null ? dimensions : dimensions.withEyeHeight(eyeHeight);
            return new EntityType<>(factory, category, built, fireImmune);
        }
    }
}
