/*
 * Builds the wand rods, staves and caps this mod adds to the wand system, once, from bootstrap.
 * Each rod or staff can take an update lambda that receives the wand stack and its holder and tops
 * up the stack's vis. The rod, staff and cap helpers only turn a tag into a texture path and pass
 * everything else to the constructors. The lambdas share no state with each other; the profane rod
 * keeps its own state in the stack's custom data under "contract".
 */
package com.jalmerio.forbiddenmagic.common.registry;

import com.jalmerio.forbiddenmagic.compat.botania.FMBotaniaManaBridge;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.wands.IWandRodOnUpdate;
import thaumcraft.api.wands.StaffRod;
import thaumcraft.api.wands.WandCap;
import thaumcraft.api.wands.WandRod;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.vis.TCVisHelper;
import thaumcraft.common.warp.TCWarpEvents;

public final class FMWandComponents {
    /**
     * Guards bootstrap so that a second call returns at once; because the method is synchronized,
     * only one thread ever runs the constructors.
     */
    private static boolean initialized;

    private FMWandComponents() {}

    public static synchronized void bootstrap() {
        if (initialized) return;
        initialized = true;
        // Every 100 ticks of the holder, each primal aspect below a tenth of the wand's maximum
        // gets just 1 vis; with a maximum of 150, an aspect at 14 gets 1 and one at 15 gets none.
        IWandRodOnUpdate generateTainted = (w, p) -> {
            if (p.tickCount % 100 == 0 && w.getItem() instanceof TCFunctionalItems.WandCastingItem wizardWand) {
                for (Aspect aspect : Aspect.primals()) {
                    if (wizardWand.getVis(w, aspect) < wizardWand.getMaxVis(w) / 10)
                        wizardWand.addVis(w, aspect, 1, true);
                }
            }
        };
        IWandRodOnUpdate infernal = (w, p) -> {
            // These checks run on every call, not only every 100 ticks, so fire and wither are
            // cleared each time the update runs.
            if (p.isOnFire()) p.clearFire();
            if (p.hasEffect(MobEffects.WITHER)) p.removeEffect(MobEffects.WITHER);
            if (p.tickCount % 100 == 0 && w.getItem() instanceof TCFunctionalItems.WandCastingItem wizardWand) {
                // All primals regain vis only in the Nether; the fire top-up below applies in any
                // dimension, up to a fifth of the maximum instead of a tenth.
                if (p.level().dimension() == Level.NETHER) {
                    for (Aspect aspect : Aspect.primals()) {
                        if (wizardWand.getVis(w, aspect) < wizardWand.getMaxVis(w) / 10)
                            wizardWand.addVis(w, aspect, 1, true);
                    }
                }
                if (wizardWand.getVis(w, Aspect.FIRE) < wizardWand.getMaxVis(w) / 5)
                    wizardWand.addVis(w, Aspect.FIRE, 1, true);
            }
        };
        // The profane rod refills vis from a finite "contract"; once spent, the rod turns into the profaned rod.
        IWandRodOnUpdate pactOfTheProfane = (w, p) -> {
            // Checked every 20 ticks of the holder, and only for a casting wand.
            if (p.tickCount % 20 == 0 && w.getItem() instanceof TCFunctionalItems.WandCastingItem wizardWand) {
                // Reads a copy of the custom data; the contract left is written back below.
                CompoundTag tag = w.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                // The first time the stack has no contract, it gets 25000 vis of contract and the
                // holder is granted the ROD_profane research.
                if (!tag.contains("contract")) {
                    tag.putInt("contract", 25000);
                    TCResearchManager.complete(p, "ROD_profane", true);
                }
                int contract = tag.getInt("contract");
                // A spent contract returns here without touching the stack.
                if (contract <= 0) return;
                // Each primal is filled toward the maximum until the contract runs out; with a
                // contract of 30 and two aspects each missing 20, the first gets 20, the second
                // gets 10, and the contract ends at 0. Each transfer has a transfer-in-2501 chance
                // of one sticky warp, so a 50-vis fill has a 50 in 2501 chance.
                for (Aspect aspect : Aspect.primals()) {
                    int needed = wizardWand.getMaxVis(w) - wizardWand.getVis(w, aspect);
                    if (needed > 0 && contract > 0) {
                        int transfer = Math.min(contract, needed);
                        wizardWand.addVis(w, aspect, transfer, true);
                        contract -= transfer;
                        if (p.getRandom().nextInt(2501) < transfer) TCWarpEvents.addStickyWarp(p, 1);
                    }
                }
                // Written into the stack's current data, which now holds the vis just added.
                int left = contract;
                // left is a separate final copy because the lambda cannot capture contract, which
                // is reassigned in the loop.
                CustomData.update(DataComponents.CUSTOM_DATA, w, data -> data.putInt("contract", left));
                if (contract <= 0) {
                    // When the contract reaches 0, the rod part becomes profaned while the cap,
                    // scepter and staff values read from the stack are kept. One more sticky warp
                    // follows, and on the server a single explosion particle appears at the
                    // holder's mid-height.
                    TCVisHelper.setWandParts(w, "profaned", TCVisHelper.getWandCap(w, ""), TCVisHelper.isScepter(w, ""), TCVisHelper.isStaff(w, ""));
                    TCWarpEvents.addStickyWarp(p, 1);
                    if (p.level() instanceof ServerLevel serverLevel) serverLevel.sendParticles(ParticleTypes.EXPLOSION, p.getX(), p.getY() + p.getBbHeight() / 2.0f, p.getZ(), 1, 0, 0, 0, 0);
                }
            }
        };
        // Runs on every call with no tick gate and fills every primal straight to the maximum.
        IWandRodOnUpdate neutronium = (w, p) -> {
            if (w.getItem() instanceof TCFunctionalItems.WandCastingItem wizardWand) {
                for (Aspect aspect : Aspect.primals()) {
                    int needed = wizardWand.getMaxVis(w) - wizardWand.getVis(w, aspect);
                    if (needed > 0) wizardWand.addVis(w, aspect, needed, true);
                }
            }
        };
        IWandRodOnUpdate botaniaFuel = (w, p) -> {
            // Runs every 40 ticks, and only while this exact stack object is in one of the first
            // nine inventory slots; an equal copy does not count because the check uses ==.
            if (p.tickCount % 40 != 0 || !(w.getItem() instanceof TCFunctionalItems.WandCastingItem wizardWand)) return;
            boolean inHotbar = false;
            for (int i = 0; i < 9; i++) if (p.getInventory().getItem(i) == w) { inHotbar = true; break; }
            if (!inHotbar) return;
            String cap = TCVisHelper.getWandCap(w, "");
            // Manasteel or elementium caps pay 6 mana per vis; any other cap pays 8.
            int costPerVis = "manasteel".equals(cap) || "elementium".equals(cap)
                    ? 6
                    : 8;
            for (Aspect aspect : Aspect.primals()) {
                // Each aspect gets at most 100 vis per pass, paid all or nothing; an aspect
                // missing 250 with a manasteel cap asks for exactly 600 mana and gets no vis if
                // the request returns false.
                int needed = Math.min(100, wizardWand.getMaxVis(w) - wizardWand.getVis(w, aspect));
                if (needed > 0 && FMBotaniaManaBridge.requestExact(w, p, costPerVis * needed, true)) wizardWand.addVis(w, aspect, needed, true);
            }
        };
        // The built objects are discarded, except the dreamwood staff, which is kept so its runes
        // can be set; the two numbers are passed as capacity and cost.
        rod("tainted", 150, FMItems.TAINTED_WAND_ROD.get(), 12, generateTainted);
        rod("infernal", 150, FMItems.INFERNAL_WAND_ROD.get(), 12, infernal);
        rod("blood", 100, FMItems.BLOOD_WAND_ROD.get(), 12, null);
        rod("profane", 50, FMItems.PROFANE_WAND_ROD.get(), 12, pactOfTheProfane);
        // Profaned and neutronium are built directly with a bedrock stack and cost 1000; profaned
        // has no update, so a spent profane rod stops refilling.
        new WandRod("profaned", 50, new ItemStack(Items.BEDROCK), 1000, texture("wand_rod_profaned.png"));
        new WandRod("neutronium", 9001, new ItemStack(Items.BEDROCK), 1000, neutronium, texture("wand_rod_neutronium.png"));
        rod("witchwood", 100, FMItems.WITCHWOOD_WAND_ROD.get(), 12, null);
        rod("livingwood", 100, FMItems.LIVINGWOOD_WAND_ROD.get(), 12, botaniaFuel);
        rod("dreamwood", 100, FMItems.DREAMWOOD_WAND_ROD.get(), 12, botaniaFuel);
        staff("blood", 50, FMItems.BLOOD_STAFF_ROD.get(), 24, null);
        staff("witchwood", 50, FMItems.WITCHWOOD_STAFF_ROD.get(), 24, null);
        StaffRod dreamwoodStaff = staff("dreamwood", 250, FMItems.DREAMWOOD_STAFF_ROD.get(), 25, botaniaFuel);
        dreamwoodStaff.setRunes(true);
        // Only alchemical passes an aspect list, giving water its own 0.8 discount through the
        // second WandCap constructor.
        cap("alchemical", 0.9f, FMItems.ALCHEMICAL_WAND_CAP.get(), 7, List.of(Aspect.WATER), 0.8f);
        cap("vinteum", 0.9f, FMItems.VINTEUM_WAND_CAP.get(), 6, null, 0);
        cap("manasteel", 0.9f, FMItems.MANASTEEL_WAND_CAP.get(), 6, null, 0);
        cap("elementium", 0.8f, FMItems.ELEMENTIUM_WAND_CAP.get(), 9, null, 0);
        cap("terrasteel", 1.8f, FMItems.TERRASTEEL_WAND_CAP.get(), 1, null, 0);
        cap("orichalcum", 0.1f, Items.COMMAND_BLOCK, 1000, null, 0);
    }

