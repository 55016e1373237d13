/*
 * Runs a work cycle on each server tick. Progress grows by an amount set by how many primal
 * sockets are filled. When progress reaches WORK_TIME, the block consumes one item from a stack
 * lying on or just above it, or, if no item is there, hurts one non-player creature. The aspects
 * of what was consumed or hurt go to teach, which may add one aspect to the owner's pool and,
 * below full stability, may add warp. Sockets, progress and owner are saved to NBT, and the same
 * data is sent to clients on block updates.
 */
package tb.common.blockentity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

import tb.common.registry.TBBlockEntityTypes;
import thaumcraft.api.ThaumcraftApiHelper;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.research.ThaumometerScanManager;

/**
 * Takes apart items and creatures lying on it and teaches their aspects to the player who placed
 * it. Each of the six primal crystals set into it adds stability: a stable deconstructor works
 * faster and teaches more; an unstable one may give its owner warp.
 */
public class EntityDeconstructorBlockEntity extends BlockEntity {
    /**
     * The list order fixes each crystal's socket index and its NBT key, b0 to b5; crystals has one
     * slot per entry.
     */
    private static final List<Aspect> PRIMALS = List.of(Aspect.AIR, Aspect.FIRE, Aspect.WATER, Aspect.EARTH, Aspect.ORDER, Aspect.ENTROPY);
    private static final int WORK_TIME = 40;

    private final boolean[] crystals = new boolean[6];
    private int tickTime;
    @Nullable
    private UUID placerUuid;
    /**
     * Empty until setOwner runs.
     */
    private String placerName = "";

    public EntityDeconstructorBlockEntity(BlockPos pos, BlockState state) {
        super(TBBlockEntityTypes.ENTITY_DECONSTRUCTOR.get(), pos, state);
    }

    public void setOwner(Player player) {
        this.placerUuid = player.getUUID();
        this.placerName = player.getGameProfile().getName();
        setChanged();
    }

    @Nullable
    public UUID placerUuid() {
        return this.placerUuid;
    }

    public String placerName() {
        return this.placerName;
    }

    /** Sets a primal crystal into its socket; false when it is not primal or already set. */
    public boolean installCrystal(Aspect aspect) {
        int index = PRIMALS.indexOf(aspect);
        if (index < 0 || this.crystals[index]) {
            return false;
        }
        this.crystals[index] = true;
        setChanged();
        if (this.level != null) {
            // Flag 3 notifies neighbours and resends the block entity data, so clients see the new
            // crystal.
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), 3);
        }
        return true;
    }

    public boolean hasCrystal(Aspect aspect) {
        int index = PRIMALS.indexOf(aspect);
        return index >= 0 && this.crystals[index];
    }

    public int stability() {
        int count = 0;
        for (boolean crystal : this.crystals) {
            if (crystal) {
                count++;
            }
        }
        return count;
    }

    /** Work done per tick: one plus half the stability, rounded down. */
    public static int progressIncrement(int stability) {
        // Stability 0 gives 1 per tick, so a cycle takes 40 ticks; stability 6 gives 4 per tick,
        // so a cycle takes 10 ticks.
        return stability / 2 + 1;
    }

    public static boolean itemKnowledgeRollSucceeds(int roll, int bound) {
        // Used with a roll from 0 to 7 and a bound of stability plus 2. That gives 2 chances in 8
        // with no crystals and a certain success with six.
        return roll < bound;
    }

    /** The odds (one in the bound) that an unstable deconstructor gives warp; never below one. */
    public static int unstableWarpBound(int stability, double scale) {
        // With the 200 scale used in teach, stability 3 gives 200*3/6 = 100, one chance in a
        // hundred. Stability 0 gives 0, which is raised to 1, so warp comes every time.
        return Math.max(1, (int) (scale * stability / PRIMALS.size()));
    }

    public int tickTime() {
        return this.tickTime;
    }

    public void setTickTimeForTest(int tickTime) {
        this.tickTime = tickTime;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, EntityDeconstructorBlockEntity deconstructor) {
        deconstructor.tickTime += progressIncrement(deconstructor.stability());
        if (deconstructor.tickTime < WORK_TIME) {
            return;
        }
        // Progress resets to zero instead of being reduced, so any surplus above WORK_TIME is
        // lost.
        deconstructor.tickTime = 0;
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        Player owner = deconstructor.placerUuid == null ? null : server.getPlayerByUUID(deconstructor.placerUuid);
        // The area is the block's own cube stretched half a block upward, so entities resting on
        // top are inside it.
        AABB area = new AABB(pos).expandTowards(0.0D, 0.5D, 0.0D);
        for (ItemEntity item : server.getEntitiesOfClass(ItemEntity.class, area, ItemEntity::isAlive)) {
            ItemStack stack = item.getItem();
            // Aspects are read before shrink changes the stack, and setItem pushes the shrunk
            // stack back to the entity.
            AspectList aspects = ThaumcraftApiHelper.getObjectAspects(stack);
            stack.shrink(1);
            if (stack.isEmpty()) {
                item.discard();
            } else {
                item.setItem(stack);
            }
            // Only one entity is handled per cycle, and items always take priority over creatures.
            deconstructor.teach(server, owner, aspects);
            return;
        }
        for (LivingEntity victim : server.getEntitiesOfClass(LivingEntity.class, area, entity -> entity.isAlive() && !(entity instanceof Player))) {
            // One point of magic damage per cycle, and teach runs whether or not the hit lands.
            victim.hurt(server.damageSources().magic(), 1.0F);
            deconstructor.teach(server, owner, ThaumometerScanManager.entityAspects(victim));
            return;
        }
    }

    private void teach(ServerLevel level, @Nullable Player owner, @Nullable AspectList aspects) {
        // With no owner online, items are still consumed and creatures still hurt, but nothing is
        // taught.
        if (owner == null) {
            return;
        }
        int stability = stability();
        if (aspects != null && !aspects.isEmpty() && itemKnowledgeRollSucceeds(level.random.nextInt(8), stability + 2)) {
            Aspect[] list = aspects.getAspects();
            TCResearchManager.addAspectPool(owner, list[level.random.nextInt(list.length)], 1);
        }
        // A fully socketed deconstructor skips the warp roll entirely.
        if (stability < PRIMALS.size() && level.random.nextInt(unstableWarpBound(stability, 200.0D)) == 0) {
            ThaumcraftApiHelper.addWarpToPlayer(owner, 1, true);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        for (int i = 0; i < this.crystals.length; i++) {
            // Missing keys read as false, zero and the empty string.
            this.crystals[i] = tag.getBoolean("b" + i);
        }
        this.tickTime = tag.getInt("tickTime");
        this.placerUuid = tag.hasUUID("placer") ? tag.getUUID("placer") : null;
        this.placerName = tag.getString("placerName");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        for (int i = 0; i < this.crystals.length; i++) {
            tag.putBoolean("b" + i, this.crystals[i]);
        }
        tag.putInt("tickTime", this.tickTime);
        if (this.placerUuid != null) {
            tag.putUUID("placer", this.placerUuid);
        }
        tag.putString("placerName", this.placerName);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full custom data, including owner and progress, when the chunk loads
        // or a block update is sent.
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
