// Stand-in for AE2's CraftErrorScreen: the screen telling why a crafting job failed.
package appeng.client.gui.me.crafting;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CraftErrorScreen extends Screen {
    public CraftErrorScreen(Component title) {
        super(title);
    }
}
