/*
 * Registers four custom payloads and routes them between client and server. Two client-to-server
 * requests hand the sending player to a skill or dominion action on the server thread. Two
 * server-to-client messages pass their fields to swappable client hooks. The hooks start as no-ops
 * and are replaced through the install methods, which keeps client-only types out of this class.
 * Server code sends through sendVfx and sendSkillStatus, and both skip any player whose connection
 * lacks the matching channel.
 */
package thaumcraft.celestial.common.registry;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import thaumcraft.celestial.common.item.AstralBladeSkills;
import thaumcraft.celestial.common.world.AstralDominionManager;

/**
 * Payload registry and client effect hooks used by Celestial skills.
 */
public final class CelestialNetwork {
    private CelestialNetwork() {}

    /**
     * Effect ids carried in AstralVfxPayload.effect; what each one looks like is decided entirely
     * by the installed VfxEffects hook.
     */
    public static final int VFX_SLASH_UP = 0;
    public static final int VFX_SLASH_DOWN = 1;
    public static final int VFX_THRUST = 2;
    public static final int VFX_DASH = 3;
    public static final int VFX_VAULT = 4;
    public static final int VFX_TORNADO = 5;
    public static final int VFX_SPIN = 6;
    public static final int VFX_IMPACT = 7;
    public static final int VFX_CRACK = 8;
    public static final int VFX_SPEAR = 9;
    public static final int VFX_BIG_SLASH = 10;

    /**
     * Both hooks start as no-op lambdas, so a payload that arrives before a hook is installed, or
     * on a side that never installs one, is dropped instead of throwing.
     */
    private static VfxEffects vfxEffects = (effect, x, y, z, yaw, pitch) -> {};
    private static SkillStatusEffects skillStatusEffects = (skill, remainingTicks, activated) -> {};

