// Stand-in for AE2's TickingRequest: called members only.
package appeng.api.networking.ticking;

public class TickingRequest {
}
