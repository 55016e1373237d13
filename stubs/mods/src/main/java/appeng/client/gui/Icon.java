// Stand-in for AE2's Icon: called members only.
package appeng.client.gui;

public enum Icon {
}
