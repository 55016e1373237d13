// Stand-in for AE2's ConventionTags: called members only.
package appeng.datagen.providers.tags;

public class ConventionTags {
}
