package hms.gui.basin;

/**
 * Shows the primary label and unit field for every listed shape. Only a trapezoid also shows the
 * secondary and last labels.
 */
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

		// A shape matching none of these branches leaves the visibility as it was.
		if (_shape.equals(hms.model.basin.ChannelShape.CIRCULAR)) {
			_panel.primaryLabel.setVisible(true);
			_panel.unitField.setVisible(true);
			_panel.secondaryLabel.setVisible(false);
			_panel.lastLabel.setVisible(false);
		} else if (_shape.equals(hms.model.basin.ChannelShape.DEEP)) {
			_panel.primaryLabel.setVisible(true);
			_panel.unitField.setVisible(true);
			_panel.secondaryLabel.setVisible(false);
			_panel.lastLabel.setVisible(false);
		} else if (_shape.equals(hms.model.basin.ChannelShape.RECTANGLE)) {
			_panel.primaryLabel.setVisible(true);
			_panel.unitField.setVisible(true);
			_panel.secondaryLabel.setVisible(false);
			_panel.lastLabel.setVisible(false);
		} else if (_shape.equals(hms.model.basin.ChannelShape.TRAPEZOID)) {
			_panel.primaryLabel.setVisible(true);
			_panel.unitField.setVisible(true);
			_panel.secondaryLabel.setVisible(true);
			_panel.lastLabel.setVisible(true);
		} else if (_shape.equals(hms.model.basin.ChannelShape.TRIANGLE)) {
			_panel.primaryLabel.setVisible(true);
			_panel.unitField.setVisible(true);
			_panel.secondaryLabel.setVisible(false);
			_panel.lastLabel.setVisible(false);
		}
	}
}
