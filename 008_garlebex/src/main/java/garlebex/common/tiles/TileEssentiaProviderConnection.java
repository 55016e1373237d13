/*
 * Bridges a linked TileEssentiaProvider to neighbouring essentia machines and pipes. Each server
 * tick advances two counters. Every 40 ticks the link is re-checked, and every 10 ticks the block
 * pulls essentia from each side into the provider. The IEssentiaTransport methods forward other
 * blocks' adds and takes to the provider's inject and extract calls. The link is only the stored
 * provider position, which is kept two-way with the provider's receiver list, mirrored in the
 * CONNECTED block state and saved as a long.
 */
package garlebex.common.tiles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.common.essentia.EssentiaTransport;

import garlebex.init.ModBlockEntities;
import garlebex.init.ModBlocks;

/**
 * 源质供应器连接件方块实体
 * 连接容器源质供应器网络
 * 默认主动吸入相邻源质机器输出的源质，也可被输送到源质供应器
 */
public class TileEssentiaProviderConnection extends BlockEntity implements IEssentiaTransport, EssentiaTransport {

    // 关联的源质供应器位置
    private BlockPos linkedProviderPos;

    // 单次吸入上限（从一个邻居方向）
    public static final int TRANSFER_LIMIT = 16;

    // 关联检查与主动吸入计时器
    private int linkCheckCounter = 0;
    /**
     * Counts ticks since the last pull attempt. It is reset to 0 each time it reaches
     * PULL_INTERVAL.
     */
    private int pullCounter = 0;
    private static final int PULL_INTERVAL = 10; // 每 10 tick 检查一次

    // 管道扫描最大距离
    private static final int PIPE_SCAN_RANGE = 16;

    /**
     * Both counters advance only when this runs on the server. The link check runs only while a
     * position is stored, but pulling is attempted every 10 ticks whether or not a link exists.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, TileEssentiaProviderConnection be) {
        if (level.isClientSide()) return;

        // 每 40 tick 重新检查绑定的容器源质供应器是否仍有效
        if (be.linkedProviderPos != null) {
            // Once every 40 ticks, getLinkedProvider either re-registers this block with the
            // provider or drops a link whose target is gone.
            if (++be.linkCheckCounter >= 40) {
                be.linkCheckCounter = 0;
                be.getLinkedProvider(); // 内部会修复状态
            }
        }

        // 主动吸入：从相邻容器抽取源质到容器供应器
        if (++be.pullCounter >= PULL_INTERVAL) {
            be.pullCounter = 0;
            be.takeEssentiaFromNeighbors();
        }
    }

    /**
     * 通过 1-16 格管道，主动从相邻源质机器吸取（takeEssentia）源质，注入容器供应器
     */
    private void takeEssentiaFromNeighbors() {
        // Needs a linked provider that reports itself active. For each of the six sides it walks
        // outward up to 16 blocks and makes at most one transfer per side per call.
        if (level == null || level.isClientSide()) return;
        TileEssentiaProvider provider = getLinkedProvider();
        if (provider == null || !provider.thE_isActive()) return;

        for (Direction side : Direction.values()) {
            if (!canInputFrom(side)) continue;
            // The walk stops at an unloaded position, a provider, or any block that is not a
            // transport. It passes over transports that are empty on the facing side, so an empty
            // pipe run can be crossed.
            for (int d = 1; d <= PIPE_SCAN_RANGE; d++) {
                BlockPos sourcePos = worldPosition.relative(side, d);
                if (!level.isLoaded(sourcePos)) break;
                // 不吸自己（防自循环）、不吸容器供应器（它们应该被注入而不是被抽）
                BlockEntity sourceTile = level.getBlockEntity(sourcePos);
                if (sourceTile == this) break;
                if (sourceTile instanceof TileEssentiaProvider) break;
                if (!(sourceTile instanceof IEssentiaTransport source)) break;
                // 源必须能向出口方向输出
                Direction sourceSide = side.getOpposite();
                if (!source.canOutputTo(sourceSide)) break;
                int srcAmount = source.getEssentiaAmount(sourceSide);
                if (srcAmount <= 0) continue; // 这一格空了，继续向更远处查找
                // 本端抽力须不低于源的最小抽力及源自身的抽力
                int dSuck = getSuctionAmount(side);
                // This block's suction is a constant 8. A source whose minimum suction or own
                // suction is above 8 is never drained; for example, a source with suction 16 ends
                // the walk on that side.
                if (dSuck < source.getMinimumSuction() || dSuck < source.getSuctionAmount(sourceSide)) break;
                // 取源优先输出的（或任意）源质
                Aspect sourceAspect = source.getEssentiaType(sourceSide);
                if (sourceAspect == null) break;
                // Because srcAmount is already at least 1 here, this caps the request at 16. A
                // source holding 40 gives 16, and one holding 5 gives 5.
                int want = Math.min(Math.max(srcAmount, 1), TRANSFER_LIMIT);
                // 只抽取容器供应器当前能接收的量
                want = (int) Math.min(want, provider.thE_inject(sourceAspect, want, true));
                if (want <= 0) break;
                // 走标准接口 takeEssentia —— 调用源方块自己的抽取流程
                int taken = source.takeEssentia(sourceAspect, want, sourceSide);
                if (taken > 0) {
                    // 注入容器供应器
                    int injected = (int) provider.thE_inject(sourceAspect, taken, false);
                    // 未能注入的部分退回源
                    if (injected < taken) {
                        // Essentia the provider did not accept is handed back to the source
                        // through its own addEssentia, on the same side.
                        source.addEssentia(sourceAspect, taken - injected, sourceSide);
                    }
                }
                // Reaching this point always ends the walk on this side, whether or not anything
                // was moved.
                break; // 每个方向每次只吸一次
            }
        }
    }

