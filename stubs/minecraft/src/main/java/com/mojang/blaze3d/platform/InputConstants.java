// Stand-in for Mojang's InputConstants: GLFW key codes, key identities and which keys are held (recorded by the KeyboardHandler).
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InputConstants {
    public static final int KEY_0 = 48;
    public static final int KEY_1 = 49;
    public static final int KEY_2 = 50;
    public static final int KEY_3 = 51;
    public static final int KEY_4 = 52;
    public static final int KEY_5 = 53;
    public static final int KEY_6 = 54;
    public static final int KEY_7 = 55;
    public static final int KEY_8 = 56;
    public static final int KEY_9 = 57;
    public static final int KEY_SPACE = 32;
    public static final int KEY_U = 85;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_LALT = 342;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_RCONTROL = 345;
    public static final int KEY_RALT = 346;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    private InputConstants() {
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /**
     * This stub ignores the window handle and answers from the keys recorded through setKeyDown,
     * unlike Minecraft, which asks GLFW for the key's state in that window.
     */
    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    /** Called by the KeyboardHandler for every key press (action 1/2) and release (action 0). */
    public static void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, code -> new Key(this, code));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Gives type and code, such as KEYSYM:85, where Minecraft's Key gives its name.
            return type + ":" + value;
        }
    }
}
