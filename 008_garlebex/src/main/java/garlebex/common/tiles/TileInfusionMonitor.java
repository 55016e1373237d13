/*
 * Runs a block entity that, on the server, watches a nearby infusion matrix and shows its risk
 * when a book sits in its slot and its AE grid node is active. Each server tick goes through tick.
 * scanMatrix throttles discovery and risk recomputation into cachedRisk. updateNetworkState and
 * updateBookState copy node activity and slot contents into the NETWORK and BOOK block state
 * properties, and updateBubble creates, rewrites or discards a text display entity from those
 * properties and cachedRisk. The unloading flag, set on removal or chunk unload, makes
 * updateNetworkState, updateBookState, updateBubble and markForUpdate return early. Risk and book
 * reach clients through the update tag, while only the book, matrix position and node data are
 * saved to disk.
 */
package garlebex.common.tiles;

import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.util.AECableType;

import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import thaumcraft.common.blockentities.InfusionMatrixBlockEntity;

import garlebex.GarleBex;
import garlebex.init.ModBlockEntities;
import garlebex.init.ModBlocks;
import garlebex.init.ModItems;

/**
 * 注魔观测器方块实体。
 *
 * <p>核心职责：
 * <ul>
 *   <li>作为 AE 主机：持有 {@link IManagedGridNode}</li>
 *   <li>作为书主：内部 1 格 {@link SimpleContainer} 接受/弹出书</li>
 *   <li>作为探测器：周期性扫描附近的 {@link InfusionMatrixBlockEntity}
 *       并更新 {@link #cachedRisk}</li>
 *   <li>状态同步：将书本/网络状态推到 {@code BOOK/NETWORK} 方块状态字段；
 *       同步缓存风险到客户端</li>
 *   <li>世界气泡：维护一个 {@link Display.TextDisplay} 实体显示风险文本</li>
 *   <li>右键交互：见 {@link #placeBook} / {@link #retrieveBook} / {@link #showDescriptionInChat}</li>
 * </ul>
 */
public class TileInfusionMonitor extends ThETileBase implements IInWorldGridNodeHost {

  /* ──────────────────────────── 常量 ─────────────────────────── */

  /** 唯一槽位索引 */
  public static final int BOOK_SLOT = 0;
  /** 已找到矩阵时每隔多少 tick 扫描一次矩阵 */
  private static final int SCAN_INTERVAL = 10;
  /** 未找到矩阵时的扫描间隔（节能） */
  private static final int SCAN_MISS_INTERVAL = 200;
  /** 每 N tick 完整重算一次风险（SCAN 内部计数） */
  private static final int RISK_INTERVAL = 40;

  /* ──────────────────────────── AE2 节点 ─────────────────────────── */

  /** 本机作为 AE 网络节点的管理句柄 */
  protected final IManagedGridNode mainNode;

  /* ──────────────────────────── 存储与状态 ─────────────────────────── */

  /** 1 格书本槽 */
  private final SimpleContainer inventory = new SimpleContainer(1) {
    // Any slot change, including the setItem calls in placeBook, retrieveBook and the load paths,
    // runs this override, so the block entity is marked dirty and the BOOK property follows the
    // slot without separate calls.
    @Override
    public void setChanged() {
      super.setChanged();
      TileInfusionMonitor.this.setChanged();
      // updateBookState returns early when no level is attached or on the client, which is why
      // onLoad calls it again.
      TileInfusionMonitor.this.updateBookState();
    }
  };

  /** 扫描计数器 */
  private int scanCounter = 0;
  /** 风险计算计数器 */
  private int riskCounter = 0;
  /** 最近一次扫描到的矩阵坐标 */
  private BlockPos matrixPos = null;
  /** 最近一次读到的矩阵 {@code crafting} 标志（用于状态切换时触发重算） */
  private boolean cachedCrafting = false;
  /** 区块是否已卸载或方块正在移除；为真时避免访问 AE 节点和世界方块 */
  private boolean unloading = false;
  /** 上次写入到气泡实体的文本；相同时跳过 NBT 写入避免每刻开销 */
  private Component lastBubbleText = null;

