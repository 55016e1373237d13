// Stand-in for FML's IConfigSpec: a config layout a mod registers.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
