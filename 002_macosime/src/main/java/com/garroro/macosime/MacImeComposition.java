/*
 * Decides whether a key press in a macOS window should be dropped because the window's Cocoa
 * content view still holds IME marked text, reading that state by reflection through the
 * Objective-C runtime. shouldSwallow keeps only non-release presses of editing and navigation
 * keys, reads the current marked string, and remembers the last swallowed string. A Backspace or
 * Delete that finds that string unchanged counts as a stuck buffer: the text is unmarked, and
 * later presses pass through until the marked string changes. onCharTyped also unmarks when a
 * non-ASCII character arrives. All state is static, volatile and unlocked, and the content view
 * pointer is resolved once and shared by reading and unmarking.
 */
package com.garroro.macosime;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Objects;

import org.lwjgl.glfw.GLFWNativeCocoa;

/**
 * Detects when a macOS text view still owns Cocoa marked text and tells
 * callers to swallow the composition-editing key entirely.
 */
public final class MacImeComposition {
    /**
     * Evaluated once at class load, and a missing os.name counts as not macOS. Each public entry
     * point returns early when this is false, and tryCreate then returns null, so no reflection
     * runs.
     */
    private static final boolean MAC = System.getProperty("os.name", "")
        .toLowerCase(Locale.ROOT)
        .contains("mac");

    /**
     * GLFW reports presses and repeats with non-zero actions, and only those are considered.
     */
    private static final int GLFW_RELEASE = 0;

    private static final int KEY_TAB = 258;
    private static final int KEY_ENTER = 257;
    private static final int KEY_KP_ENTER = 335;
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_DOWN = 264;
    private static final int KEY_UP = 265;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;

    /**
     * These make each one-time log message appear at most once per run; loggedFailure is shared by
     * read and unmark failures, so only the first of either kind is logged.
     */
    private static volatile boolean loggedReady;
    private static volatile boolean loggedFailure;
    /**
     * Zero means not yet resolved; once non-zero, it is returned for every window handle
     * afterwards.
     */
    private static volatile long cachedViewPeer;
    /**
     * Marked string seen at the last swallow or stale detection, compared against the next read to
     * see whether the buffer shrank.
     */
    private static volatile String lastSwallowedMarked = "";
    /**
     * True only when the last swallowed key was Backspace or Delete; only then can an identical
     * second read count as stuck.
     */
    private static volatile boolean lastWasSwallowed;
    /**
     * Set after a stuck buffer is unmarked; while set and the read still equals
     * lastSwallowedMarked, keys pass through instead of being swallowed.
     */
    private static volatile boolean staleMarked;

    /**
     * Null off macOS or when the bridge classes cannot be loaded; every use checks for null and
     * then acts as if no marked text exists.
     */
    private static final ObjCBridge BRIDGE = ObjCBridge.tryCreate();

    private MacImeComposition() {}

    public static boolean isMac() {
        return MAC;
    }

    public static void onCharTyped(final int codePoint) {
        if (!MAC) {
            return;
        }
        // Only code points of 128 and above trigger the unmark, e.g. U+3042 (12354) does, while
        // 'a' (97) leaves state untouched.
        if (BRIDGE != null && codePoint >= 128) {
            clearStaleMarkedText();
        }
    }

    /**
     * @return {@code true} if the platform produced this key as part of a live
     * composition-editing session and it should be swallowed
     */
    public static boolean shouldSwallow(final long windowHandle, final int key, final int action) {
        if (!MAC) {
            return false;
        }
        // Releases and keys outside the composition set are never swallowed and do not change the
        // tracking state.
        if (action == GLFW_RELEASE || !isCompositionKey(key)) {
            return false;
        }

        final String marked = markedText(windowHandle);
        // No marked text means composition has ended, so tracking is cleared for the next session.
        if (marked.isEmpty()) {
            resetSwallowState();
            return false;
        }
        // After a stuck buffer was dropped, the view reporting the same string again lets the key
        // through; any different string ends stale mode and normal swallowing resumes.
        if (staleMarked) {
            if (marked.equals(lastSwallowedMarked)) {
                return false;
            }
            staleMarked = false;
        }
        // The "<marked>" placeholder is excluded because markedText returns it whenever the
        // content is unreadable, so two equal placeholders prove nothing. Trace: Backspace with
        // marked "かな" is swallowed and sets lastWasSwallowed; the next Backspace reads "かな" again
        // and takes this branch.
        if (lastWasSwallowed && (key == KEY_BACKSPACE || key == KEY_DELETE)
            && !"<marked>".equals(marked) && marked.equals(lastSwallowedMarked)) {
            // Two presses with the same marked string means the IME buffer didn't
            // shrink — it's stuck. Drop it so the user can keep deleting.
            clearStaleMarkedText();
            // The reset clears staleMarked and lastSwallowedMarked, so those two must be assigned
            // after it.
            resetSwallowState();
            staleMarked = true;
            lastSwallowedMarked = marked;
            MacosImeFix.LOGGER.info("IME marked text is stale; Backspace returned to the text field");
            return false;
        }

        lastSwallowedMarked = marked;
        // A navigation key between two Backspaces sets this false, so that pair is never taken as
        // stuck.
        lastWasSwallowed = key == KEY_BACKSPACE || key == KEY_DELETE;
        if (!loggedReady) {
            loggedReady = true;
            MacosImeFix.LOGGER.info("macOS IME composition detected (marked=\"{}\")", marked);
        }
        return true;
    }

