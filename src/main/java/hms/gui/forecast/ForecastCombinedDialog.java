package hms.gui.forecast;

import hms.Hms;
import hms.Messages;
import hms.model.Project;
import hms.model.blend.Forecast;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * The combined adjustment editor of a forecast alternative: the initial baseflow and the initial
 * reach outflow editors in one dialog, one tab each.
 */
public class ForecastCombinedDialog extends ForecastPartDialog
{
	InitialBaseflowPanel baseflowPanel;
	InitialReachOutflowPanel reachPanel;
	ProjectChangeRefresher projectListener;
	ComputeChangeListener computeListener;

	public ForecastCombinedDialog(Project p, Forecast f)
	{
		super(p, f);
	}

	public ForecastCombinedDialog(Frame frame, Project p, Forecast f)
	{
		super(frame, p, f);
	}

	public ForecastCombinedDialog(Dialog dialog, Project p, Forecast f)
	{
		super(dialog, p, f);
	}

	@Override
	String getTitleKey()
	{
		return "ForeCombined_Menu";
	}

	@Override
	JComponent buildContent()
	{
		baseflowPanel = new InitialBaseflowPanel(forecast);
		baseflowPanel.buildPanel();
		reachPanel = new InitialReachOutflowPanel(forecast);
		reachPanel.buildUi();
		projectListener = new ProjectChangeRefresher(this, this, Hms.hmsEngine());
		computeListener = new ComputeChangeListener(this, this);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(Messages.getText("ForeCombined_InitialBaseflowTab"), baseflowPanel);
		tabs.addTab(Messages.getText("ForeCombined_ReachOutflowTab"), reachPanel);
		return tabs;
	}

	@Override
	boolean hasChanges()
	{
		return baseflowPanel != null && baseflowPanel.hasChanges()
			|| reachPanel != null && reachPanel.table != null
				&& ((hms.gui.table.editor.CachedTableModel) reachPanel.table.getModel()).isModified();
	}

	@Override
	void commit()
	{
		if (baseflowPanel != null) baseflowPanel.commitTable();
		if (reachPanel != null) reachPanel.commitTable();
	}

	@Override
	void release()
	{
		if (projectListener != null) projectListener.detach();
		if (computeListener != null) computeListener.unregister();
		projectListener = null;
		computeListener = null;
		if (baseflowPanel != null) baseflowPanel.dispose();
		if (reachPanel != null) reachPanel.dispose();
		baseflowPanel = null;
		reachPanel = null;
	}

	@Override
	void forget()
	{
		Hms.hmsDialogManager().forgetTankDialog();
	}

	/** Puts the normal cursor back after a busy operation. */
	public void cursorToRestore()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/** Closes the dialog; with ask, edits not yet applied are first offered. */
	public void close(boolean ask)
	{
		closeDialog(ask);
	}

	/** The name of the forecast being edited, which its compute specification carries. */
	public String getBasinName()
	{
		return forecast.getName();
	}
}