  /** 风险数据（客户端/服务端共享读取） */
  private RiskData cachedRisk = RiskData.NONE;
  /** 浮空气泡实体（{@link Display.TextDisplay}）。 */
  private Display.TextDisplay bubble;
  /** 气泡实体带识别 tag，用于 chunk reload 后重连。 */
  private static final String BUBBLE_TAG = "garlebex:monitor_bubble";
  /** 半透明深灰背景色（ARGB = 0xB0333333）。 */
  private static final int BUBBLE_BG_COLOR = 0xB0333333;
  /** TextDisplay 文本最大行宽。 */
  private static final int BUBBLE_LINE_WIDTH = 320;

  /* ──────────────────────────── Node 监听器 ─────────────────────────── */

  private final IGridNodeListener<TileInfusionMonitor> nodeListener = new IGridNodeListener<>() {
    // Marking dirty lets saveAdditional run later and write the node data through saveToNBT.
    @Override
    public void onSaveChanges(TileInfusionMonitor owner, IGridNode node) {
      owner.setChanged();
    }

    @Override
    public void onStateChanged(TileInfusionMonitor owner, IGridNode node, IGridNodeListener.State state) {
      // Only a power change re-reads node activity into NETWORK here; tick polls it anyway, and
      // every state change still requests a client update.
      if (state == IGridNodeListener.State.POWER) {
        owner.updateNetworkState();
      }
      owner.markForUpdate();
    }
  };

  /** 反射获取的 {@code Entity#readAdditionalSaveData}，首次使用时初始化 */
  private static Method READ_NBT_METHOD;

  /* ──────────────────────────── 构造 ─────────────────────────── */

  public TileInfusionMonitor(BlockPos pos, BlockState state) {
    super(ModBlockEntities.INFUSION_MONITOR.get(), pos, state);
    // The node needs a channel, connects on all six sides and is stored under the proxy tag name;
    // it is only built here and joins a grid when onLoad calls create on the server.
    this.mainNode = GridHelper.createManagedNode(this, this.nodeListener)
        .setVisualRepresentation(ModItems.INFUSION_MONITOR_ITEM.get())
        .setInWorldNode(true)
        .setTagName("proxy")
        .setFlags(GridFlags.REQUIRE_CHANNEL)
        .setExposedOnSides(EnumSet.allOf(Direction.class));
    this.mainNode.setIdlePowerUsage(40.0d);
  }

  /* ──────────────────────────── 生命周期 ─────────────────────────── */

  @Override
  public void onLoad() {
    super.onLoad();
    // 区块重新加载后取消卸载标志，恢复对 AE 节点与世界方块的访问
    this.unloading = false;
    if (this.level != null && !this.level.isClientSide()) {
      // Only the server creates the grid node; clients see NETWORK through the synced block state
      // instead.
      this.mainNode.create(this.level, this.getBlockPos());
    }
    // Both calls run after unloading is cleared, so a book or power state loaded from disk reaches
    // the block state at once instead of waiting for a slot change or the next tick.
    this.updateBookState();
    this.updateNetworkState();
  }

  @Override
  public void setRemoved() {
    // 标记正在卸载：阻止后续 updateNetworkState / markForUpdate 访问已失效的方块实体
    this.unloading = true;
    super.setRemoved();
    // 气泡实体维护在 tick 循环中，方块移除兜底丢弃
    if (this.level != null && !this.level.isClientSide()) {
      this.discardBubble();
    }
    if (this.mainNode != null) {
      // Because unloading is already set, any listener callbacks caused by leaving the grid return
      // early in updateNetworkState and markForUpdate.
      this.mainNode.destroy();
    }
  }

  @Override
  public void onChunkUnloaded() {
    // Unlike setRemoved, a chunk unload leaves the bubble entity in the world; findBubble
    // reattaches it by tag after reload.
    this.unloading = true;
    super.onChunkUnloaded();
    if (this.mainNode != null) {
      this.mainNode.destroy();
    }
  }

  @Override
  public void onBreakBlock() {
    super.onBreakBlock();
    if (this.level != null && !this.level.isClientSide) {
      // The book and bubble are handled only on the server, so clients never spawn item entities
      // here.
      this.discardBubble();
      Containers.dropContents(this.level, this.worldPosition, this.inventory);
    }
  }

  /* ──────────────────────────── 服务端 Tick ─────────────────────────── */