    private static WandRod rod(String tag, int capacity, Item item, int cost, IWandRodOnUpdate update) {
        return new WandRod(tag, capacity, new ItemStack(item), cost, update, texture("wand_rod_" + tag + ".png"));
    }

    private static StaffRod staff(String tag, int capacity, Item item, int cost, IWandRodOnUpdate update) {
        return new StaffRod(tag, capacity, new ItemStack(item), cost, update, texture("wand_rod_" + tag + ".png"));
    }

    private static void cap(String tag, float discount, Item item, int cost, List<Aspect> aspects, float aspectDiscount) {
        // A null aspect list selects the plain constructor, so aspectDiscount is then ignored.
        WandCap cap = aspects == null
                ? new WandCap(tag, discount, new ItemStack(item), cost)
                : new WandCap(tag, discount, aspects, aspectDiscount, new ItemStack(item), cost);
        cap.setTexture(texture("wand_cap_" + tag + ".png"));
    }

    /**
     * For example, wand_cap_vinteum.png becomes
     * forbiddenmagic:textures/models/wand_cap_vinteum.png; staves use the wand_rod_ prefix as
     * well.
     */
    private static ResourceLocation texture(String fileName) {
        return ResourceLocation.fromNamespaceAndPath("forbiddenmagic", "textures/models/" + fileName);
    }
}
