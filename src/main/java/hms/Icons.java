package hms;

import javax.swing.ImageIcon;

/**
 * Icon lookups under the short name some frames use; answered by IconStore.
 */
public final class Icons {

	private Icons() {
	}

	public static ImageIcon getIcon(String iconKey) {
		return IconStore.getIcon(iconKey);
	}
}
