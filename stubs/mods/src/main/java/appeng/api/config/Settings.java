// Stand-in for AE2's Settings: the configuration options the parts here use.
package appeng.api.config;

public final class Settings {
    public static final Setting<RedstoneMode> REDSTONE_CONTROLLED = new Setting<>("redstone_controlled", RedstoneMode.class);
    public static final Setting<RedstoneMode> REDSTONE_EMITTER = new Setting<>("redstone_emitter", RedstoneMode.class);
    public static final Setting<FuzzyMode> FUZZY_MODE = new Setting<>("fuzzy_mode", FuzzyMode.class);
    public static final Setting<AccessRestriction> ACCESS = new Setting<>("access", AccessRestriction.class);
    public static final Setting<StorageFilter> STORAGE_FILTER = new Setting<>("storage_filter", StorageFilter.class);
    public static final Setting<YesNo> FILTER_ON_EXTRACT = new Setting<>("filter_on_extract", YesNo.class);

    private Settings() {
    }
}
