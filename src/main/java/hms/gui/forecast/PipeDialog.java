/*
 * Plugs the reservoir panel into the ForecastPartDialog frame: buildContent creates and
 * initialises the panel, and hasChanges, commit, release and forget check it, write it to the
 * forecast, drop it, and tell the dialog manager to forget this dialog.
 */
package hms.gui.forecast;

import hms.Hms;
import hms.model.Project;
import hms.model.blend.Forecast;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JComponent;

/**
 * Editor of the reservoirs of a forecast alternative: the reservoir panel over Apply / Close.
 */
public class PipeDialog extends ForecastPartDialog
{
	ReservoirPanel reservoirPanel;

	public PipeDialog(Project p, Forecast f)
	{
		super(p, f);
	}

	public PipeDialog(Frame frame, Project p, Forecast f)
	{
		super(frame, p, f);
	}

	public PipeDialog(Dialog dialog, Project p, Forecast f)
	{
		super(dialog, p, f);
	}

	@Override
	String getTitleKey()
	{
		return "PE2_Popup_ForecastAlt_Reservoirs";
	}

	@Override
	JComponent buildContent()
	{
		reservoirPanel = new ReservoirPanel(forecast);
		reservoirPanel.initPanel();
		return reservoirPanel;
	}

	@Override
	boolean hasChanges()
	{
		// False before buildContent has run and after release, because the panel reference is then
		// null.
		return reservoirPanel != null && reservoirPanel.hasChanges();
	}

	@Override
	void commit()
	{
		if (reservoirPanel != null) reservoirPanel.commitTable();
	}

	@Override
	void release()
	{
		reservoirPanel = null;
	}

	@Override
	void forget()
	{
		Hms.hmsDialogManager().forgetPipeDialog();
	}
}
