package hms.gui.actions2;

import hms.Hms;
import hms.gui.basin2.ManagedFrame;
import hms.model.ModelMethod;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;

/**
 * The WindowFocus class provides a set of utility methods to help open new
 * windows and/or redirect tasks to an already opened window.
 */
public class WindowFocus {

	private static ProjectSplitPane desktop() {
		return Hms.hmsFrame().getDesktopManager();
	}

	/**
	 * Attempts to locate a visible frame titled with the caption's display name
	 * and the provided element name, and brings it to the front.
	 * 
	 * @param element
	 *            the name of an element we are looking for
	 * @param caption
	 *            the method whose display name starts the window title
	 * @return the Frame containing element, or null if not found
	 */
	public static Frame findOpenFrame(final String element, final ModelMethod caption) {
		// Match is exact, e.g. display name "X" and element "Basin 1" need the title "X [Basin
		// 1]".
		final String title = String.format("%s [%s]", caption.getDisplayName(), element);
		for (final Frame available : Frame.getFrames()) {
			final String frameTitle = available.getTitle();
			if (available.isVisible() && frameTitle.equals(title)) {
				available.toFront();
				available.repaint();
				return available;
			}
		}
		return null;
	}

	static boolean activateExistingWindow() {
		boolean found = false;
		if (desktop() != null) {
			final JInternalFrame[] windows = desktop().getAllFrames2();
			// Searches when at least one internal frame is open. With none it goes
			// straight to the dialog manager below.
			if (windows != null && windows.length > 0) {
				for (int i = 0; i < windows.length; ++i) {
					try {
						// Windows that are not ManagedFrame throw here and are skipped.
						final ManagedFrame frame = (ManagedFrame) windows[i];

						if (!frame.isAreaTable()) {
							continue;
						}

						try {
							// A vetoed selection is ignored, and the frame still counts as found.
							frame.setSelected(true);
						} catch (final PropertyVetoException e) {
						}

						found = true;
						break;
					} catch (final ClassCastException e) {
						// ok, otherwise it's not a ManagedFrame
					}
				}
			}
		}

		// Reached when no plot-defaults frame was selected, including when the desktop is null.
		if (!found) {
			final BasinModel3 basin = ProjectDataRegistry.getBasinRecord();
			found = Hms.hmsDialogManager().focusOpenEditor(basin);
		}

		return found;
	}

	/**
	 * Finds the visible subbasin characteristics frame for a basin and brings
	 * it to the front.
	 * 
	 * @param title
	 */
	static Frame findSubbasinFrame(final String title) {
		for (final Window window : Window.getWindows()) {
			if (window instanceof Frame) {
				final Frame frame = (Frame) window;
				if (frame.isVisible()) {
					final String frameTitle = frame.getTitle();
					final String target = "Subbasin Characteristics [" + title + "]";
					// Uses endsWith, so any prefix before "Subbasin Characteristics [name]" still
					// matches. The first visible match wins.
					if (frameTitle.endsWith(target)) {
						frame.toFront();
						frame.repaint();
						return frame;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Finds the visible reach characteristics frame for a basin and brings it
	 * to the front.
	 * 
	 * @param filename
	 */
	static Frame findReachFrame(final String filename) {
		for (final Window window : Window.getWindows()) {
			if (window instanceof Frame) {
				final Frame frame = (Frame) window;
				if (frame.isVisible()) {
					final String frameTitle = frame.getTitle();
					final String target = "Reach Characteristics [" + filename + "]";
					// Same suffix match as findSubbasinFrame, for "Reach Characteristics [name]".
					if (frameTitle.endsWith(target)) {
						frame.toFront();
						frame.repaint();
						return frame;
					}
				}
			}
		}
		return null;
	}

}
