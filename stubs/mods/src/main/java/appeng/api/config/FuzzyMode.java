// Stand-in for AE2's FuzzyMode: how loosely damaged items match a filter.
package appeng.api.config;

public enum FuzzyMode {
    IGNORE_ALL, PERCENT_99, PERCENT_75, PERCENT_50, PERCENT_25
}
