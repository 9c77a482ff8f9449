package hms.gui.forecast;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import hms.Messages;
import hms.gui.BasinInfoPanel;

/**
 * Swing construction pass for {@link ForecastParamDialog}. Builds the tables,
 * creates Apply / Close buttons and the summary panel, lays out the
 * containers and shows the dialog.
 */
class InitUiTask implements Runnable
{
	//#region class members
	final ForecastParamDialog owner2;
	final ForecastParamDialog owner;
	//#endregion

	InitUiTask(ForecastParamDialog owner2, ForecastParamDialog o)
	{
		this.owner2 = owner2;
		this.owner = o;
	}

	/**
	 * Every component is built here, so summaryPanel and the buttons stay null until this task
	 * runs.
	 */
	@Override
	public void run()
	{
		// build the tables after the dialog opens and
		// paramPanel receives its parent
		owner2.paramPanel.buildTables();

		owner2.applyButton = new JButton(Messages.getString("ForeParam_Apply_L"));
		owner2.applyButton.setToolTipText(Messages.getString("ForeParam_Apply_TT"));
		owner2.applyButton.setActionCommand("apply");
		owner2.applyButton.setEnabled(true);
		// Both buttons report to the dialog, which routes them by action command ("apply" or
		// "close").
		owner2.applyButton.addActionListener(owner);

		owner2.closeButton = new JButton(Messages.getString("ForeParam_Close_L"));
		owner2.closeButton.setToolTipText(Messages.getString("ForeParam_Close_TT"));
		owner2.closeButton.setActionCommand("close");
		owner2.closeButton.setEnabled(true);
		owner2.closeButton.addActionListener(owner);

		owner2.summaryPanel = new BasinInfoPanel(owner2.basin);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		buttonPanel.add(owner2.applyButton);
		buttonPanel.add(owner2.closeButton);

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.add(owner2.summaryPanel, BorderLayout.WEST);
		bottomPanel.add(buttonPanel, BorderLayout.EAST);
		// Empty border insets are top 8, left 6, bottom 8, right 4 pixels.
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(8, 6, 8, 4));

		JPanel cp = new JPanel();
		cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
		cp.add(owner2.paramPanel);
		cp.add(bottomPanel);
		owner2.getContentPane().add(cp);
		
		// The dialog is shown only after all content is added, so it never appears half built.
		owner2.setVisible(true);
	}
}
