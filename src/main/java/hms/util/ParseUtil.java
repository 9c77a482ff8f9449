package hms.util;

/**
 * Keys of the "Key: value ... End:" blocks of the model files.
 */
public final class ParseUtil {

	private ParseUtil() {
	}

	/** True for a key that ends a block, as FileUtils.readRecords stops at it. */
	public static boolean isEndKey(String key) {
		return key != null && (key.equalsIgnoreCase("End") || key.equalsIgnoreCase("EndComputationPoint"));
	}
}