  /**
   * 服务端 ticker 入口。按 {@link #scanCounter} 节流扫描矩阵，每 tick 同步网络/气泡状态。
   *
   * @param level 所在世界，客户端直接返回。
   * @param pos ticker 方法参数（未使用）。
   * @param state ticker 方法参数（未使用）。
   */
  public static void tick(Level level, BlockPos pos, BlockState state, TileInfusionMonitor monitor) {
    // Throttling example: with no matrix cached the counter must reach 200, so discovery runs
    // every 200 ticks; once matrixPos is set it only needs 10. A matrixPos restored by
    // loadAdditional starts the fast pace straight away.
    if (level.isClientSide()) {
      return;
    }
    // 未找到矩阵时用慢节奏（节能），找到后用快节奏
    int interval = monitor.matrixPos == null ? SCAN_MISS_INTERVAL : SCAN_INTERVAL;
    if (++monitor.scanCounter >= interval) {
      monitor.scanCounter = 0;
      monitor.scanMatrix();
    }
    // Node activity is polled every tick as well as on POWER callbacks, so NETWORK matches
    // isActive within one tick even without a callback.
    monitor.updateNetworkState();
    // 每 tick 同步气泡状态（文本无变化时 updateBubble 内部会跳过 NBT 写入）
    monitor.updateBubble();
  }

  /**
   * 执行一次矩阵扫描，必要时触发风险完整重算。重算信号：
   * <ul>
   *   <li>{@link #riskCounter} 累计到 {@link #RISK_INTERVAL}（周期性刷新）</li>
   *   <li>缓存风险尚未找到矩阵（首次命中）</li>
   *   <li>扫描到的矩阵 {@code crafting} 标志变化（状态切换即时反馈）</li>
   * </ul>
   */
  private void scanMatrix() {
    // found starts as the cached position and is cleared when the block there is no longer an
    // infusion matrix, which falls through to a full search.
    BlockPos found = this.matrixPos;
    boolean craftingChanged = false;

    if (found != null) {
      // 缓存位置仍在；确认矩阵 BE 未被替换。
      if (this.level.getBlockEntity(found) instanceof InfusionMatrixBlockEntity matrix) {
        boolean crafting = matrix.crafting();
        // Only a cached hit compares crafting; a matrix found by a fresh search leaves
        // craftingChanged false and cachedCrafting unchanged.
        craftingChanged = crafting != this.cachedCrafting;
        this.cachedCrafting = crafting;
      } else {
        found = null;
      }
    }
    if (found == null) {
      // 置空待重新定位，走一次完整发现
      InfusionRiskCalculator.InfusionMatrixInfo info = InfusionRiskCalculator
          .scanNearbyMatrix(this.level, this.worldPosition);
      // A null result means no matrix nearby; only the position is kept, and the block entity is
      // looked up again below.
      found = info == null ? null : info.matrixPos();
    }

    RiskData newRisk = this.cachedRisk;
    if (found != null) {
      // 周期性重算或首次命中或状态切换时重算
      this.riskCounter += SCAN_INTERVAL;
      if (this.riskCounter >= RISK_INTERVAL || !this.cachedRisk.found() || craftingChanged) {
        this.riskCounter = 0;
        // If the matrix vanished between discovery and this lookup, risk falls back to NONE
        // instead of using stale data.
        if (this.level.getBlockEntity(found) instanceof InfusionMatrixBlockEntity matrix) {
          InfusionRiskCalculator.InfusionMatrixInfo live = new InfusionRiskCalculator.InfusionMatrixInfo(found, matrix);
          newRisk = InfusionRiskCalculator.computeRisk(this.level, live);
        } else {
          newRisk = RiskData.NONE;
        }
      }
    } else {
      newRisk = RiskData.NONE;
      // Clearing crafting means a later cached hit compares against false.
      this.cachedCrafting = false;
    }

    // Record equality compares all nine fields, so any change, even in the shortage text, triggers
    // a sync.
    boolean riskChanged = !newRisk.equals(this.cachedRisk);
    this.cachedRisk = newRisk;
    boolean posChanged = !Objects.equals(found, this.matrixPos);
    if (riskChanged || posChanged) {
      // When neither risk nor position changed, matrixPos already equals found, so skipping this
      // write loses nothing.
      this.matrixPos = found;
      this.markForUpdate();
    }
  }

