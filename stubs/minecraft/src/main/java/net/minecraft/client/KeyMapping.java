// Stand-in for Minecraft's KeyMapping: a named key binding that counts presses and tracks whether it is held.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();
    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        this.category = category;
        ALL.add(this);
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /** Presses or releases every mapping bound to the key. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                // A press counts as a click only when the mapping was up before; the game keeps
                // this apart and counts clicks through a separate click call.
                if (down && !mapping.isDown) mapping.clickCount++;
                mapping.isDown = down;
            }
        }
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keyCode, int scanCode) {
        return key.getType() == InputConstants.Type.KEYSYM ? key.getValue() == keyCode
                : key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
    }

    /**
     * Only the key is compared here, unlike NeoForge's version, which also requires the mapping's
     * conflict context and key modifier to be active.
     */
    public boolean isActiveAndMatches(InputConstants.Key other) {
        return other != InputConstants.UNKNOWN && other == key;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }
}
