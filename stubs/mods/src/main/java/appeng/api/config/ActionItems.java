// Stand-in for AE2's ActionItems: the action icons of screen buttons.
package appeng.api.config;

public enum ActionItems {
    S_STASH, S_STASH_TO_PLAYER_INV
}
