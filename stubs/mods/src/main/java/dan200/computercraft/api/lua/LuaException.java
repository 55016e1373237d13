// Stand-in for ComputerCraft's LuaException: an error a Lua function reports back to the calling computer.
package dan200.computercraft.api.lua;

public class LuaException extends Exception {
    public LuaException(String message) {
        super(message);
    }
}
