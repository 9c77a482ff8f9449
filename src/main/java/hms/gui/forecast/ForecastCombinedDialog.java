package hms.gui.forecast;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.BusyDialog;
import hms.gui.ComputeSpecificationPanel;
import hms.gui.table.editor.CachedTableModel;
import hms.model.ModelMethod;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel3;
import hms.model.blend.Forecast;
import hms.model.project.ElementType;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The combined adjustment editor of a forecast alternative: the initial baseflow, initial reach
 * outflow and reservoir tabs, one tab per loss, transform, baseflow, snow and routing method of the
 * forecast's zone configurations, a sliders menu, the buttons and the compute status panel, laid
 * out by {@link ForecastTabsBuilder}. Edits reach the forecast only through apply.
 */
public class ForecastCombinedDialog extends BusyDialog implements ActionListener, ChangeListener
{
	final Project project;
	final Forecast forecast;
	BasinModel3 basinProxy;
	InitialBaseflowPanel canopyPanel;
	InitialReachOutflowPanel initialBaseflowPanel;
	ReservoirPanel reservoirPanel;
	JTabbedPane tabs;
	final List<ParamEditorPanel> combinedItems = new ArrayList<ParamEditorPanel>();
	JButton applyButton;
	JButton sliderButton;
	JButton closeButton;
	ComputeSpecificationPanel statusPanel;
	ProjectChangeRefresher projectListener;
	ComputeChangeListener computeListener;

	public ForecastCombinedDialog(Project p, Forecast f)
	{
		super();
		project = p;
		forecast = f;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

	public ForecastCombinedDialog(Frame frame, Project p, Forecast f)
	{
		super(frame);
		project = p;
		forecast = f;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

	public ForecastCombinedDialog(Dialog dialog, Project p, Forecast f)
	{
		super(dialog);
		project = p;
		forecast = f;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

	/**
	 * Makes the fixed panels and shows the dialog beside its owner, or beside the main window when
	 * it has none.
	 */
	public void display()
	{
		setTitle(Messages.getText("ForeCombined_Menu").concat(" [" + forecast.getName() + "]"));
		setIconImage(IconStore.getIcon("PROG_16").getImage());
		basinProxy = project.getBasinProxy(forecast.getBasinName());
		canopyPanel = new InitialBaseflowPanel(forecast);
		initialBaseflowPanel = new InitialReachOutflowPanel(forecast);
		reservoirPanel = new ReservoirPanel(forecast);
		projectListener = new ProjectChangeRefresher(this, this, Hms.hmsEngine());
		computeListener = new ComputeChangeListener(this, this);
		ForecastPartDialog.place(this);
		new ForecastTabsBuilder(this, this).run();
	}

	/** The forecast alternative whose adjustments the tabs edit. */
	Forecast getProject()
	{
		return forecast;
	}

	List<BasinElement2> getSubbasins()
	{
		return forecast.getBasin().getElementsOfType(ElementType.SUBBASIN);
	}

	List<BasinElement2> getReaches()
	{
		return forecast.getBasin().getElementsOfType(ElementType.REACH);
	}

	/** A method's tab follows the tabs already made, in the order the builder makes them. */
	int getComponentIndex(ModelMethod method)
	{
		return combinedItems.size();
	}

	int getTabIndex(ModelMethod method)
	{
		return tabs.getTabCount();
	}

	/** The method tab selected, or null when a fixed tab is. */
	private ParamEditorPanel selectedItem()
	{
		Component selected = tabs.getSelectedComponent();
		return combinedItems.contains(selected) ? (ParamEditorPanel) selected : null;
	}

	/** Reset and the sliders act on the selected method tab. */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		sliderButton.setEnabled(selectedItem() != null);
	}

	boolean hasChanges()
	{
		boolean changed = canopyPanel != null && canopyPanel.hasChanges()
			|| initialBaseflowPanel != null && initialBaseflowPanel.table != null
				&& ((CachedTableModel) initialBaseflowPanel.table.getModel()).isModified()
			|| reservoirPanel != null && reservoirPanel.hasChanges();
		for (ParamEditorPanel item : combinedItems)
		{
			changed = changed || item.hasData();
		}
		return changed;
	}

	/** Commits the edits of every tab to the forecast. */
	public void applyChanges()
	{
		if (canopyPanel != null) canopyPanel.commitTable();
		if (initialBaseflowPanel != null) initialBaseflowPanel.commitTable();
		if (reservoirPanel != null) reservoirPanel.commitTable();
		for (ParamEditorPanel item : combinedItems)
		{
			item.commitEdits();
		}
	}

	/**
	 * Closes the dialog; with ask, the user is first offered to apply edits not yet applied.
	 */
	public void closeDialog(boolean ask)
	{
		if (ask && hasChanges())
		{
			if (JOptionPane.showConfirmDialog(this, Messages.getText("ForeCombined_Close_Warning"),
				forecast.getName(), JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
			{
				applyChanges();
			}
		}
		setVisible(false);
		Hms.hmsDialogManager().forgetForecastCombinedDialog();
		release();
		dispose();
	}

	/** Closes the dialog; with ask, edits not yet applied are first offered. */
	public void close(boolean ask)
	{
		closeDialog(ask);
	}

	private void release()
	{
		if (projectListener != null) projectListener.detach();
		if (computeListener != null) computeListener.unregister();
		projectListener = null;
		computeListener = null;
		if (canopyPanel != null) canopyPanel.dispose();
		if (initialBaseflowPanel != null) initialBaseflowPanel.dispose();
		canopyPanel = null;
		initialBaseflowPanel = null;
		reservoirPanel = null;
		for (ParamEditorPanel item : combinedItems)
		{
			item.dispose();
		}
		combinedItems.clear();
		if (statusPanel != null) statusPanel.release();
		statusPanel = null;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		ParamEditorPanel item = selectedItem();
		if (e.getActionCommand().compareTo("apply") == 0)
		{
			applyChanges();
		}
		else if (e.getActionCommand().compareTo("close") == 0)
		{
			closeDialog(true);
		}
		else if (e.getActionCommand().compareTo("reset") == 0 && item != null)
		{
			// the method's tables are built again from the forecast, dropping the edits
			item.removeAll();
			item.buildTables();
			item.revalidate();
		}
		else if (e.getActionCommand().compareTo("open_sliders") == 0 && item != null)
		{
			Hms.hmsDialogManager().showParameter(this, forecast, item.getParamType());
		}
	}

	/**
	 * Window closing goes through closeDialog(true) so edits can be applied.
	 */
	@Override
	public void processWindowEvent(WindowEvent e)
	{
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			closeDialog(true);
		}
		else
		{
			super.processWindowEvent(e);
		}
	}

	/** Puts the normal cursor back after a busy operation. */
	public void restoreCursor()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/** The name of the forecast being edited, which its compute specification carries. */
	public String getBasinName()
	{
		return forecast.getName();
	}
}
