// Stand-in for AE2's MEStorage: called members only.
package appeng.api.storage;

public interface MEStorage {
}