    /**
     * These are the keys an IME consumes while a composition is open.
     */
    private static boolean isCompositionKey(final int key) {
        return key == KEY_BACKSPACE
            || key == KEY_DELETE
            || key == KEY_LEFT
            || key == KEY_RIGHT
            || key == KEY_UP
            || key == KEY_DOWN
            || key == KEY_HOME
            || key == KEY_END
            || key == KEY_ENTER
            || key == KEY_KP_ENTER
            || key == KEY_TAB;
    }

    /**
     * The cached view pointer is deliberately left in place.
     */
    private static void resetSwallowState() {
        lastWasSwallowed = false;
        lastSwallowedMarked = "";
        staleMarked = false;
    }

    /**
     * Unmarking needs a view that markedText has already resolved; with none cached only the
     * tracking is reset. A failed unmark is logged at most once and the state is reset either way.
     */
    private static void clearStaleMarkedText() {
        if (BRIDGE == null) {
            resetSwallowState();
            return;
        }
        final long view = cachedViewPeer;
        if (view == 0L) {
            resetSwallowState();
            return;
        }
        try {
            BRIDGE.unmarkText(view);
        } catch (final Throwable t) {
            if (!loggedFailure) {
                loggedFailure = true;
                MacosImeFix.LOGGER.warn("Failed to unmark stale IME text: {}", t.toString());
            }
        }
        resetSwallowState();
    }

    /**
     * Every failure, including a missing bridge or view, yields "", so callers treat errors as no
     * composition and never swallow.
     */
    private static String markedText(final long windowHandle) {
        if (BRIDGE == null) {
            return "";
        }
        try {
            final long view = contentViewPeer(windowHandle);
            if (view == 0L) {
                return "";
            }
            return Objects.requireNonNullElse(BRIDGE.markedText(view), "");
        } catch (final Throwable t) {
            if (!loggedFailure) {
                loggedFailure = true;
                MacosImeFix.LOGGER.warn("Failed to read macOS IME marked text: {}", t.toString());
            }
            return "";
        }
    }

    /**
     * Only a non-zero view is cached, so a failed lookup is retried on the next call;
     * glfwGetCocoaWindow turns the GLFW handle into the NSWindow pointer.
     */
    private static long contentViewPeer(final long windowHandle) throws Exception {
        final long cached = cachedViewPeer;
        if (cached != 0L) {
            return cached;
        }
        final long nsWindow = GLFWNativeCocoa.glfwGetCocoaWindow(windowHandle);
        if (nsWindow == 0L) {
            return 0L;
        }
        final long view = BRIDGE.contentView(nsWindow);
        if (view != 0L) {
            cachedViewPeer = view;
        }
        return view;
    }

    /**
     * Thin reflection wrapper over java-objc-bridge. Reflection keeps this optional
     * on Windows and Linux while still allowing macOS builds to inspect Cocoa state.
     */
    private static final class ObjCBridge {
        /**
         * Reflective handles into JNA Pointer, the static RuntimeUtils message senders and the
         * Runtime functions, resolved once in tryCreate.
         */
        private final Constructor<?> pointerCtor;
        private final Method msgPointer;
        private final Method msgInt;
        private final Method msgString;
        private final Method msg;
        private final Method nativeValue;
        private final Object runtime;
        private final Method objectGetClass;
        private final Method classGetSuperclass;
        private final Method classGetInstanceVariable;
        private final Method objectGetIvar;
        private final Method msgBoolean;

        private ObjCBridge(
            final Constructor<?> pointerCtor,
            final Method msgPointer,
            final Method msgInt,
            final Method msgString,
            final Method msg,
            final Method nativeValue,
            final Object runtime,
            final Method objectGetClass,
            final Method classGetSuperclass,
            final Method classGetInstanceVariable,
            final Method objectGetIvar,
            final Method msgBoolean
        ) {
            this.pointerCtor = pointerCtor;
            this.msgPointer = msgPointer;
            this.msgInt = msgInt;
            this.msgString = msgString;
            this.msg = msg;
            this.nativeValue = nativeValue;
            this.runtime = runtime;
            this.objectGetClass = objectGetClass;
            this.classGetSuperclass = classGetSuperclass;
            this.classGetInstanceVariable = classGetInstanceVariable;
            this.objectGetIvar = objectGetIvar;
            this.msgBoolean = msgBoolean;
        }

