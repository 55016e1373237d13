// Stand-in for Ender IO's FarmInteraction: what a farm task did at one spot.
package com.enderio.enderio.api.farm;

public enum FarmInteraction {
    FINISHED,
    BLOCKED,
    IGNORED
}
