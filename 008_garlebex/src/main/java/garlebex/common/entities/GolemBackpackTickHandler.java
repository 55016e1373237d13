/*
 * Runs on the server after each entity tick and lets a golem with a backpack link move items,
 * fluid or essentia to and from a wireless AE network. Golems that are on the client, lack a
 * backpack or have no stored link position exit at once. Otherwise two counters in the golem's
 * persistent data throttle the work separately: one for the client status sync and one for the
 * network step. The network step builds a fresh link, stops if it is not connected, and then picks
 * a transfer routine from the golem's core number.
 */
package garlebex.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

import garlebex.common.integration.tc.TCReflection;
import garlebex.common.network.GolemBackpackSyncPacket;

/**
 * Handles wireless AE2 interaction for golems with backpack upgrades.
 * Fires on EntityTickEvent.Post — checks all conditions before doing any work.
 * Network operations are throttled to NETWORK_COOLDOWN ticks apart.
 */
@EventBusSubscriber(modid = "garlebex")
public final class GolemBackpackTickHandler {

    /**
     * After a network step the counter is set to 20 and loses one per tick, so the 20 following
     * ticks are skipped and a step runs every 21st tick.
     */
    private static final int NETWORK_COOLDOWN = 20;  // ticks (~1 second)
    /**
     * As with the network counter, a sync runs, then 18 ticks are skipped, so status packets go
     * out every 19th tick.
     */
    private static final int SYNC_COOLDOWN = 18;      // ticks (~0.9 second)

    private GolemBackpackTickHandler() {}

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // The sync runs before the network throttle, so clients get status updates even while
        // network steps are cooling down.
        if (!(event.getEntity() instanceof ThaumcraftGolemEntity golem)) return;
        if (!(golem.level() instanceof ServerLevel)) return;
        if (!GolemBackpackHandler.hasBackpack(golem)) return;
        GlobalPos linkTarget = GolemBackpackHandler.getBackpackLink(golem);
        if (linkTarget == null) return;

        // Sync backpack presence to clients tracking this golem
        syncBackpackStatus(golem, linkTarget);

        // Network operations are throttled to NETWORK_COOLDOWN ticks apart
        int cooldown = golem.getPersistentData().getInt("ThEWifiCooldown");
        // getInt returns 0 for a missing key, so a golem with no saved counter runs its first
        // network step immediately.
        if (cooldown > 0) {
            golem.getPersistentData().putInt("ThEWifiCooldown", cooldown - 1);
            return;
        }
        // The counter is reset before the connection test, so a disconnected or idle step still
        // costs a full cooldown.
        golem.getPersistentData().putInt("ThEWifiCooldown", NETWORK_COOLDOWN);

        // A new link is built on every step and nothing is cached between ticks.
        WirelessAELinkGolem link = new WirelessAELinkGolem(golem, linkTarget);
        if (!link.isConnected()) return;

        int maxRate = WirelessAELinkGolem.getMaxItemRate(golem);

        int core = golem.getCore();

