// Stand-in for AE2's ActionButton: a small icon button for one action that runs its OnPress action.
package appeng.client.gui.widgets;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import appeng.api.config.ActionItems;

/**
 * A plain vanilla button labelled with the action's enum name, where AE2 draws the action's icon.
 */
public class ActionButton extends Button {
    private final ActionItems action;
    private boolean halfSize;
    private boolean disableBackground;

    public ActionButton(ActionItems action, OnPress onPress) {
        super(0, 0, 16, 16, Component.literal(action.name()), onPress, DEFAULT_NARRATION);
        this.action = action;
    }

    public ActionItems getAction() {
        return action;
    }

    public void setHalfSize(boolean halfSize) {
        this.halfSize = halfSize;
        this.width = this.height = halfSize ? 8 : 16;
    }

    public boolean isHalfSize() {
        return halfSize;
    }

    public void setDisableBackground(boolean disableBackground) {
        this.disableBackground = disableBackground;
    }

    public boolean isDisableBackground() {
        return disableBackground;
    }
}
