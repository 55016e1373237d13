// Stand-in for Curios' ICurioStacksHandler: one slot type of an entity's curio inventory.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    int getSlots();

    String getIdentifier();
}
