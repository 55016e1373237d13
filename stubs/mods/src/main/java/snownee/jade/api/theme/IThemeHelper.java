// Stand-in for Jade's IThemeHelper: styles tooltip text; with no theme the text stays as it is.
package snownee.jade.api.theme;

import net.minecraft.network.chat.Component;

public interface IThemeHelper {
    static IThemeHelper get() {
        return title -> title;
    }

    Component title(Component title);
}
