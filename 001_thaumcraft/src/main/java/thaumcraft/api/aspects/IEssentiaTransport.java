package thaumcraft.api.aspects;

import net.minecraft.core.Direction;

/** A block that moves essentia through its faces: tubes, jars, machines. */
public interface IEssentiaTransport {
    boolean isConnectable(Direction face);

    boolean canInputFrom(Direction face);

    boolean canOutputTo(Direction face);

    void setSuction(Aspect aspect, int amount);

    /** The aspect this face pulls for, or null for any. */
    Aspect getSuctionType(Direction face);

    int getSuctionAmount(Direction face);

    /** Takes up to the amount out through the face; returns how much was taken. */
    int takeEssentia(Aspect aspect, int amount, Direction face);

    /** Puts up to the amount in through the face; returns how much was taken in. */
    int addEssentia(Aspect aspect, int amount, Direction face);

    /** How much {@link #addEssentia} would take in, without changing anything. */
    int simulateAddEssentia(Aspect aspect, int amount, Direction face);

    Aspect getEssentiaType(Direction face);

    int getEssentiaAmount(Direction face);

    /** The least suction a neighbour needs to draw from this block. */
    int getMinimumSuction();

    /** Whether this block draws the tube stub itself, so a connecting tube need not extend to it. */
    default boolean renderExtendedTube() {
        return false;
    }
}
