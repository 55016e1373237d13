// Stand-in for NeoForge's mod loading and a dedicated server: loads every mod on the classpath, fires the loading
// events, starts a stand-in server and runs console commands (or, with --gametest, the mods' game tests).
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Launcher {
    private static final List<String> HOST_IDS = List.of("neoforge", "minecraft");
    private final Dist dist;
    private final PrintStream out;
    private final ClassLoader loader = Launcher.class.getClassLoader();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Map<String, ModFile> filesByMod = new LinkedHashMap<>();
    private MinecraftServer server;

    public Launcher(Dist dist, PrintStream out) {
        this.dist = dist;
        FMLEnvironment.dist = dist;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        Launcher launcher = new Launcher(options.contains("--client") ? Dist.CLIENT : Dist.DEDICATED_SERVER, System.out);
        launcher.load();
        launcher.startServer();
        int player = options.indexOf("--player");
        if (player >= 0 && player + 1 < options.size()) {
            launcher.joinPlayer(options.get(player + 1));
        }
        int failed = 0;
        if (options.contains("--gametest")) {
            failed = launcher.runGameTests();
        } else {
            launcher.console(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        }
        launcher.stopServer();
        System.exit(failed == 0 ? 0 : 1);
    }

    /** Has Sponge Mixin apply the mixins of every mod on the classpath now, before their targets load (once in a JVM), then bootstraps the game. */
    public static void applyMixins(boolean client) {
        ClassLoader loader = Launcher.class.getClassLoader();
        List<ModFile> files = ModFile.scan(loader);
        LauncherMixinService.apply(files.stream().flatMap(file -> file.mixinConfigs.stream()).toList(), loader, client, System.out);
        bootstrap();
    }

    /**
     * The game's bootstrap, run first as the game runs it, once the mixins are in: the registries, then the vanilla fluids,
     * blocks and items in them. A vanilla class first touched by anything else would start the registries from inside its
     * own initialisation and see its fields unset.
     */
    private static void bootstrap() {
        try {
            Class.forName(BuiltInRegistries.class.getName(), true, Launcher.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finds, constructs and sets up every mod, as NeoForge's loader does before a server starts. */
    public void load() throws ReflectiveOperationException {
        List<ModFile> files = ModFile.scan(loader);
        LauncherMixinService.apply(files.stream().flatMap(file -> file.mixinConfigs.stream()).toList(), loader, dist.isClient(), out);
        bootstrap();
        Map<String, ModFile.Info> infos = new TreeMap<>();
        for (ModFile file : files) {
            for (ModFile.Info info : file.mods) {
                infos.put(info.getModId(), info);
                filesByMod.put(info.getModId(), file);
            }
        }
        for (String modId : dependencyOrder(infos)) {
            construct(infos.get(modId), filesByMod.get(modId));
        }
        loadConfigs(false);
        fireRegistration();
        printRegistryCounts();
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new LinkedHashMap<>();
        postToMods(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        postToMods(new net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent(net.minecraft.world.entity.SpawnPlacements.entries()));
        // NeoForge's own providers (the vanilla items' and blocks') come first, then the mods'.
        var capabilities = new net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent();
        net.neoforged.neoforge.capabilities.CapabilityHooks.registerVanillaProviders(capabilities);
        postToMods(capabilities);
        postToMods(new RegisterPayloadHandlersEvent());
        out.println("Payloads registered: " + NetworkRegistry.registrations().size());
        dispatchSetup(FMLCommonSetupEvent::new);
        if (dist.isClient()) {
            // As the game client: its registration events while it is made, client setup, then the first resource reload.
            net.neoforged.neoforge.client.loading.ClientModLoader.begin(this::postToModsUnchecked);
            dispatchSetup(FMLClientSetupEvent::new);
            out.println(net.neoforged.neoforge.client.loading.ClientModLoader.reloadResources(this::postToModsUnchecked));
        }
        dispatchSetup(net.neoforged.fml.event.lifecycle.InterModEnqueueEvent::new);
        dispatchSetup(net.neoforged.fml.event.lifecycle.InterModProcessEvent::new);
        dispatchSetup(FMLLoadCompleteEvent::new);
    }

    private static List<String> dependencyOrder(Map<String, ModFile.Info> infos) {
        List<String> order = new ArrayList<>();
        for (String modId : infos.keySet()) {
            visit(modId, infos, order);
        }
        return order;
    }

    private static void visit(String modId, Map<String, ModFile.Info> infos, List<String> order) {
        if (order.contains(modId) || !infos.containsKey(modId)) {
            return;
        }
        for (String dependency : infos.get(modId).dependencies()) {
            visit(dependency, infos, order);
        }
        order.add(modId);
    }

    private void construct(ModFile.Info info, ModFile file) throws ReflectiveOperationException {
        Class<?> modClass = null;
        for (String name : file.classesAnnotatedWith(Mod.class)) {
            Class<?> candidate = Class.forName(name, false, loader);
            Mod mod = candidate.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(info.getModId())) {
                modClass = candidate;
            }
        }
        List<String> missing = info.dependencies().stream().filter(d -> !HOST_IDS.contains(d) && !mods.containsKey(d)).toList();
        if (modClass == null || !missing.isEmpty()) {
            out.println("Skipped mod " + info.getModId() + ": " + (modClass == null ? "its @Mod class is not built" : "needs " + missing));
            return;
        }
        if (!Arrays.asList(modClass.getAnnotation(Mod.class).dist()).contains(dist)) {
            return;
        }
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(info, modBus);
        mods.put(info.getModId(), container);
        ModList.get().add(container);
        registerSubscribers(info.getModId(), file, modBus);
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(type -> type == IEventBus.class ? modBus
                : type == ModContainer.class ? container : type == Dist.class ? dist : null).toArray();
        try {
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + info.getModId() + " failed to construct", e.getCause());
        }
        out.println("Loaded mod " + info.getModId() + " " + info.getVersion() + " (" + info.getDisplayName() + ")");
    }

    /** Server configs load as the server starts, the others once the mods are constructed; each mod hears of its own. */
    private void loadConfigs(boolean serverConfigs) {
        for (ModContainer container : mods.values()) {
            for (net.neoforged.fml.config.ModConfig config : container.getConfigs()) {
                if ((config.type() == net.neoforged.fml.config.ModConfig.Type.SERVER) == serverConfigs) {
                    container.getEventBus().post(new net.neoforged.fml.event.config.ModConfigEvent.Loading(config));
                }
            }
        }
    }

    private void registerSubscribers(String modId, ModFile file, IEventBus modBus) throws ClassNotFoundException {
        for (String name : file.classesAnnotatedWith(EventBusSubscriber.class)) {
            Class<?> subscriber = Class.forName(name, true, loader);
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            boolean ours = annotation != null && (annotation.modid().isEmpty() || annotation.modid().equals(modId));
            if (ours && Arrays.asList(annotation.value()).contains(dist)) {
                (annotation.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
            }
        }
    }

    /** Fires RegisterEvent on every mod bus for each registry, until no new registry appears. */
    private void fireRegistration() {
        List<ResourceLocation> done = new ArrayList<>();
        List<Registry<?>> pending;
        while (!(pending = BuiltInRegistries.REGISTRY.stream().filter(r -> !done.contains(r.key().location())).toList()).isEmpty()) {
            for (Registry<?> registry : pending) {
                done.add(registry.key().location());
                postToMods(new RegisterEvent(registry.key(), registry));
            }
        }
    }

    private void printRegistryCounts() {
        for (String modId : mods.keySet()) {
            Map<String, Integer> counts = new TreeMap<>();
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
                long count = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).count();
                if (count > 0) {
                    counts.put(registry.key().location().toString(), (int) count);
                }
            }
            counts.forEach((registry, count) -> out.println("  " + modId + " " + registry + ": " + count));
        }
    }

    private void dispatchSetup(java.util.function.Function<ModContainer, ParallelDispatchEvent> factory) {
        for (ModContainer container : mods.values()) {
            container.getEventBus().post(factory.apply(container)).runEnqueuedWork();
        }
    }

    /** Posts a mod-bus event known only as an Event (the client loader's events all are mod-bus events). */
    private void postToModsUnchecked(Event event) {
        for (ModContainer container : mods.values()) {
            container.getEventBus().post(event);
        }
    }

    /** Posts one event on each mod's bus, in load order. */
    public <T extends Event & IModBusEvent> void postToMods(T event) {
        for (ModContainer container : mods.values()) {
            container.getEventBus().post(event);
        }
    }

    public void startServer() {
        server = new MinecraftServer(out);
        net.neoforged.neoforge.server.ServerLifecycleHooks.setCurrentServer(server);
        loadConfigs(true);
        net.neoforged.neoforge.common.VillagerTradingManager.loadTrades();
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), Commands.CommandSelection.DEDICATED));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.LevelEvent.Load(server.overworld()));
        out.println("Server started; type a command, or stop");
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Runs each console line as a command until stop or the end of input. */
    public void console(BufferedReader in) throws java.io.IOException {
        String line;
        while ((line = in.readLine()) != null && !"stop".equals(line.strip())) {
            if (!line.isBlank()) {
                // A line with a leading slash is typed by the joined player, as in chat; any other by the console.
                List<ServerPlayer> players = server.getPlayerList().getPlayers();
                boolean asPlayer = line.strip().startsWith("/") && !players.isEmpty();
                int told = asPlayer ? players.getFirst().receivedMessages.size() : 0;
                server.getCommands().performPrefixedCommand(asPlayer ? players.getFirst().createCommandSourceStack()
                        : server.createCommandSourceStack(), line.strip());
                server.runAllTasks();
                // The server goes on ticking between typed commands; one tick passes per line.
                tick(1);
                // What the player was told meanwhile shows as the game client shows it in chat.
                if (asPlayer) {
                    List<net.minecraft.network.chat.Component> messages = players.getFirst().receivedMessages;
                    messages.subList(Math.min(told, messages.size()), messages.size()).forEach(message -> out.println(message.getString()));
                }
            }
        }
    }

    /** A stand-in player joins the server's level, with a connection, and logs in. */
    public ServerPlayer joinPlayer(String name) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        new ServerGamePacketListenerImpl(server, new Connection(PacketFlow.SERVERBOUND), player, CommonListenerCookie.createInitial(player.getGameProfile(), false));
        level.addFreshEntity(player);
        server.getPlayerList().addPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        server.runAllTasks();
        out.println(name + " joined the game");
        return player;
    }

    /** The player dies and comes back: a new player object takes the old one's place, as the server does on respawn. */
    public ServerPlayer respawnPlayer(ServerPlayer original) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), original.getGameProfile());
        new ServerGamePacketListenerImpl(server, original.connection.getConnection(), player, CommonListenerCookie.createInitial(player.getGameProfile(), false));
        server.getPlayerList().remove(original);
        server.getPlayerList().addPlayer(player);
        player.copyAttachmentsFrom(original, true);
        original.remove(net.minecraft.world.entity.Entity.RemovalReason.KILLED);
        server.overworld().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(player, original, true));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        server.runAllTasks();
        return player;
    }

    /** Lets the given number of server ticks pass; an error in a tick is printed and the ticking stops. */
    public void tick(int ticks) {
        try {
            for (int i = 0; i < ticks; i++) {
                server.tickServer(() -> true);
            }
        } catch (RuntimeException e) {
            out.println("Server tick failed: " + e);
        }
    }

    public void leavePlayer(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
        player.connection.getConnection().disconnect();
        // The server takes the leaving player out of its level.
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        out.println(player.getGameProfile().getName() + " left the game");
    }

    public void stopServer() {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            leavePlayer(player);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerLevel level : server.getAllLevels()) {
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.LevelEvent.Unload(level));
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        net.neoforged.neoforge.server.ServerLifecycleHooks.setCurrentServer(null);
        out.println("Server stopped");
    }

    /** Runs every @GameTest method of the loaded mods' @GameTestHolder classes; returns the number that failed. */
    public int runGameTests() throws ClassNotFoundException {
        int passed = 0;
        int failed = 0;
        for (String modId : mods.keySet()) {
            for (String name : filesByMod.get(modId).classesAnnotatedWith(GameTestHolder.class)) {
                Class<?> holder = Class.forName(name, true, loader);
                if (holder.getAnnotation(GameTestHolder.class) == null) {
                    continue;
                }
                for (Method method : holder.getDeclaredMethods()) {
                    GameTest test = method.getAnnotation(GameTest.class);
                    if (test == null || !Modifier.isStatic(method.getModifiers())) {
                        continue;
                    }
                    String template = templateName(holder, method, test);
                    String failure = loader.getResource(template) == null
                            ? "missing template " + template : runGameTest(method, test);
                    if (failure == null) {
                        passed++;
                    } else {
                        failed++;
                        out.println("FAILED " + holder.getSimpleName() + "." + method.getName() + ": " + failure);
                    }
                }
            }
        }
        out.println(passed + " passed, " + failed + " failed");
        return failed;
    }

    /** The structure a test runs in: the holder's namespace, the class name as prefix unless turned off, the method name by default. */
    private static String templateName(Class<?> holder, Method method, GameTest test) {
        String path = test.template().isEmpty() ? method.getName().toLowerCase(java.util.Locale.ROOT) : test.template();
        net.neoforged.neoforge.gametest.PrefixGameTestTemplate prefix =
                holder.getAnnotation(net.neoforged.neoforge.gametest.PrefixGameTestTemplate.class);
        if (prefix == null || prefix.value()) {
            path = holder.getSimpleName().toLowerCase(java.util.Locale.ROOT) + "." + path;
        }
        return "data/" + holder.getAnnotation(GameTestHolder.class).value() + "/structure/" + path + ".nbt";
    }

    private int testCount;

    private String runGameTest(Method method, GameTest test) {
        // Each test gets its own stretch of the level, so the structures of different tests never meet.
        GameTestHelper helper = new GameTestHelper(server.overworld(), new net.minecraft.core.BlockPos(1000 + 32 * testCount++, 64, 1000));
        // The stretch stands on a stone floor, as a test's structure does on the game test server.
        for (net.minecraft.core.BlockPos pos : net.minecraft.core.BlockPos.betweenClosed(helper.absolutePos(new net.minecraft.core.BlockPos(0, -1, 0)), helper.absolutePos(new net.minecraft.core.BlockPos(31, -1, 31)))) {
            server.overworld().setBlock(pos, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 2);
        }
        try {
            method.invoke(null, helper);
            for (int tick = 0; tick < test.timeoutTicks() && !helper.hasSucceeded(); tick++) {
                // The level goes on ticking while the test waits, as the game test server does.
                server.tickServer(() -> true);
                helper.tick();
            }
            return helper.hasSucceeded() ? null : "timed out after " + test.timeoutTicks() + " ticks";
        } catch (InvocationTargetException e) {
            return String.valueOf(e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            return String.valueOf(e);
        }
    }
}
