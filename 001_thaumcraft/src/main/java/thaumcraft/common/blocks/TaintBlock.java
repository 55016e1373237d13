/*
 * Implements a taint block whose VARIANT property (0 to 2) selects one of three behaviours in one
 * class: variant 0 is active crust, variant 1 on the registered taint block turns into tainted
 * soil, and variant 2 never ticks or taints. Server random ticks drive the crust. They spread the
 * tainted biome and fibres, drop unsupported crust as falling entities, sometimes swap a block for
 * a spore swarmer, and turn enclosed or out-of-biome crust into flux goo. Stepping effects, clone
 * items, drops and mining speed also switch on the variant.
 */
package thaumcraft.common.blocks;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;

import thaumcraft.common.entities.FallingTaintEntity;
import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.entities.LegacyThaumcraftMobKind;
import thaumcraft.common.entities.TaintSporeSwarmerEntity;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.registry.TCParticles;
import thaumcraft.common.worldgen.TCBiomes;

public final class TaintBlock extends Block {
    /**
     * Built from the single-argument constructor, so a decoded block always gets default variant
     * 0.
     */
    public static final MapCodec<TaintBlock> CODEC = simpleCodec(TaintBlock::new);
    public static final IntegerProperty VARIANT = IntegerProperty.create("variant", 0, 2);

    public TaintBlock(Properties properties) {
        this(properties, 0);
    }

