// Stand-in for NeoForge's Tags: the shared "c:" tag names mods agree on.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;

/**
 * Only a small subset of the common tags is declared here; NeoForge's Tags and its nested classes
 * hold many more, so a tag missing from this stub may still exist in the real library.
 */
public final class Tags {
    private Tags() {
    }

    private static ResourceLocation common(String path) {
        return ResourceLocation.fromNamespaceAndPath("c", path);
    }

    public static final class Biomes {
        public static final TagKey<Biome> IS_AQUATIC = TagKey.create(Registries.BIOME, common("is_aquatic"));
        public static final TagKey<Biome> IS_BADLANDS = TagKey.create(Registries.BIOME, common("is_badlands"));
        public static final TagKey<Biome> IS_BEACH = TagKey.create(Registries.BIOME, common("is_beach"));
        public static final TagKey<Biome> IS_COLD = TagKey.create(Registries.BIOME, common("is_cold"));
        public static final TagKey<Biome> IS_CONIFEROUS_TREE = TagKey.create(Registries.BIOME, common("is_coniferous_tree"));
        public static final TagKey<Biome> IS_DEAD = TagKey.create(Registries.BIOME, common("is_dead"));
        public static final TagKey<Biome> IS_DENSE_VEGETATION = TagKey.create(Registries.BIOME, common("is_dense_vegetation"));
        public static final TagKey<Biome> IS_DESERT = TagKey.create(Registries.BIOME, common("is_desert"));
        public static final TagKey<Biome> IS_DRY = TagKey.create(Registries.BIOME, common("is_dry"));
        public static final TagKey<Biome> IS_FOREST = TagKey.create(Registries.BIOME, common("is_forest"));
        public static final TagKey<Biome> IS_HILL = TagKey.create(Registries.BIOME, common("is_hill"));
        public static final TagKey<Biome> IS_HOT = TagKey.create(Registries.BIOME, common("is_hot"));
        public static final TagKey<Biome> IS_ICY = TagKey.create(Registries.BIOME, common("is_icy"));
        public static final TagKey<Biome> IS_JUNGLE = TagKey.create(Registries.BIOME, common("is_jungle"));
        public static final TagKey<Biome> IS_LUSH = TagKey.create(Registries.BIOME, common("is_lush"));
        public static final TagKey<Biome> IS_MAGICAL = TagKey.create(Registries.BIOME, common("is_magical"));
        public static final TagKey<Biome> IS_MOUNTAIN = TagKey.create(Registries.BIOME, common("is_mountain"));
        public static final TagKey<Biome> IS_MUSHROOM = TagKey.create(Registries.BIOME, common("is_mushroom"));
        public static final TagKey<Biome> IS_OCEAN = TagKey.create(Registries.BIOME, common("is_ocean"));
        public static final TagKey<Biome> IS_PLAINS = TagKey.create(Registries.BIOME, common("is_plains"));
        public static final TagKey<Biome> IS_RIVER = TagKey.create(Registries.BIOME, common("is_river"));
        public static final TagKey<Biome> IS_SANDY = TagKey.create(Registries.BIOME, common("is_sandy"));
        public static final TagKey<Biome> IS_SAVANNA = TagKey.create(Registries.BIOME, common("is_savanna"));
        public static final TagKey<Biome> IS_SNOWY = TagKey.create(Registries.BIOME, common("is_snowy"));
        public static final TagKey<Biome> IS_SPARSE_VEGETATION = TagKey.create(Registries.BIOME, common("is_sparse_vegetation"));
        public static final TagKey<Biome> IS_SPOOKY = TagKey.create(Registries.BIOME, common("is_spooky"));
        public static final TagKey<Biome> IS_SWAMP = TagKey.create(Registries.BIOME, common("is_swamp"));
        public static final TagKey<Biome> IS_WASTELAND = TagKey.create(Registries.BIOME, common("is_wasteland"));
        public static final TagKey<Biome> IS_WET = TagKey.create(Registries.BIOME, common("is_wet"));

        private Biomes() {
        }
    }
    public static final class Blocks {
        public static final TagKey<Block> GRAVELS = TagKey.create(Registries.BLOCK, common("gravels"));
        public static final TagKey<Block> SANDS = TagKey.create(Registries.BLOCK, common("sands"));
        public static final TagKey<Block> STONES = TagKey.create(Registries.BLOCK, common("stones"));

        private Blocks() {
        }
    }
    public static final class DamageTypes {
        public static final TagKey<DamageType> IS_MAGIC = TagKey.create(Registries.DAMAGE_TYPE, common("is_magic"));

        private DamageTypes() {
        }
    }
    public static final class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = TagKey.create(Registries.ENTITY_TYPE, common("bosses"));

        private EntityTypes() {
        }
    }
    public static final class Items {
        public static final TagKey<Item> INGOTS_COPPER = TagKey.create(Registries.ITEM, common("ingots/copper"));

        private Items() {
        }
    }
}
