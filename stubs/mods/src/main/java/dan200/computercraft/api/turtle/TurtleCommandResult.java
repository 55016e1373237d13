// Stand-in for ComputerCraft's TurtleCommandResult: whether a turtle command worked, with the error message if not.
package dan200.computercraft.api.turtle;

import org.jetbrains.annotations.Nullable;

public final class TurtleCommandResult {
    private final boolean success;
    private final @Nullable String errorMessage;

    private TurtleCommandResult(boolean success, @Nullable String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    /**
     * Builds a new result on each call; ComputerCraft returns one shared empty success.
     */
    public static TurtleCommandResult success() {
        return new TurtleCommandResult(true, null);
    }

    public static TurtleCommandResult failure(@Nullable String errorMessage) {
        return new TurtleCommandResult(false, errorMessage);
    }

    public boolean isSuccess() {
        return success;
    }

    public @Nullable String getErrorMessage() {
        return errorMessage;
    }
}
