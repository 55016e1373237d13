// Stand-in for FML's mixin loading: the Mixin service of the launcher's class loading. Sponge Mixin itself reads the mods'
// mixin configs and transforms each target class, which is then defined with its mixins applied before anything loads it.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.util.ReEntranceLock;

public final class LauncherMixinService implements IMixinService, IClassProvider, IClassBytecodeProvider, IMixinAuditTrail {
    private static ClassLoader loader;
    private static boolean client;
    private static IMixinTransformerFactory transformerFactory;
    /** The mixins applied so far, by config name. */
    private static final Map<String, Set<String>> applied = new TreeMap<>();
    /** The mixins that the transformer is applying to the current target. */
    private static final List<String> applying = new ArrayList<>();
    private final ReEntranceLock lock = new ReEntranceLock(1);

    /**
     * Has Mixin apply the given configs (their client lists only on the client) to every target class, once in a JVM,
     * and prints how many mixins each config applied.
     */
    static synchronized void apply(List<String> configs, ClassLoader classLoader, boolean onClient, PrintStream out) {
        if (loader == null) {
            loader = classLoader;
            client = onClient;
            try {
                applyAll(configs, out);
            } catch (ReflectiveOperationException | IOException e) {
                throw new IllegalStateException("Mixin could not start", e);
            }
        }
        for (String config : configs) {
            out.println("Mixin config " + config + ": " + applied.getOrDefault(config, Set.of()).size() + " mixins applied");
        }
    }

    private static void applyAll(List<String> configs, PrintStream out) throws ReflectiveOperationException, IOException {
        System.setProperty("mixin.service", LauncherMixinService.class.getName());
        MixinBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        Set<Config> pendingConfigs = new java.util.LinkedHashSet<>(Mixins.getConfigs());
        // As FML does once the mods are found: on to the default phase, whose configs the transformer selects.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = transformerFactory.createTransformer();
        // The first class through the transformer selects the configs and prepares their mixins, which names the targets.
        transformer.transformClassBytes(Launcher.class.getName(), Launcher.class.getName(), bytes(Launcher.class.getName()));
        Map<String, byte[]> targets = new LinkedHashMap<>();
        for (Config config : pendingConfigs) {
            for (String target : config.getConfig().getTargets()) {
                byte[] bytes = bytes(target.replace('/', '.'));
                if (bytes != null) {
                    targets.put(target.replace('/', '.'), bytes);
                }
            }
        }
        // Supertypes are defined before their subclasses, since defining a class loads its supertypes.
        List<String> pending = new ArrayList<>(targets.keySet());
        while (!pending.isEmpty()) {
            String next = pending.stream().filter(name -> !pending.contains(superName(targets.get(name))))
                    .findFirst().orElse(pending.getFirst());
            pending.remove(next);
            try {
                applying.clear();
                // Each target is transformed and defined here, up front, through a lookup in its
                // own package. Under FML, Mixin instead transforms each target as the game's class
                // loader loads it. A target already loaded by the time this runs cannot be defined
                // again, so it ends up in the catch below and keeps its classpath bytes without
                // any mixins.
                define(next, transformer.transformClassBytes(next, next, targets.get(next)), targets.keySet());
                // Each applied mixin is named "config:mixin from mod ..." by Mixin's audit trail.
                for (String mixin : applying) {
                    applied.computeIfAbsent(mixin.substring(0, mixin.indexOf(':')), c -> new TreeSet<>()).add(mixin);
                }
            } catch (RuntimeException | LinkageError | ReflectiveOperationException e) {
                out.println("Mixin target " + next + " could not be changed: " + e);
            }
        }
    }

    private static String superName(byte[] bytes) {
        String superName = new ClassReader(bytes).getSuperName();
        return superName == null ? null : superName.replace('/', '.');
    }

