// Stand-in for JEI's IJeiRuntime: the running JEI a plug-in is handed once loading is done.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IScreenHelper getScreenHelper();
}
