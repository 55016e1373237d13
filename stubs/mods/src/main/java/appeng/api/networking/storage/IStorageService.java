// Stand-in for AE2's IStorageService: called members only.
package appeng.api.networking.storage;

public interface IStorageService {
}
