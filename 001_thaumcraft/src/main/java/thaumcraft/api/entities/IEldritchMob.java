package thaumcraft.api.entities;

/** Marks a mob of the eldritch kind. */
public interface IEldritchMob {
}
