/*
 * Runs a bellows block on both sides of the connection. On the server it records once whether the
 * block it faces is a vanilla furnace and, if so, pushes that furnace's cook progress one extra
 * step every second tick. On the client it moves an inflation value between about 0.35 and 1 and
 * plays a faint sound at the top of each stroke. A redstone signal at the bellows stops both.
 */
package thaumcraft.common.blockentities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.common.blocks.BellowsBlock;
import thaumcraft.common.registry.TCBlockEntityTypes;

public class BellowsBlockEntity extends BlockEntity {
    /**
     * Animation state used on the client: 1 is fully inflated, and outward means the bellows is
     * refilling.
     */
    private float inflation=1f;
    private boolean outward;
    private boolean firstRun=true;
    private int furnaceDelay;
    private boolean onVanillaFurnace;
    /**
     * Once set, the furnace check is not repeated, so later changes to the neighbor do not update
     * onVanillaFurnace.
     */
    private boolean targetSnapshotKnown;

    public BellowsBlockEntity(BlockPos pos,BlockState state){super(TCBlockEntityTypes.BELLOWS.get(),pos,state);}

    public static void tick(Level level,BlockPos pos,BlockState state,BellowsBlockEntity bellows) {
        if (level.hasNeighborSignal(pos)) { return; }
        if (!level.isClientSide) {
            if (!bellows.targetSnapshotKnown) { bellows.capturePlacementTarget(level,pos,state); }
            // furnaceDelay counts to 2 and resets, so accelerate runs on every second tick.
            if (bellows.onVanillaFurnace && ++bellows.furnaceDelay>=2) {
                bellows.furnaceDelay=0;
                Direction dir = state.getValue(BellowsBlock.FACING);
                // Uses only the horizontal steps of the facing.
                BlockPos target = pos.offset(dir.getStepX(),0,dir.getStepZ());
                if (level.getBlockEntity(target) instanceof FurnaceBlockEntity furnace) accelerate(furnace, level.registryAccess());
            }
            return;
        }
        RandomSource random = level.random;
        // Starts at a random point between 0.35 and 0.9, so each bellows begins at a different
        // place in its stroke.
        if (bellows.firstRun) { bellows.inflation=0.35f+random.nextFloat()*0.55f; bellows.firstRun=false; }
        // Deflates at 0.075 per tick and refills at 0.025: from 1 it takes 9 ticks to reach about
        // 0.325, where the turn happens, then roughly 26 ticks back up.
        if (bellows.inflation>0.35f && !bellows.outward) bellows.inflation -= 0.075f;
        if (bellows.inflation<=0.35f && !bellows.outward) bellows.outward=true;
        if (bellows.inflation<1f && bellows.outward) bellows.inflation += 0.025f;
        if (bellows.inflation>=1f && bellows.outward) {
            bellows.outward=false;
            // Plays only for the local client at volume 0.01, with pitch 0.5 shifted by up to 0.2
            // either way.
            level.playLocalSound(pos.getX()+0.5,pos.getY()+0.5,pos.getZ()+0.5,SoundEvents.GHAST_SHOOT,SoundSource.BLOCKS,0.01f,0.5f+(random.nextFloat()-random.nextFloat())*0.2f,false);
        }
    }

    /**
     * Raises the furnace's cook progress by saving its NBT, editing CookTime and loading it back.
     * It acts only while cooking (progress above 0) and stops at total - 1, so the furnace's own
     * tick finishes the item: with total 200, progress 198 becomes 199, but 199 is left alone.
     * Returns whether it raised progress.
     */
    static boolean accelerate(FurnaceBlockEntity furnace, HolderLookup.Provider registries) {
        CompoundTag data = furnace.saveWithoutMetadata(registries); int progress=data.getInt("CookTime"), total=data.getInt("CookTimeTotal");
        if (progress>0 && total>1 && progress<total-1) { data.putInt("CookTime", progress+1); furnace.loadCustomOnly(data,registries); furnace.setChanged(); return true; }
        return false;
    }

    public float inflation(){return inflation;}
    public boolean isBoundToVanillaFurnace(){return onVanillaFurnace;}

    public void capturePlacementTarget(Level level,BlockPos pos,BlockState state) {
        Direction dir=state.getValue(BellowsBlock.FACING); BlockState target=level.getBlockState(pos.relative(dir));
        // Only the plain furnace block counts as a target.
        onVanillaFurnace=target.is(Blocks.FURNACE); targetSnapshotKnown=true; setChanged();
    }

    /**
     * saveAdditional always writes onVanillaFurnace, so every saved bellows reloads with
     * targetSnapshotKnown set; a missing Inflation or FirstRun falls back to 1 or true, as on a
     * fresh entity.
     */
    @Override protected void loadAdditional(CompoundTag tag,HolderLookup.Provider registries){super.loadAdditional(tag,registries);inflation=tag.contains("Inflation")?tag.getFloat("Inflation"):1f;outward=tag.getBoolean("Outward");firstRun=tag.contains("FirstRun")?tag.getBoolean("FirstRun"):true;onVanillaFurnace=tag.getBoolean("onVanillaFurnace");targetSnapshotKnown=tag.contains("onVanillaFurnace") || tag.getBoolean("TargetSnapshotKnown");}
    /**
     * The animation fields are saved along with the target, so the stroke position persists across
     * reloads.
     */
    @Override protected void saveAdditional(CompoundTag tag,HolderLookup.Provider registries){super.saveAdditional(tag,registries);tag.putFloat("Inflation",inflation);tag.putBoolean("Outward",outward);tag.putBoolean("FirstRun",firstRun);tag.putBoolean("onVanillaFurnace",onVanillaFurnace);tag.putBoolean("TargetSnapshotKnown",targetSnapshotKnown);}
}
