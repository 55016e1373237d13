// Stand-in for AE2's StorageFilter: which stacks a storage bus reports.
package appeng.api.config;

public enum StorageFilter {
    NONE, EXTRACTABLE_ONLY
}
