/*
 * Shows the longwave radiation editor that RefreshablePanel.create picks for the model's longwave
 * method, and calls showEditor again whenever that editor fires a refresh. Saving and change
 * tracking are both delegated to that editor.
 */
package hms.gui.g.meteorology;

import hms.NodeType;
import hms.gui.editor.ComponentProvider;
import hms.model.met.MetModel;

import java.beans.PropertyChangeListener;

/**
 * A panel which allows the user specify meteorologic estimates for Radiation.
 */
public class RadiationSettingsPanel extends AbstractMetPanel {
	private final transient RefreshablePanel panel;

	private final transient PropertyChangeListener panelListener;

	public RadiationSettingsPanel(final MetModel info) {
		super(info);

		panel = RefreshablePanel.create(info.getLongwaveMethod());
		// Kept in a field so dispose can remove the same listener instance it added.
		panelListener = e -> showEditor(panel);

		panel.addRefreshListener(panelListener);

		buildUi();
		showEditor(panel);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean apply() {
		panel.save();
		// Always reports success once the editor has saved.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		super.dispose();

		panel.dispose();
		panel.removeRefreshListener(panelListener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean needsSave(final NodeType node) {
		// Any node other than MET always needs saving. MET needs it only when the editor reports
		// changes.
		return !node.equals(NodeType.MET) || panel.isModified();
	}

	@Override
	public ComponentProvider getEditor() {
		return panel;
	}
}
