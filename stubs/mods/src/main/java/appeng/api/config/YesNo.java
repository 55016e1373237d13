// Stand-in for AE2's YesNo: called members only.
package appeng.api.config;

public enum YesNo {
}
