/*
 * Resets every small, large and medium flag in the given set to false.
 */
package oblavia.model.routine;

import java.util.Arrays;

import oblavia.model.data.Flags;

public class FlagClearer {
	public static void clearFlags(Flags flags) {
		Arrays.fill(flags.smallFlags, false);
		Arrays.fill(flags.largeFlags, false);
		Arrays.fill(flags.mediumFlags, false);
	}
}
