package hms.gui.forecast;

import hms.Hms;
import hms.model.Project;
import hms.model.blend.Forecast;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JComponent;

/**
 * Editor of the initial baseflow of a forecast alternative: the subbasins of a baseflow zone with
 * their flow gages, bounds, ratios and final initial baseflow.
 */
public class PumpDialog extends ForecastPartDialog
{
	InitialBaseflowPanel baseflowPanel;

	public PumpDialog(Project p, Forecast f)
	{
		super(p, f);
	}

	public PumpDialog(Frame frame, Project p, Forecast f)
	{
		super(frame, p, f);
	}

	public PumpDialog(Dialog dialog, Project p, Forecast f)
	{
		super(dialog, p, f);
	}

	@Override
	String getTitleKey()
	{
		return "PE2_Popup_ForecastAlt_Baseflow";
	}

	@Override
	JComponent buildContent()
	{
		baseflowPanel = new InitialBaseflowPanel(forecast);
		baseflowPanel.buildPanel();
		return baseflowPanel;
	}

	@Override
	boolean hasChanges()
	{
		return baseflowPanel != null && baseflowPanel.hasChanges();
	}

	@Override
	void commit()
	{
		if (baseflowPanel != null) baseflowPanel.commitTable();
	}

	@Override
	void release()
	{
		if (baseflowPanel != null) baseflowPanel.dispose();
		baseflowPanel = null;
	}

	@Override
	void forget()
	{
		Hms.hmsDialogManager().forgetPumpDialog();
	}
}
