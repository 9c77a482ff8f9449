package hms.gui.forecast;

import hms.Hms;
import hms.model.Project;
import hms.model.blend.Forecast;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JComponent;

/**
 * Editor of the initial reach outflow of a forecast alternative: the reaches of a routing zone with
 * their flow gages, bounds, ratios and final initial outflow.
 */
public class ValveDialog extends ForecastPartDialog
{
	InitialReachOutflowPanel reachPanel;

	public ValveDialog(Project p, Forecast f)
	{
		super(p, f);
	}

	public ValveDialog(Frame frame, Project p, Forecast f)
	{
		super(frame, p, f);
	}

	public ValveDialog(Dialog dialog, Project p, Forecast f)
	{
		super(dialog, p, f);
	}

	@Override
	String getTitleKey()
	{
		return "PE2_Popup_ForecastAlt_Reaches";
	}

	@Override
	JComponent buildContent()
	{
		reachPanel = new InitialReachOutflowPanel(forecast);
		reachPanel.buildUi();
		return reachPanel;
	}

	@Override
	boolean hasChanges()
	{
		return reachPanel != null && reachPanel.hasUncommittedEdits();
	}

	@Override
	void commit()
	{
		if (reachPanel != null) reachPanel.commitTable();
	}

	@Override
	void release()
	{
		if (reachPanel != null) reachPanel.dispose();
		reachPanel = null;
	}

	@Override
	void forget()
	{
		Hms.hmsDialogManager().forgetValveDialog();
	}
}
