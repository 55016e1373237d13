/*
 * Exposes any block entity that holds aspects to ComputerCraft, listing its aspect tags and giving
 * per-aspect amounts. The aspect data comes from the separately passed container, while the block
 * entity is kept for equality and for the jar check.
 */
package thaumic.tinkerer.compat.computercraft;

import dan200.computercraft.api.lua.LuaFunction;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IAspectContainer;
import thaumcraft.common.blockentities.JarBlockEntity;

public final class AspectContainerPeripheral extends AbstractBlockEntityPeripheral<BlockEntity> {
    /**
     * Source of the aspect data; it may be a different object from the wrapped target.
     */
    private final IAspectContainer container;

    public AspectContainerPeripheral(BlockEntity target, IAspectContainer container) {
        super(target);
        this.container = container;
    }

    @Override
    public String getType() {
        return "tt_aspectContainer";
    }

    @LuaFunction(mainThread = true)
    public final Map<Double, String> getAspects() {
        Map<Double, String> result = new LinkedHashMap<>();
        // A jar with a filter reports only its filter tag, whatever aspects it currently holds.
        if (target instanceof JarBlockEntity jar && jar.getFilter() != null) {
            result.put(1.0, jar.getFilter().tag());
            return result;
        }
        AspectList aspects = container.getAspects();
        if (aspects == null || aspects.isEmpty()) {
            return result;
        }

        // Keys count up from 1.0 so the map reads as a Lua sequence. For example, two aspects
        // produce {1.0=first, 2.0=second}.
        double index = 1.0;
        for (Aspect aspect : aspects.getAspectsSorted()) {
            double d = index;
            index = d + 1.0;
            result.put(d, aspect.tag());
        }
        return result;
    }

    @LuaFunction(mainThread = true)
    public final int getAspectCount(String aspectName) {
        Aspect aspect = Aspect.get(aspectName);
        var aspects = container.getAspects();
        // An unknown aspect name or a null aspect list yields 0 instead of failing.
        return aspect != null && aspects != null ? aspects.amount(aspect) : 0;
    }
}
