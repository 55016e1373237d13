/*
 * Terminal part for an AE2 network. Its only own behaviour is choosing the mod's essentia terminal
 * menu; placement, power and display come from AbstractTerminalPart.
 */
package garlebex.common.parts;

import appeng.api.parts.IPartItem;
import appeng.parts.reporting.AbstractTerminalPart;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

import garlebex.GarleBex;
import garlebex.init.ModMenuTypes;

/**
 * Essentia terminal: shows the network's essentia; the only terminal that keeps essentia enabled.
 */
public class EssentiaTerminalPart extends AbstractTerminalPart {
    /**
     * Resource ids built by GarleBex.id from part/ paths for the base, off and on variants.
     */
    public static final ResourceLocation RL_BASE = GarleBex.id("part/essentia_terminal_base");
    public static final ResourceLocation RL_OFF = GarleBex.id("part/essentia_terminal_off");
    public static final ResourceLocation RL_ON = GarleBex.id("part/essentia_terminal_on");

    public EssentiaTerminalPart(IPartItem<?> partItem) {
        super(partItem);
    }

    @Override
    public MenuType<?> getMenuType(Player player) {
        // Every player gets the same menu type.
        return ModMenuTypes.ESSENTIA_TERMINAL.get();
    }
}