    public record ActivateAstralPressurePayload() implements CustomPacketPayload {
        public static final Type<ActivateAstralPressurePayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", "activate_astral_pressure"));
        /**
         * The payload has no fields, so encoding writes nothing and decoding just builds a fresh
         * instance.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ActivateAstralPressurePayload> STREAM_CODEC =
                StreamCodec.of((buf, value) -> {}, buf -> new ActivateAstralPressurePayload());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(ActivateAstralPressurePayload payload, IPayloadContext context) {
            // The pattern match both filters and binds: a null player or a non-server player fails
            // instanceof and the request is ignored.
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // Defers the activation onto the main game thread, because the handler may be invoked
            // on the network thread where touching world state is not allowed.
            context.enqueueWork(() -> AstralDominionManager.activate(player));
        }
    }

    public record AstralBladeSkillPayload(int action) implements CustomPacketPayload {
        public static final Type<AstralBladeSkillPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", "astral_blade_skill"));
        /**
         * The action travels as a VarInt, so small codes take one byte; decode must read fields in
         * the same order encode writes them.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AstralBladeSkillPayload> STREAM_CODEC =
                StreamCodec.of((buf, value) -> buf.writeVarInt(value.action),
                        buf -> new AstralBladeSkillPayload(buf.readVarInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(AstralBladeSkillPayload payload, IPayloadContext context) {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // The action code is passed on as received, and AstralBladeSkills decides what each
            // value means.
            context.enqueueWork(() -> AstralBladeSkills.handleAction(player, payload.action));
        }
    }

    public record AstralVfxPayload(int effect, double x, double y, double z, float yaw, float pitch)
            implements CustomPacketPayload {
        public static final Type<AstralVfxPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", "astral_vfx"));
        /**
         * Wire layout is a VarInt, three doubles and two floats; any change to the write order
         * must be mirrored in the read lambda below, or every later field is misread.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AstralVfxPayload> STREAM_CODEC =
                StreamCodec.of((buf, value) -> {
                    buf.writeVarInt(value.effect);
                    buf.writeDouble(value.x);
                    buf.writeDouble(value.y);
                    buf.writeDouble(value.z);
                    buf.writeFloat(value.yaw);
                    buf.writeFloat(value.pitch);
                }, buf -> new AstralVfxPayload(buf.readVarInt(), buf.readDouble(), buf.readDouble(),
                        buf.readDouble(), buf.readFloat(), buf.readFloat()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(AstralVfxPayload payload, IPayloadContext context) {
            // The vfxEffects field is read when the queued work runs, so whichever hook was
            // installed most recently receives the effect.
            context.enqueueWork(() -> vfxEffects.spawn(payload.effect, payload.x, payload.y, payload.z,
                    payload.yaw, payload.pitch));
        }
    }

    public record AstralSkillStatusPayload(int skill, int remainingTicks, boolean activated)
            implements CustomPacketPayload {
        public static final Type<AstralSkillStatusPayload> TYPE = new Type<>(
                ResourceLocation.fromNamespaceAndPath("thaumcraftcelestial", "astral_skill_status"));
        /**
         * Layout is two VarInts then a boolean; remainingTicks is clamped at the sender, so it
         * arrives non-negative.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AstralSkillStatusPayload> STREAM_CODEC =
                StreamCodec.of((buf, value) -> {
                    buf.writeVarInt(value.skill);
                    buf.writeVarInt(value.remainingTicks);
                    buf.writeBoolean(value.activated);
                }, buf -> new AstralSkillStatusPayload(buf.readVarInt(), buf.readVarInt(), buf.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        private static void handle(AstralSkillStatusPayload payload, IPayloadContext context) {
            context.enqueueWork(() -> skillStatusEffects.show(
                    payload.skill, payload.remainingTicks, payload.activated));
        }
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // All four payloads share this version string, which NeoForge compares between the two
        // sides when they connect.
        PayloadRegistrar registrar = event.registrar("4");
        // The first two payloads are accepted only from clients and the last two only from the
        // server.
        registrar.playToServer(ActivateAstralPressurePayload.TYPE,
                ActivateAstralPressurePayload.STREAM_CODEC, ActivateAstralPressurePayload::handle);
        registrar.playToServer(AstralBladeSkillPayload.TYPE,
                AstralBladeSkillPayload.STREAM_CODEC, AstralBladeSkillPayload::handle);
        registrar.playToClient(AstralVfxPayload.TYPE,
                AstralVfxPayload.STREAM_CODEC, AstralVfxPayload::handle);
        registrar.playToClient(AstralSkillStatusPayload.TYPE,
                AstralSkillStatusPayload.STREAM_CODEC, AstralSkillStatusPayload::handle);
    }

    @FunctionalInterface
    public interface VfxEffects {
        void spawn(int effect, double x, double y, double z, float yaw, float pitch);
    }

    public static void installVfxEffects(VfxEffects effects) {
        // Passing null restores the no-op hook rather than storing null, so the handler never has
        // to null-check.
        vfxEffects = effects == null ? (effect, x, y, z, yaw, pitch) -> {} : effects;
    }

    @FunctionalInterface
    public interface SkillStatusEffects {
        void show(int skill, int remainingTicks, boolean activated);
    }

    public static void installSkillStatusEffects(SkillStatusEffects effects) {
        skillStatusEffects = effects == null ? (skill, remaining, activated) -> {} : effects;
    }

    public static void sendSkillStatus(ServerPlayer player, int skill, int remainingTicks, boolean activated) {
        // Skips players with no connection yet or whose client did not register this channel;
        // sending to such a connection is not possible.
        if (player.connection == null || !NetworkRegistry.hasChannel(
                player.connection, AstralSkillStatusPayload.TYPE.id())) {
            return;
        }
        // Negative tick counts are clamped, so a remaining value of -5 is sent as 0.
        PacketDistributor.sendToPlayer(player,
                new AstralSkillStatusPayload(skill, Math.max(0, remainingTicks), activated));
    }

    public static void sendVfx(ServerLevel level, int effect, Vec3 center, float yaw, float pitch) {
        // One payload instance is built and reused for every observer, since its contents are the
        // same for all.
        AstralVfxPayload payload =
                new AstralVfxPayload(effect, center.x, center.y, center.z, yaw, pitch);
        for (ServerPlayer observer : level.players()) {
            // Compares squared distance against 96 squared (9216) to avoid a square root. An
            // observer 100 blocks away has 10000 and is skipped, while one exactly 96 away is
            // included because the test is a negated greater-than.
            if (!(observer.distanceToSqr(center) > 96.0 * 96.0)
                    && observer.connection != null && NetworkRegistry.hasChannel(
                            observer.connection, AstralVfxPayload.TYPE.id())) {
                PacketDistributor.sendToPlayer(observer, payload);
            }
        }
    }

}
