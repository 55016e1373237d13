// Stand-in for AE2's Platform: called members only.
package appeng.util;

public class Platform {
}
