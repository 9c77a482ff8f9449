package hms;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 Loads the interface text and message resource bundles
 on a background thread and looks up strings in them.
 **/
public class Messages {
	
	/**
	 * Assigned by TextResourceLoader on its own thread; read only after loadedLatch is released,
	 * which makes those writes visible here.
	 */
	static ResourceBundle projectInterfaceBundle;
	static ResourceBundle basinInterfaceBundle;
	static ResourceBundle metInterfaceBundle;
	static ResourceBundle projectMessageBundle;
	static ResourceBundle basinMessageBundle;
	static ResourceBundle metMessageBundle;
	static Locale locale;
	/**
	 * Count of 1, released once when loading ends, whether or not it succeeded. It is never reset,
	 * so a failed load is not retried.
	 */
	static CountDownLatch loadedLatch = new CountDownLatch(1);
	private static AtomicBoolean started = new AtomicBoolean(false);
	
	/**
	 * The synchronized check ensures only one loader thread starts, even when several callers see
	 * started as false at once.
	 */
	public static synchronized void startLoading() {
		if (started.get()) return;
		Runnable bundleLoader = new TextResourceLoader();
		Thread loadingThread = new Thread(bundleLoader);
		loadingThread.setName("HMS-UTILITY-TEXT");
		loadingThread.setPriority(Thread.NORM_PRIORITY + 1);
		loadingThread.start();
		started.set(true);
	}
	
	private static void awaitLoaded() {
		boolean interrupted = false;
		while (true) {
			try {
				loadedLatch.await();
				break;
			} catch (InterruptedException oops) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 *  Get text from the interface resource bundles.
     *
	 *  @param  requestedText key of the text that the caller wishes
     *      to retrieve.
	 *
	 *  @return the text, or a description of why it could not be found.
	**/
    public static String getText(String requestedText) {
    	// Ensure that loading actually starts, if it had not yet already done so
		if (!started.get()) {
			startLoading();
		}
		// Every lookup blocks until loading ends. An interrupt is remembered and restored once
		// loading has ended.
		awaitLoaded();
		
		// Resources not loaded
		if ((projectInterfaceBundle == null) || (basinInterfaceBundle == null) || (metInterfaceBundle == null)) {
			// All three interface bundles are required; if any is missing, no lookup is attempted.
			return new String("Could not load resources");
		}
		
		// Otherwise, iterate over the resource bundles looking for the desired string
		if ((requestedText == null) || (requestedText.length() <= 0)) {
			// The returned text includes the key as given.
			return "Unspecified resource" + requestedText;
		}

		// Load from the first of the interface bundles
		try {
			// Searched in the order project, basin, met. The first non-empty value wins; an empty
			// value falls through to the next bundle.
			String result = projectInterfaceBundle.getString(requestedText);
			if (result.length() > 0) {
				return result;
			}
		} catch (MissingResourceException oops) {}
		
		// Try to load from the next, second bundle
		try {
			String result = basinInterfaceBundle.getString(requestedText);
			if (result.length() > 0) {
				return result;
			}
		} catch (MissingResourceException oops) {}
		
		// Try to load from the last of the bundles associated with interface text, the Met file
		try {
			String result = metInterfaceBundle.getString(requestedText);
			if (result.length() > 0) {
				return result;
			}
		} catch (MissingResourceException oops) {
			// Only a key missing from the last bundle gives this text; a key present but empty
			// there gives "Unspecified resource".
			return new String("Could not find requested resource: " + requestedText);
		}
		
		// Resource found, but empty in the bundles we searched
		return "Unspecified resource" + requestedText;
	}
	
	/**
	 *  Get a message from the message resource bundles.
	 *
	 *  @param resourceKey  number of the message requested.
	 *
	 *  @return the message, or a description of why it could not be found.
	**/
	public static String getMessage(int resourceKey) {
    	// Ensure that loading actually starts, if it had not yet already done so
		if (!started.get()) {
			startLoading();
		}
		awaitLoaded();
		
		// Resources not loaded
		if ((projectMessageBundle == null) || (basinMessageBundle == null) || (metMessageBundle == null)) {
			return new String("Could not load resources");
		}
		
		// Otherwise, iterate over the resource bundles looking for the desired string
		if (resourceKey <= 0) {
			return "Unspecified resource" + resourceKey;
		}
		// Message keys are the decimal number, so 42 is looked up as "42".
		String key = Integer.toString(resourceKey);

		// Load from the first of the message bundles
		try {
			String result = projectMessageBundle.getString(key);
			if (result.length() > 0) {
				return result;
			}
		} catch (MissingResourceException oops) {}
		
		// Try to load from the next, second bundle
		try {
			String result = basinMessageBundle.getString(key);
			if (result.length() > 0) {
				return result;
			}
		} catch (MissingResourceException oops) {}
		
		// Try to load from the last of the message bundles, the Met file
		try {
			String result = metMessageBundle.getString(key);
			if (result.length() > 0) {
				return result;
			}
		} catch (MissingResourceException oops) {
			return new String("Could not find requested resource: " + key);
		}
		
		// Resource found, but empty in the bundles we searched
		return "Unspecified resource" + key;
	}

	/** Other names callers use for getText: all answer from the interface bundles. */
	public static String getString(String key) { return getText(key); }
	public static String get(String key) { return getText(key); }
	public static String getMessage(String key) { return getText(key); }
	public static String lookup(String key) { return getText(key); }
	public static String getMessageText(int resourceKey) { return getMessage(resourceKey); }
}
