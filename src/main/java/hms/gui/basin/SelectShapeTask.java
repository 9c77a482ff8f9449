/*
 * Runnable that makes the shape combo box of a BasinEditorBase2 show the caption for a given
 * channel shape. It also records that caption as the combo box's original value, so the selection
 * counts as unmodified. It does nothing once the panel is disposed.
 */
package hms.gui.basin;

import hms.Messages;

class SelectShapeTask
implements Runnable {
	
	private final hms.model.basin.ChannelShape _shape;
	private final BasinEditorBase2 _panel;
	private final boolean _allowDeepChannels;
	
	SelectShapeTask(BasinEditorBase2 panel, hms.model.basin.ChannelShape shape, boolean allowDeepChannels) {
		this._panel = panel;
		this._shape = shape;
		this._allowDeepChannels = allowDeepChannels;
	}

	@Override
	public void run() {

		// If the panel has been disposed then return.
		if (_panel.disposed) {
			return;
		}

		/* Currently selected shape label. */
		String item = (String)_panel.shapeCombo.getSelectedItem();

		if (_shape.equals(hms.model.basin.ChannelShape.CIRCULAR)) {
			String s = Messages.getText("TKW_Collect_Circle_L");
			// The selection is set only when it differs from the caption, but the original value
			// is reset in every branch.
			if (item.compareTo(s) != 0) {
				_panel.shapeCombo.setSelectedItem(s);
			}
			_panel.shapeCombo.setOriginalValue(s);
		} else if (_shape.equals(hms.model.basin.ChannelShape.DEEP)) {
			// When the deep-channel flag is true, a deep shape is shown and recorded with the
			// rectangle caption instead of the deep caption.
			if (_allowDeepChannels) {
				_panel.shapeCombo.setSelectedItem(Messages.getText("TKW_Collect_Rect_L"));
				_panel.shapeCombo.setOriginalValue(hms.Messages.getText("TKW_Collect_Rect_L"));
			} else {
				String s = Messages.getText("TKW_Collect_Deep_L");
				if (item.compareTo(s) != 0) {
					_panel.shapeCombo.setSelectedItem(s);
				}
				_panel.shapeCombo.setOriginalValue(s);
			}
		} else if (_shape.equals(hms.model.basin.ChannelShape.TRAPEZOID)) {
			String s = Messages.getText("TKW_Collect_Trap_L");
			if (item.compareTo(s) != 0) {
				_panel.shapeCombo.setSelectedItem(s);
			}
			_panel.shapeCombo.setOriginalValue(s);
		} else if (_shape.equals(hms.model.basin.ChannelShape.TRIANGLE)) {
			String s = Messages.getText("TKW_Collect_Trian_L");
			if (item.compareTo(s) != 0) {
				_panel.shapeCombo.setSelectedItem(s);
			}
			_panel.shapeCombo.setOriginalValue(s);
		} else if (_shape.equals(hms.model.basin.ChannelShape.RECTANGLE)) {
			String s = Messages.getText("TKW_Collect_Rect_L");
			if (item.compareTo(s) != 0) {
				_panel.shapeCombo.setSelectedItem(s);
			}
			_panel.shapeCombo.setOriginalValue(s);
		}
	}
}
