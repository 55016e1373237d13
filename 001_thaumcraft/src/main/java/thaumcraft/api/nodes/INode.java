/*
 * Node contract on top of an aspect container: a string id, a base aspect list, a settable type
 * and modifier, and per-aspect base vis get/set.
 */
package thaumcraft.api.nodes;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IAspectContainer;

public interface INode extends IAspectContainer {

	String getId();

	AspectList getAspectsBase();

	NodeType getNodeType();

	void setNodeType(NodeType nodeType);

	void setNodeModifier(NodeModifier nodeModifier);

	NodeModifier getNodeModifier();

	int getNodeVisBase(Aspect aspect);

	void setNodeVisBase(Aspect aspect, int v);
}
