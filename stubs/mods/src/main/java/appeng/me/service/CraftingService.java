// Stand-in for AE2's CraftingService: plans a job from the pattern a provider offers for the key, and at each server
// tick pushes the pattern's runs to that provider while their inputs are in the grid's storage.
package appeng.me.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridServiceProvider;
import appeng.api.networking.crafting.CraftingSubmitErrorCode;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingPlan;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.crafting.ICraftingRequester;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.crafting.ICraftingSubmitResult;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;
import appeng.crafting.execution.CraftingSubmitResult;

public class CraftingService implements ICraftingService, IGridServiceProvider {
    private final IGrid grid;
    /** Runs still to push, one entry per run, with the source that asked for them. */
    private final List<Run> pending = new ArrayList<>();

    private record Run(IPatternDetails pattern, IActionSource src) {
    }

    public CraftingService(IGrid grid) {
        this.grid = grid;
    }

    private ICraftingProvider providerOf(IPatternDetails pattern) {
        for (IGridNode node : grid.getNodes()) {
            ICraftingProvider provider = node.getService(ICraftingProvider.class);
            if (provider != null && provider.getAvailablePatterns().contains(pattern)) {
                return provider;
            }
        }
        return null;
    }

    @Override
    public ICraftingPlan beginCraftingCalculation(AEKey what, long amount) {
        for (IGridNode node : grid.getNodes()) {
            ICraftingProvider provider = node.getService(ICraftingProvider.class);
            for (IPatternDetails pattern : provider == null ? List.<IPatternDetails>of() : provider.getAvailablePatterns()) {
                GenericStack out = pattern.getPrimaryOutput();
                if (out.what().equals(what)) {
                    long times = (amount + out.amount() - 1) / out.amount();
                    GenericStack total = new GenericStack(what, times * out.amount());
                    return new ICraftingPlan() {
                        @Override
                        public GenericStack finalOutput() {
                            return total;
                        }

                        @Override
                        public Map<IPatternDetails, Long> patternTimes() {
                            return Map.of(pattern, times);
                        }
                    };
                }
            }
        }
        return null;
    }

    @Override
    public java.util.Set<AEKey> getCraftables() {
        java.util.Set<AEKey> out = new java.util.LinkedHashSet<>();
        for (IGridNode node : grid.getNodes()) {
            ICraftingProvider provider = node.getService(ICraftingProvider.class);
            if (provider != null) {
                provider.getAvailablePatterns().forEach(p -> out.add(p.getPrimaryOutput().what()));
            }
        }
        return out;
    }

    @Override
    public ICraftingSubmitResult submitJob(ICraftingPlan job, ICraftingRequester requestingMachine, ICraftingCPU target,
            boolean prioritizePower, IActionSource src) {
        // The requester, target CPU and power flag are ignored in this stub. AE2 runs each job on
        // a crafting CPU and fails the submission when none can take it.
        for (Map.Entry<IPatternDetails, Long> e : job.patternTimes().entrySet()) {
            if (providerOf(e.getKey()) == null) {
                return CraftingSubmitResult.simpleError(CraftingSubmitErrorCode.INCOMPLETE_PLAN);
            }
        }
        job.patternTimes().forEach((pattern, times) -> {
            for (long i = 0; i < times; i++) {
                pending.add(new Run(pattern, src));
            }
        });
        onServerEndTick();
        return CraftingSubmitResult.SUCCESS;
    }

    /** Pushes each waiting run whose inputs are all in storage to a provider that takes it. */
    @Override
    public void onServerEndTick() {
        MEStorage storage = grid.getStorageService().getInventory();
        for (Iterator<Run> it = pending.iterator(); it.hasNext();) {
            Run run = it.next();
            ICraftingProvider provider = providerOf(run.pattern());
            IPatternDetails.IInput[] inputs = run.pattern().getInputs();
            if (provider == null || provider.isBusy() || !inputsStored(storage, inputs, run.src())) {
                continue;
            }
            KeyCounter[] holder = new KeyCounter[inputs.length];
            for (int i = 0; i < inputs.length; i++) {
                // Only the first possible input is used, unlike AE2, which can take any of the
                // listed alternatives.
                GenericStack in = inputs[i].getPossibleInputs()[0];
                holder[i] = new KeyCounter();
                holder[i].add(in.what(), storage.extract(in.what(), in.amount() * inputs[i].getMultiplier(), Actionable.MODULATE, run.src()));
            }
            if (provider.pushPattern(run.pattern(), holder)) {
                it.remove();
            } else {
                for (KeyCounter back : holder) {
                    back.forEach(e -> storage.insert(e.getKey(), e.getLongValue(), Actionable.MODULATE, run.src()));
                }
            }
        }
    }

    private static boolean inputsStored(MEStorage storage, IPatternDetails.IInput[] inputs, IActionSource src) {
        KeyCounter need = new KeyCounter();
        for (IPatternDetails.IInput input : inputs) {
            GenericStack in = input.getPossibleInputs()[0];
            need.add(in.what(), in.amount() * input.getMultiplier());
        }
        for (var e : need) {
            if (storage.extract(e.getKey(), e.getLongValue(), Actionable.SIMULATE, src) < e.getLongValue()) {
                return false;
            }
        }
        return true;
    }

}
