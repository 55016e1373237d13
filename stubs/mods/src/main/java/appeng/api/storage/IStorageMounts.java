// Stand-in for AE2's IStorageMounts: where a storage provider mounts its stores.
package appeng.api.storage;

public interface IStorageMounts {
    void mount(MEStorage inventory);
}