    private static byte[] bytes(String className) throws IOException {
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** Defines the changed class through a lookup on a class of the same package that does not load any target. */
    private static void define(String name, byte[] bytes, Set<String> targets) throws IOException, ReflectiveOperationException {
        Class<?> anchor = Class.forName(sibling(name, targets), false, loader);
        MethodHandles.privateLookupIn(anchor, MethodHandles.lookup()).defineClass(bytes);
    }

    /** A class of the target's package whose supertypes lie outside the targets (so loading it loads none of them). */
    private static String sibling(String name, Set<String> targets) throws IOException {
        String internal = name.replace('.', '/');
        String pkg = internal.substring(0, internal.lastIndexOf('/') + 1);
        URL url = loader.getResource(internal + ".class");
        List<String> names = new ArrayList<>();
        try {
            if ("jar".equals(url.getProtocol())) {
                String file = url.getPath().substring(0, url.getPath().indexOf("!/"));
                try (JarFile jar = new JarFile(Paths.get(new URL(file).toURI()).toFile())) {
                    for (var entry : java.util.Collections.list(jar.entries())) {
                        String entryName = entry.getName();
                        if (entryName.startsWith(pkg) && entryName.endsWith(".class") && entryName.indexOf('/', pkg.length()) < 0) {
                            names.add(entryName.substring(0, entryName.length() - ".class".length()).replace('/', '.'));
                        }
                    }
                }
            } else {
                try (Stream<Path> list = Files.list(Paths.get(url.toURI()).getParent())) {
                    list.map(p -> p.getFileName().toString()).filter(f -> f.endsWith(".class"))
                            .forEach(f -> names.add((pkg + f.substring(0, f.length() - ".class".length())).replace('/', '.')));
                }
            }
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        // A class nested in the target comes last: loading it does not load the target.
        names.sort(java.util.Comparator.comparing(candidate -> candidate.startsWith(name + "$")));
        for (String candidate : names) {
            if (candidate.equals(name) || targets.contains(candidate)) {
                continue;
            }
            ClassReader reader = new ClassReader(bytes(candidate));
            if (!targets.contains(superName(bytes(candidate)))
                    && Stream.of(reader.getInterfaces()).noneMatch(i -> targets.contains(i.replace('/', '.')))) {
                return candidate;
            }
        }
        throw new IllegalStateException("no other class in " + pkg);
    }

    @Override
    public String getName() {
        return "Launcher";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void prepare() {
    }

    @Override
    public MixinEnvironment.Phase getInitialPhase() {
        return MixinEnvironment.Phase.PREINIT;
    }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory factory) {
            transformerFactory = factory;
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void beginPhase() {
    }

    @Override
    public void checkEnv(Object bootSource) {
    }

    @Override
    public ReEntranceLock getReEntranceLock() {
        return lock;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return this;
    }

    @Override
    public void onApply(String className, String mixinName) {
        applying.add(mixinName);
    }

    @Override
    public void onPostProcess(String className) {
    }

    @Override
    public void onGenerate(String className, String generatorName) {
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return List.of();
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return loader.getResourceAsStream(name);
    }

    /** The side whose config lists apply: the client's only with --client. */
    @Override
    public String getSideName() {
        // The side comes only from the client flag given to apply. Under FML, Mixin learns the
        // side from the environment the game launched in.
        return client ? MixinEnvironment.Side.CLIENT.name() : MixinEnvironment.Side.SERVER.name();
    }

    @Override
    public MixinEnvironment.CompatibilityLevel getMinCompatibilityLevel() {
        return null;
    }

    @Override
    public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() {
        return null;
    }

    @Override
    public ILogger getLogger(String name) {
        return new Log(name);
    }

    @Override
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader);
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /** The class as the class loader holds it. */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        byte[] bytes = bytes(name.replace('/', '.'));
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    /** Mixin's warnings and errors go to the launcher's log. */
    private static final class Log extends LoggerAdapterAbstract {
        private final org.slf4j.Logger logger;

        Log(String name) {
            super(name);
            logger = org.slf4j.LoggerFactory.getLogger(name);
        }

        @Override
        public String getType() {
            return "SLF4J";
        }

        @Override
        public void catching(Level level, Throwable t) {
            log(level, "Catching", t);
        }

        @Override
        public void log(Level level, String message, Object... params) {
            FormattedMessage formatted = new FormattedMessage(message, params);
            log(level, formatted.getMessage(), formatted.getThrowable());
        }

        @Override
        public void log(Level level, String message, Throwable t) {
            switch (level) {
                case FATAL, ERROR -> logger.error(message, t);
                case WARN -> logger.warn(message, t);
                default -> logger.debug(message, t);
            }
        }

        @Override
        public <T extends Throwable> T throwing(T t) {
            return t;
        }
    }

    /** Mixin's global properties, held in memory. */
    public static final class Properties implements IGlobalPropertyService {
        private final Map<String, IPropertyKey> keys = new HashMap<>();
        private final Map<IPropertyKey, Object> values = new HashMap<>();

        @Override
        public IPropertyKey resolveKey(String name) {
            return keys.computeIfAbsent(name, n -> new IPropertyKey() {
                @Override
                public String toString() {
                    return n;
                }
            });
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            return (T) values.get(key);
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            values.put(key, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(key, defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            return String.valueOf(values.getOrDefault(key, defaultValue));
        }
    }
}
