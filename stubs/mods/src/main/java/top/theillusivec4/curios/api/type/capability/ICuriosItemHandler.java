// Stand-in for Curios' ICuriosItemHandler: an entity's curio inventory, by slot type.
package top.theillusivec4.curios.api.type.capability;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class ICuriosItemHandler {
    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public ICuriosItemHandler(LivingEntity wearer, Map<String, Integer> slotCounts) {
        this.wearer = wearer;
        slotCounts.forEach((identifier, count) -> curios.put(identifier, new StacksHandler(identifier, count)));
    }

    public LivingEntity getWearer() {
        return wearer;
    }

    public Map<String, ICurioStacksHandler> getCurios() {
        return curios;
    }

    public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
        return Optional.ofNullable(curios.get(identifier));
    }

    /** Every non-empty worn stack the filter accepts, in slot order. */
    public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
        List<SlotResult> results = new ArrayList<>();
        for (ICurioStacksHandler handler : curios.values()) {
            IDynamicStackHandler stacks = handler.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                ItemStack stack = stacks.getStackInSlot(i);
                if (!stack.isEmpty() && filter.test(stack)) {
                    // Every found slot is marked as not cosmetic and visible, whereas Curios takes
                    // visibility from that slot's render toggle.
                    results.add(new SlotResult(new SlotContext(handler.getIdentifier(), wearer, i, false, true), stack));
                }
            }
        }
        return results;
    }

    public List<SlotResult> findCurios(Item item) {
        return findCurios(stack -> stack.is(item));
    }

    private static final class StacksHandler implements ICurioStacksHandler, IDynamicStackHandler {
        private final String identifier;
        private final ItemStack[] stacks;

        StacksHandler(String identifier, int count) {
            this.identifier = identifier;
            // Slot counts stay as given, whereas in Curios they come from slot data and attribute
            // modifiers can change them.
            this.stacks = new ItemStack[count];
            java.util.Arrays.fill(stacks, ItemStack.EMPTY);
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return this;
        }

        @Override
        public int getSlots() {
            return stacks.length;
        }

        @Override
        public String getIdentifier() {
            return identifier;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            stacks[slot] = stack;
        }
    }
}
