/*
 * Unit tests for aspect lookup and AspectList. They cover lookup by tag and by constant name, the
 * fixed primal order, compounds coming after their parts, and the amount rules of add, merge,
 * reduce and remove. They also check two sort orders and an NBT round trip that drops unknown
 * entries.
 */
package thaumcraft.api.aspects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.junit.jupiter.api.Test;

class AspectListTest {
    @Test
    void lookupFindsAspectsByTagAndPrimalsComeInFixedOrder() {
        assertSame(Aspect.ORDER, Aspect.get("ordo"));
        assertSame(Aspect.MAGIC, Aspect.getAspect("MAGIC"));
        // An unknown tag gives null rather than an exception.
        assertNull(Aspect.get("nonexistent"));
        assertEquals(List.of(Aspect.AIR, Aspect.FIRE, Aspect.WATER, Aspect.EARTH, Aspect.ORDER, Aspect.ENTROPY), Aspect.primals());
        // Every compound is made of two aspects defined before it, so ordered() lists components first.
        List<Aspect> ordered = Aspect.ordered();
        for (Aspect compound : Aspect.compounds()) {
            assertEquals(2, compound.components().size());
            for (Aspect component : compound.components()) {
                assertTrue(ordered.indexOf(component) < ordered.indexOf(compound), compound + " before " + component);
            }
        }
    }

    @Test
    void addSumsMergeKeepsLargerAndRemovingToZeroDrops() {
        // add sums amounts for the same aspect: fire 3 + 2 = 5, water 4.
        AspectList list = new AspectList().add(Aspect.FIRE, 3).add(Aspect.FIRE, 2).add(Aspect.WATER, 4);
        assertEquals(5, list.amount(Aspect.FIRE));
        // merge keeps the larger of the held and given amounts: fire stays 5 (5 beats 4), and
        // water becomes 9 (9 beats 4). The total is 5 + 9 = 14.
        list.merge(Aspect.FIRE, 4).merge(Aspect.WATER, 9);
        assertEquals(5, list.amount(Aspect.FIRE));
        assertEquals(9, list.amount(Aspect.WATER));
        assertEquals(14, list.totalAmount());
        // reduce returns false when asked for more than is held: 6 against 5 fire.
        assertFalse(list.reduce(Aspect.FIRE, 6));
        // Removing more than is held drops the aspect from the list instead of leaving a negative
        // amount.
        list.remove(Aspect.FIRE, 7);
        assertFalse(list.aspects().contains(Aspect.FIRE));
        assertEquals(List.of(Aspect.WATER), list.aspects());
    }

    @Test
    void sortsByTagAndByAmount() {
        AspectList list = new AspectList().add(Aspect.WATER, 1).add(Aspect.AIR, 5).add(Aspect.MAGIC, 3);
        // The same three entries, ordered two ways. By amount the order is AIR 5, MAGIC 3, WATER
        // 1.
        assertEquals(List.of(Aspect.AIR, Aspect.WATER, Aspect.MAGIC), list.sortedByTag());
        assertEquals(List.of(Aspect.AIR, Aspect.MAGIC, Aspect.WATER), list.sortedByAmountDescending());
    }

    @Test
    void saveAndLoadRoundTripSkippingUnknownTags() {
        AspectList list = new AspectList().add(Aspect.EARTH, 7).add(Aspect.VOID, 2);
        CompoundTag tag = new CompoundTag();
        list.save(tag, "Aspects");
        // A well-formed entry whose key names no aspect is appended to the saved list. load must
        // skip it, so the loaded list still equals the two original aspects.
        CompoundTag unknown = new CompoundTag();
        unknown.putString("key", "nonexistent");
        unknown.putInt("amount", 3);
        ((ListTag) tag.get("Aspects")).add(unknown);
        assertEquals(list, AspectList.load(tag, "Aspects"));
        // Loading under a key that was never saved gives an empty list, not an error.
        assertTrue(AspectList.load(tag, "Missing").isEmpty());
    }
}
