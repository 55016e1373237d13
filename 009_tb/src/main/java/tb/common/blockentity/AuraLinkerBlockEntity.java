package tb.common.blockentity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import tb.common.aura.PrimalAuraFieldData;
import tb.common.registry.TBBlockEntityTypes;
import thaumcraft.api.aspects.Aspect;

/**
 * Once paired with a second linker by wand, moves primal aura from its own chunk to the second
 * linker's chunk. Each move raises its instability, which makes later moves fail more often; a
 * failed move loses the aura. A redstone signal stops it.
 */
public class AuraLinkerBlockEntity extends LinkerBlockEntity {
    public AuraLinkerBlockEntity(BlockPos pos, BlockState state) {
        super(TBBlockEntityTypes.AURA_LINKER.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, AuraLinkerBlockEntity linker) {
        if (linker.link == null || level.getGameTime() % INTERVAL != 0 || level.hasNeighborSignal(pos)
                || !(level instanceof ServerLevel server)) {
            return;
        }
        List<Aspect> primals = Aspect.getPrimalAspects();
        Aspect aspect = primals.get(level.random.nextInt(primals.size()));
        linker.transferOne(server, aspect, level.random.nextInt(100) >= linker.instability);
    }

    /**
     * Takes one unit of the aspect from this chunk's aura and, when the move succeeds, gives it to
     * the linked chunk. Each move adds one instability.
     */
    public boolean transferOne(ServerLevel level, Aspect aspect, boolean deliver) {
        PrimalAuraFieldData aura = PrimalAuraFieldData.get(level);
        if (this.link == null || !aura.drainAura(level, this.worldPosition, aspect, 1)) {
            return false;
        }
        if (deliver) {
            aura.addAura(level, this.link, aspect, 1);
        }
        moved();
        return true;
    }
}
