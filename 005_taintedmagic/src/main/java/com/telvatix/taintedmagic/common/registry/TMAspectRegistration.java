/*
 * Gives each item in TMItems.CREATIVE_ITEMS Thaumcraft aspects inferred from its class and
 * registry path. The first matching branch of an if/else chain sets a base pair of aspects.
 * Independent keyword checks then add more aspects, so one name can collect several. The finished
 * list is registered with ThaumcraftApi per item.
 */
package com.telvatix.taintedmagic.common.registry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.neoforged.neoforge.registries.DeferredItem;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

public final class TMAspectRegistration {
    private TMAspectRegistration() {
    }
    /**
     * entry.get() needs the deferred items to be registered already, so this must run after item
     * registration.
     */
    public static void bootstrap() {
        for (DeferredItem<? extends Item> entry : TMItems.CREATIVE_ITEMS) {
            Item item = entry.get();
            String name = BuiltInRegistries.ITEM.getKey(item).getPath();
            AspectList tags = new AspectList();
            // Branch order decides the category: class and name checks come before material
            // keywords. For example, a block item whose path is "warpwood_sapling" lands in the
            // BlockItem branch with EARTH 3 and PLANT 3.
            if (item instanceof SwordItem || name.contains("blade") || name.contains("dagger")
                    || name.contains("katana")) {
                tags.add(Aspect.WEAPON, 5).add(Aspect.METAL, 3);
            } else if (item instanceof DiggerItem || name.contains("disassembler")) {
                tags.add(Aspect.TOOL, 5).add(Aspect.MINE, 3);
            } else if (item instanceof ArmorItem || name.contains("goggles") || name.contains("sash")) {
                tags.add(Aspect.ARMOR, 5).add(Aspect.CLOTH, 2);
            } else if (item instanceof BlockItem) {
                tags.add(Aspect.EARTH, 3).add(Aspect.PLANT, name.contains("leaves") || name.contains("sapling") ? 3 : 1);
            } else if (name.contains("cloth")) {
                tags.add(Aspect.CLOTH, 4).add(Aspect.CRAFT, 2);
            } else if (name.contains("ingot") || name.contains("plating") || name.contains("nugget")) {
                tags.add(Aspect.METAL, 4).add(Aspect.CRAFT, 2);
            } else if (name.contains("shard") || name.contains("fragment") || name.contains("mote")
                    || name.contains("nodule")) {
                tags.add(Aspect.CRYSTAL, 3).add(Aspect.ELDRITCH, 2);
            } else {
                tags.add(Aspect.MAGIC, 2);
            }
            // These checks are not exclusive: a path containing both "void" and "shadow" gains
            // DARKNESS and VOID on top of its base pair.
            if (name.contains("shadow") || name.contains("nightshade")) {
                tags.add(Aspect.DARKNESS, 3);
            }
            if (name.contains("void")) {
                tags.add(Aspect.VOID, 3);
            }
            if (name.contains("taint") || name.contains("warping") || name.contains("warped")) {
                tags.add(Aspect.TAINT, 3);
            }
            if (name.contains("crimson") || name.contains("blood")) {
                tags.add(Aspect.FLESH, 2);
            }
            if (name.contains("flyte") || name.contains("sky")) {
                tags.add(Aspect.AIR, 4).add(Aspect.FLIGHT, 3);
            }
            if (name.contains("focus") || name.contains("wand") || name.contains("salis")) {
                tags.add(Aspect.MAGIC, 3);
            }
            if (tags.size() == 0) {
                tags.add(Aspect.MAGIC, 1);
            }
            ThaumcraftApi.registerObjectTag(item, 32767, tags);
        }
    }
}
