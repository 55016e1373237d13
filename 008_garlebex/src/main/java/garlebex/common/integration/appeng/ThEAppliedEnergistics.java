/*
 * Logs an info line on the "ThE-AE2" logger when init is called; nothing else is set up here.
 */
package garlebex.common.integration.appeng;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ThEAppliedEnergistics {
    private static final Logger LOG = LoggerFactory.getLogger("ThE-AE2");
    
    private ThEAppliedEnergistics() {}
    
    public static void init() {
        LOG.info("GarleBex AE2 integration stub loaded.");
    }
}
