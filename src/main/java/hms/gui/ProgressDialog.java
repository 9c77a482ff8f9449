package hms.gui;

import hec.heclib.util.HecTime;

import hms.IconStore;
import hms.Messages;
import hms.gui.actions2.MainFrame;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.data.DataUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Progress dialog shown while an analysis runs.
 */
public class ProgressDialog extends JDialog
	implements ActionListener
{
	//-----* DECLARATIONS *-----//

	/** reference to main application frame controller */
	protected MainFrame controller;
	/** analysis being run */
	protected DepthAreaAnalysis model;
	/** text representing analysis control start time */
	protected String startText;
	/** text representing analysis control end time */
	protected String endText;
	/** main progress bar */
	JProgressBar progressBar;
	/** 2nd progress bar for nested operations */
	JProgressBar subProgressBar;
	/** "cancel" button */
	protected JButton cancelButton;
	/** analysis control start time */
	protected JLabel startLabel;
	/** alernate control start time text  for center label while running */
	protected JLabel centerLabel;
	/** analysis control end time */
	protected JLabel endLabel;
	/** status text */
	JLabel statusLabel;
	/** substatus summary text */
	JLabel subStatusLabel;
	/** background task */
	protected FrameLocation task;
	/** poller */
	protected LegendMouseHandler poller;
	/** flag indicating whether process is running */
	protected boolean running;
	/** flag indicating whether process has finished normally */
	protected boolean complete;
	/** flag indicating whether process has been cancelled */
	protected boolean cancelled;
	/** duration of delay before dialog is actually shown */
	int delay = 1500;
	/** auto-close flag */
	boolean autoClose = true;

	//-----* INITIALIZATION *-----//

	/**
	 * Constructor with parent frame and controller.
	 *
	 * @param frame	parent frame
	 * @param network	analysis
	 * @param f	main application frame controller
	 */
	public ProgressDialog(Frame frame, DepthAreaAnalysis network, MainFrame f)
	{
		// Modeless, so the caller keeps running while the analysis progresses.
		super(frame,false);						// construct base class


		// Null when the single-argument constructor is used.
		controller = f;
		model = network;						// set object reference

		// set start and end text based on control data
		startText = DataUtil.formatDateTime(model.getTimeWindow().getStartTime(),
				false);
		endText = DataUtil.formatDateTime(model.getTimeWindow().getEndTime(),
				false);

		running = false;						// indicate not running

		// initDialog reads the model name and the start and end text, so those must be set first.
		initDialog();							// create user interface
		// The close box does nothing by itself; only the window listener added next reacts to it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseListener(this));	// override default close operation
		// The task receives this dialog, so it is created after the interface is built.
		task = new FrameLocation(model.getRunControl(),this);
	}

	/** Create progress dialog not aligned to a true main frame instance */
	public ProgressDialog (DepthAreaAnalysis analysis){
		// NULL CONTROLLER
		controller = null;
		// save analysis instance
		model = analysis;
		// setup text
		startText = DataUtil.formatDateTime(model.getTimeWindow().getStartTime(),
				false);
		// With no owner given, JDialog uses a shared hidden frame, so initDialog finds the parent
		// invisible and centers on the screen.
		endText = DataUtil.formatDateTime(model.getTimeWindow().getEndTime(),
				false);
		// indicate not running
		running = false;
		// setup dialog
		setModal(false);
        setIconImage(IconStore.getIcon("PROG_16").getImage());
		setLocationRelativeTo(null);
		// now initialize
		initDialog();
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowCloseListener2(this));
		task = new FrameLocation(model.getRunControl(),this);
	}

	/**
	 * Only stored here.
	 */
	public void setAutoClose (boolean _f){
		autoClose = _f;
	}

	/**
	 * Initializes the user interface.
	 */
	private void initDialog()
	{
		setTitle(Messages.getText("AN_Analyzing_L") + " " + "\"" + model.getName() + "\"");
		setSize(525, 205);
		setResizable(true);

		// center the window in the parent frame
        Point loc = null;	// assume no containing frame

        try
        {
			// A null parent throws NullPointerException here, and that is caught so the screen
			// center is used.
			Container parent_frame = this.getParent();
			if (parent_frame.isVisible()) {
				loc = new Point(parent_frame.getLocationOnScreen().x +
						(parent_frame.getWidth() / 2),
						parent_frame.getLocationOnScreen().y +
						(parent_frame.getHeight() / 2));
			}
        }
        catch (NullPointerException npe) {} // just go to default center
        finally
        {
			// if no sensible starting point found, just center to virtual screen
			if (loc == null)
				loc = GraphicsEnvironment.getLocalGraphicsEnvironment().
						getCenterPoint();

			// Places the center of the 525x205 window on loc: around (800,450) the corner is
			// (538,348). The pack in buildPanels can change the size afterwards.
			setLocation(new Point(loc.x - getSize().width/2, loc.y - getSize().height/2));
        }

		buildPanels();
	}

	//-----* PANEL DEFINITIONS *-----//

	/**
	 * Defines the dialog's panels.
	 */
	protected void buildPanels()
	{
		//--- general status panel ---//

		JPanel statusPanel = new JPanel(new BorderLayout());

		// start label
		startLabel = new JLabel(startText, SwingConstants.LEFT);
		startLabel.setBorder(BorderFactory.createEmptyBorder(16, 16, 4, 0));
		statusPanel.add(startLabel, BorderLayout.WEST);

		// center label
		centerLabel = new JLabel(startText, SwingConstants.CENTER);
		// Shows the start time until other text is set.
		centerLabel.setBorder(BorderFactory.createEmptyBorder(16, 0, 4, 0));
		statusPanel.add(centerLabel, BorderLayout.CENTER);

		// end label
		endLabel = new JLabel(endText, SwingConstants.RIGHT);
		endLabel.setBorder(BorderFactory.createEmptyBorder(16, 0, 4, 16));
		statusPanel.add(endLabel, BorderLayout.EAST);

		//--- sub-process status panel ---//

		JPanel subPanel = new JPanel(new GridBagLayout());

		// main progress bar
		progressBar = new JProgressBar();
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		progressBar.setPreferredSize(new Dimension(400, 24));
		GridBagConstraints subPrgrsBarGC = new GridBagConstraints();
		subPrgrsBarGC.gridx = 0;
		subPrgrsBarGC.gridy = 0;
		// The struts in columns 0 and 2 give 16 pixels of margin on each side of the bar.
		subPanel.add(Box.createHorizontalStrut(16),subPrgrsBarGC);
		subPrgrsBarGC.gridx = 1;
		subPrgrsBarGC.insets = new Insets(0, 0, 4, 0);
		subPanel.add(progressBar,subPrgrsBarGC);
		subPrgrsBarGC.gridx = 2;
		subPrgrsBarGC.insets = new Insets(0, 0, 0, 0);
		subPanel.add(Box.createHorizontalStrut(16),subPrgrsBarGC);

		// progress bar status text
		statusLabel = new JLabel(" ", SwingConstants.LEFT);
		GridBagConstraints subPrgrsTextGC = new GridBagConstraints();
		subPrgrsTextGC.anchor = GridBagConstraints.LINE_START;
		subPrgrsTextGC.gridx = 0;
		subPrgrsTextGC.gridy = 1;
		subPanel.add(Box.createHorizontalStrut(16),subPrgrsTextGC);
		subPrgrsTextGC.gridx = 1;
		subPanel.add(statusLabel,subPrgrsTextGC);
		subPrgrsTextGC.gridx = 2;
		subPanel.add(Box.createHorizontalStrut(16),subPrgrsTextGC);

		// a space
		subPrgrsTextGC.gridx = 1;
		subPrgrsTextGC.gridy = 2;
		// An 8-pixel gap between the status text and the sub-progress bar.
		subPanel.add(Box.createVerticalStrut(8),subPrgrsTextGC);

		// nested sub-progress bar
		subProgressBar = new JProgressBar();
		subProgressBar.setValue(0);
		subProgressBar.setStringPainted(true);
		subProgressBar.setPreferredSize(new Dimension(400, 24));
		GridBagConstraints subProgressBarGC = new GridBagConstraints();
		subProgressBarGC.gridx = 0;
		subProgressBarGC.gridy = 3;
		subPanel.add(Box.createHorizontalStrut(16),subProgressBarGC);
		subProgressBarGC.gridx = 1;
		subProgressBarGC.insets = new Insets(4, 0, 0, 0);
		subPanel.add(subProgressBar,subProgressBarGC);
		subProgressBarGC.gridx = 2;
		subProgressBarGC.insets = new Insets(0, 0, 0, 0);
		subPanel.add(Box.createHorizontalStrut(16),subProgressBarGC);

		// sub-progress bar status text
		subStatusLabel = new JLabel(" ", SwingConstants.LEFT);
		GridBagConstraints subSubPrgrsTextGC = new GridBagConstraints();
		subSubPrgrsTextGC.anchor = GridBagConstraints.LINE_START;
		subSubPrgrsTextGC.gridx = 0;
		subSubPrgrsTextGC.gridy = 4;
		subPanel.add(Box.createHorizontalStrut(16),subSubPrgrsTextGC);
		subSubPrgrsTextGC.gridx = 1;
		subPanel.add(subStatusLabel,subSubPrgrsTextGC);
		subSubPrgrsTextGC.gridx = 2;
		subPanel.add(Box.createHorizontalStrut(16),subSubPrgrsTextGC);

		//--- "cancel" button panel ---//

		JPanel buttonPanel = new JPanel(new GridBagLayout());

		cancelButton = new JButton(Messages.getText("AN_Cancel_L"));
		// This command is what actionPerformed matches.
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		GridBagConstraints buttonGC = new GridBagConstraints();
		buttonGC.gridx = 0;
		buttonGC.gridy = 0;
		buttonGC.anchor = GridBagConstraints.CENTER;
		buttonGC.insets = new Insets(16, 0, 16, 0);
		buttonPanel.add(cancelButton,buttonGC);

		//--- add panels to content pane ---//

		Container c = getContentPane();
		// The cast holds because JDialog's default content pane is a JPanel.
		JPanel cp = (JPanel)(c);
		cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
		cp.add(statusPanel);
		cp.add(subPanel);
		cp.add(buttonPanel);
		// Sizes the dialog to its preferred component sizes, replacing the 525x205 set in
		// initDialog.
		pack();
	}

	//-----* RELEASE *-----//

	/**
	 * Sets the delay before the dialog is shown.
	 */
	public void setDelay(int delayTime){
		// Only stored here.
		delay = delayTime;
	}

	/**
	 * Hides the dialog, releases its resources and disposes it.
	 */
	public void closeDialog()
	{
		// Hide first, then release the task and poller, then dispose.
		setVisible(false);
		releaseResources();
		dispose();
	}

	//-----* BATCH EXECUTION *-----//

	/**
	 * Shows the dialog later on the event dispatch thread.
	 */
	public void showDialogLater()
	{
		// ShowDialogTask runs on the event dispatch thread.
		SwingUtilities.invokeLater(new ShowDialogTask(this));
	}

	//-----* EXECUTION *-----//

	/**
	 * Marks the process as running and shows the dialog.
	 */
	public void start()
	{
		// All three flags are reset on each start, so status text posted after an earlier cancel
		// is shown again.
		running = true;						// indicate running
		complete = false;						// indicate not complete
		cancelled = false;						// indicate not cancelled

		// A new poller on each start; releaseResources releases it.
		poller = new LegendMouseHandler(this, this);
		// Showing the dialog does not take focus from the window in use.
		setAutoRequestFocus(false);

		setVisible(true);
	}

	/**
	 * Called by runner thread to finish the dialog when process has completed.
	 */
	public void finishLater()
	{
		SwingUtilities.invokeLater(new FinishTask(this));
	}

	/**
	 * Updates the progress bar with the given percentage completed.
	 *
	 * @param percent
	 */
	public void setProgress(int percent)
	{
		// Values above 100 are cut to 100, so 130 gives 100; negative values pass through.
		int perc = Math.min(100, percent);
		// Compares with the value already shown; updates still queued are not seen, so the same
		// percentage can be posted twice.
		if (perc == progressBar.getModel().getValue())	// if no update ...
			return;											// ... skip this update
		SwingUtilities.invokeLater(new SetProgressTask(this, perc));
	}

	private void resetSubProgressLater() {
		SwingUtilities.invokeLater(new ResetSubProgressTask(this));
	}

	/**
	 * Values above 100 are cut to 100, so 150 gives 100.
	 */
	public void setSubProgress(int percent)
	{
		// clamp for 100%
		int perc = Math.min(100, percent);

		// reset subprogress
		if (perc < subProgressBar.getModel().getValue())
			resetSubProgressLater();

		// check value
		if (perc == subProgressBar.getModel().getValue())
			return;

		SwingUtilities.invokeLater(new SetSubProgressTask(this, perc));
		return;
	}

	/**
	 * Releases resources allocated to this class instance.
	 */
	final void releaseResources()
	{
		// Fields are nulled after release, so a second call does nothing.
		if (task != null)
		{
			task.release();
			task = null;
		}

		if (poller != null)
		{
			poller.releaseReferences();
			poller = null;
		}

		return;
	}

	//-----* EVENT HANDLING *-----//

	/**
	 * Handles the "cancel" and "close" commands.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		String command = ae.getActionCommand();
		// A null command is ignored; only an exact "cancel" or "close" acts.
		if (command == null)					// if no command
			return;							// do nothing

		if (command.compareTo("cancel") == 0)	// if "cancel" button .....
		{
			// Raised before cancelling the task, so queued status text stops even if the cancel
			// throws.
			cancelled = true;						// raise cancel flag
			// provides visual feedback that button was pressed
			cancelButton.setEnabled(false);
			try
			{
				// A NullPointerException from a task already released is ignored.
				task.cancel();			// kill task
			}
			catch (NullPointerException e){}
		}
		else if (command.compareTo("close") == 0)	// if "close" button .....
			closeDialog();						// close this dialog
	}

	public void setTimeText(HecTime time){
		// Formatted on the calling thread, but the label is set on the event dispatch thread.
		String timeString = DataUtil.formatDateTime(time,false);
		SwingUtilities.invokeLater(new SetTimeTextTask(this, timeString));
	}

	public void setStatus(final String s){
		// Can be called from the runner thread; the label changes on the event dispatch thread.
		SwingUtilities.invokeLater(new StatusTextTask(this, s));
	}

	public void setSubStatus(String status){
		// Can be called from the runner thread; the label changes on the event dispatch thread.
		SwingUtilities.invokeLater(new SubStatusTextTask(this, status));
	}
}
