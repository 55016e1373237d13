/*
 * Looks up items and blocks in the built-in registries and returns a new one-count stack, or empty
 * when the id is unknown. String lookups accept either a full namespaced id or a camel-case name
 * that is mapped into the thaumcraft namespace.
 */
package thaumcraft.api;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ItemApi {
   /**
    * containsKey is checked first so that an unknown id yields empty, not a stack of the
    * registry's default entry.
    */
   public static Optional<ItemStack> findItem(ResourceLocation id) {
      return BuiltInRegistries.ITEM.containsKey(id) ? Optional.of(new ItemStack(BuiltInRegistries.ITEM.get(id))) : Optional.empty();
   }

   public static Optional<ItemStack> findBlock(ResourceLocation id) {
      return BuiltInRegistries.BLOCK.containsKey(id) ? Optional.of(new ItemStack(BuiltInRegistries.BLOCK.get(id))) : Optional.empty();
   }

   /**
    * The meta argument is ignored. Returns null, not an empty stack, when nothing matches.
    */
   public static ItemStack getItem(String itemString, int ignoredMeta) {
      return resolve(itemString, false).orElse(null);
   }

   public static ItemStack getBlock(String blockString, int ignoredMeta) {
      return resolve(blockString, true).orElse(null);
   }

   private static Optional<ItemStack> resolve(String value, boolean block) {
      ResourceLocation explicit = ResourceLocation.tryParse(value);
      // Only strings containing a colon are treated as full ids. Without this check tryParse would
      // also accept a bare path and place it in the default namespace.
      if (explicit != null && value.indexOf(58) >= 0) {
         return block ? findBlock(explicit) : findItem(explicit);
      }
      // Example: "blockCrystalCluster" becomes "CrystalCluster", then "Crystal_Cluster", then
      // "crystal_cluster", giving thaumcraft:crystal_cluster. Characters that are not valid in a
      // path make fromNamespaceAndPath throw.
      String path = value.replaceFirst("^(item|block)", "").replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
      ResourceLocation id = ResourceLocation.fromNamespaceAndPath("thaumcraft", path);
      return block ? findBlock(id) : findItem(id);
   }
}