    /**
     * Clamps the requested default into the property's range before setValue, so 5 becomes 2 and
     * -1 becomes 0.
     */
    public TaintBlock(Properties properties, int defaultVariant) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(VARIANT, Math.max(0, Math.min(2, defaultVariant))));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(VARIANT);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int variant = state.getValue(VARIANT);
        // Variant 2 has no random-tick behaviour at all.
        if (variant == 2) {
            return;
        }
        // Only the registered taint block converts here; other blocks of this class with variant 1
        // fall through to the spreading logic below.
        if (variant == 1 && state.is(TCBlocks.TAINT_BLOCK.get())) {
            level.setBlock(pos, TCBlocks.TAINTED_SOIL.get().defaultBlockState(), Block.UPDATE_ALL);
            return;
        }
        TaintFibreBlock.taintBiomeSpread(level, pos, random);
        // Read after the biome spread call, so it sees this position's biome as that call left it.
        boolean tainted = level.getBiome(pos).is(TCBiomes.TAINTED_LAND);
        // Crust with room to fall straight down is handed to the falling logic, and the tick ends
        // there.
        if (variant == 0 && tryToFall(level, pos, pos, state)) {
            return;
        }
        // With air above, crust may slide sideways. It counts as unsupported only if the four
        // cells from here downward are all this block and each has air on the chosen side; the
        // first non-air neighbour or different block marks it supported.
        if (variant == 0 && level.getBlockState(pos.above()).isAir()) {
            Direction direction = Direction.Plane.HORIZONTAL.getRandomDirection(random);
            boolean unsupported = true;
            for (int depth = 0; depth < 4; depth++) {
                if (!level.getBlockState(pos.below(depth).relative(direction)).isAir() || !level.getBlockState(pos.below(depth)).is(this)) {
                    unsupported = false;
                    break;
                }
            }
            // The sideways fall launches from the neighbouring cell, so the landing check looks
            // below that side cell.
            if (unsupported && tryToFall(level, pos, pos.relative(direction), state)) {
                return;
            }
        }
        // Offsets run from -1 to 1 on x and z but from -3 to 1 on y, so fibre spreading reaches
        // further down than up.
        BlockPos target = pos.offset(random.nextInt(3) - 1, random.nextInt(5) - 3, random.nextInt(3) - 1);
        if (level.getBiome(target).is(TCBiomes.TAINTED_LAND)) {
            TaintFibreBlock.spreadFibres(level, target, random);
        }
        // Spawning needs the tainted biome, crust with air above, a 1 in 200 roll and no swarmer
        // inside the box inflated 16 blocks around this one.
        if (tainted && variant == 0 && level.getBlockState(pos.above()).isAir() && random.nextInt(200) == 0
                && level.getEntitiesOfClass(TaintSporeSwarmerEntity.class, new AABB(pos).inflate(16)).isEmpty()) {
            TaintSporeSwarmerEntity spore = (TaintSporeSwarmerEntity) TCEntityTypes.TAINT_SPORE_SWARMER.get().create(level);
            // The block is removed only once an entity was created; if create returns null the
            // crust stays and the tick continues.
            if (spore != null) {
                level.removeBlock(pos, false);
                spore.prepareForTransientSpawn();
                spore.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
                level.addFreshEntity(spore);
                playSound(level, pos, "roots");
                return;
            }
        }
        // Crust covered above and on all four horizontal sides by variant-0 taint blocks becomes
        // flux goo; otherwise crust outside the tainted biome has a 1 in 20 chance per tick.
        if (variant == 0 && isCrust(level, pos.above()) && isCrust(level, pos.north()) && isCrust(level, pos.south()) && isCrust(level, pos.east()) && isCrust(level, pos.west())) {
            level.setBlock(pos, TCBlocks.FLUX_GOO.get().defaultBlockState(), Block.UPDATE_ALL);
        } else if (!tainted && variant == 0 && random.nextInt(20) == 0) {
            level.setBlock(pos, TCBlocks.FLUX_GOO.get().defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Drips only from crust with air below, on about one call in ten, at a random point inset
        // 0.1 from each edge of the block's underside.
        if (state.getValue(VARIANT) == 0 && level.getBlockState(pos.below()).isAir() && random.nextInt(10) == 0) {
            level.addParticle(TCParticles.TAINT_DROPLET.get(), pos.getX() + 0.1 + random.nextDouble() * 0.8, pos.getY(),
                    pos.getZ() + 0.1 + random.nextDouble() * 0.8, 0.3, 0.1, 0.8);
        }
    }

    /**
     * True only for the registered taint block in variant 0, so variants 1 and 2 and any other
     * block never count as crust.
     */
    private static boolean isCrust(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.is(TCBlocks.TAINT_BLOCK.get()) && state.getValue(VARIANT) == 0;
    }

    /**
     * Falls only when the launch cell is at or above the minimum build height and
     * FallingTaintEntity accepts the cell below it; both positions and the state go to that
     * entity.
     */
    private static boolean tryToFall(ServerLevel level, BlockPos source, BlockPos launch, BlockState state) {
        if (launch.getY() >= level.getMinBuildHeight() && FallingTaintEntity.canFallBelow(level, launch.below())) {
            FallingTaintEntity.fall(level, source, launch, state);
            return true;
        }
        return false;
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        // Server side only, on variants 0 and 1, for living entities that are neither undead nor
        // taint-kind mobs.
        if (state.getValue(VARIANT) != 2 && !level.isClientSide && entity instanceof LivingEntity living
                && !living.getType().is(EntityTypeTags.UNDEAD) && !isTainted(entity)) {
            // Players roll 1 in 100 and get 80 ticks of flux taint; other mobs roll 1 in 20 and
            // get 160 ticks.
            int chance = entity instanceof Player ? 100 : 20;
            if (level.random.nextInt(chance) == 0) {
                living.addEffect(new MobEffectInstance(TCMobEffects.FLUX_TAINT, entity instanceof Player ? 80 : 160));
            }
        }
        super.stepOn(level, pos, state, entity);
    }

    /**
     * Matches any legacy mob kind whose enum name starts with TAINT, plus the thaumic slime kind.
     */
    private static boolean isTainted(Entity entity) {
        return entity instanceof LegacyThaumcraftMobEntity mob
                && (mob.getLegacyKind().name().startsWith("TAINT") || mob.getLegacyKind() == LegacyThaumcraftMobKind.THAUMIC_SLIME);
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return switch (state.getValue(VARIANT)) {
            case 1 -> new ItemStack(TCItems.TAINTED_SOIL.get());
            case 2 -> new ItemStack(TCItems.FLESH_BLOCK.get());
            default -> new ItemStack(TCItems.TAINT_BLOCK.get());
        };
    }

    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float base = super.getDestroyProgress(state, player, level, pos);
        // Scales per-tick mining progress, so larger means faster: a base of 0.1 gives about 0.117
        // for variant 1 and 0.875 for variant 2.
        return switch (state.getValue(VARIANT)) {
            case 1 -> base * 1.1666666F;
            case 2 -> base * 8.75F;
            default -> base;
        };
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // A silk-touch tool at any level makes variant 2 drop the flesh block itself instead of
        // rotten flesh.
        if (state.getValue(VARIANT) == 2) {
            ItemStack tool = params.getParameter(LootContextParams.TOOL);
            var enchantments = params.getLevel().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            if (EnchantmentHelper.getItemEnchantmentLevel(enchantments.getOrThrow(Enchantments.SILK_TOUCH), tool) > 0) {
                return List.of(new ItemStack(TCItems.FLESH_BLOCK.get()));
            }
        }
        // Without silk touch, variant 1 drops one dirt, variant 2 nine rotten flesh and variant 0
        // nothing.
        return switch (state.getValue(VARIANT)) {
            case 1 -> List.of(new ItemStack(Items.DIRT));
            case 2 -> List.of(new ItemStack(Items.ROTTEN_FLESH, 9));
            default -> List.of();
        };
    }

    private static void playSound(ServerLevel level, BlockPos pos, String id) {
        // A null player sends the sound to every nearby listener, at volume 0.1 and a random pitch
        // from 0.9 to 1.1.
        level.playSound(null, pos,
                SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", id)),
                SoundSource.BLOCKS, 0.1F, 0.9F + level.random.nextFloat() * 0.2F);
    }
}