  /**
   * 网络/显示刷新：当网络可用性与方块状态字段 {@code NETWORK} 不一致时切换。
   */
  private void updateNetworkState() {
    // 客户端或已卸载/已移除状态跳过
    if (this.level == null || this.level.isClientSide() || this.unloading || this.isRemoved()) {
      return;
    }
    // Only a mismatch with NETWORK writes a block, so a steady state costs one property read per
    // tick.
    boolean online = this.mainNode.isActive();
    BlockState state = this.getBlockState();
    if (state.getValue(ModBlocks.NETWORK).booleanValue() != online) {
      // Changing only a property of the same block keeps this block entity in place, and
      // UPDATE_ALL notifies neighbours and clients.
      this.level.setBlock(this.worldPosition, state.setValue(ModBlocks.NETWORK, online), Block.UPDATE_ALL);
      BlockEntity blockEntity = this.level.getBlockEntity(this.worldPosition);
      // If a different block entity instance now sits at this position, that one is marked dirty
      // instead.
      if (blockEntity != null && blockEntity != this) {
        blockEntity.setChanged();
      }
    }
  }

  /**
   * 书状态同步：有书即 {@code BOOK=true}。
   */
  private void updateBookState() {
    // 客户端或已卸载/已移除状态跳过
    if (this.level == null || this.level.isClientSide() || this.unloading || this.isRemoved()) {
      return;
    }
    // Any non-empty stack counts; the item type is not checked here.
    boolean hasBook = !this.inventory.getItem(BOOK_SLOT).isEmpty();
    BlockState state = this.getBlockState();
    if (state.getValue(ModBlocks.BOOK).booleanValue() != hasBook) {
      this.level.setBlock(this.worldPosition, state.setValue(ModBlocks.BOOK, hasBook), Block.UPDATE_ALL);
      BlockEntity blockEntity = this.level.getBlockEntity(this.worldPosition);
      if (blockEntity != null && blockEntity != this) {
        blockEntity.setChanged();
      }
    }
  }

  /* ──────────────────────────── 气泡维护 ─────────────────────────── */

  /**
   * 每刻同步气泡状态：条件满足则创建或刷新实体文本，
   * 条件不满足则丢弃现有气泡实体。
   */
  private void updateBubble() {
    // 客户端或已卸载状态跳过
    if (this.level == null || this.level.isClientSide() || this.unloading) {
      return;
    }
    // BOOK and NETWORK are read from the block state rather than the slot or node, so the bubble
    // follows the properties kept by updateBookState and updateNetworkState.
    boolean shouldShow = this.getBlockState().getValue(ModBlocks.BOOK)
        && this.getBlockState().getValue(ModBlocks.NETWORK)
        && this.cachedRisk.found();

    if (shouldShow) {
      this.ensureBubble();
      if (this.bubble != null) {
        Component text = this.buildBubbleText(this.cachedRisk);
        // Component equality covers content and style, so an unchanged risk skips the reflective
        // NBT write.
        if (!text.equals(this.lastBubbleText)) {
          this.lastBubbleText = text;
          this.applyBubbleNbt(text);
        }
      }
    } else {
      // Any missing condition removes the bubble, including one left from an earlier load and
      // found by tag.
      this.discardBubble();
      // 清缓存，下次显示时强制重写文本
      this.lastBubbleText = null;
    }
  }

  /**
   * 确保浮空实体存在。没有则先按 tag 找回，仍没有则新建并放到方块上方 1.2 格。
   */
  private void ensureBubble() {
    // isAlive is false once the entity was discarded, so a stale reference is replaced rather than
    // reused.
    if (this.bubble != null && this.bubble.isAlive()) {
      // 引用仍有效，无需处理
      return;
    }
    // Searching by tag before spawning keeps a reloaded chunk from gaining a second bubble above
    // the block.
    this.bubble = this.findBubble();
    if (this.bubble != null) {
      // 找回孤儿实体，由下一刻文本驱动刷新
      return;
    }

    // create may return null; the next tick simply tries again.
    this.bubble = EntityType.TEXT_DISPLAY.create(this.level);
    if (this.bubble == null) {
      return;
    }
    // Centred on the block and 1.2 above its base, inside the box that findBubble searches.
    this.bubble.setPos(this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 1.2, this.worldPosition.getZ() + 0.5);
    // Text and render settings are applied, and the tag that findBubble matches is added, before
    // addFreshEntity, so the entity enters the world already configured.
    this.applyBubbleNbt(this.buildBubbleText(this.cachedRisk));
    this.bubble.addTag(BUBBLE_TAG);
    this.level.addFreshEntity(this.bubble);
  }

