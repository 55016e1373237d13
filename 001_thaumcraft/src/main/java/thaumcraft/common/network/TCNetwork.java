/*
 * Defines the mod's custom network payloads and their wire formats, registers them with NeoForge,
 * and provides server-side helpers that push a player's research, scan, navigation, warp and
 * shield state to that player's client. Client-to-server payloads are handled by first checking
 * that the sender is a ServerPlayer and then queuing work on the server thread that calls into
 * item, research, scan and world code. Every server-to-client payload in the registration chain
 * goes through handleClientPayload, which queues delivery to one swappable static
 * ClientPayloadSink; until client code installs a sink, those payloads are discarded. The
 * list-bearing codecs share bounded read and write helpers, so counts and string lengths are
 * checked against the constants at the top. Each codec's reader must consume fields in exactly the
 * order its writer emits them.
 */
package thaumcraft.common.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.ClientVisualHooks;
import thaumcraft.common.events.ItemArmorEvents;
import thaumcraft.common.items.ResearchNotesItem;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.items.TCItemBehaviors;
import thaumcraft.common.research.PlayerProgressData;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.research.ThaumometerScanManager;
import thaumcraft.common.research.ThaumonomiconNavigationState;
import thaumcraft.common.warp.TCWarpEvents;
import thaumcraft.common.world.CrimsonAwakening;

/**
 * All members are static and the constructor is private, so the class serves only as a namespace
 * for payload records, registration and send helpers. The only mutable state it holds is the
 * shared client sink.
 */
public final class TCNetwork {
    /**
     * Caps shared by the bounded codecs. Counts are checked on write and on read, and string
     * lengths are enforced through writeUtf and readUtf. MAX_ASPECTS bounds both the aspect pool
     * and the discovered-aspect list of a research sync. MAX_NAVIGATION_HISTORY is applied when a
     * navigation payload is decoded.
     */
    public static final int MAX_RESEARCH_KEYS = 4096;
    public static final int MAX_SCAN_KEYS = 8192;
    public static final int MAX_ASPECTS = 256;
    public static final int MAX_NAVIGATION_HISTORY = 32;
    public static final int MAX_RESEARCH_KEY_LENGTH = 128;
    public static final int MAX_SCAN_KEY_LENGTH = 256;
    public static final int MAX_ASPECT_TAG_LENGTH = 64;

    /**
     * Receiver for server-to-client payloads on the client. One instance is shared by every
     * payload type routed through handleClientPayload, so an implementation has to dispatch on the
     * concrete payload record it receives.
     */
    @FunctionalInterface
    public interface ClientPayloadSink {
        void handle(CustomPacketPayload payload, IPayloadContext context);
    }

    /**
     * Starts as a no-op, so client payloads that arrive before a sink is installed are dropped
     * rather than dereferencing null. installClientPayloadSink keeps the field non-null from then
     * on.
     */
    private static ClientPayloadSink clientPayloadSink = (payload, context) -> {};

    /**
     * Prevents instantiation; everything is reached statically.
     */
    private TCNetwork() {
    }

