// Stand-in for AE2's StorageHelper: called members only.
package appeng.api.storage;

public class StorageHelper {
}
