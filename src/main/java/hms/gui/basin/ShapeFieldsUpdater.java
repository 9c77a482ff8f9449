/*
 * Runnable that shows or hides the width and side-slope inputs of a BasinEditorBase2 to suit a
 * channel shape, and does nothing once the panel is disposed. The width label and field are shown
 * for each of the five listed shapes. The side-slope label and field are shown only for a
 * trapezoid. A shape outside those five leaves visibility unchanged.
 */
package hms.gui.basin;

class ShapeFieldsUpdater
implements Runnable {
	
	private final hms.model.basin.ChannelShape _shape;
	private final BasinEditorBase2 _panel;
	
	ShapeFieldsUpdater(BasinEditorBase2 panel, hms.model.basin.ChannelShape shape) {
		this._panel = panel;
		this._shape = shape;
	}
	
	
	@Override
	public void run() {

		// If the panel has been disposed then return.
		if (_panel.disposed) {
			return;
		}

		if (_shape.equals(hms.model.basin.ChannelShape.CIRCULAR)) {
			_panel.widthLabel.setVisible(true);
			_panel.widthField.setVisible(true);
			_panel.sideSlopeLabel.setVisible(false);
			_panel.sideSlopeField.setVisible(false);
		} else if (_shape.equals(hms.model.basin.ChannelShape.DEEP)) {
			_panel.widthLabel.setVisible(true);
			_panel.widthField.setVisible(true);
			_panel.sideSlopeLabel.setVisible(false);
			_panel.sideSlopeField.setVisible(false);
		} else if (_shape.equals(hms.model.basin.ChannelShape.RECTANGLE)) {
			_panel.widthLabel.setVisible(true);
			_panel.widthField.setVisible(true);
			_panel.sideSlopeLabel.setVisible(false);
			_panel.sideSlopeField.setVisible(false);
		} else if (_shape.equals(hms.model.basin.ChannelShape.TRAPEZOID)) {
			_panel.widthLabel.setVisible(true);
			_panel.widthField.setVisible(true);
			_panel.sideSlopeLabel.setVisible(true);
			_panel.sideSlopeField.setVisible(true);
		} else if (_shape.equals(hms.model.basin.ChannelShape.TRIANGLE)) {
			_panel.widthLabel.setVisible(true);
			_panel.widthField.setVisible(true);
			_panel.sideSlopeLabel.setVisible(false);
			_panel.sideSlopeField.setVisible(false);
		}
	}
}
