/*
 * bootstrap fills five public fields by calling register once per upgrade, each with a fixed id, a
 * name path and two aspects at amount 1. register derives a texture location and two translation
 * keys from the path. It passes everything to FocusUpgrade.registerCustom and returns what that
 * creates.
 */
package com.telvatix.taintedmagic.common.registry;

import net.minecraft.resources.ResourceLocation;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.foci.FocusUpgrade;

/**
 * The focus upgrades this mod adds, under their legacy ids 64 to 68. The fields stay null until
 * {@link #bootstrap()} has run, which is why the foci check them before use.
 */
public final class TMFocusUpgrades {
    /**
     * Each field is assigned on every bootstrap call, and all are public and non-final, so any
     * code can read or reassign them.
     */
    public static FocusUpgrade SANITY;
    public static FocusUpgrade CORROSIVE;
    public static FocusUpgrade ANTIBODY;
    public static FocusUpgrade PERSISTENT;
    public static FocusUpgrade DIFFUSION;

    private TMFocusUpgrades() {
    }

    public static void bootstrap() {
        SANITY = register(64, "sanity", new AspectList().add(Aspect.MIND, 1).add(Aspect.ORDER, 1));
        CORROSIVE = register(65, "corrosive", new AspectList().add(Aspect.POISON, 1).add(Aspect.DEATH, 1));
        ANTIBODY = register(66, "antibody", new AspectList().add(Aspect.HEAL, 1).add(Aspect.TAINT, 1));
        PERSISTENT = register(67, "persistent", new AspectList().add(Aspect.SENSES, 1).add(Aspect.MOTION, 1));
        DIFFUSION = register(68, "diffusion", new AspectList().add(Aspect.AIR, 1).add(Aspect.EXCHANGE, 1));
    }

    /**
     * For path "sanity" this gives texture taintedmagic:textures/foci/sanity.png and keys
     * focus.upgrade.taintedmagic.sanity.name and focus.upgrade.taintedmagic.sanity.text.
     */
    private static FocusUpgrade register(int id, String path, AspectList aspects) {
        return FocusUpgrade.registerCustom(id, path,
                ResourceLocation.fromNamespaceAndPath("taintedmagic", "textures/foci/" + path + ".png"),
                "focus.upgrade.taintedmagic." + path + ".name", "focus.upgrade.taintedmagic." + path + ".text",
                aspects);
    }
}