    public TileEssentiaProviderConnection(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ESSENTIA_PROVIDER_CONNECTION.get(), pos, state);
    }

    // ==================== 关联逻辑 ====================

    public BlockPos getLinkedProviderPos() {
        return linkedProviderPos;
    }

    /**
     * 检查是否已关联有效的容器源质供应器
     */
    public boolean isLinked() {
        return linkedProviderPos != null && getLinkedProvider() != null;
    }

    /**
     * 关联到容器源质供应器（只允许关联到容器供应器）
     */
    public String setLinkedProvider(BlockPos providerPos) {
        // On the server the target must be a provider that accepts this receiver. Without a level,
        // or on the client, the position is stored without any check.
        if (level != null && !level.isClientSide()) {
            // 验证目标是否是容器源质供应器
            if (!(level.getBlockEntity(providerPos) instanceof TileEssentiaProvider provider)) {
                return "§c目标不是有效的源质供应器";
            }

            // A non-null string is the provider's refusal; returning it early leaves the current
            // link untouched.
            String error = provider.addLinkedReceiver(worldPosition);
            if (error != null) {
                return error;
            }
        }
        // A null return signals success to the caller.
        this.linkedProviderPos = providerPos;
        setChanged();
        updateConnectedState();
        return null;
    }

    /**
     * 清除关联
     */
    public void clearLink() {
        // The provider's receiver list is cleaned up first, while the old position is still known.
        if (level != null && !level.isClientSide() && linkedProviderPos != null) {
            if (level.getBlockEntity(linkedProviderPos) instanceof TileEssentiaProvider provider) {
                provider.removeLinkedReceiver(worldPosition);
            }
        }
        this.linkedProviderPos = null;
        setChanged();
        updateConnectedState();
    }

    /**
     * 根据关联状态更新 CONNECTED blockstate（驱动方块渲染变化）
     */
    private void updateConnectedState() {
        // Setting the block with flag 3 updates neighbours and clients so the rendering changes.
        // setBlock may leave a different block entity at this position, so that one is marked
        // changed instead.
        if (level == null || level.isClientSide()) return;
        boolean connected = this.linkedProviderPos != null;
        BlockState st = getBlockState();
        if (st.getValue(ModBlocks.CONNECTED) != connected) {
            level.setBlock(worldPosition, st.setValue(ModBlocks.CONNECTED, connected), 3);
            BlockEntity be = level.getBlockEntity(worldPosition);
            if (be != null && be != this) be.setChanged();
        }
    }

    /**
     * 获取关联的容器源质供应器
     */
    public TileEssentiaProvider getLinkedProvider() {
        // This getter has side effects on the server. It may re-register this block with the
        // provider, or clear the link and update the block state.
        if (level == null || level.isClientSide() || linkedProviderPos == null) return null;
        if (level.getBlockEntity(linkedProviderPos) instanceof TileEssentiaProvider provider) {
            // 确保双向引用
            if (!provider.getLinkedReceivers().contains(worldPosition)) {
                provider.addLinkedReceiver(worldPosition);
            }
            return provider;
        }
        // 目标已不存在，清理关联
        this.linkedProviderPos = null;
        setChanged();
        updateConnectedState();
        return null;
    }

    // ==================== IEssentiaTransport 接口 ====================

    public boolean isConnectable(Direction side) {
        return true; // 可连接所有面
    }

    public boolean canInputFrom(Direction side) {
        return true; // 可从所有面输入
    }

    @Override
    public boolean canOutputTo(Direction side) {
        return true; // 可向所有面输出（从容器网络抽取后送出）
    }

    public void setSuction(Aspect aspect, int amount) {
        // 连接件不产生抽力
    }

    @Override
    public Aspect getSuctionType(Direction side) {
        return null;
    }

    @Override
    public int getSuctionAmount(Direction side) {
        // This fixed value is also what the pull loop compares against a source's suction.
        return 8;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction side) {
        // 从容器网络抽取
        TileEssentiaProvider provider = getLinkedProvider();
        if (provider == null || !provider.thE_isActive()) return 0;
        if (aspect == null || amount <= 0) return 0;
        // A single extraction moves at most TRANSFER_LIMIT (16), however much was requested.
        return (int) provider.thE_extract(aspect, Math.min(amount, TRANSFER_LIMIT), false);
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction side) {
        // 接受投递到容器网络
        TileEssentiaProvider provider = getLinkedProvider();
        if (provider == null || !provider.thE_isActive()) return 0;
        if (aspect == null || amount <= 0) return 0;
        // Like takeEssentia, a single injection is capped at 16, and the provider's accepted count
        // is returned.
        return (int) provider.thE_inject(aspect, Math.min(amount, TRANSFER_LIMIT), false);
    }

    @Override
    public int getEssentiaAmount(Direction side) {
        TileEssentiaProvider provider = getLinkedProvider();
        if (provider == null || !provider.thE_isActive()) return 0;
        // The amount reported is only for the aspect the neighbour on that side is sucking for.
        // With no such neighbour, or none wanted, it is 0.
        Aspect wanted = getNeighborWantedAspect(side);
        if (wanted != null) {
            // The provider's amount is clamped before the int cast so a large total cannot wrap.
            return (int) Math.min(provider.thE_queryAmount(wanted), Integer.MAX_VALUE);
        }
        return 0;
    }

    @Override
    public Aspect getEssentiaType(Direction side) {
        TileEssentiaProvider provider = getLinkedProvider();
        if (provider == null || !provider.thE_isActive()) return null;
        Aspect wanted = getNeighborWantedAspect(side);
        if (wanted != null && provider.thE_queryAmount(wanted) > 0) {
            return wanted;
        }
        // If the neighbour wants nothing, or the provider has none of it, any aspect the provider
        // holds is offered.
        return provider.thE_firstAvailable();
    }

    @Override
    public int getMinimumSuction() {
        return 0;
    }

    public boolean renderExtendedTube() {
        return false;
    }

    /**
     * 获取指定方向邻居想要的源质类型
     */
    private Aspect getNeighborWantedAspect(Direction side) {
        BlockPos neighborPos = worldPosition.relative(side);
        // level is not null-checked here; both callers reach this only after getLinkedProvider
        // returned a provider, which needs a non-null level.
        if (level.getBlockEntity(neighborPos) instanceof IEssentiaTransport transport) {
            return transport.getSuctionType(side.getOpposite());
        }
        return null;
    }

    // ==================== NBT 保存 ====================

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The key is written only while linked, so loading a tag without it resets the link to
        // null.
        if (linkedProviderPos != null) {
            tag.putLong("LinkedProvider", linkedProviderPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("LinkedProvider")) {
            this.linkedProviderPos = BlockPos.of(tag.getLong("LinkedProvider"));
        } else {
            this.linkedProviderPos = null;
        }
    }
}
