/*
 * Runs on the loading thread that Messages.startLoading starts. It fills the six Messages bundles
 * for the default locale and then opens the latch that every Messages lookup waits on.
 */
package hms;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class TextResourceLoader implements Runnable {
	
    @Override
    public void run() {
		Messages.locale = Locale.getDefault();
		// Bundles load one after another; a failure at any one clears all six, so lookups find
		// either the full set or none and then report that resources could not load.
		try {
			Messages.projectInterfaceBundle = ResourceBundle.getBundle("ProjectInterfaceResources", Messages.locale);
			Messages.basinInterfaceBundle = ResourceBundle.getBundle("BasinInterfaceResources", Messages.locale);
			Messages.metInterfaceBundle = ResourceBundle.getBundle("MetInterfaceResources", Messages.locale);
			Messages.projectMessageBundle = ResourceBundle.getBundle("ProjectMessageResources", Messages.locale);
			Messages.basinMessageBundle  = ResourceBundle.getBundle("BasinMessageResources", Messages.locale);
			Messages.metMessageBundle = ResourceBundle.getBundle("MetMessageResources", Messages.locale);
		} catch (MissingResourceException oops) {
			System.out.println("Failed to load one or more text resource bundles");
			Messages.projectInterfaceBundle = null;
			Messages.basinInterfaceBundle = null;
			Messages.metInterfaceBundle = null;
			Messages.projectMessageBundle = null;
			Messages.basinMessageBundle = null;
			Messages.metMessageBundle = null;
		} catch (NullPointerException oops) {
			System.out.println("Missing critical information needed to load one or more text resource bundles");
			Messages.projectInterfaceBundle = null;
			Messages.basinInterfaceBundle = null;
			Messages.metInterfaceBundle = null;
			Messages.projectMessageBundle = null;
			Messages.basinMessageBundle = null;
			Messages.metMessageBundle = null;
		}
		// Counted down after success and after either caught failure, which releases every lookup
		// blocked waiting for the load.
		Messages.loadedLatch.countDown();
    }
}
