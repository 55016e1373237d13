// Stand-in for Jade's IElement: a drawn piece of a tooltip line.
package snownee.jade.api.ui;

public interface IElement {
}
