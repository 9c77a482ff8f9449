/*
 * Replaces the controller's labelLayer each time the display settings report a new count. The old
 * style is disposed of before the new one is built. A NullPointerException is logged as severe; if
 * it comes after the disposal, labelLayer stays null.
 */
package hms.map;

import hms.map.style.DefaultStyle;
import hms.map.style.Style1;
import hms.map.style.Style10;
import hms.map.style.Style2;
import hms.map.style.Style3;
import hms.map.style.Style4;
import hms.map.style.Style5;
import hms.map.style.Style6;
import hms.map.style.Style7;
import hms.map.style.Style8;
import hms.map.style.Style9;
import hms.model.DisplayListener;
import hms.model.ProgramSettings;

import java.util.logging.Level;

class LayerTypeSelector extends DisplayListener {
	final MapController owner;

	public LayerTypeSelector(MapController owner, ProgramSettings settings) {
		super(settings);
		this.owner = owner;
	}

	@Override
	public void detach() {
		super.detach();
	}

	@Override
	public void onCountChanged(int count) {
		try {
			// The previous style is disposed of and cleared first, so only one label style is live
			// at a time.
			if (owner.labelLayer != null) {
				owner.labelLayer.dispose();
				owner.labelLayer = null;
			}
			// A count from 1 to 10 picks the style with that number. A count of 0, or any value
			// outside 1 to 10 such as 11 or -1, gets DefaultStyle.
			if (count == 0)
				owner.labelLayer = new DefaultStyle();
			else if (count == 1)
				owner.labelLayer = new Style1();
			else if (count == 2)
				owner.labelLayer = new Style2();
			else if (count == 3)
				owner.labelLayer = new Style3();
			else if (count == 4)
				owner.labelLayer = new Style4();
			else if (count == 5)
				owner.labelLayer = new Style5();
			else if (count == 6)
				owner.labelLayer = new Style6();
			else if (count == 7)
				owner.labelLayer = new Style7();
			else if (count == 8)
				owner.labelLayer = new Style8();
			else if (count == 9)
				owner.labelLayer = new Style9();
			else if (count == 10)
				owner.labelLayer = new Style10();
			else
				owner.labelLayer = new DefaultStyle();
		} catch (NullPointerException x) {
			MapController.LOG.log(Level.SEVERE, x, x::getMessage);
		}
	}
}
