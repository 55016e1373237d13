/*
 * Extends the kinetic magnet peripheral with control of the attractor's age filter. The filter is
 * tracked only by its translation key, and it is changed only by cycling.
 */
package thaumic.tinkerer.compat.computercraft;

import dan200.computercraft.api.lua.LuaFunction;

import thaumic.tinkerer.common.blockentity.AttractorBlockEntity;

public final class CorporealMagnetPeripheral extends KineticMagnetPeripheral {
    private static final String ALL = "message.thaumic_tinkerer.attractor.age.all";
    private static final String ADULT = "message.thaumic_tinkerer.attractor.age.adult";
    private static final String CHILD = "message.thaumic_tinkerer.attractor.age.child";

    public CorporealMagnetPeripheral(AttractorBlockEntity target) {
        super(target);
    }

    @LuaFunction(mainThread = true)
    public final boolean getAdultSearch() {
        // This getter has a side effect: when the filter is ALL, it is cycled once before it is
        // read, so merely querying changes the attractor's state.
        if (ALL.equals(target.ageFilterTranslationKey())) {
            target.cycleAgeFilter();
        }
        return ADULT.equals(target.ageFilterTranslationKey());
    }

    @LuaFunction(mainThread = true)
    public final void setAdultSearch(boolean adults) {
        String wanted = adults ? ADULT : CHILD;
        // The filter is cycled at most three times. If the wanted key has not appeared by then,
        // the filter is left wherever it stopped.
        for (int attempt = 0; attempt < 3 && !wanted.equals(target.ageFilterTranslationKey()); attempt++) {
            target.cycleAgeFilter();
        }
    }
}
