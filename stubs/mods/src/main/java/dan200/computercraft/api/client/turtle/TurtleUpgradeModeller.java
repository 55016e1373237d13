// Stand-in for ComputerCraft's TurtleUpgradeModeller: how a fitted upgrade is drawn on a turtle (nothing is drawn here).
package dan200.computercraft.api.client.turtle;

public interface TurtleUpgradeModeller<T> {
    static <T> TurtleUpgradeModeller<T> flatItem() {
        return new TurtleUpgradeModeller<>() {
        };
    }
}