    /**
     * Called with the payload-registration event. playToServer entries are accepted only from
     * clients, and playToClient entries only from the server. The single playBidirectional entry
     * works in both directions, which is why NavigationPayload.handle branches on who sent it.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // The registrar is created with version string "1". Every payload in the chain below
        // shares it, as do those added through LegacyFxPayloads.register.
        PayloadRegistrar registrar = event.registrar("1");

        // Each entry ties a payload TYPE to its codec and a handler. The lambdas forward to the
        // records' private static handle methods, which this class can call because the records
        // are nested members of it. SanityWarpSyncPayload is the one client entry wired straight
        // to handleClientPayload instead of a method on its record.
        registrar
                .playToServer(
                        SelectElementalHoeCropPayload.TYPE,
                        SelectElementalHoeCropPayload.STREAM_CODEC,
                        (payload, context) -> SelectElementalHoeCropPayload.handle(payload, context))
                .playToServer(
                        CycleWandFocusPayload.TYPE,
                        CycleWandFocusPayload.STREAM_CODEC,
                        (payload, context) -> CycleWandFocusPayload.handle(payload, context))
                .playToServer(
                        SelectWandFocusPayload.TYPE,
                        SelectWandFocusPayload.STREAM_CODEC,
                        (payload, context) -> SelectWandFocusPayload.handle(payload, context))
                .playToServer(
                        ResetGolemBellMarkersPayload.TYPE,
                        ResetGolemBellMarkersPayload.STREAM_CODEC,
                        (payload, context) -> ResetGolemBellMarkersPayload.handle(payload, context))
                .playToServer(
                        ToggleWandAreaPayload.TYPE,
                        ToggleWandAreaPayload.STREAM_CODEC,
                        (payload, context) -> ToggleWandAreaPayload.handle(payload, context))
                .playToServer(
                        ToggleHoverHarnessPayload.TYPE,
                        ToggleHoverHarnessPayload.STREAM_CODEC,
                        (payload, context) -> ToggleHoverHarnessPayload.handle(payload, context))
                .playToServer(
                        ToggleRevealingNightVisionPayload.TYPE,
                        ToggleRevealingNightVisionPayload.STREAM_CODEC,
                        (payload, context) -> ToggleRevealingNightVisionPayload.handle(payload, context))
                .playToServer(
                        CompleteThaumometerScanPayload.TYPE,
                        CompleteThaumometerScanPayload.STREAM_CODEC,
                        (payload, context) -> CompleteThaumometerScanPayload.handle(payload, context))
                .playToServer(
                        InventoryThaumometerScanPayload.TYPE,
                        InventoryThaumometerScanPayload.STREAM_CODEC,
                        (payload, context) -> InventoryThaumometerScanPayload.handle(payload, context))
                .playToServer(
                        CreativeInventoryDropPayload.TYPE,
                        CreativeInventoryDropPayload.STREAM_CODEC,
                        (payload, context) -> CreativeInventoryDropPayload.handle(payload, context))
                .playToClient(
                        NodeZapPayload.TYPE,
                        NodeZapPayload.STREAM_CODEC,
                        (payload, context) -> NodeZapPayload.handle(payload, context))
                .playToClient(
                        FocusShockArcPayload.TYPE,
                        FocusShockArcPayload.STREAM_CODEC,
                        (payload, context) -> FocusShockArcPayload.handle(payload, context))
                .playToClient(
                        FocusExcavationBeamPayload.TYPE,
                        FocusExcavationBeamPayload.STREAM_CODEC,
                        (payload, context) -> FocusExcavationBeamPayload.handle(payload, context))
                .playToClient(
                        FocusColoredBeamPayload.TYPE,
                        FocusColoredBeamPayload.STREAM_CODEC,
                        (payload, context) -> FocusColoredBeamPayload.handle(payload, context))
                .playToClient(
                        FocusShockBurstPayload.TYPE,
                        FocusShockBurstPayload.STREAM_CODEC,
                        (payload, context) -> FocusShockBurstPayload.handle(payload, context))
                .playToClient(
                        PrimalBurstPayload.TYPE,
                        PrimalBurstPayload.STREAM_CODEC,
                        (payload, context) -> PrimalBurstPayload.handle(payload, context))
                .playToClient(NodeBurstPayload.TYPE, NodeBurstPayload.STREAM_CODEC, (payload, context) -> NodeBurstPayload.handle(payload, context))
                .playToClient(VoidRiftPayload.TYPE, VoidRiftPayload.STREAM_CODEC, (payload, context) -> VoidRiftPayload.handle(payload, context))
                .playToClient(
                        VoidSwordSummonPayload.TYPE,
                        VoidSwordSummonPayload.STREAM_CODEC,
                        (payload, context) -> VoidSwordSummonPayload.handle(payload, context))
                .playToClient(
                        VoidSwordAttackPayload.TYPE,
                        VoidSwordAttackPayload.STREAM_CODEC,
                        (payload, context) -> VoidSwordAttackPayload.handle(payload, context))
                .playToClient(
                        CrimsonAwakeningPayload.TYPE,
                        CrimsonAwakeningPayload.STREAM_CODEC,
                        (payload, context) -> CrimsonAwakeningPayload.handle(payload, context))
                .playToClient(
                        CrimsonTransformationPayload.TYPE,
                        CrimsonTransformationPayload.STREAM_CODEC,
                        (payload, context) -> CrimsonTransformationPayload.handle(payload, context))
                .playToClient(
                        VoidRiftBlockSuckPayload.TYPE,
                        VoidRiftBlockSuckPayload.STREAM_CODEC,
                        (payload, context) -> VoidRiftBlockSuckPayload.handle(payload, context))
                .playToClient(ScanCompletePayload.TYPE, ScanCompletePayload.STREAM_CODEC, (payload, context) -> ScanCompletePayload.handle(payload, context))
                .playToClient(ScanSyncPayload.TYPE, ScanSyncPayload.STREAM_CODEC, (payload, context) -> ScanSyncPayload.handle(payload, context))
                .playToClient(HungryNodeFxPayload.TYPE, HungryNodeFxPayload.STREAM_CODEC, (payload, context) -> HungryNodeFxPayload.handle(payload, context))
                .playToClient(RunicShieldPayload.TYPE, RunicShieldPayload.STREAM_CODEC, (payload, context) -> RunicShieldPayload.handle(payload, context))
                .playToClient(
                        SanityWarpSyncPayload.TYPE,
                        SanityWarpSyncPayload.STREAM_CODEC,
                        (payload, context) -> handleClientPayload(payload, context))
                .playToClient(ResearchSyncPayload.TYPE, ResearchSyncPayload.STREAM_CODEC, (payload, context) -> ResearchSyncPayload.handle(payload, context))
                .playToServer(TriggerVoidRiftPayload.TYPE, TriggerVoidRiftPayload.STREAM_CODEC, (payload, context) -> TriggerVoidRiftPayload.handle(payload, context))
                .playToServer(ResearchRequestPayload.TYPE, ResearchRequestPayload.STREAM_CODEC, (payload, context) -> ResearchRequestPayload.handle(payload, context))
                .playBidirectional(
                        NavigationPayload.TYPE,
                        NavigationPayload.STREAM_CODEC,
                        (payload, context) -> NavigationPayload.handle(payload, context));

        // Adds further payloads to the same registrar after this chain, so they share version "1".
        LegacyFxPayloads.register(registrar);
    }

    /**
     * Replaces the sink used by every client-bound payload that goes through handleClientPayload.
     * Passing null restores the no-op sink, so clientPayloadSink is never null. Only the most
     * recently installed sink receives payloads.
     */
    public static void installClientPayloadSink(ClientPayloadSink sink) {
        clientPayloadSink = sink == null ? (payload, context) -> {} : sink;
    }

    /**
     * Delegates straight to ClientVisualHooks; no packet is built or sent here.
     */
    public static void triggerShortMist() {
        ClientVisualHooks.triggerShortWarpMist();
    }

    /**
     * Queues the sink call onto the receiving side's main thread through enqueueWork, so a sink
     * may touch game state. The lambda captures nothing and reads clientPayloadSink when it runs,
     * not when it is queued. A sink installed between arrival and execution therefore still
     * receives the payload.
     */
    static <T extends CustomPacketPayload> void handleClientPayload(T payload, IPayloadContext context) {
        context.enqueueWork(() -> clientPayloadSink.handle(payload, context));
    }

    /**
     * Sends the player's completed research keys, aspect pool and discovered aspects, plus a flag
     * asking the client to open its screen. The channel check comes first, so acknowledgeSync is
     * never reached for a player who cannot receive the payload. A null completedKey is replaced
     * by an empty string, so the codec always has a string to write.
     */
    public static void sendResearchSync(ServerPlayer player, boolean openScreen, String completedKey) {
        if (!canSendTo(player, ResearchSyncPayload.TYPE)) {
            return;
        }

        // Runs before the snapshot below is read from TCResearchManager.
        TCResearchManager.acknowledgeSync(player);

        // Keyed by tag string rather than Aspect because the codec writes plain strings.
        Map<String, Integer> aspectPool = new LinkedHashMap<>();
        // Each aspect is converted to its tag. The LinkedHashMap keeps the iteration order of the
        // manager's map, so the client decodes entries in that same order. If two aspects shared a
        // tag, the later amount would replace the earlier one.
        TCResearchManager.aspectPool(player).forEach((aspect, amount) -> aspectPool.put(aspect.tag(), amount));
        // toList yields an unmodifiable list in the order the manager returns the aspects.
        List<String> discoveredAspects = TCResearchManager.discoveredAspects(player).stream().map(Aspect::tag).toList();

        // Sizes are not checked here. ResearchSyncPayload's encoder throws
        // IllegalArgumentException when there are more than 4096 keys, or more than 256 pool
        // entries or discovered aspects.
        PacketDistributor.sendToPlayer(
                player,
                new ResearchSyncPayload(
                        TCResearchManager.completedKeys(player),
                        aspectPool,
                        discoveredAspects,
                        openScreen,
                        completedKey == null ? "" : completedKey));
    }

    /**
     * Convenience overload that sends no completed key by passing an empty string.
     */
    public static void sendResearchSync(ServerPlayer player, boolean openScreen) {
        sendResearchSync(player, openScreen, "");
    }