  /**
   * 把文本与渲染属性打包为标准 entity NBT，通过反射调用
   * {@code readAdditionalSaveData} 应用到气泡实体。
   */
  private void applyBubbleNbt(Component text) {
    if (this.bubble == null || this.level == null) {
      return;
    }
    try {
      // Looked up once and cached statically; getDeclaredMethod finds the protected abstract
      // declaration on Entity, and invoke dispatches to the TextDisplay override, which reads the
      // keys written below.
      if (READ_NBT_METHOD == null) {
        READ_NBT_METHOD = Entity.class.getDeclaredMethod("readAdditionalSaveData", CompoundTag.class);
        READ_NBT_METHOD.setAccessible(true);
      }
      CompoundTag nbt = new CompoundTag();
      // Text is stored as a JSON string built with the level's registry access.
      nbt.putString("text", Component.Serializer.toJson(text, this.level.registryAccess()));
      nbt.putBoolean("default_background", false);
      nbt.putInt("background", BUBBLE_BG_COLOR);
      nbt.putString("billboard", "vertical");
      nbt.putInt("line_width", BUBBLE_LINE_WIDTH);
      nbt.putBoolean("shadow", true);
      nbt.putBoolean("see_through", false);
      nbt.putString("alignment", "center");
      // 缩放 0.5
      CompoundTag transform = new CompoundTag();
      // The transformation gets all four parts: half scale, zero translation and the identity
      // quaternion (0, 0, 0, 1) for both rotations.
      transform.put("scale", floatList(0.5f, 0.5f, 0.5f));
      transform.put("translation", floatList(0, 0, 0));
      transform.put("left_rotation", floatList(0, 0, 0, 1));
      transform.put("right_rotation", floatList(0, 0, 0, 1));
      nbt.put("transformation", transform);
      READ_NBT_METHOD.invoke(this.bubble, nbt);
    } catch (Exception e) {
      // A reflection or serialization failure is logged and leaves the bubble with its previous
      // settings.
      GarleBex.LOG.warn("[Monitor] 气泡配置失败: {}", e.toString());
    }
  }

  /** 辅助：将可变 float 参数展开为 {@link ListTag}，供 {@code transformation} compound 使用。 */
  private static ListTag floatList(float... values) {
    // Values keep their order, so floatList(0.5f, 0.5f, 0.5f) yields a three-element list for x, y
    // and z.
    ListTag list = new ListTag();
    for (float v : values) {
      list.add(FloatTag.valueOf(v));
    }
    return list;
  }

  /** 按 tag 在周围找已存在的气泡实体，用于重连避免同时存在两个。 */
  private Display.TextDisplay findBubble() {
    if (this.level == null) {
      return null;
    }
    // The search box is the block space directly above, plus 0.15 horizontally. That reaches the
    // bubble at +1.2 without picking up neighbours' bubbles one block away.
    AABB aabb = new AABB(this.worldPosition.above()).inflate(0.15, 0, 0.15);
    List<Display.TextDisplay> list = this.level.getEntitiesOfClass(Display.TextDisplay.class, aabb,
        e -> e.getTags().contains(BUBBLE_TAG));
    // If several tagged displays match, the first one in the returned list is used.
    return list.isEmpty() ? null : list.get(0);
  }

  private void discardBubble() {
    if (this.bubble != null && this.bubble.isAlive()) {
      this.bubble.discard();
    } else {
      // With no live reference the bubble may still exist from a previous load, so it is looked up
      // by tag; one match is discarded per call.
      Display.TextDisplay found = this.findBubble();
      if (found != null) {
        found.discard();
      }
    }
    // Cleared in both branches so ensureBubble refinds or rebuilds on the next show.
    this.bubble = null;
  }

