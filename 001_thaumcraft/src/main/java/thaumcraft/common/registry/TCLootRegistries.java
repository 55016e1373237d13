/*
 * Registers the codec of the legacy chest global loot modifier, so a loot modifier data file whose
 * type is "thaumcraft:legacy_chest" can be decoded. The entry exists only after register has been
 * given the mod event bus.
 */
package thaumcraft.common.registry;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import thaumcraft.common.loot.LegacyChestLootModifier;

public final class TCLootRegistries {
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIERS = DeferredRegister.create(
            NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS,
            "thaumcraft");

    /**
     * The supplier returns the modifier's existing static codec and does not build a new one.
     */
    public static final Supplier<MapCodec<? extends IGlobalLootModifier>> LEGACY_CHEST = GLOBAL_LOOT_MODIFIERS.register(
            "legacy_chest",
            () -> LegacyChestLootModifier.CODEC);

    private TCLootRegistries() {
    }

    public static void register(IEventBus modEventBus) {
        GLOBAL_LOOT_MODIFIERS.register(modEventBus);
    }
}
