/*
 * Runnable that rewrites the width and side-slope captions and tooltips of a BasinEditorBase2 to
 * match the panel's current channel shape, then lays the panel out again and repaints it. It reads
 * the shape from the panel's getShape and the units from the panel's segment and subbasin, and it
 * changes nothing once the panel's disposed flag is set.
 */
package hms.gui.basin;

import hms.Messages;

class RefreshLabelsTask 
implements Runnable {
	
	private final BasinEditorBase2 _panel;
	
	RefreshLabelsTask(BasinEditorBase2 panel) {
		this._panel = panel;
	}
	
	@Override
	public void run() {
		
		// If the panel has been disposed then return.
		if (_panel.disposed) {
			return;
		}

		/* Getting the channel segment that needs to be edited. */
		hms.model.basin.transform.ChannelSegment tks = _panel.segment;

		hms.model.basin.ChannelShape shape = _panel.getShape();

		/* Creating and resetting the labels. */
		if (shape.equals(hms.model.basin.ChannelShape.CIRCULAR)) {
			// Each width caption ends with the width units, in the subbasin's unit system, in
			// parentheses; for a circular channel the width label carries the diameter caption.
			String s = Messages.getText("TKW_Collect_Diameter_L").concat(" (" + tks.copyWidth().getUnitsLabel(_panel.subbasin.getUnitSystem()) + ")");
			_panel.widthLabel.resetText(s);
			_panel.widthLabel.setToolTipText(hms.Messages.getText("TKW_Collect_Diameter_TT"));
		} else if (shape.equals(hms.model.basin.ChannelShape.DEEP)) {
			String s = Messages.getText("TKW_Collect_Width_L").concat(" (" + tks.copyWidth().getUnitsLabel(_panel.subbasin.getUnitSystem()) + ")");
			_panel.widthLabel.resetText(s);
			_panel.widthLabel.setToolTipText(hms.Messages.getText("TKW_Collect_Width_TT"));
		} else if (shape.equals(hms.model.basin.ChannelShape.RECTANGLE)) {
			String s = Messages.getText("TKW_Collect_Width_L").concat(" (" + tks.copyWidth().getUnitsLabel(_panel.subbasin.getUnitSystem()) + ")");
			_panel.widthLabel.resetText(s);
			_panel.widthLabel.setToolTipText(hms.Messages.getText("TKW_Collect_Width_TT"));
		} else if (shape.equals(hms.model.basin.ChannelShape.TRAPEZOID)) {
			String s = Messages.getText("TKW_Collect_Bwidth_L").concat(" (" + tks.copyWidth().getUnitsLabel(_panel.subbasin.getUnitSystem()) + ")");
			_panel.widthLabel.resetText(s);
			_panel.widthLabel.setToolTipText(hms.Messages.getText("TKW_Collect_Bwidth_TT"));
			// Trapezoid is the only shape that uses sideSlopeLabel.
			s = Messages.getText("TKW_Collect_Side_L").concat(" (" + tks.copySideSlope().getUnits() + ")");
			_panel.sideSlopeLabel.resetText(s);
			_panel.sideSlopeLabel.setToolTipText(hms.Messages.getText("TKW_Collect_Side_TT"));
		} else if (shape.equals(hms.model.basin.ChannelShape.TRIANGLE)) {
			// A triangle has no width, so the width label itself is given the side-slope caption
			// and the side-slope units.
			String s = Messages.getText("TKW_Collect_Side_L").concat(" (" + tks.copySideSlope().getUnits() + ")");
			_panel.widthLabel.resetText(s);
			_panel.widthLabel.setToolTipText(hms.Messages.getText("TKW_Collect_Side_TT"));
		}

		// Invalidating before validate makes the layout be recomputed, since the new caption text
		// can change the labels' sizes.
		_panel.invalidate();
		_panel.validate();
		_panel.repaint();
	}
}