  /**
   * 构造气泡文本：风险等级与不稳定度两行，前后以换行包围，每行两侧用不换行空格留白。
   */
  private static Component buildBubbleText(RiskData risk) {
    // Example for tier 4 and instability 7: a newline, a tier line coloured by tierColor(4), a
    // white line with 7, and a final newline, each text line framed by two no-break spaces.
    String pad = "\u00A0\u00A0";
    String tierWord = tierWord(risk.tier());
    Component line1 = Component.literal(pad + "注魔风险: " + tierWord + pad)
        .withStyle(s -> s.withColor(tierColor(risk.tier())));
    Component line2 = Component.literal(pad + "不稳定度: " + risk.instability() + pad)
        .withStyle(s -> s.withColor(0xFFFFFFFF));
    return Component.literal("\n")
        .append(line1)
        .append("\n")
        .append(line2)
        .append("\n");
  }

/** 风险等级文字描述 */
  private static String tierWord(int tier) {
    // Tiers outside 1 to 5, such as 0 from RiskData.NONE, show a question mark.
    return switch (tier) {
      case 1 -> "极低";
      case 2 -> "低";
      case 3 -> "中";
      case 4 -> "高";
      case 5 -> "极高";
      default -> "?";
    };
  }

  /** 等级描述 */
  private static String tierDesc(int tier) {
    // An unknown tier gives an empty description, so the chat message ends with an empty line.
    return switch (tier) {
      case 1 -> "灵光如镜，仪式安然";
      case 2 -> "灵光微澜，无碍仪式";
      case 3 -> "符文低鸣，灵光流转不宁";
      case 4 -> "裂隙于虚空中睁开，注视着祭坛";
      case 5 -> "咒波翻涌，裂隙将吞没一切";
      default -> "";
    };
  }

  /** 风险等级颜色（ARGB） */
  private static int tierColor(int tier) {
    return switch (tier) {
      case 1 -> 0xFF55FF55;
      case 2 -> 0xFFAAFF55;
      case 3 -> 0xFFFFFF55;
      case 4 -> 0xFFFFAA55;
      // The default covers tier 5 and any out-of-range tier alike.
      default -> 0xFFFF5555;
    };
  }

  /* ──────────────────────────── 玩家交互 ─────────────────────────── */

  /** 放置书本 */
  public void placeBook(Player player, ItemStack held) {
    if (this.level == null || this.level.isClientSide()) {
      return;
    }
    // An occupied slot makes this a no-op, so a second book is never taken.
    if (this.inventory.getItem(BOOK_SLOT).isEmpty()) {
      // One item is copied into the slot; the held stack shrinks only for players outside creative
      // building mode.
      this.inventory.setItem(BOOK_SLOT, held.copyWithCount(1));
      if (!player.getAbilities().instabuild) {
        held.shrink(1);
      }
      this.setChanged();
    }
  }

  /** 回收书本 */
  public void retrieveBook(Player player) {
    if (this.level == null || this.level.isClientSide()) {
      return;
    }
    ItemStack book = this.inventory.getItem(BOOK_SLOT);
    if (book.isEmpty()) {
      return;
    }
    // If the player's inventory cannot take the book, it is dropped at the block; the slot is
    // cleared in both cases.
    if (!player.getInventory().add(book)) {
      Containers.dropItemStack(this.level, this.worldPosition.getX(), this.worldPosition.getY(),
          this.worldPosition.getZ(), book);
    }
    // The container override then sets BOOK to false.
    this.inventory.setItem(BOOK_SLOT, ItemStack.EMPTY);
    this.setChanged();
  }

