// Stand-in for AE2's MenuTypeBuilder: called members only.
package appeng.menu.implementations;

public class MenuTypeBuilder<C, I> {
}
