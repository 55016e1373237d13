// Stand-in for AE2's TickManagerService: calls each grid tickable node at the interval it asks for, from the server's ticks.
package appeng.me.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridServiceProvider;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;

public class TickManagerService implements IGridServiceProvider {
    private final Map<IGridNode, Ticker> tickers = new LinkedHashMap<>();

    private static final class Ticker {
        final IGridTickable tickable;
        final TickingRequest request;
        int rate;
        int waited;
        boolean sleeping;

        Ticker(IGridTickable tickable, TickingRequest request) {
            this.tickable = tickable;
            this.request = request;
            this.rate = request.minTickRate();
            this.sleeping = request.isSleeping();
        }
    }

    @Override
    public void addNode(IGridNode node) {
        IGridTickable tickable = node.getService(IGridTickable.class);
        if (tickable != null) {
            tickers.put(node, new Ticker(tickable, tickable.getTickingRequest(node)));
        }
        wakeAll();
    }

    @Override
    public void removeNode(IGridNode node) {
        tickers.remove(node);
    }

    /** Sleeping nodes wake when the grid changes (a node joins, power comes or goes). */
    public void wakeAll() {
        tickers.values().forEach(t -> t.sleeping = false);
    }

    /** One server tick: each awake node whose interval has passed is called with the ticks since its last call. */
    @Override
    public void onServerEndTick() {
        for (Map.Entry<IGridNode, Ticker> e : List.copyOf(tickers.entrySet())) {
            Ticker t = e.getValue();
            if (t.sleeping || ++t.waited < t.rate || tickers.get(e.getKey()) != t) {
                continue;
            }
            TickRateModulation next = t.tickable.tickingRequest(e.getKey(), t.waited);
            t.waited = 0;
            switch (next) {
                case FASTER -> t.rate = Math.max(t.request.minTickRate(), t.rate - 2);
                case SLOWER -> t.rate = Math.min(t.request.maxTickRate(), t.rate + 1);
                case IDLE -> t.rate = t.request.maxTickRate();
                case URGENT -> t.rate = t.request.minTickRate();
                case SLEEP -> t.sleeping = true;
                case SAME -> {
                }
            }
        }
    }
}
