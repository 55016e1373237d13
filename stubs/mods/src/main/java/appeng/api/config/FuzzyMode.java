// Stand-in for AE2's FuzzyMode: called members only.
package appeng.api.config;

public enum FuzzyMode {
}
