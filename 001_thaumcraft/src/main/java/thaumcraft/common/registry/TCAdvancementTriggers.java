/*
 * Registers two advancement criteria under the thaumcraft namespace, one for completed scans and
 * one for completed research. Both use the same KeyTrigger type, which matches a completed key
 * string against the optional key in an advancement's criterion. The register method must attach
 * TRIGGERS to the mod event bus before either holder's get is called. replayKnownProgress then
 * fires both triggers again for keys a player already has.
 */
package thaumcraft.common.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * NeoForge advancement triggers owned by the Thaumcraft namespace, fired when
 * a scan or research is completed.
 */
public final class TCAdvancementTriggers {

	/**
	 * The DeferredRegister ties these triggers to the mod event bus; entries are only created once
	 * register(IEventBus) has run.
	 */
	public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
			DeferredRegister.create(Registries.TRIGGER_TYPE, "thaumcraft");

	/**
	 * Both holders build separate instances of the same KeyTrigger class, so advancements tell
	 * them apart only by registry name.
	 */
	public static final DeferredHolder<CriterionTrigger<?>, KeyTrigger> SCAN_COMPLETED =
			TRIGGERS.register("scan_completed", KeyTrigger::new);

	public static final DeferredHolder<CriterionTrigger<?>, KeyTrigger> RESEARCH_COMPLETED =
			TRIGGERS.register("research_completed", KeyTrigger::new);

	private TCAdvancementTriggers() {
	}

	public static void register(IEventBus eventBus) {
		TRIGGERS.register(eventBus);
	}

	/**
	 * Fires the research and scan triggers for every key the player already
	 * knows.
	 */
	public static void replayKnownProgress(
			ServerPlayer player,
			Iterable<String> researchKeys,
			Iterable<String> scanKeys) {
		// Fires every research key before any scan key; each call resolves the holder, so this
		// fails if the triggers were never registered.
		researchKeys.forEach(key -> RESEARCH_COMPLETED.get().trigger(player, key));
		scanKeys.forEach(key -> SCAN_COMPLETED.get().trigger(player, key));
	}

	public static final class KeyTrigger
			extends SimpleCriterionTrigger<KeyTrigger.TriggerInstance> {

		@Override
		public Codec<TriggerInstance> codec() {
			return TriggerInstance.CODEC;
		}

		public void trigger(ServerPlayer player, String key) {
			// The inherited trigger walks the player's listening criteria; each one must pass its
			// own player predicate and this key test to be granted.
			trigger(player, instance -> instance.matches(key));
		}

		public record TriggerInstance(
				Optional<ContextAwarePredicate> player,
				Optional<String> key)
				implements SimpleCriterionTrigger.SimpleInstance {

			/**
			 * Both fields are optional in advancement JSON, so a criterion may name neither a
			 * player condition nor a key.
			 */
			public static final Codec<TriggerInstance> CODEC =
					RecordCodecBuilder.create(instance -> instance.group(
							EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf(
									"player").forGetter(TriggerInstance::player),
							Codec.STRING.optionalFieldOf("key")
									.forGetter(TriggerInstance::key))
							.apply(instance, TriggerInstance::new));

			private boolean matches(String completedKey) {
				// A criterion with no key accepts any completed key; otherwise the key must match
				// exactly and is case-sensitive.
				return key.isEmpty() || key.get().equals(completedKey);
			}
		}
	}
}
