package hms.gui.results;

import hms.Hms;
import hms.IconStore;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.model.data.summary.StatisticType;
import hms.model.montecarlo.Element2;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.project.ComputeType;

import java.awt.AWTEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Frame that shows a summary table.
 */
public class SummaryTableFrame5 extends JFrame implements GraphOwner, HelpAware
{
	protected MonteCarloAnalysis model;

	/**
	 * The element whose name is the title.
	 */
	protected Element2 titleSource;

	/**
	 * The type of data being displayed.
	 */
	protected StatisticType tableData;

	/**
	 * The panel that contains the table.
	 */
	protected UncertStatSamplePanel tablePanel;

	/**
	 * Constructor.
	 * 
	 * @param model .
	 * @param titleSource .
	 * @param tableData .
	 */
	public SummaryTableFrame5(final MonteCarloAnalysis model, final Element2 titleSource, final StatisticType tableData)
	{
		super();

		this.setIconImage(IconStore.getIcon("EX_SummaryTable").getImage());
		this.setResizable(true);
		// Enabling window events lets processWindowEvent see them without a registered listener.
		this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		// Together with processWindowEvent, this sends the close button through hideAndDispose
		// rather than the default close.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.model = model;
		this.titleSource = titleSource;
		this.tableData = tableData;

	}

	/**
	 * Catches window events.
	 * 
	 * @param event .
	 */
	@Override
	public void processWindowEvent(final WindowEvent event)
	{
		if (event.getID() == WindowEvent.WINDOW_CLOSING)
		{
			// WINDOW_CLOSING is not passed on to the superclass.
			this.hideAndDispose();
		}
		else
		{
			super.processWindowEvent(event);
		}
	}

	/**
	 * Shuts down window.
	 */
	@Override
	public void close()
	{

		// The frame is closed later on the event thread, so this can be called from any thread.
		SwingUtilities.invokeLater(new FrameCloser(this, this));
	}

	/**
	 * Hides and disposes window.
	 */
	public void hideAndDispose()
	{
		// Only a visible frame is torn down, so a second call does nothing. tablePanel must be set
		// before the first close, as it is used without a null check.
		if (this.isVisible())
		{
			this.setVisible(false);
			tablePanel.refresh();
			tablePanel = null;
			Hms.hmsDialogManager().removeDialog((HelpAware) this);

			this.dispose();
		}
	}

	/**
	 * @return the name of the title element.
	 */
	@Override
	public String getTableId()
	{
		return titleSource.getName();
	}

	/**
	 * @return an empty subtitle.
	 */
	@Override
	public String getSubtitle()
	{
		return "";
	}

	/**
	 * @return an empty header.
	 */
	@Override
	public String getLabel()
	{
		return "";
	}

	/**
	 * @return the name of the analysis.
	 */
	@Override
	public String getProjectKey()
	{
		return model.getComputeName();
	}

	/**
	 * @return the name of the analysis, as getProjectName.
	 */
	public String getModelName()
	{
		return getProjectKey();
	}

	/**
	 * @return type .
	 */
	@Override
	public ComputeType getProject()
	{
		return model.getComputeType();
	}

	/**
	 * Returns the data type contained in this display.
	 * 
	 * @return the statistic type.
	 */
	public StatisticType getTableData()
	{
		return this.tableData;
	}

	/**
	 * Schedules an update of the samples on the event thread.
	 */
	public void scheduleRefresh()
	{

		SwingUtilities.invokeLater(new FrameSampleUpdater(this, this));

	}

	@Override
	public String getKeyName() {
		return getSubtitle();
	}
}
