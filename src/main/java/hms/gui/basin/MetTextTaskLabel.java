package hms.gui.basin;

/**
 * Deferred name-label update. It checks no disposed flag and relies on the catch instead.
 */
class MetTextTaskLabel implements Runnable {
final String text;
final MetBasinsPanel panel;

/**
 * Constructs a <code>MetTextTaskLabel</code>.
 * @param source Panel whose name label is updated.
 * @param text New name.
 */
MetTextTaskLabel(MetBasinsPanel source, String text) {
  panel = source; 
  this.text = text;
  }

@Override
public void run() {
	  try {
		  panel.nameValueLabel.setText(text);
	  }
	  catch (NullPointerException npe) {
		  // This is OK - the panel no longer exists.
	  }
}
}
