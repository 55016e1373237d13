// Stand-in for AE2's MemoryCardMessages: what a memory card tells its user.
package appeng.api.implementations.items;

public enum MemoryCardMessages {
    INVALID_MACHINE, SETTINGS_LOADED, SETTINGS_SAVED, SETTINGS_RESET, SETTINGS_CLEARED
}
