// Stand-in for AE2's Platform: text formatting of mod names and power, and dropping items.
package appeng.util;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

public final class Platform {
    private static final String[] UNITS = {"", "k", "M", "G", "T", "P"};

    private Platform() {
    }

    /** The mod's display name, or its id when it is not loaded. */
    public static String formatModName(String modId) {
        return ModList.get().getModContainerById(modId).map(c -> c.getModInfo().getDisplayName()).orElse(modId);
    }

    /** An AE amount as text with a metric prefix: "950 AE", "1.5k AE" (" AE/t" for rates). */
    public static String formatPower(double p, boolean isRate) {
        String unit = isRate ? " AE/t" : " AE";
        int i = 0;
        double v = p;
        while (v >= 1000 && i < UNITS.length - 1) {
            v /= 1000;
            i++;
        }
        return (i == 0 ? String.valueOf((long) p) : String.format(java.util.Locale.ROOT, "%.1f%s", v, UNITS[i])) + unit;
    }

    public static void spawnDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        if (level.isClientSide()) {
            return;
        }
        for (ItemStack stack : drops) {
            Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        }
    }
}
