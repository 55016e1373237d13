package thaumic.tinkerer.compat.computercraft;

import dan200.computercraft.api.lua.LuaFunction;

import java.util.LinkedHashMap;
import java.util.Map;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

import thaumic.tinkerer.common.blockentity.AspectalyzerBlockEntity;

/**
 * The aspectalyzer as computers see it: the aspects of the item it holds, by name and amount.
 */
public final class AspectalyzerPeripheral extends AbstractBlockEntityPeripheral<AspectalyzerBlockEntity> {
    public AspectalyzerPeripheral(AspectalyzerBlockEntity target) {
        super(target);
    }

    @Override
    public String getType() {
        return "tt_aspectanalyzer";
    }

    @LuaFunction(mainThread = true)
    public final boolean hasItem() {
        return !target.getItem(0).isEmpty();
    }

    /**
     * An empty slot or an item without aspects gives an empty table.
     */
    @LuaFunction(mainThread = true)
    public final Map<String, Integer> getAspects() {
        Map<String, Integer> result = new LinkedHashMap<>();
        AspectList aspects = target.aspects();
        for (Aspect aspect : aspects.getAspectsSorted()) {
            result.put(aspect.tag(), aspects.amount(aspect));
        }
        return result;
    }
}
