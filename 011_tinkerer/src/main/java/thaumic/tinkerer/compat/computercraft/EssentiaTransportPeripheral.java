package thaumic.tinkerer.compat.computercraft;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.IEssentiaTransport;

/**
 * Any essentia-moving block as computers see it: per face, the essentia it holds and the suction
 * it pulls with. Faces are named as Minecraft names directions ("up", "north", ...).
 */
public final class EssentiaTransportPeripheral extends AbstractBlockEntityPeripheral<BlockEntity> {
    private final IEssentiaTransport transport;

    public EssentiaTransportPeripheral(BlockEntity target, IEssentiaTransport transport) {
        super(target);
        this.transport = transport;
    }

    @Override
    public String getType() {
        return "tt_essentiaTransport";
    }

    @LuaFunction(mainThread = true)
    public final int getEssentiaAmount(String face) throws LuaException {
        return transport.getEssentiaAmount(face(face));
    }

    /**
     * Returns no values when the face holds no essentia.
     */
    @LuaFunction(mainThread = true)
    public final Object[] getEssentiaType(String face) throws LuaException {
        Aspect aspect = transport.getEssentiaType(face(face));
        return aspect == null ? new Object[0] : new Object[] { aspect.tag() };
    }

    @LuaFunction(mainThread = true)
    public final int getSuctionAmount(String face) throws LuaException {
        return transport.getSuctionAmount(face(face));
    }

    /**
     * Returns no values when the face pulls for any aspect.
     */
    @LuaFunction(mainThread = true)
    public final Object[] getSuctionType(String face) throws LuaException {
        Aspect aspect = transport.getSuctionType(face(face));
        return aspect == null ? new Object[0] : new Object[] { aspect.tag() };
    }

    private static Direction face(String name) throws LuaException {
        Direction direction = Direction.byName(name);
        if (direction == null) {
            throw new LuaException("Invalid face: " + name + ".");
        }
        return direction;
    }
}
