/*
 * Registers the mod's JEI integration. Aspects become a custom ingredient type with their own
 * codec, and three transfer handlers are bound to crafting and arcane recipes. Screen handlers are
 * added for essentia clicks on the terminal and for ghost-ingredient drops on three screens. JEI
 * finds the class through the @JeiPlugin annotation and calls its register methods. The
 * constructor also hooks an optional AE2-JEI-Integration bridge by reflection, so nothing links
 * against that mod when it is absent.
 */
package garlebex.integration.jei;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IModIngredientRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.resources.ResourceLocation;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.integration.jei.ThaumcraftJeiPlugin;

import garlebex.GarleBex;
import garlebex.common.container.GuiDistillationPatternEncoder;
import garlebex.common.container.GuiEssentiaCellWorkbench;
import garlebex.common.container.GuiEssentiaTerminal;
import garlebex.common.container.GuiKnowledgeInscriber;
import garlebex.common.integration.tc.TCReflection;

@JeiPlugin
@SuppressWarnings("unused")
public class ThEJeiPlugin implements IModPlugin {

    /**
     * Decoding looks an aspect up by the path alone and returns an error for unknown paths.
     * Encoding prefers TCReflection's id and otherwise falls back to the aspect's tag under the
     * default namespace, so the encode side always succeeds.
     */
    private static final Codec<AspectIngredient> CODEC = ResourceLocation.CODEC.flatXmap(rl -> {
        var aspect = Aspect.getAspect(rl.getPath());
        return aspect != null
                ? DataResult.success(new AspectIngredient(aspect))
                : DataResult.error(() -> "Unknown aspect: " + rl);
    }, ai -> {
        var id = TCReflection.getAspectId(ai.aspect());
        return DataResult.success(id != null ? id : ResourceLocation.withDefaultNamespace(ai.aspect().getTag()));
    });

    /**
     * The first Class.forName probes for the bridge mod's API. If either class is absent, the
     * ClassNotFoundException is swallowed and nothing is registered. Any other reflective failure,
     * including an exception thrown inside register, is only logged, so JEI loading carries on.
     */
    public ThEJeiPlugin() {
        // Only register the AE2-JEI-Integration bridge when that mod is present
        try {
            Class.forName("tamaized.ae2jeiintegration.api.integrations.jei.IngredientConverters");
            Class<?> cls = Class.forName("garlebex.integration.jei.Ae2JeiCompat");
            cls.getMethod("register").invoke(null);
        } catch (ClassNotFoundException ignored) {
        } catch (ReflectiveOperationException e) {
            garlebex.GarleBex.LOG.warn("[JEI] AE2-JEI-Integration registration failed: {}", e.toString());
        }
    }

    public ResourceLocation getPluginUid() {
        // This id names the plugin to JEI and has to stay distinct from other plugins' ids.
        return GarleBex.id("jei");
    }

    @Override
    public void registerIngredients(IModIngredientRegistration registration) {
        List<AspectIngredient> ingredients = new ArrayList<>();
        // A null registry yields an empty list instead of failing. Entries with a null tag are
        // skipped, since the codec's fallback encoding builds an id from the tag.
        if (Aspect.aspects != null) {
            for (Aspect aspect : Aspect.aspects.values()) {
                if (aspect != null && aspect.getTag() != null) {
                    ingredients.add(new AspectIngredient(aspect));
                }
            }
        }
        // The list is a snapshot of the registry at this moment; aspects added to it afterwards
        // are not shown in JEI.
        registration.register(
                AspectIngredientType.INSTANCE,
                ingredients,
                AspectIngredientHelper.INSTANCE,
                AspectIngredientRenderer.INSTANCE,
                CODEC
        );
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // The crafting and arcane handlers are bound to an explicit recipe type as well as to the
        // container. One handler per container and type: the slot-list infos of the same pairs
        // would only move the player's own items, so they are not registered beside them.
        registration.addRecipeTransferHandler(new ThEUseCraftingRecipeTransfer(registration.getTransferHelper()), RecipeTypes.CRAFTING);
        registration.addRecipeTransferHandler(new ThEUseArcaneRecipeTransfer(registration.getTransferHelper()), ThaumcraftJeiPlugin.ARCANE);
        registration.addRecipeTransferHandler(new KnowledgeInscriberArcaneRecipeTransfer(registration.getTransferHelper()), ThaumcraftJeiPlugin.ARCANE);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The essentia click handler applies only to the essentia terminal screen, although its
        // type accepts any AE2 screen.
        registration.addGuiContainerHandler(GuiEssentiaTerminal.class, new ThEEssentiaGuiHandler());

        // Each ghost-ingredient handler is bound to a single screen class, so drags onto any other
        // screen get no targets from it.
        registration.addGhostIngredientHandler(GuiEssentiaCellWorkbench.class, new CellWorkbenchGhostIngredientHandler());
        registration.addGhostIngredientHandler(GuiKnowledgeInscriber.class, new KnowledgeInscriberGhostIngredientHandler());
        registration.addGhostIngredientHandler(GuiDistillationPatternEncoder.class, new DistillationEncoderGhostIngredientHandler());
    }

}
