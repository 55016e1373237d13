// Stand-in for NeoForge's AttachmentType: how a data attachment is made, and whether it survives death.
package net.neoforged.neoforge.attachment;

import java.util.function.Function;

import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> factory;
    private final boolean serializable;
    private final boolean copyOnDeath;

    private AttachmentType(Function<IAttachmentHolder, T> factory, boolean serializable, boolean copyOnDeath) {
        this.factory = factory;
        this.serializable = serializable;
        this.copyOnDeath = copyOnDeath;
    }

    public static <S extends Tag, T extends INBTSerializable<S>> Builder<T> serializable(Function<IAttachmentHolder, T> factory) {
        return new Builder<>(factory, true);
    }

    public static <T> Builder<T> builder(java.util.function.Supplier<T> factory) {
        return builder(holder -> factory.get());
    }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> factory) {
        return new Builder<>(factory, false);
    }

    T create(IAttachmentHolder holder) {
        return factory.apply(holder);
    }

    public boolean isSerializable() {
        return serializable;
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    public static final class Builder<T> {
        private final Function<IAttachmentHolder, T> factory;
        private boolean serializable;
        private boolean copyOnDeath;

        private Builder(Function<IAttachmentHolder, T> factory, boolean serializable) {
            this.factory = factory;
            this.serializable = serializable;
        }

        /** Saved with its holder through the codec (holders are not written to disk here). */
        public Builder<T> serialize(com.mojang.serialization.Codec<T> codec) {
            // The codec is ignored and only the flag is set; NeoForge keeps it as the attachment's
            // serializer.
            this.serializable = true;
            return this;
        }

        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(factory, serializable, copyOnDeath);
        }
    }
}
