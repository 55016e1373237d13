// Stand-in for the relocated PinIn pinyin matcher: it has no pinyin tables, so every character stands only for itself and
// a query matches the text as plain text (contained in it, at its start, or the whole of it).
package com.garroro.tcsearchbox.pinin;

public class PinIn {
    public boolean contains(String text, String query) {
        return text.contains(query);
    }

    public boolean begins(String text, String query) {
        return text.startsWith(query);
    }

    public boolean matches(String text, String query) {
        return text.equals(query);
    }
}