  /** 交互说明（与气泡内容同源） */
  public void showDescriptionInChat(Player player) {
    if (this.level == null || this.level.isClientSide()) {
      return;
    }
    boolean hasBook = this.getBlockState().getValue(ModBlocks.BOOK);
    boolean hasNetwork = this.getBlockState().getValue(ModBlocks.NETWORK);

    // Checks run in a fixed order: both missing, then book, then network, then no matrix. The full
    // risk is shown only when all pass, using the same tierWord and tierColor as the bubble.
    if (!hasBook && !hasNetwork) {
      player.sendSystemMessage(Component.literal(
          "§7韵魔观测器: 缺少引导的书籍与网络能量（魔导手册与 AE 网络）"));
      return;
    }
    if (!hasBook) {
      player.sendSystemMessage(Component.literal(
          "§7韵魔观测器: 需要放置魔导手册作为引导"));
      return;
    }
    if (!hasNetwork) {
      player.sendSystemMessage(Component.literal(
          "§7韵魔观测器: 需要接入 AE 网络供能"));
      return;
    }
    if (!this.cachedRisk.found()) {
      player.sendSystemMessage(Component.literal("§7韵魔观测器: 未检测到注魔祭坛"));
      return;
    }

    String tierWord = tierWord(this.cachedRisk.tier());
    String desc = tierDesc(this.cachedRisk.tier());
    // The second line shows total instability followed by the stored recipe and symmetry parts.
    Component msg = Component.literal("注魔风险: ")
        .withStyle(s -> s.withColor(tierColor(this.cachedRisk.tier())))
        .append(Component.literal(tierWord + "§7"))
        .append(Component.literal("\n不稳定度: " + this.cachedRisk.instability()
            + " (基础 " + this.cachedRisk.recipeInstability()
            + " + 祭坛 " + this.cachedRisk.symmetry() + ")§f\n"))
        .append(Component.literal(desc));
    player.sendSystemMessage(msg);
  }

