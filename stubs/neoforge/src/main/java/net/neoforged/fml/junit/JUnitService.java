// Stand-in for FML's JUnit hook: as a test run opens, the mods' mixins are applied and the game bootstraps, before any test class loads a target.
package net.neoforged.fml.junit;

import net.neoforged.fml.loading.Launcher;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public class JUnitService implements LauncherSessionListener {
    /** The tests run as a dedicated server unless the run sets neoforge.dist=CLIENT. */
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        Launcher.applyMixins("CLIENT".equals(System.getProperty("neoforge.dist")));
    }
}