    /**
     * Sends the complete list of scanned keys as a full snapshot, not a delta. Encoding throws if
     * the list holds more than MAX_SCAN_KEYS entries.
     */
    public static void sendScanSync(ServerPlayer player) {
        if (!canSendTo(player, ScanSyncPayload.TYPE)) {
            return;
        }

        // The key list goes through writeBoundedStrings, so any key longer than
        // MAX_SCAN_KEY_LENGTH is rejected by writeUtf.
        PacketDistributor.sendToPlayer(player, new ScanSyncPayload(ThaumometerScanManager.scannedKeys(player)));
    }

    /**
     * Pushes the player's stored Thaumonomicon view state. It travels in the same
     * NavigationPayload type that the client uses to report its state back.
     */
    public static void sendNavigationSync(ServerPlayer player) {
        if (!canSendTo(player, NavigationPayload.TYPE)) {
            return;
        }

        // NavigationPayload.from substitutes an empty navigation state when PlayerProgressData
        // returns null.
        PacketDistributor.sendToPlayer(player, NavigationPayload.from(PlayerProgressData.navigation(player)));
    }

    /**
     * Sends three warp values: permanent from TCWarpEvents, and temporary and sticky read directly
     * from persistent data. getInt on that data yields 0 for a missing key, so an unset value is
     * sent as 0.
     */
    public static void sendWarpSync(ServerPlayer player) {
        if (!canSendTo(player, SanityWarpSyncPayload.TYPE)) {
            return;
        }

        // Runs before any of the three values is read, so the payload reflects whatever the
        // migration leaves in place.
        TCWarpEvents.migratePersistentData(player);
        PacketDistributor.sendToPlayer(
                player,
                new SanityWarpSyncPayload(
                        TCWarpEvents.getPermanentWarp(player),
                        PlayerProgressData.persistentData(player).getInt("ThaumcraftWarpTemporary"),
                        PlayerProgressData.persistentData(player).getInt("ThaumcraftWarpSticky")));
    }

    /**
     * Both values are clamped to at least zero before sending. For example, charge -5 with maximum
     * 20 is sent as 0 and 20. Nothing here requires charge to be at most maximum.
     */
    public static void sendRunicShield(ServerPlayer player, int charge, int maximum) {
        if (!canSendTo(player, RunicShieldPayload.TYPE)) {
            return;
        }

        PacketDistributor.sendToPlayer(player, new RunicShieldPayload(Math.max(0, charge), Math.max(0, maximum)));
    }

    /**
     * Returns true only when there is a player with a connection, that connection has a channel,
     * and the registry reports the payload's id as available on it. Every send helper returns
     * silently otherwise, so callers can invoke them for any player without checking first.
     */
    public static boolean canSendTo(ServerPlayer player, CustomPacketPayload.Type<?> payloadType) {
        return player != null
                && player.connection != null
                && player.connection.getConnection().channel() != null
                && NetworkRegistry.hasChannel(player.connection, payloadType.id());
    }

    /**
     * Writes a varint count followed by each string. The count check runs before anything reaches
     * the buffer, so an oversized list throws without leaving a partial count written. Field names
     * the collection in the exception message.
     */
    private static void writeBoundedStrings(
            RegistryFriendlyByteBuf buf,
            List<String> values,
            int maximum,
            int maximumLength,
            String field) {
        if (values.size() > maximum) {
            throw new IllegalArgumentException(field + " exceeds " + maximum + " entries");
        }
        buf.writeVarInt(values.size());
        for (String value : values) {
            // writeUtf rejects any single string longer than maximumLength characters.
            buf.writeUtf(value, maximumLength);
        }
    }

