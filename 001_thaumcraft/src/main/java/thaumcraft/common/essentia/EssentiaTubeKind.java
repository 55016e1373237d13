package thaumcraft.common.essentia;

/**
 * The kinds of essentia tube; each tube block is made with one and its block entity behaves by it.
 */
public enum EssentiaTubeKind {
    NORMAL,
    VALVE,
    BUFFER,
    FILTER,
    ONEWAY,
    RESTRICT
}
