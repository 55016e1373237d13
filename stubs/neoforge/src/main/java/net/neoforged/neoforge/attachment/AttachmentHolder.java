// Stand-in for NeoForge's AttachmentHolder: attachments kept in a plain map, created on first use.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

public class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();
    private final IAttachmentHolder owner;

    public AttachmentHolder(IAttachmentHolder owner) {
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, ignored -> type.create(owner));
    }

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    /** Copies the attachments marked copyOnDeath (or all on a non-death copy) to another holder, through NBT where serializable. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyTo(IAttachmentHolder target, boolean isDeath, net.minecraft.core.HolderLookup.Provider provider) {
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            AttachmentType type = entry.getKey();
            if (isDeath && !type.copyOnDeath()) {
                continue;
            }
            if (entry.getValue() instanceof net.neoforged.neoforge.common.util.INBTSerializable source) {
                ((net.neoforged.neoforge.common.util.INBTSerializable) target.getData(type)).deserializeNBT(provider, source.serializeNBT(provider));
            } else {
                // A value that is not INBTSerializable goes to the target as the same object, so
                // both holders share it; NeoForge copies through the attachment's serializer
                // instead.
                target.setData(type, entry.getValue());
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) {
        return (T) attachments.put(type, data);
    }
}