        /**
         * Any missing class, method or field is caught, logged and turned into null, disabling the
         * filter instead of failing class initialisation.
         */
        static ObjCBridge tryCreate() {
            if (!MAC) {
                return null;
            }
            try {
                final Class<?> pointerClz = Class.forName("com.sun.jna.Pointer");
                final Class<?> utilsClz = Class.forName("ca.weblite.objc.RuntimeUtils");
                final Class<?> runtimeClz = Class.forName("ca.weblite.objc.Runtime");
                final Constructor<?> ctor = pointerClz.getConstructor(long.class);
                final Method msgPointer = utilsClz.getMethod(
                    "msgPointer", pointerClz, String.class, Object[].class);
                final Method msgInt = utilsClz.getMethod(
                    "msgInt", pointerClz, String.class, Object[].class);
                final Method msgString = utilsClz.getMethod(
                    "msgString", pointerClz, String.class, Object[].class);
                final Method msg = utilsClz.getMethod(
                    "msg", pointerClz, String.class, Object[].class);
                final Method nativeValue = pointerClz.getMethod("nativeValue", pointerClz);
                final Method msgBoolean = utilsClz.getMethod(
                    "msgBoolean", pointerClz, String.class, Object[].class);
                // The Runtime singleton is the receiver for the object_ and class_ calls;
                // RuntimeUtils methods are static and invoked with a null receiver.
                final Object runtime = runtimeClz.getField("INSTANCE").get(null);
                final Method objectGetClass = runtimeClz.getMethod("object_getClass", pointerClz);
                final Method classGetSuperclass = runtimeClz.getMethod("class_getSuperclass", pointerClz);
                final Method classGetInstanceVariable = runtimeClz.getMethod(
                    "class_getInstanceVariable", pointerClz, String.class);
                final Method objectGetIvar = runtimeClz.getMethod("object_getIvar", pointerClz, pointerClz);
                return new ObjCBridge(
                    ctor,
                    msgPointer,
                    msgInt,
                    msgString,
                    msg,
                    nativeValue,
                    runtime,
                    objectGetClass,
                    classGetSuperclass,
                    classGetInstanceVariable,
                    objectGetIvar,
                    msgBoolean
                );
            } catch (final Throwable t) {
                MacosImeFix.LOGGER.warn(
                    "java-objc-bridge unavailable; IME backspace filter disabled: {}", t.toString());
                return null;
            }
        }

        long contentView(final long nsWindowPeer) throws Exception {
            final Object nsWindow = pointer(nsWindowPeer);
            final Object view = msgPointer.invoke(null, nsWindow, "contentView", new Object[0]);
            return peer(view);
        }

        /**
         * Reads the view's markedText instance variable; when it is absent or nil, hasMarkedText
         * decides between the "<marked>" placeholder and "".
         */
        String markedText(final long viewPeer) throws Exception {
            final Object view = pointer(viewPeer);
            final Object marked = markedTextObject(view);
            if (marked == null || peer(marked) == 0L) {
                final Object has = msgBoolean.invoke(null, view, "hasMarkedText", new Object[0]);
                return Boolean.TRUE.equals(has) ? "<marked>" : "";
            }
            // A zero length counts as no composition.
            final int length = ((Number) msgInt.invoke(null, marked, "length", new Object[0])).intValue();
            if (length <= 0) {
                return "";
            }
            final Object nsString = msgPointer.invoke(null, marked, "string", new Object[0]);
            // The string message yields a plain NSString; if it is nil, UTF8String is sent to the
            // marked object itself, and a non-String result becomes the placeholder.
            final Object utf8 = msgString.invoke(null, nsString == null || peer(nsString) == 0L ? marked : nsString, "UTF8String", new Object[0]);
            return utf8 instanceof final String text ? text : "<marked>";
        }

        void unmarkText(final long viewPeer) throws Exception {
            final Object view = pointer(viewPeer);
            msg.invoke(null, view, "unmarkText", new Object[0]);
        }

        /**
         * Walks from the view's runtime class up through its superclasses and reads the first ivar
         * named markedText; null once the chain reaches nil without one.
         */
        private Object markedTextObject(final Object view) throws Exception {
            Object cls = objectGetClass.invoke(runtime, view);
            while (cls != null && peer(cls) != 0L) {
                final Object ivar = classGetInstanceVariable.invoke(runtime, cls, "markedText");
                if (ivar != null && peer(ivar) != 0L) {
                    return objectGetIvar.invoke(runtime, view, ivar);
                }
                cls = classGetSuperclass.invoke(runtime, cls);
            }
            return null;
        }

        private Object pointer(final long peer) throws Exception {
            return pointerCtor.newInstance(peer);
        }

        /**
         * Null pointers and non-numeric results map to 0, which callers treat as nil.
         */
        private long peer(final Object pointer) throws Exception {
            if (pointer == null) {
                return 0L;
            }
            final Object value = nativeValue.invoke(null, pointer);
            return value instanceof final Number number ? number.longValue() : 0L;
        }
    }
}