  /** 判断物品是否为魔导手册 */
  public static boolean isThaumonomicon(ItemStack stack) {
    if (stack.isEmpty()) {
      return false;
    }
    // 按注册表 ID 判断
    return stack.is(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("thaumcraft", "thaumonomicon")));
  }

  /* ──────────────────────────── 访问器 ─────────────────────────── */

  public Container getInventory() {
    return this.inventory;
  }

  public boolean hasBook() {
    return !this.inventory.getItem(BOOK_SLOT).isEmpty();
  }

  public RiskData getCachedRisk() {
    return this.cachedRisk;
  }

  /** 网络节点是否处于活动状态。 */
  public boolean isNetworkOnline() {
    return this.mainNode.isActive();
  }

  /** 节点是否已通电。 */
  public boolean isNodePowered() {
    return this.mainNode.isPowered();
  }

  /* ──────────────────────────── AE 宿主接口 ─────────────────────────── */

  @Override
  public IGridNode getGridNode(Direction dir) {
    // The same node is returned for every side, matching exposure on all directions.
    return this.mainNode.getNode();
  }

  @Override
  public AECableType getCableConnectionType(Direction dir) {
    return AECableType.SMART;
  }

  /** 触发方块实体变更 + 方块更新 + 客户端同步。 */
  public void markForUpdate() {
    // Unlike the state sync methods, this also runs on the client whenever a level is set.
    if (this.level == null || this.unloading || this.isRemoved()) {
      return;
    }
    this.setChanged();
    // The same state is passed as old and new to request a block entity update for clients, and
    // blockEntityChanged marks the chunk for saving.
    this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
    this.level.blockEntityChanged(this.worldPosition);
  }

  /* ──────────────────────────── Sync 同步包 ─────────────────────────── */

  /**
   * 客户端加载区块时发送完整 sync 包。
   * 缓存风险数据 + 书本状态，客户端无需等待下一 tick 扫描。
   */
  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
    CompoundTag tag = super.getUpdateTag(registries);
    // Risk is added to every sync tag so a client loading the chunk gets it without waiting for a
    // scan.
    this.saveRiskToTag(tag);
    // An empty slot writes no Book key. On the client, handleUpdateTag then clears the slot.
    if (!this.inventory.getItem(BOOK_SLOT).isEmpty()) {
      tag.put("Book", this.inventory.getItem(BOOK_SLOT).save(registries));
    }
    return tag;
  }

  /**
   * 客户端收到 sync 包后填充缓存数据。
   */
  @Override
  public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
    super.handleUpdateTag(tag, registries);
    // Missing keys read as false, 0 or an empty string, so a tag without risk data yields a record
    // equal to NONE.
    this.loadRiskFromTag(tag);
    if (tag.contains("Book")) {
      // setItem runs the container override, but updateBookState returns early on the client, so
      // BOOK arrives through block state sync.
      this.inventory.setItem(BOOK_SLOT,
          ItemStack.parseOptional(registries, tag.getCompound("Book")));
    } else {
      this.inventory.setItem(BOOK_SLOT, ItemStack.EMPTY);
    }
  }

  /** 将缓存风险数据写入 NBT（sync 包用）。 */
  private void saveRiskToTag(CompoundTag tag) {
    // Writes all nine RiskData components under keys that loadRiskFromTag reads back in
    // constructor order.
    tag.putBoolean("RiskFound", this.cachedRisk.found());
    tag.putBoolean("RiskCrafting", this.cachedRisk.crafting());
    tag.putInt("RiskTier", this.cachedRisk.tier());
    tag.putInt("RiskInstability", this.cachedRisk.instability());
    tag.putInt("RiskSymmetry", this.cachedRisk.symmetry());
    tag.putInt("RiskRecipeInstability", this.cachedRisk.recipeInstability());
    tag.putString("RiskTierText", this.cachedRisk.tierText());
    tag.putString("RiskShortages", this.cachedRisk.shortages());
    tag.putInt("RiskTotalNeeded", this.cachedRisk.totalNeeded());
  }

  /** 从 NBT 读取缓存风险数据（sync 包接收用）。 */
  private void loadRiskFromTag(CompoundTag tag) {
    this.cachedRisk = new RiskData(
        tag.getBoolean("RiskFound"),
        tag.getBoolean("RiskCrafting"),
        tag.getInt("RiskTier"),
        tag.getInt("RiskInstability"),
        tag.getInt("RiskSymmetry"),
        tag.getInt("RiskRecipeInstability"),
        tag.getString("RiskTierText"),
        tag.getString("RiskShortages"),
        tag.getInt("RiskTotalNeeded"));
  }

  /* ──────────────────────────── NBT 持久化 ─────────────────────────── */

  @Override
  protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.loadAdditional(tag, registries);
    // A missing Book key leaves the slot as it is rather than clearing it.
    if (tag.contains("Book")) {
      this.inventory.setItem(BOOK_SLOT, ItemStack.parseOptional(registries, tag.getCompound("Book")));
    }
    if (tag.contains("MatrixPos")) {
      // Restoring the position makes the first scans use the short interval and re-check it.
      // cachedRisk is not saved and stays NONE until that first valid scan recomputes it.
      this.matrixPos = BlockPos.of(tag.getLong("MatrixPos"));
    }
    // Node data is read under the proxy tag name set in the constructor.
    this.mainNode.loadFromNBT(tag);
  }

  @Override
  protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    super.saveAdditional(tag, registries);
    // An empty slot writes no Book key, so on load the slot keeps its default empty stack.
    if (!this.inventory.getItem(BOOK_SLOT).isEmpty()) {
      tag.put("Book", this.inventory.getItem(BOOK_SLOT).save(registries));
    }
    if (this.matrixPos != null) {
      tag.putLong("MatrixPos", this.matrixPos.asLong());
    }
    this.mainNode.saveToNBT(tag);
  }

  /**
   * 注魔风险缓存快照。
   *
   * <p>含义：
   * <ul>
   *   <li>{@code found} — 是否找到矩阵</li>
   *   <li>{@code crafting} — 矩阵当前是否正在合成</li>
   *   <li>{@code tier} — 风险等级 1-5</li>
   *   <li>{@code instability} — 总不稳定度</li>
   *   <li>{@code symmetry} — 祭坛部分的不稳定度</li>
   *   <li>{@code recipeInstability} — 配方基础不稳定度</li>
   *   <li>{@code tierText} — 等级文字</li>
   *   <li>{@code shortages} — 缺料文本</li>
   *   <li>{@code totalNeeded} — 缺料总数</li>
   * </ul>
   */
  public record RiskData(boolean found, boolean crafting, int tier, int instability, int symmetry,
                         int recipeInstability, String tierText, String shortages, int totalNeeded) {
    /**
     * NONE is the not-found value, with found false, zero numbers and empty strings; updateBubble
     * and showDescriptionInChat check found() to hide the risk.
     */
    public static final RiskData NONE = new RiskData(false, false, 0, 0, 0, 0, "", "", 0);
  }

}
