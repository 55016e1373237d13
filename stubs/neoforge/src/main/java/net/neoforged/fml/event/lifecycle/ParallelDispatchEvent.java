// Stand-in for FML's ParallelDispatchEvent: a setup event whose enqueued work runs after dispatch.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final ModContainer container;
    private final List<Runnable> work = new ArrayList<>();

    protected ParallelDispatchEvent(ModContainer container) {
        this.container = container;
    }

    public ModContainer getContainer() {
        return container;
    }

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            runnable.run();
            future.complete(null);
        });
        return future;
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> supplier) {
        CompletableFuture<T> future = new CompletableFuture<>();
        work.add(() -> future.complete(supplier.get()));
        return future;
    }

    /** Runs the work listeners enqueued, in order, as the loader does after dispatch. */
    public void runEnqueuedWork() {
        // A throwing task stops this loop and leaves its future and later ones incomplete, whereas
        // FML completes such futures exceptionally.
        for (Runnable runnable : work) {
            runnable.run();
        }
        work.clear();
    }
}
