/*
 * Represents the 2D connection layer of a basin's layer list. Its only state is whether it is
 * shown, plus its owning layer set. It reads that flag from parsed key/value lines, writes it to a
 * summary, and tells the owner when it changes. All other properties are fixed: it is derived and
 * not editable, and it has no raster or legend.
 */
package hms.model.basin.layer;

import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class TwoDConnectionLayer implements ElementGroup {

	private BasinLayers owner;
	private boolean shown;

	public TwoDConnectionLayer(BasinLayers owner) {
		this.owner = owner;
		shown = false;
	}

	private TwoDConnectionLayer(BasinLayers owner, TwoDConnectionLayer other) {
		this.owner = owner;
		shown = other.isShown();
	}
	
	@Override
	public ElementGroup copyFor(BasinLayers newOwner) {
		// The copy takes the current shown flag and the new owner.
		ElementGroup copy = new TwoDConnectionLayer(newOwner, this);
		return copy;
	}

	@Override
	public void detach() {
		owner = null;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		// Any two instances compare equal, since the layer carries no identifying state.
		return other instanceof TwoDConnectionLayer;
	}
	
	@Override
	public String toString() {
		return getDisplayName();
	}

	@Override
	public String getDisplayName() {
		return "2D Connection";
	}

	@Override
	public void setShown(boolean newShown) {
		// The owner is notified only on a real change.
		if (shown == newShown) {
			return;
		}
		shown = newShown;
		owner.notifyLayerStateChanged(this);
	}
	
	@Override
	public boolean isShown() {
		return shown;
	}

	@Override
	public boolean isFlowLayer() {
		return false;
	}

	@Override
	public String getKind() {
		return "";
	}

	@Override
	public String getRasterName() {
		return "";
	}

	@Override
	public boolean isDerived() {
		return true;
	}

	@Override
	public boolean isEditable() {
		return false;
	}
	
	@Override
	public int getLayerOrder() {
		return 0;
	}

	@Override
	public boolean hasLegend() {
		return false;
	}

	@Override
	public boolean isRasterOnly() {
		return false;
	}

	@Override
	public void readEntries(List<ParsedLine> lines, String running, String gridName) {
		// Lines already used are skipped, and each recognised key is marked used. A non-empty
		// LayerShown value means shown unless it equals "no" in any case. An empty value leaves
		// the flag as it was.
		for (ParsedLine line : lines) {
			if (line.used) {
				continue;
			}
			if (line.key.compareToIgnoreCase("2DConnectionLayer") == 0) {
				line.used = true;
			} else if (line.key.compareToIgnoreCase("LayerShown") == 0) {
				if (line.value != null && line.value.length() > 0) {
					shown = line.value.compareToIgnoreCase("no") != 0;
				}
				line.used = true;
			} else if (line.key.compareToIgnoreCase("EndLayer") == 0) {
				line.used = true;
			}
		}
	}

	@Override
	public void writeSummary(PrintWriter pw) {
		pw.println("     2D Connection Layer:");
		if (shown) {
			pw.println("          Layer shown: Yes");
		} else {
			pw.println("          Layer shown: No");
		}
		pw.println("     End Layer:");
	}
}
