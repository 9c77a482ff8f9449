package hms.gui.g.meteorology;

import hms.Messages;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.met.gridded.HypotheticalStorm;
import hms.model.met.gridded.NodeListenerBase;
import hms.model.met.gridded.PrecipGridSeries;
import hms.util.NumberUtils;

import java.awt.Component;

/**
 * Editor for the precipitation depth of a single subbasin in a hypothetical
 * storm.
 */
class SubbasinDepthPanel extends SubbasinPrecipitationEditor
{
	/**
	 * The storm decides whether the depth can be edited. It is read on every refresh.
	 */
	private final HypotheticalStorm model;

	private FormLabel depthLabel;
	private ValueField depthField;

	private final PrecipGridSeries subbasinData;

	/**
	 * Kept so that dispose can unregister it. Until then, every change to the subbasin data
	 * refreshes this panel.
	 */
	private NodeListenerBase editor;

	public SubbasinDepthPanel(final HypotheticalStorm storm,
			final PrecipGridSeries subbasin)
	{
		model = storm;
		subbasinData = subbasin;
		// The listener is registered before the controls exist. refreshDisplay must not run until
		// buildComponents has assigned depthLabel and depthField.
		createEditor();
		buildComponents();
	}

	@Override
	public void dispose()
	{
		// Unregistering stops SubbasinDepthEditor from calling refreshDisplay on a discarded
		// panel.
		if (editor != null)
			editor.unregister();
	}

	private void createEditor()
	{
		editor = new SubbasinDepthEditor(this, subbasinData);
	}

	private void buildComponents()
	{
		final String unit = subbasinData.getDepth().getUnits();
		// The units are read once, when the panel is built. With units "in", the label reads
		// "<depth label> (in):".
		final String label = Messages.getText("HypotheticalSubbasin_Depth_L") //$NON-NLS-1$
				+ " (" + unit + "):"; //$NON-NLS-1$ //$NON-NLS-2$
		depthLabel = new FormLabel(label, true);
		depthLabel.setToolTipText(Messages.getText("HypotheticalSubbasin_Depth_TT")); //$NON-NLS-1$
		depthField = new ValueField(DataFormats.NUMERIC.create());

		refreshDisplay();
	}

	/**
	 * Trigger a refresh of the display of this field.
	 */
	@Override
	public void updateFields()
	{
		refreshDisplay();
	}

	/**
	 * Show the current depth and enable the field when the storm allows it.
	 * Called from the {@link SubbasinDepthEditor Editor}.
	 */
	final void refreshDisplay()
	{
		final String data = subbasinData.getDepth().toString();
		// The stored depth is shown as a normalized number string, not as raw toString output.
		final String depth = NumberUtils.normalizeNumberString(data);
		depthField.resetText(depth);

		// The field and its label are enabled or disabled together. Both follow the storm, not the
		// subbasin.
		final boolean enabled = model.isDepthEditable();
		depthField.setEnabled(enabled);
		depthLabel.setLabelEnabled(enabled);
	}

	@Override
	public Component[] getComponents()
	{
		// Three cells per row, matching the other editors. The filler stands where other rows have
		// a chooser button.
		return new Component[] { depthLabel, depthField, TableLayout.createFiller() };
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The panel is modified if the field has been modified.
	 */
	@Override
	public boolean isModified()
	{
		return depthField.isModified();
	}

	@Override
	public void save()
	{
		final String depth = depthField.getText();
		// The raw field text is passed on as it is. Parsing and conversion are left to
		// setDepthFromText.
		subbasinData.setDepthFromText(depth);
	}
}
