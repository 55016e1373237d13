// Stand-in for AE2's AEKey: an immutable resource identity (item, fluid or add-on type) compared by value.
package appeng.api.stacks;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public abstract class AEKey {
    public abstract AEKeyType getType();

    /** The id of what this key stands for (item id, aspect id …). */
    public abstract ResourceLocation getId();

    public abstract Component getDisplayName();

    public String getModId() {
        return getId().getNamespace();
    }

    /** This key with its data stripped; plain keys carry no extra data. */
    public AEKey dropSecondary() {
        return this;
    }

    public Object getPrimaryKey() {
        return getId();
    }
}
