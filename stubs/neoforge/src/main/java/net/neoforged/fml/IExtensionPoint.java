// Stand-in for FML's IExtensionPoint: marks something a mod hands the loader through its container.
package net.neoforged.fml;

public interface IExtensionPoint {
}
