/*
 * Mixin accessor exposing a structure template pool's weighted raw template list and its expanded
 * template list, so callers can read the raw entries, swap in a new raw list, or edit the expanded
 * list directly.
 */
package thaumcraft.mixin;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(StructureTemplatePool.class)
public interface StructureTemplatePoolAccessor {
    @Accessor("rawTemplates")
    List<Pair<StructurePoolElement, Integer>> thaumcraft$getRawTemplates();

    @Accessor("rawTemplates")
    @Mutable
    void thaumcraft$setRawTemplates(List<Pair<StructurePoolElement, Integer>> rawTemplates);

    /**
     * Getter only; callers change this list in place rather than replacing it.
     */
    @Accessor("templates")
    ObjectArrayList<StructurePoolElement> thaumcraft$getTemplates();
}