    /**
     * Reverse of writeBoundedStrings. It reads and validates the count first, then reads exactly
     * that many strings, each limited to maximumLength characters on read.
     */
    private static List<String> readBoundedStrings(
            RegistryFriendlyByteBuf buf,
            int maximum,
            int maximumLength,
            String field) {
        int size = readBoundedSize(buf, maximum, field);
        // The count has already passed readBoundedSize, so a corrupt or hostile count cannot
        // request a huge initial capacity here.
        List<String> values = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            values.add(buf.readUtf(maximumLength));
        }
        // Returns an unmodifiable copy, so decoded payload lists cannot be altered by handlers.
        return List.copyOf(values);
    }

    /**
     * readVarInt can yield a negative number, so both ends of the range are checked. For example,
     * with field "navigation history", a maximum of 32 and a decoded value of 40, it throws
     * "navigation history size outside [0,32]: 40". A value of 0 is accepted and produces an empty
     * collection.
     */
    private static int readBoundedSize(RegistryFriendlyByteBuf buf, int maximum, String field) {
        int size = buf.readVarInt();
        if (size < 0 || size > maximum) {
            throw new IllegalArgumentException(field + " size outside [0," + maximum + "]: " + size);
        }
        return size;
    }

    /**
     * Client-to-server request for a creative-mode player to drop an item stack. The whole stack,
     * including its components, travels through ItemStack.STREAM_CODEC.
     */
    public record CreativeInventoryDropPayload(ItemStack stack) implements CustomPacketPayload {
        public static final Type<CreativeInventoryDropPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "creative_inventory_drop"));

        public static final StreamCodec<RegistryFriendlyByteBuf, CreativeInventoryDropPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> ItemStack.STREAM_CODEC.encode(buf, payload.stack()),
                        buf -> new CreativeInventoryDropPayload(ItemStack.STREAM_CODEC.decode(buf)));

        /**
         * Returning the static TYPE links each payload instance to the id it was registered under;
         * every record below does the same.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Does nothing when the sender is not a server player. The game-mode and item checks run
         * inside the queued task on the server thread, against the player's state at that moment
         * rather than at packet arrival.
         */
        private static void handle(CreativeInventoryDropPayload payload, IPayloadContext context) {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // Works on a copy, so the count clamp below never alters the decoded payload's own
            // stack.
            ItemStack requested = payload.stack().copy();
            context.enqueueWork(() -> {
                // Drops nothing unless the player is in creative mode, the stack is not empty, and
                // its item is enabled by the level's feature flags.
                if (!player.gameMode.isCreative()
                        || requested.isEmpty()
                        || !requested.isItemEnabled(player.level().enabledFeatures())) {
                    return;
                }

                // Caps the count at one full stack. For example, a request for 500 of an item that
                // stacks to 64 drops 64, while a request for 10 drops 10.
                requested.setCount(Math.min(requested.getCount(), requested.getMaxStackSize()));
                player.drop(requested, true);
            });
        }
    }

    /**
     * Server-to-client shield status as two varints. sendRunicShield clamps both to at least zero
     * before they are written.
     */
    public record RunicShieldPayload(int charge, int maximum) implements CustomPacketPayload {
        public static final Type<RunicShieldPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "runic_shield"));

        public static final StreamCodec<RegistryFriendlyByteBuf, RunicShieldPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            buf.writeVarInt(payload.charge());
                            buf.writeVarInt(payload.maximum());
                        },
                        buf -> new RunicShieldPayload(buf.readVarInt(), buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Forwarded to the client sink on the client's main thread.
         */
        private static void handle(RunicShieldPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * Client-to-server input that steps the elemental hoe's selected crop in the given direction.
     */
    public record SelectElementalHoeCropPayload(int direction) implements CustomPacketPayload {
        public static final Type<SelectElementalHoeCropPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "select_elemental_hoe_crop"));

        public static final StreamCodec<RegistryFriendlyByteBuf, SelectElementalHoeCropPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> buf.writeVarInt(payload.direction),
                        buf -> new SelectElementalHoeCropPayload(buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Acts only on the main-hand item, and only if that item is an ElementalHoeItem when the
         * task runs. With any other held item the packet has no effect.
         */
        private static void handle(SelectElementalHoeCropPayload payload, IPayloadContext context) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() -> {
                    ItemStack stack = player.getMainHandItem();
                    if (stack.getItem() instanceof TCItemBehaviors.ElementalHoeItem) {
                        // Integer.signum collapses any magnitude to -1, 0 or 1. A direction of 120
                        // therefore steps once forward, and -7 steps once back.
                        TCItemBehaviors.ElementalHoeItem.cycleSelectedCrop(
                                player,
                                stack,
                                Integer.signum(payload.direction()));
                    }
                });
            }
        }
    }

    /**
     * Client-to-server request to step through wand foci. As with the hoe payload, only the sign
     * of direction reaches cycleFocus; for example, 3 becomes 1 and 0 stays 0.
     */
    public record CycleWandFocusPayload(int direction) implements CustomPacketPayload {
        public static final Type<CycleWandFocusPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "cycle_wand_focus"));

        public static final StreamCodec<RegistryFriendlyByteBuf, CycleWandFocusPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> buf.writeVarInt(payload.direction),
                        buf -> new CycleWandFocusPayload(buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(CycleWandFocusPayload payload, IPayloadContext context) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() -> TCFunctionalItems.WandCastingItem.cycleFocus(player, Integer.signum(payload.direction())));
            }
        }
    }

    /**
     * Client-to-server request to switch to a named focus. The key is limited to 128 characters by
     * both the writer and the reader.
     */
    public record SelectWandFocusPayload(String focusKey) implements CustomPacketPayload {
        public static final Type<SelectWandFocusPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "select_wand_focus"));

        public static final StreamCodec<RegistryFriendlyByteBuf, SelectWandFocusPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> buf.writeUtf(payload.focusKey(), 128),
                        buf -> new SelectWandFocusPayload(buf.readUtf(128)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(SelectWandFocusPayload payload, IPayloadContext context) {
            if (context.player() instanceof ServerPlayer player) {
                // The key is handed to ClientInputServerActions exactly as received, on the server
                // thread.
                context.enqueueWork(() -> ClientInputServerActions.changeWandFocus(player, payload.focusKey()));
            }
        }
    }

    /**
     * Carries no fields: the codec writes and reads no bytes, so the packet's arrival is the whole
     * message. The other empty records in this class work the same way.
     */
    public record ResetGolemBellMarkersPayload() implements CustomPacketPayload {
        public static final Type<ResetGolemBellMarkersPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "reset_golem_bell_markers"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ResetGolemBellMarkersPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> {}, buf -> new ResetGolemBellMarkersPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(ResetGolemBellMarkersPayload payload, IPayloadContext context) {
            if (context.player() instanceof ServerPlayer player) {
                // Each packet leads to one resetGolemBellMarkers call for the sender, run on the
                // server thread.
                context.enqueueWork(() -> ClientInputServerActions.resetGolemBellMarkers(player));
            }
        }
    }

    public record ToggleHoverHarnessPayload() implements CustomPacketPayload {
        public static final Type<ToggleHoverHarnessPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "toggle_hover_harness"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleHoverHarnessPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> {}, buf -> new ToggleHoverHarnessPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Each packet results in one HoverHarnessItem.toggle call for the sending player. No
         * desired state is sent, so the outcome depends on server-side state alone.
         */
        private static void handle(ToggleHoverHarnessPayload payload, IPayloadContext context) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() -> TCFunctionalItems.HoverHarnessItem.toggle(player));
            }
        }
    }

    public record ToggleWandAreaPayload() implements CustomPacketPayload {
        public static final Type<ToggleWandAreaPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "toggle_wand_area"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleWandAreaPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> {}, buf -> new ToggleWandAreaPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * The request is delegated to ClientInputServerActions.toggleMiscItem rather than to a
         * wand item method.
         */
        private static void handle(ToggleWandAreaPayload payload, IPayloadContext context) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() -> ClientInputServerActions.toggleMiscItem(player));
            }
        }
    }

    public record ToggleRevealingNightVisionPayload() implements CustomPacketPayload {
        public static final Type<ToggleRevealingNightVisionPayload> TYPE =
                new Type<>(
                        ResourceLocation.fromNamespaceAndPath(
                                "thaumcraft", "toggle_revealing_night_vision"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleRevealingNightVisionPayload>
                STREAM_CODEC =
                        StreamCodec.of(
                                (buf, payload) -> {},
                                buf -> new ToggleRevealingNightVisionPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(
                ToggleRevealingNightVisionPayload payload, IPayloadContext context) {
            // Each packet results in one toggleRevealingNightVision call for the sender on the
            // server thread.
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() -> ItemArmorEvents.toggleRevealingNightVision(player));
            }
        }
    }

    /**
     * Server-to-client effect between two points. The encoder writes the start coordinates, then
     * the end coordinates. The decoder passes six reads as constructor arguments, and Java
     * evaluates arguments left to right, so each value lands in the matching component.
     */
    public record NodeZapPayload(
            double fromX,
            double fromY,
            double fromZ,
            double toX,
            double toY,
            double toZ)
            implements CustomPacketPayload {
        public static final Type<NodeZapPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "node_zap"));

        public static final StreamCodec<RegistryFriendlyByteBuf, NodeZapPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            buf.writeDouble(payload.fromX);
                            buf.writeDouble(payload.fromY);
                            buf.writeDouble(payload.fromZ);
                            buf.writeDouble(payload.toX);
                            buf.writeDouble(payload.toY);
                            buf.writeDouble(payload.toZ);
                        },
                        buf ->
                                new NodeZapPayload(
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readDouble()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Forwarded unchanged to the client sink.
         */
        private static void handle(NodeZapPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * Single-point effect encoded as three doubles in x, y, z order.
     */
    public record NodeBurstPayload(double x, double y, double z) implements CustomPacketPayload {
        public static final Type<NodeBurstPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "node_burst"));

        public static final StreamCodec<RegistryFriendlyByteBuf, NodeBurstPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            buf.writeDouble(payload.x);
                            buf.writeDouble(payload.y);
                            buf.writeDouble(payload.z);
                        },
                        buf ->
                                new NodeBurstPayload(
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readDouble()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(NodeBurstPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * Same coordinate layout as NodeZapPayload, with a seed appended last as a fixed eight-byte
     * long. The reader takes it after all six doubles.
     */
    public record FocusShockArcPayload(
            double fromX,
            double fromY,
            double fromZ,
            double toX,
            double toY,
            double toZ,
            long seed)
            implements CustomPacketPayload {
        public static final Type<FocusShockArcPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "focus_shock_arc"));

        public static final StreamCodec<RegistryFriendlyByteBuf, FocusShockArcPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            buf.writeDouble(payload.fromX);
                            buf.writeDouble(payload.fromY);
                            buf.writeDouble(payload.fromZ);
                            buf.writeDouble(payload.toX);
                            buf.writeDouble(payload.toY);
                            buf.writeDouble(payload.toZ);
                            buf.writeLong(payload.seed);
                        },
                        buf ->
                                new FocusShockArcPayload(
                                        buf.readDouble(), buf.readDouble(), buf.readDouble(),
                                        buf.readDouble(), buf.readDouble(), buf.readDouble(),
                                        buf.readLong()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(FocusShockArcPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * The caster is sent as a varint entity id, followed by the target point as three doubles, in
     * that order on both sides.
     */
    public record FocusExcavationBeamPayload(
            int casterEntityId,
            double targetX,
            double targetY,
            double targetZ)
            implements CustomPacketPayload {
        public static final Type<FocusExcavationBeamPayload> TYPE =
                new Type<>(
                        ResourceLocation.fromNamespaceAndPath(
                                "thaumcraft", "focus_excavation_beam"));

        public static final StreamCodec<RegistryFriendlyByteBuf, FocusExcavationBeamPayload>
                STREAM_CODEC =
                        StreamCodec.of(
                                (buf, payload) -> {
                                    buf.writeVarInt(payload.casterEntityId());
                                    buf.writeDouble(payload.targetX());
                                    buf.writeDouble(payload.targetY());
                                    buf.writeDouble(payload.targetZ());
                                },
                                buf ->
                                        new FocusExcavationBeamPayload(
                                                buf.readVarInt(),
                                                buf.readDouble(),
                                                buf.readDouble(),
                                                buf.readDouble()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(
                FocusExcavationBeamPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * Caster id and target point as in the excavation beam, followed by a colour and a beam type.
     */
    public record FocusColoredBeamPayload(
            int casterEntityId,
            double targetX,
            double targetY,
            double targetZ,
            int color,
            int beamType)
            implements CustomPacketPayload {
        public static final Type<FocusColoredBeamPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "focus_colored_beam"));

        public static final StreamCodec<RegistryFriendlyByteBuf, FocusColoredBeamPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            buf.writeVarInt(payload.casterEntityId());
                            buf.writeDouble(payload.targetX());
                            buf.writeDouble(payload.targetY());
                            buf.writeDouble(payload.targetZ());
                            // The colour uses writeInt, a fixed four bytes, so values with the
                            // high bit set cost no more than small ones. The surrounding fields
                            // are varints.
                            buf.writeInt(payload.color());
                            buf.writeVarInt(payload.beamType());
                        },
                        buf ->
                                new FocusColoredBeamPayload(
                                        buf.readVarInt(),
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readInt(),
                                        buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(FocusColoredBeamPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * A float size follows the position and is read back with readFloat in the same place.
     */
    public record FocusShockBurstPayload(double x, double y, double z, float size) implements CustomPacketPayload {
        public static final Type<FocusShockBurstPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "focus_shock_burst"));

        public static final StreamCodec<RegistryFriendlyByteBuf, FocusShockBurstPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            buf.writeDouble(payload.x);
                            buf.writeDouble(payload.y);
                            buf.writeDouble(payload.z);
                            buf.writeFloat(payload.size);
                        },
                        buf ->
                                new FocusShockBurstPayload(
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readFloat()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(FocusShockBurstPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * Position followed by a long seed, written and read in that order.
     */
    public record PrimalBurstPayload(double x, double y, double z, long seed) implements CustomPacketPayload {
        public static final Type<PrimalBurstPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "primal_burst"));

        public static final StreamCodec<RegistryFriendlyByteBuf, PrimalBurstPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            buf.writeDouble(payload.x);
                            buf.writeDouble(payload.y);
                            buf.writeDouble(payload.z);
                            buf.writeLong(payload.seed);
                        },
                        buf ->
                                new PrimalBurstPayload(
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readLong()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(PrimalBurstPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * Position, then a normal vector, then a varint colour mode. The normal is sent exactly as
     * given, without being rescaled.
     */
    public record VoidRiftPayload(
            double x,
            double y,
            double z,
            double normalX,
            double normalY,
            double normalZ,
            int colorMode)
            implements CustomPacketPayload {
        public static final Type<VoidRiftPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "void_rift"));

        public static final StreamCodec<RegistryFriendlyByteBuf, VoidRiftPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            buf.writeDouble(payload.x);
                            buf.writeDouble(payload.y);
                            buf.writeDouble(payload.z);
                            buf.writeDouble(payload.normalX);
                            buf.writeDouble(payload.normalY);
                            buf.writeDouble(payload.normalZ);
                            buf.writeVarInt(payload.colorMode);
                        },
                        buf ->
                                new VoidRiftPayload(
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readDouble(),
                                        buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(VoidRiftPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * Client-to-server trigger with no data. On the server thread the sender is passed to
     * CrimsonAwakening.tryStart, so everything the call uses comes from server-side state.
     */
    public record TriggerVoidRiftPayload() implements CustomPacketPayload {
        public static final Type<TriggerVoidRiftPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "trigger_void_rift"));

        public static final StreamCodec<RegistryFriendlyByteBuf, TriggerVoidRiftPayload> STREAM_CODEC =
                StreamCodec.of((buf, payload) -> {}, buf -> new TriggerVoidRiftPayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(TriggerVoidRiftPayload payload, IPayloadContext context) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() -> CrimsonAwakening.tryStart(player));
            }
        }
    }

    /**
     * Single entity id written as a varint.
     */
    public record CrimsonAwakeningPayload(int entityId) implements CustomPacketPayload {
        public static final Type<CrimsonAwakeningPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "crimson_awakening"));

        public static final StreamCodec<RegistryFriendlyByteBuf, CrimsonAwakeningPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> buf.writeVarInt(payload.entityId),
                        buf -> new CrimsonAwakeningPayload(buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(CrimsonAwakeningPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * Entity id as a varint, followed by the flag as a single boolean byte.
     */
    public record CrimsonTransformationPayload(int entityId, boolean transformed) implements CustomPacketPayload {
        public static final Type<CrimsonTransformationPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "crimson_transformation"));

        public static final StreamCodec<RegistryFriendlyByteBuf, CrimsonTransformationPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            buf.writeVarInt(payload.entityId);
                            buf.writeBoolean(payload.transformed);
                        },
                        buf -> new CrimsonTransformationPayload(buf.readVarInt(), buf.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(CrimsonTransformationPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * Start position as doubles, then the target entity id as a varint. VoidSwordAttackPayload
     * below has the identical layout under a separate TYPE, so the two are told apart only by
     * their registered ids.
     */
    public record VoidSwordSummonPayload(double startX, double startY, double startZ, int targetEntityId)
            implements CustomPacketPayload {
        public static final Type<VoidSwordSummonPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "void_sword_summon"));

        public static final StreamCodec<RegistryFriendlyByteBuf, VoidSwordSummonPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            buf.writeDouble(payload.startX);
                            buf.writeDouble(payload.startY);
                            buf.writeDouble(payload.startZ);
                            buf.writeVarInt(payload.targetEntityId);
                        },
                        buf -> new VoidSwordSummonPayload(
                                buf.readDouble(),
                                buf.readDouble(),
                                buf.readDouble(),
                                buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(VoidSwordSummonPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * Same field layout as VoidSwordSummonPayload; only its id and the client-side handling
     * differ.
     */
    public record VoidSwordAttackPayload(double startX, double startY, double startZ, int targetEntityId)
            implements CustomPacketPayload {
        public static final Type<VoidSwordAttackPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "void_sword_attack"));

        public static final StreamCodec<RegistryFriendlyByteBuf, VoidSwordAttackPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            buf.writeDouble(payload.startX);
                            buf.writeDouble(payload.startY);
                            buf.writeDouble(payload.startZ);
                            buf.writeVarInt(payload.targetEntityId);
                        },
                        buf -> new VoidSwordAttackPayload(
                                buf.readDouble(),
                                buf.readDouble(),
                                buf.readDouble(),
                                buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(VoidSwordAttackPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * Integer source position, double target point and a varint block state id.
     */
    public record VoidRiftBlockSuckPayload(
            int sourceX,
            int sourceY,
            int sourceZ,
            double targetX,
            double targetY,
            double targetZ,
            int blockStateId)
            implements CustomPacketPayload {
        public static final Type<VoidRiftBlockSuckPayload> TYPE =
                new Type<>(
                        ResourceLocation.fromNamespaceAndPath("thaumcraft", "void_rift_block_suck"));

        public static final StreamCodec<RegistryFriendlyByteBuf, VoidRiftBlockSuckPayload>
                STREAM_CODEC =
                        StreamCodec.of(
                                (buf, payload) -> {
                                    // The three source ints are packed into one BlockPos and
                                    // written as a single long. Coordinates outside the range
                                    // BlockPos can pack do not round-trip unchanged.
                                    buf.writeBlockPos(
                                            new BlockPos(
                                                    payload.sourceX,
                                                    payload.sourceY,
                                                    payload.sourceZ));
                                    buf.writeDouble(payload.targetX);
                                    buf.writeDouble(payload.targetY);
                                    buf.writeDouble(payload.targetZ);
                                    buf.writeVarInt(payload.blockStateId);
                                },
                                buf -> {
                                    // The packed source is read first, before the target doubles
                                    // and the state id, mirroring the write order.
                                    BlockPos source = buf.readBlockPos();
                                    return new VoidRiftBlockSuckPayload(
                                            source.getX(),
                                            source.getY(),
                                            source.getZ(),
                                            buf.readDouble(),
                                            buf.readDouble(),
                                            buf.readDouble(),
                                            buf.readVarInt());
                                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(VoidRiftBlockSuckPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * Server-to-client notice for one scanned key, limited to 256 characters on both sides.
     */
    public record ScanCompletePayload(String key) implements CustomPacketPayload {
        public static final Type<ScanCompletePayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "scan_complete"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ScanCompletePayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> buf.writeUtf(payload.key, 256),
                        buf -> new ScanCompletePayload(buf.readUtf(256)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(ScanCompletePayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * Client-to-server report that a scan finished. The key, capped at MAX_SCAN_KEY_LENGTH, is
     * handed to ThaumometerScanManager.completeRequestedScan on the server thread.
     */
    public record CompleteThaumometerScanPayload(String key) implements CustomPacketPayload {
        public static final Type<CompleteThaumometerScanPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "complete_thaumometer_scan"));

        public static final StreamCodec<RegistryFriendlyByteBuf, CompleteThaumometerScanPayload>
                STREAM_CODEC =
                        StreamCodec.of(
                                (buf, payload) -> buf.writeUtf(payload.key(), MAX_SCAN_KEY_LENGTH),
                                buf -> new CompleteThaumometerScanPayload(buf.readUtf(MAX_SCAN_KEY_LENGTH)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(CompleteThaumometerScanPayload payload, IPayloadContext context) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() -> ThaumometerScanManager.completeRequestedScan(player, payload.key()));
            }
        }
    }

    /**
     * Container id and menu slot as varints, then a boolean. The values reach
     * completeInventoryScan unchanged, on the server thread.
     */
    public record InventoryThaumometerScanPayload(int containerId, int menuSlot, boolean scanSelf)
            implements CustomPacketPayload {
        public static final Type<InventoryThaumometerScanPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "inventory_thaumometer_scan"));

        public static final StreamCodec<RegistryFriendlyByteBuf, InventoryThaumometerScanPayload>
                STREAM_CODEC =
                        StreamCodec.of(
                                (buf, payload) -> {
                                    buf.writeVarInt(payload.containerId());
                                    buf.writeVarInt(payload.menuSlot());
                                    buf.writeBoolean(payload.scanSelf());
                                },
                                buf -> new InventoryThaumometerScanPayload(
                                        buf.readVarInt(), buf.readVarInt(), buf.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(InventoryThaumometerScanPayload payload, IPayloadContext context) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() -> ThaumometerScanManager.completeInventoryScan(
                        player, payload.containerId(), payload.menuSlot(), payload.scanSelf()));
            }
        }
    }

    /**
     * Full snapshot of scanned keys: at most 8192 strings of up to 256 characters each, with both
     * limits checked on write and on read.
     */
    public record ScanSyncPayload(List<String> keys) implements CustomPacketPayload {
        public static final Type<ScanSyncPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "scan_sync"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ScanSyncPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) ->
                                writeBoundedStrings(
                                        buf, payload.keys(), MAX_SCAN_KEYS, MAX_SCAN_KEY_LENGTH, "scan keys"),
                        buf -> new ScanSyncPayload(
                                readBoundedStrings(buf, MAX_SCAN_KEYS, MAX_SCAN_KEY_LENGTH, "scan keys")));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(ScanSyncPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * Wire layout, in order: the research key list, the aspect pool as a count followed by
     * tag/amount pairs, the discovered aspect tags, the openScreen flag, and completedKey.
     * Decoding reads the same sequence, so any change to one side needs the same change to the
     * other.
     */
    public record ResearchSyncPayload(
            List<String> keys,
            Map<String, Integer> aspectPool,
            List<String> discoveredAspects,
            boolean openScreen,
            String completedKey)
            implements CustomPacketPayload {
        public static final Type<ResearchSyncPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "research_sync"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ResearchSyncPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            // Throws when more than 4096 research keys are supplied.
                            writeBoundedStrings(
                                    buf, payload.keys(), MAX_RESEARCH_KEYS, MAX_RESEARCH_KEY_LENGTH, "research keys");
                            // The pool is checked by hand rather than through writeBoundedStrings
                            // because each entry is a tag plus an amount, not a single string.
                            if (payload.aspectPool().size() > MAX_ASPECTS) {
                                throw new IllegalArgumentException(
                                        "Aspect pool exceeds " + MAX_ASPECTS + " entries");
                            }
                            buf.writeVarInt(payload.aspectPool().size());
                            // Each tag is written before its amount, following the map's iteration
                            // order.
                            payload.aspectPool().forEach((tag, amount) -> {
                                buf.writeUtf(tag, MAX_ASPECT_TAG_LENGTH);
                                buf.writeVarInt(amount);
                            });
                            writeBoundedStrings(
                                    buf,
                                    payload.discoveredAspects(),
                                    MAX_ASPECTS,
                                    MAX_ASPECT_TAG_LENGTH,
                                    "discovered aspects");
                            buf.writeBoolean(payload.openScreen());
                            // The empty string passed by sendResearchSync when no key is given is
                            // written like any other value.
                            buf.writeUtf(payload.completedKey(), MAX_RESEARCH_KEY_LENGTH);
                        },
                        buf -> {
                            List<String> keys = readBoundedStrings(
                                    buf, MAX_RESEARCH_KEYS, MAX_RESEARCH_KEY_LENGTH, "research keys");
                            // Reuses the shared size check, so a decoded pool count outside
                            // [0,256] throws before any entry is read.
                            int poolSize = readBoundedSize(buf, MAX_ASPECTS, "aspect pool");
                            // Keeps entries in arrival order. A duplicate tag overwrites the
                            // earlier amount, leaving the map smaller than poolSize.
                            Map<String, Integer> aspectPool = new LinkedHashMap<>();
                            for (int i = 0; i < poolSize; i++) {
                                // put's arguments are evaluated left to right, so the tag is read
                                // before its amount, matching the writer.
                                aspectPool.put(
                                        buf.readUtf(MAX_ASPECT_TAG_LENGTH),
                                        buf.readVarInt());
                            }
                            List<String> discoveredAspects = readBoundedStrings(
                                    buf, MAX_ASPECTS, MAX_ASPECT_TAG_LENGTH, "discovered aspects");
                            // The boolean and completedKey are read as the last two constructor
                            // arguments, after the discovered list, in the writer's order.
                            return new ResearchSyncPayload(
                                    keys,
                                    aspectPool,
                                    discoveredAspects,
                                    buf.readBoolean(),
                                    buf.readUtf(MAX_RESEARCH_KEY_LENGTH));
                        });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Forwarded to the client sink.
         */
        private static void handle(ResearchSyncPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }

    /**
     * Thaumonomicon view state, sent in both directions. The server pushes a player's stored
     * state, and the client sends its current state, which the server stores.
     */
    public record NavigationPayload(
            boolean initialized,
            String selectedCategory,
            String selectedResearch,
            int page,
            double mapX,
            double mapY,
            List<NavigationHistory> history)
            implements CustomPacketPayload {
        public static final Type<NavigationPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "thaumonomicon_navigation"));

        public static final StreamCodec<RegistryFriendlyByteBuf, NavigationPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            // The encoder serialises the state() view, so every history entry
                            // passes through HistoryEntry's constructor again before being
                            // written. Category is capped at 64 characters and the selected
                            // research at MAX_RESEARCH_KEY_LENGTH.
                            ThaumonomiconNavigationState state = payload.state();
                            buf.writeBoolean(state.initialized());
                            buf.writeUtf(state.selectedCategory(), 64);
                            buf.writeUtf(state.selectedResearch(), MAX_RESEARCH_KEY_LENGTH);
                            buf.writeVarInt(state.page());
                            buf.writeDouble(state.mapX());
                            buf.writeDouble(state.mapY());
                            buf.writeVarInt(state.history().size());
                            for (ThaumonomiconNavigationState.HistoryEntry entry : state.history()) {
                                buf.writeUtf(entry.researchKey(), MAX_RESEARCH_KEY_LENGTH);
                                buf.writeVarInt(entry.page());
                            }
                        },
                        buf -> {
                            boolean initialized = buf.readBoolean();
                            String category = buf.readUtf(64);
                            String research = buf.readUtf(MAX_RESEARCH_KEY_LENGTH);
                            int page = buf.readVarInt();
                            double mapX = buf.readDouble();
                            double mapY = buf.readDouble();
                            // History is limited to MAX_NAVIGATION_HISTORY entries on read, so a
                            // decoded count of 33 throws before any entry is read.
                            int historySize = readBoundedSize(buf, MAX_NAVIGATION_HISTORY, "navigation history");
                            List<NavigationHistory> history = new ArrayList<>(historySize);
                            for (int index = 0; index < historySize; index++) {
                                // The key is read before the page as constructor arguments,
                                // matching the writer's key-then-page order.
                                history.add(new NavigationHistory(buf.readUtf(MAX_RESEARCH_KEY_LENGTH), buf.readVarInt()));
                            }
                            return new NavigationPayload(
                                    initialized, category, research, page, mapX, mapY, history);
                        });

        /**
         * A null history becomes an empty list, and any other list is copied into an unmodifiable
         * one, so history is never null.
         */
        public NavigationPayload {
            history = history == null ? List.of() : List.copyOf(history);
        }

        /**
         * Builds a payload from stored state, substituting ThaumonomiconNavigationState.empty()
         * for null. Each HistoryEntry is mapped into a NavigationHistory, which applies the same
         * sanitising.
         */
        public static NavigationPayload from(ThaumonomiconNavigationState state) {
            ThaumonomiconNavigationState safe = state == null ? ThaumonomiconNavigationState.empty() : state;
            return new NavigationPayload(
                    safe.initialized(),
                    safe.selectedCategory(),
                    safe.selectedResearch(),
                    safe.page(),
                    safe.mapX(),
                    safe.mapY(),
                    safe.history().stream()
                            .map(entry -> new NavigationHistory(entry.researchKey(), entry.page()))
                            .toList());
        }

        /**
         * Inverse of from: builds a new state object from the components and a freshly mapped
         * history list, so callers never share this record's list.
         */
        public ThaumonomiconNavigationState state() {
            return new ThaumonomiconNavigationState(
                    initialized,
                    selectedCategory,
                    selectedResearch,
                    page,
                    mapX,
                    mapY,
                    history.stream()
                            .map(entry -> new ThaumonomiconNavigationState.HistoryEntry(entry.researchKey(), entry.page()))
                            .toList());
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * On the server the sender is a ServerPlayer, so the decoded state is stored for that
         * player on the server thread. On the client there is no ServerPlayer, so the payload goes
         * to the sink.
         */
        private static void handle(NavigationPayload payload, IPayloadContext context) {
            if (context.player() instanceof ServerPlayer player) {
                context.enqueueWork(() -> PlayerProgressData.setNavigation(player, payload.state()));
            } else {
                handleClientPayload(payload, context);
            }
        }
    }

    /**
     * Wire-level form of a navigation history entry, kept separate from the state's own entry
     * type.
     */
    public record NavigationHistory(String researchKey, int page) {
        public NavigationHistory {
            // Normalise the values through the state entry's own sanitising
            ThaumonomiconNavigationState.HistoryEntry sanitized =
                    new ThaumonomiconNavigationState.HistoryEntry(researchKey, page);
            // Assigning the compact-constructor parameters sets the record's fields, so the stored
            // key and page are the sanitised ones rather than the raw arguments.
            researchKey = sanitized.researchKey();
            page = sanitized.page();
        }
    }

    /**
     * Client-to-server request to act on one research key, capped at MAX_RESEARCH_KEY_LENGTH
     * characters.
     */
    public record ResearchRequestPayload(String key) implements CustomPacketPayload {
        public static final Type<ResearchRequestPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "research_request"));

        public static final StreamCodec<RegistryFriendlyByteBuf, ResearchRequestPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> buf.writeUtf(payload.key(), MAX_RESEARCH_KEY_LENGTH),
                        buf -> new ResearchRequestPayload(buf.readUtf(MAX_RESEARCH_KEY_LENGTH)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Does nothing for a non-server sender. The outcome is decided on the server thread by
         * validateRequest.
         */
        private static void handle(ResearchRequestPayload payload, IPayloadContext context) {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            context.enqueueWork(() -> {
                TCResearchManager.RequestResult result =
                        TCResearchManager.validateRequest(player, payload.key());
                // Stays empty unless a secondary purchase reaches COMPLETED, so only that path
                // tells the client which key just completed.
                String completedKey = "";
                // CREATE_NOTE hands the key to ResearchNotesItem.requestFor and shows no message.
                if (result == TCResearchManager.RequestResult.CREATE_NOTE) {
                    ResearchNotesItem.requestFor(player, payload.key());
                } else if (result == TCResearchManager.RequestResult.PURCHASE_SECONDARY) {
                    // The result is replaced by purchaseSecondary's outcome. Only COMPLETED
                    // changes what is synced, and no other outcome of this branch displays a
                    // message here.
                    result = TCResearchManager.purchaseSecondary(player, payload.key());
                    // Only on COMPLETED is the key recorded for the sync below.
                    if (result == TCResearchManager.RequestResult.COMPLETED) {
                        completedKey = payload.key();
                    }
                } else if (result != TCResearchManager.RequestResult.ALREADY_COMPLETE) {
                    // Results other than the branches above and ALREADY_COMPLETE show an
                    // action-bar message whose key ends in the result's lower-cased name; for
                    // example, a constant named EXAMPLE_CASE yields
                    // "message.thaumcraft.research_request_denied.example_case". Locale.ROOT keeps
                    // the lower-casing independent of the server's default locale.
                    player.displayClientMessage(Component.translatable(
                            "message.thaumcraft.research_request_denied."
                                    + result.name().toLowerCase(Locale.ROOT)), true);
                }
                // A research sync is sent after every request, whatever the outcome, with
                // openScreen false. The client's view is refreshed even when nothing changed.
                sendResearchSync(player, false, completedKey);
            });
        }
    }

    /**
     * Both endpoints are packed with writeBlockPos, followed by a varint block state id. The
     * decoder unpacks source then target in write order before reading the id.
     */
    public record HungryNodeFxPayload(
            int sourceX,
            int sourceY,
            int sourceZ,
            int targetX,
            int targetY,
            int targetZ,
            int blockStateId)
            implements CustomPacketPayload {
        public static final Type<HungryNodeFxPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("thaumcraft", "hungry_node_fx"));

        public static final StreamCodec<RegistryFriendlyByteBuf, HungryNodeFxPayload> STREAM_CODEC =
                StreamCodec.of(
                        (buf, payload) -> {
                            buf.writeBlockPos(new BlockPos(
                                    payload.sourceX, payload.sourceY, payload.sourceZ));
                            buf.writeBlockPos(new BlockPos(
                                    payload.targetX, payload.targetY, payload.targetZ));
                            buf.writeVarInt(payload.blockStateId);
                        },
                        buf -> {
                            BlockPos source = buf.readBlockPos();
                            BlockPos target = buf.readBlockPos();
                            return new HungryNodeFxPayload(
                                    source.getX(),
                                    source.getY(),
                                    source.getZ(),
                                    target.getX(),
                                    target.getY(),
                                    target.getZ(),
                                    buf.readVarInt());
                        });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * Forwarded unchanged to the client sink on the client's main thread.
         */
        private static void handle(HungryNodeFxPayload payload, IPayloadContext context) {
            handleClientPayload(payload, context);
        }
    }
}
