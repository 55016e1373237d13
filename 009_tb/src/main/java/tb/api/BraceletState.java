package tb.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;

/**
 * What a casting bracelet is made of: its rod, its caps and how much vis it holds. Every state
 * created joins the public registry; its place there is the bracelet's old metadata value.
 */
public abstract class BraceletState {
    public static ArrayList<BraceletState> braceletStates = new ArrayList<>();

    public BraceletState() {
        braceletStates.add(this);
    }

    public static List<BraceletState> values() {
        return braceletStates;
    }

    public static BraceletState forLegacyMetadata(int metadata) {
        return metadata >= 0 && metadata < braceletStates.size() ? braceletStates.get(metadata) : null;
    }

    public int legacyMetadata() {
        return braceletStates.indexOf(this);
    }

    /** Vis each primal aspect holds. */
    public abstract int getCapacity(ItemStack stack);

    public abstract String getRodTag(ItemStack stack);

    public abstract String getCapTag(ItemStack stack);

    /** The rod of the tag, or its staff form when only that is registered (the primal rod is a staff rod). */
    public WandRod getRod(ItemStack stack) {
        WandRod rod = WandRod.get(getRodTag(stack));
        return rod != null ? rod : WandRod.get(getRodTag(stack) + "_staff");
    }

    public WandCap getCaps(ItemStack stack) {
        return WandCap.get(getCapTag(stack));
    }

    /** A bracelet state of fixed parts. */
    public static class BraceletStateGeneric extends BraceletState {
        public String name;
        public ResourceLocation tex;
        public String cap;
        public String rod;
        public int capacity;

        public BraceletStateGeneric(String name, ResourceLocation tex, String cap, String rod, int capacity) {
            this.name = name;
            this.tex = tex;
            this.cap = cap;
            this.rod = rod;
            this.capacity = capacity;
        }

        @Override
        public int getCapacity(ItemStack stack) {
            return this.capacity;
        }

        @Override
        public String getRodTag(ItemStack stack) {
            return this.rod;
        }

        @Override
        public String getCapTag(ItemStack stack) {
            return this.cap;
        }
    }
}
