/*
 * Loads one build resource bundle on a background thread and answers key lookups from it.
 * getRevisionTime turns its revision date and time entries into an HecTime. The first getText call
 * starts loading if startLoading has not already run. Every call then waits on a one-shot latch
 * that the loader releases when it finishes, whether or not the bundle was found.
 */
package hms;

import hec.heclib.util.HecTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class VersionInfo {

	private static ResourceBundle bundle;
	private static Locale locale;
	private static CountDownLatch loadedLatch = new CountDownLatch(1);
	/**
	 * Set only after the thread has started; getText checks it without a lock, and startLoading,
	 * being synchronized, checks again so that two callers cannot both start a thread.
	 */
	private static AtomicBoolean started = new AtomicBoolean(false);
	
	public static synchronized void startLoading() {
		if (started.get()) return;
		Runnable bundleLoader = () -> {
			VersionInfo.locale = Locale.getDefault();
			try {
				VersionInfo.bundle = ResourceBundle.getBundle("p4revision", VersionInfo.locale);
			} catch (MissingResourceException oops) {
				System.out.println("Failed to load one or more build resource bundles");
				VersionInfo.bundle = null;
			}
			VersionInfo.loadedLatch.countDown();
		};
		Thread loadingThread = new Thread(bundleLoader);
		loadingThread.setName("HMS-UTILITY-VERSION");
		loadingThread.setPriority(Thread.NORM_PRIORITY + 1);
		loadingThread.start();
		started.set(true);
	}
	
	public static String getText(String requestedText) {
    	// Ensure that loading actually starts, if it had not yet already done so
		if (!started.get()) {
			startLoading();
		}
		// The wait restarts after each interrupt, so a lookup never returns before loading ends;
		// the interrupt is remembered and the flag is restored afterwards, so callers can still
		// see it.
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
		
		// Resources not loaded
		if (bundle == null) {
			// A missing bundle yields this fixed text rather than null.
			return new String("Could not load resources");
		}
		
		// Otherwise, look up the desired string
		if ((requestedText == null) || (requestedText.length() <= 0)) {
			// A null or empty key, a missing key and an empty value all return this same text, so
			// callers cannot tell these cases apart.
			return new String("Unspecified resource");
		}

		// Try to load the resource
		try {
			String result = bundle.getString(requestedText);
			if (result.length() > 0) {
				return result;
			}
		} catch (MissingResourceException oops) {
			return new String("Unspecified resource");
		}
		
		// Resource is empty
		return new String("Unspecified resource");
	}
	
	/**
	 * Return the revision date and time as a HecTime.
	 * @return revision time, or null if it cannot be parsed
	 */
	static HecTime getRevisionTime() {
		HecTime result = new HecTime();
		DateFormat externalFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// Entries are read as year/month/day with 24-hour time and rewritten as day, English month
		// abbreviation and year for HecTime.set; for example, day 5 of month 3 at 14:07:00 becomes
		// 05Mar, then the four-digit year, then 14:07:00.
		DateFormat hecFormat = new SimpleDateFormat("ddMMMyyyy HH:mm:ss", Locale.ENGLISH);
		try {
			Date date = externalFormat.parse(VersionInfo.getText("Revision_Date") + " " + VersionInfo.getText("Revision_Time"));
			result.set(hecFormat.format(date));
		} catch (ParseException e) {
			// When either lookup fails, getText returns one of its fixed texts, which cannot parse
			// as a date, so the method returns null.
			return null;
		}
		return result;
	}
}
