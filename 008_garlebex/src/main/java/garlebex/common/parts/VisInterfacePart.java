package garlebex.common.parts;

import appeng.api.parts.IPartItem;
import appeng.parts.p2p.P2PTunnelPart;

import net.minecraft.resources.ResourceLocation;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.VisRelayBlockEntity;

import garlebex.GarleBex;
import garlebex.api.grid.IDigiVisSource;
import garlebex.common.integration.tc.TCReflection;

/**
 * Vis interface P2P tunnel: the input end draws vis from the Thaumcraft vis relay standing on it;
 * machines on the same frequency (the arcane assembler) consume it through the tunnel.
 */
public class VisInterfacePart extends P2PTunnelPart<VisInterfacePart> implements IDigiVisSource {
    public static final ResourceLocation MODEL_VIS_INTERFACE = GarleBex.id("part/vis_interface");

    public VisInterfacePart(IPartItem<?> partItem) {
        super(partItem);
    }

    @Override
    public int consumeVis(ResourceLocation aspectId, int amount) {
        Aspect aspect = TCReflection.findAspectById(aspectId);
        if (!this.isActive() || aspect == null || amount <= 0) return 0;
        return this.getFacingBlockEntity() instanceof VisRelayBlockEntity relay ? relay.consumeVis(aspect, amount) : 0;
    }
}
