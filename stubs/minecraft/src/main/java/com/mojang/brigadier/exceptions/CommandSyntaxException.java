// Stand-in for Brigadier's CommandSyntaxException: a command line that could not be parsed or run.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, StringReader reader) {
        super(message, null, false, false);
        this.input = reader == null ? null : reader.getString();
        this.cursor = reader == null ? -1 : reader.getCursor();
    }

    public String getRawMessage() {
        return super.getMessage();
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        // Shows all input before the cursor; Brigadier shows its last ten characters after an
        // ellipsis.
        return input == null || cursor < 0 ? getRawMessage() : getRawMessage() + " at position " + cursor + ": " + input.substring(0, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
