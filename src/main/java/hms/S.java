package hms;

/**
 * Text lookups under the short name some table models use; answers from Messages' bundles.
 */
public final class S {

	private S() {
	}

	public static String getText(String key) {
		return Messages.getText(key);
	}
}
