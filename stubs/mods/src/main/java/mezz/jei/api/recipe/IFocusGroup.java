// Stand-in for JEI's IFocusGroup: the ingredients the user is looking up (none while JEI indexes recipes).
package mezz.jei.api.recipe;

public interface IFocusGroup {
    IFocusGroup EMPTY = new IFocusGroup() {
    };
}
