package thaumic.tinkerer.compat.computercraft;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import thaumcraft.common.entities.golem.GolemMarker;

import thaumic.tinkerer.common.blockentity.GolemConnectorBlockEntity;

/**
 * The golem connector as computers see it: the linked golem's markers and home can be read and
 * set. Markers are tables {x, y, z, side, color}; sides are named as Minecraft names directions.
 */
public final class GolemConnectorPeripheral extends AbstractBlockEntityPeripheral<GolemConnectorBlockEntity> {
    public GolemConnectorPeripheral(GolemConnectorBlockEntity target) {
        super(target);
    }

    @Override
    public String getType() {
        return "tt_golemconnector";
    }

    @LuaFunction(mainThread = true)
    public final boolean isConnected() {
        return target.connectedGolem().isPresent();
    }

    @LuaFunction(mainThread = true)
    public final void disconnect() {
        target.disconnect();
    }

    @LuaFunction(mainThread = true)
    public final List<Map<String, Object>> getMarkers() {
        List<Map<String, Object>> result = new ArrayList<>();
        for (GolemMarker marker : target.markers()) {
            Map<String, Object> table = new LinkedHashMap<>();
            table.put("x", marker.pos().getX());
            table.put("y", marker.pos().getY());
            table.put("z", marker.pos().getZ());
            table.put("side", marker.side().getSerializedName());
            table.put("color", (int) marker.color());
            result.add(table);
        }
        return result;
    }

    /**
     * Adds a marker on the given side of this connector; color -1 matches any colour. Returns
     * false when no golem is connected.
     */
    @LuaFunction(mainThread = true)
    public final boolean addMarker(String side, int color) throws LuaException {
        List<GolemMarker> markers = new ArrayList<>(target.markers());
        markers.add(target.newMarker(direction(side), color));
        return target.setMarkers(markers);
    }

    @LuaFunction(mainThread = true)
    public final boolean clearMarkers() {
        return target.setMarkers(List.of());
    }

    @LuaFunction(mainThread = true)
    public final boolean setHome(int x, int y, int z, String facing) throws LuaException {
        return target.setHome(new BlockPos(x, y, z), direction(facing));
    }

    private static Direction direction(String name) throws LuaException {
        Direction direction = Direction.byName(name);
        if (direction == null) {
            throw new LuaException("Invalid side: " + name + ".");
        }
        return direction;
    }
}