        // Only cores 0, 2, 5 and 6 do anything here; every other core number returns without a
        // transfer.
        switch (core) {
            case 0 -> { // CORE_FILL
                doFill(golem, link, maxRate);
            }
            case 2 -> { // CORE_GATHER
                doGather(golem, link, maxRate);
            }
            case 5 -> { // CORE_LIQUID
                doLiquid(golem, link);
            }
            case 6 -> { // CORE_ESSENTIA
                doEssentia(golem, link);
            }
            default -> {}
        }
    }

    /**
     * CORE_GATHER autonomous mode: when the golem carries an item, deposit into AE network.
     */
    private static void doGather(ThaumcraftGolemEntity golem, WirelessAELinkGolem link, int maxRate) {
        // The emptiness test after the deposit reads the same stack object. Only a deposit that
        // shrinks it to empty clears the carried slot and starts the action timer, and a partial
        // deposit leaves the rest carried for the next step.
        ItemStack held = golem.carried();
        if (held.isEmpty()) return;
        link.depositStack(held, maxRate);
        if (held.isEmpty()) {
            golem.setCarried(ItemStack.EMPTY);
            golem.startActionTimer();
        }
    }

    /**
     * CORE_FILL autonomous mode: extract matching items from AE network into golem.
     */
    private static void doFill(ThaumcraftGolemEntity golem, WirelessAELinkGolem link, int maxRate) {
        // Fill only pulls from the network when the golem's hands are empty.
        if (!golem.carried().isEmpty()) return;

        Container homeContainer = getHomeContainer(golem);
        if (homeContainer == null) return;

        ItemStack filterToExtract = null;
        int extractAmount = 0;
        // The first of the nine filter slots whose item is short in the home container and still
        // has room wins. For example, with a filter count of 16, 10 in the container and a carry
        // limit of 4, needed is 6 and 4 are requested.
        for (int slot = 0; slot < 9; ++slot) {
            ItemStack filter = golem.getFilter(slot);
            if (filter.isEmpty()) continue;

            int desired = Math.max(1, filter.getCount());
            int current = countInContainer(homeContainer, filter);
            int needed = desired - current;
            if (needed <= 0) continue;
            if (!hasRoom(homeContainer, filter, golem.homeFacing())) continue;

            // The one-count copy is only a template. The amount is set separately when the request
            // is built.
            filterToExtract = filter.copyWithCount(1);
            extractAmount = Math.min(needed, golem.carryLimit());
            break;
        }

        if (filterToExtract == null) return;

        ItemStack request = filterToExtract.copyWithCount(extractAmount);
        // The network may return fewer than requested, and maxRate caps the amount further. A null
        // or empty result leaves the golem empty-handed.
        ItemStack extracted = link.extractStack(request, maxRate);
        if (extracted == null || extracted.isEmpty()) return;

        golem.setCarried(extracted);
        golem.startActionTimer();
    }

    /**
     * Get the container the golem would fill from.
     * Checks the apparatus position (behind the home facing) then the home position itself.
     */
    @Nullable
    private static Container getHomeContainer(ThaumcraftGolemEntity golem) {
        BlockPos home = golem.home();
        // Apparatus position
        BlockPos apparatusPos = home.relative(golem.homeFacing().getOpposite());
        Container container = containerAt(golem.level(), apparatusPos);
        if (container != null) return container;
        // Fallback: check the home pos itself
        return containerAt(golem.level(), home);
    }

    @Nullable
    private static Container containerAt(Level level, BlockPos pos) {
        // Only block entities that are Container instances are found, and any other block gives
        // null.
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof Container container) {
            return container;
        }
        return null;
    }

    /**
     * Sums the counts in every slot holding the same item with the same components. The filter's
     * own count plays no part in the match.
     */
    private static int countInContainer(Container container, ItemStack match) {
        int count = 0;
        for (int slot = 0; slot < container.getContainerSize(); ++slot) {
            ItemStack stack = container.getItem(slot);
            if (ItemStack.isSameItemSameComponents(stack, match)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Returns true at the first empty slot or the first matching stack below its max size. It does
     * not test whether the whole extracted amount will fit, and the face argument is not read.
     */
    private static boolean hasRoom(Container container, ItemStack stack, Direction ignoredFace) {
        for (int slot = 0; slot < container.getContainerSize(); ++slot) {
            ItemStack existing = container.getItem(slot);
            if (existing.isEmpty()) {
                return true;
            }
            if (ItemStack.isSameItemSameComponents(existing, stack) &&
                existing.getCount() < existing.getMaxStackSize()) {
                return true;
            }
        }
        return false;
    }

    // ================================================================
    // Backpack status sync (throttled, per golem)
    // ================================================================

    private static void syncBackpackStatus(ThaumcraftGolemEntity golem, GlobalPos linkTarget) {
        // This counter is separate from the network one, so the sync keeps its own cadence
        // whatever the network step does.
        int syncCooldown = golem.getPersistentData().getInt("ThEWifiSyncCooldown");
        if (syncCooldown > 0) {
            golem.getPersistentData().putInt("ThEWifiSyncCooldown", syncCooldown - 1);
            return;
        }
        golem.getPersistentData().putInt("ThEWifiSyncCooldown", SYNC_COOLDOWN);

        WirelessAELinkGolem link = new WirelessAELinkGolem(golem, linkTarget);
        // Status is sent as an integer code, 1 for in range and 2 for out of range.
        boolean inRange = link.isConnected();
        // 1 = in range, 2 = out of range
        int status = inRange ? 1 : 2;
        // The skin is sent as its enum ordinal, so the receiving side must read ordinals in the
        // same enum order.
        int skin = GolemBackpackHandler.getBackpackSkin(golem).ordinal();

        GolemBackpackSyncPacket packet =
            new GolemBackpackSyncPacket(golem.getId(), status, skin);
        // Only players tracking this golem receive the packet.
        PacketDistributor.sendToPlayersTrackingEntity(golem, packet);
    }

    // ================================================================
    // LIQUID mode: transfer fluids between AE network and golem
    // ================================================================

    /**
     * CORE_LIQUID autonomous mode: extract fluid from AE network matching filter items.
     * Golem carries one fluid type at a time.
     */
    private static void doLiquid(ThaumcraftGolemEntity golem, WirelessAELinkGolem link) {
        FluidStack carried = golem.fluidCarried();
        if (!carried.isEmpty()) {
            return; // already carrying fluid
        }

        // Check each filter slot for fluid handler items
        for (int slot = 0; slot < 9; ++slot) {
            ItemStack filter = golem.getFilter(slot);
            if (filter.isEmpty()) continue;

            // Filter items act as fluid templates through their item fluid handler capability, and
            // items without one are skipped.
            IFluidHandlerItem fluidHandler =
                filter.getCapability(Capabilities.FluidHandler.ITEM);
            if (fluidHandler == null) continue;

            for (int tank = 0; tank < fluidHandler.getTanks(); ++tank) {
                FluidStack fluid = fluidHandler.getFluidInTank(tank);
                if (fluid.isEmpty()) continue;

                int maxRate = WirelessAELinkGolem.getMaxFluidRate(golem);
                // The request is the smaller of the golem's fluid carry limit and the wireless
                // fluid rate. For example, a limit of 1000 and a rate of 250 request 250.
                int requestAmount = Math.min(golem.fluidCarryLimit(), maxRate);
                FluidStack request = fluid.copyWithAmount(requestAmount);

                FluidStack extracted = link.extractFluid(request, maxRate);
                // A failed extraction moves on to the next tank or filter, so the first fluid the
                // network can supply is taken.
                if (extracted == null || extracted.isEmpty()) continue;

                golem.setFluidCarried(extracted);
                golem.startActionTimer();
                return;
            }
        }
    }

    // ================================================================
    // ESSENTIA mode: transfer essentia between AE network and golem
    // ================================================================

    /**
     * CORE_ESSENTIA autonomous mode.
     * If golem carries essentia → deposit into AE network.
     * If empty → extract matching essentia from AE network via filter items.
     */
    private static void doEssentia(ThaumcraftGolemEntity golem, WirelessAELinkGolem link) {
        Aspect aspect = golem.essentiaCarried();
        int amount = golem.essentiaAmount();

        // When essentia is carried, this step only deposits and always returns, so it never
        // extracts in the same step, even if the deposit fails.
        if (aspect != null && amount > 0) {
            // Deposit carried essentia into AE network
            ResourceLocation aspectId = TCReflection.getAspectId(aspect);
            int deposited = link.depositEssentia(aspectId, amount);
            if (deposited > 0) {
                // For example, carrying 10 and depositing 6 leaves 4 of the same aspect.
                // Depositing all 10 stores a null aspect with 0.
                int remaining = amount - deposited;
                golem.setEssentiaCarried(remaining > 0 ? aspect : null, remaining);
                golem.startActionTimer();
            }
            return;
        }

        // Nothing carried — extract essentia from AE network using filter items
        for (int slot = 0; slot < 9; ++slot) {
            ItemStack filter = golem.getFilter(slot);
            if (filter.isEmpty()) continue;

            // Only filters whose item implements IEssentiaContainerItem count. Their aspects are
            // tried in list order, and the first one the network supplies is taken.
            if (filter.getItem() instanceof IEssentiaContainerItem containerItem) {
                AspectList aspectList = containerItem.getAspects(filter);
                if (aspectList == null || aspectList.size() == 0) continue;

                for (Aspect filterAspect : aspectList.getAspects()) {
                    ResourceLocation aspectId = TCReflection.getAspectId(filterAspect);
                    // The request uses the golem's item carry limit, capped by the wireless
                    // essentia rate.
                    int requestAmount = Math.min(golem.carryLimit(),
                        WirelessAELinkGolem.getMaxEssentiaRate(golem));
                    int extracted = link.extractEssentia(aspectId, requestAmount);
                    if (extracted > 0) {
                        golem.setEssentiaCarried(filterAspect, extracted);
                        golem.startActionTimer();
                        return;
                    }
                }
            }
        }
    }
}
