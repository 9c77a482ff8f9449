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

/**
 * Swaps the panel's tooltip style whenever the display count changes. Counts outside 1 to 10 get
 * DefaultStyle.
 */
class PaneLayerSelector extends DisplayListener {
	final MapPanel owner;
	PaneLayerSelector(MapPanel map, ProgramSettings root) {
		super(root);
		owner = map;
	}

	@Override
	public void detach() {
		super.detach();
	}

	@Override
	public void onCountChanged(int count) {
		try {
			// The old style is disposed of before a new one is assigned. A null pointer here is
			// logged as a warning.
			if (owner.tooltipLayer != null) {
				owner.tooltipLayer.dispose();
				owner.tooltipLayer = null;
			}
			if (count == 0)
				owner.tooltipLayer = new DefaultStyle();
			else if (count == 1)
				owner.tooltipLayer = new Style1();
			else if (count == 2)
				owner.tooltipLayer = new Style2();
			else if (count == 3)
				owner.tooltipLayer = new Style3();
			else if (count == 4)
				owner.tooltipLayer = new Style4();
			else if (count == 5)
				owner.tooltipLayer = new Style5();
			else if (count == 6)
				owner.tooltipLayer = new Style6();
			else if (count == 7)
				owner.tooltipLayer = new Style7();
			else if (count == 8)
				owner.tooltipLayer = new Style8();
			else if (count == 9)
				owner.tooltipLayer = new Style9();
			else if (count == 10)
				owner.tooltipLayer = new Style10();
			else
				owner.tooltipLayer = new DefaultStyle();
		} catch (NullPointerException x) {
			MapPanel.LOG.log(Level.WARNING, x, x::getMessage);
		}
	}
}
