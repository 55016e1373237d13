// Stand-in for AE2's PowerMultiplier: the scale between a request and the AE drawn.
package appeng.api.config;

public enum PowerMultiplier {
    ONE(1.0), CONFIG(1.0);

    public final double multiplier;

    PowerMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public double multiply(double in) {
        return in * multiplier;
    }

    public double divide(double in) {
        return in / multiplier;
    }
}
