package garlebex.mixins.ae2;

import appeng.api.networking.energy.IEnergySource;
import appeng.api.storage.MEStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import garlebex.common.container.ThEEssentiaMenuAccess;

/**
 * Exposes the protected {@code storage} and {@code energySource} fields of
 * {@code appeng.menu.me.common.MEStorageMenu} via the {@link ThEEssentiaMenuAccess} duck
 * interface.
 */
@Mixin(targets = "appeng.menu.me.common.MEStorageMenu", remap = false)
public abstract class MixinMEStorageMenuAccessors implements ThEEssentiaMenuAccess {

    /**
     * The fields are read live, so the accessors return whatever the menu holds at call time,
     * which may be null.
     */
    @Shadow(remap = false)
    protected MEStorage storage;

    @Shadow(remap = false)
    protected IEnergySource energySource;

    @Override
    public MEStorage thE_getStorage() {
        return this.storage;
    }

    @Override
    public IEnergySource thE_getEnergySource() {
        return this.energySource;
    }
}
