// Stand-in for JEI's ISubtypeInterpreter: tells apart stacks of one item by their data.
package mezz.jei.api.ingredients.subtypes;

public interface ISubtypeInterpreter<T> {
    Object getSubtypeData(T ingredient, UidContext context);

    String getLegacyStringSubtypeInfo(T ingredient, UidContext context);
}
