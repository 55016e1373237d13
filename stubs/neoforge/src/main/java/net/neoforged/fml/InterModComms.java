// Stand-in for FML's InterModComms: messages queued for a mod by id and method, taken by that mod when it processes them.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

public final class InterModComms {
    private static final List<IMCMessage> QUEUE = new ArrayList<>();

    private InterModComms() {
    }

    public record IMCMessage(String modId, String method, Supplier<?> messageSupplier) {
    }

    public static synchronized boolean sendTo(String modId, String method, Supplier<?> thing) {
        QUEUE.add(new IMCMessage(modId, method, thing));
        return true;
    }

    /** Takes the messages for the mod whose method matches, in the order they were sent; they leave the queue. */
    public static synchronized Stream<IMCMessage> getMessages(String modId, Predicate<String> methodMatcher) {
        List<IMCMessage> taken = QUEUE.stream()
                .filter(message -> message.modId().equals(modId) && methodMatcher.test(message.method()))
                .toList();
        QUEUE.removeAll(taken);
        return taken.stream();
    }
}
