// Stand-in for AE2's RepoSlot: called members only.
package appeng.client.gui.me.common;

public class RepoSlot {
}
