// Stand-in for the Botania mod: present, so mods' Botania compatibility loads; its flowers are the ones those mods add.
package vazkii.botania;

import net.neoforged.fml.common.Mod;

@Mod("botania")
public final class Botania {
}
