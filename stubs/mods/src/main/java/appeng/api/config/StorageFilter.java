// Stand-in for AE2's StorageFilter: called members only.
package appeng.api.config;

public enum StorageFilter {
}
