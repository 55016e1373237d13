package thaumic.tinkerer.common.item;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/**
 * Common-side facade for custom tool-mode HUD feedback. Server gameplay code can publish state
 * changes without directly referencing client-only Minecraft classes; client setup installs the sink.
 */
public final class ToolModeHudNotifier{
    /**
     * The default sink drops messages, so show is harmless on a dedicated server where no client
     * installs one.
     */
    private static final Consumer<Component> NO_OP = tooltip -> { };
    private static Consumer<Component> clientSink = NO_OP;

    private ToolModeHudNotifier(){
    }

    public static void installClientSink(Consumer<Component> sink){
        // Passing null restores the no-op sink rather than leaving a null that show would fail on.
        clientSink = Objects.requireNonNullElse(sink, NO_OP);
    }

    public static void show(Component tooltip){
        clientSink.accept(tooltip);
    }
}
