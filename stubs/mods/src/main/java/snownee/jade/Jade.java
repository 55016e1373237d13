// Stand-in for Jade's mod: once loading is done, it finds every @WailaPlugin class, runs its common registration (and
// its client one on the client) and prints how many providers each registered (no tooltip is drawn).
package snownee.jade;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.loading.ModFile;

import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.WailaRegistrations;

@Mod("jade")
public final class Jade {
    private static final WailaRegistrations REGISTRATIONS = new WailaRegistrations();

    public Jade(IEventBus modBus, Dist dist) {
        modBus.addListener(FMLLoadCompleteEvent.class, event -> start(dist));
    }

    private static void start(Dist dist) {
        ClassLoader loader = Jade.class.getClassLoader();
        for (ModFile file : ModFile.scan(loader)) {
            // Only the plug-ins of mods that loaded are run.
            if (file.mods.stream().noneMatch(info -> ModList.get().isLoaded(info.getModId()))) {
                continue;
            }
            for (String name : file.classesAnnotatedWith(WailaPlugin.class)) {
                try {
                    Class<?> type = Class.forName(name, true, loader);
                    if (!type.isAnnotationPresent(WailaPlugin.class) || !IWailaPlugin.class.isAssignableFrom(type)) {
                        continue;
                    }
                    IWailaPlugin plugin = (IWailaPlugin) type.getConstructor().newInstance();
                    plugin.register(REGISTRATIONS);
                    if (dist.isClient()) {
                        plugin.registerClient(REGISTRATIONS);
                    }
                    System.out.println("Jade plug-in " + name + ": " + REGISTRATIONS.describe());
                } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                    System.out.println("Jade: plug-in " + name + " failed to load: " + e);
                }
            }
        }
    }
}
