package thaumcraft.api.entities;

/** Marks a mob of the tainted kind. */
public interface ITaintedMob {
}
