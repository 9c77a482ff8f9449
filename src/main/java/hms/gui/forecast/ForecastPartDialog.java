package hms.gui.forecast;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.BusyDialog;
import hms.gui.actions2.MainFrame;
import hms.model.Project;
import hms.model.blend.Forecast;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Base of the editors of one part of a forecast alternative (baseflow, reservoirs, reaches,
 * blending) that the dialog manager opens: one content panel over Apply / Close buttons. Edits
 * reach the forecast only through apply.
 */
abstract class ForecastPartDialog extends BusyDialog implements ActionListener
{
	final Project project;
	final Forecast forecast;
	JButton applyButton;
	JButton closeButton;

	ForecastPartDialog(Project p, Forecast f)
	{
		super();
		project = p;
		forecast = f;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

	ForecastPartDialog(Frame frame, Project p, Forecast f)
	{
		super(frame);
		project = p;
		forecast = f;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

	ForecastPartDialog(Dialog dialog, Project p, Forecast f)
	{
		super(dialog);
		project = p;
		forecast = f;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

	/** The key of the dialog title; the forecast name follows it in brackets. */
	abstract String getTitleKey();

	/** Builds the editor panel from the forecast. */
	abstract JComponent buildContent();

	/** True when the editor holds edits that were not applied. */
	abstract boolean hasChanges();

	/** Writes the edits into the forecast. */
	abstract void commit();

	/** Releases the editor panel. */
	abstract void release();

	/** Tells the dialog manager that this dialog is gone. */
	abstract void forget();

	/**
	 * Builds the panel and the buttons and shows the dialog beside its owner, or beside the main
	 * window when it has none.
	 */
	public void display()
	{
		setTitle(Messages.getText(getTitleKey()).concat(" [" + forecast.getName() + "]"));
		setIconImage(IconStore.getIcon("PROG_16").getImage());

		applyButton = new JButton(Messages.getText("ForeCombined_Apply_L"));
		applyButton.setToolTipText(Messages.getText("ForeCombined_Apply_TT"));
		applyButton.setActionCommand("apply");
		applyButton.addActionListener(this);
		closeButton = new JButton(Messages.getText("ForeCombined_Close_L"));
		closeButton.setToolTipText(Messages.getText("ForeCombined_Close_TT"));
		closeButton.setActionCommand("close");
		closeButton.addActionListener(this);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttonPanel.add(applyButton);
		buttonPanel.add(closeButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 10, 8));

		JPanel cp = new JPanel(new BorderLayout());
		cp.add(buildContent(), BorderLayout.CENTER);
		cp.add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(cp);
		place(this);
		setVisible(true);
	}

	/**
	 * Sizes the dialog and places it beside its owner, or beside the main window when it has none.
	 */
	static void place(JDialog dialog)
	{
		dialog.setSize(720, 400);
		dialog.setResizable(true);

		if (dialog.getOwner() != null && dialog.getOwner().isShowing())
		{
			Point p = dialog.getOwner().getLocation();
			dialog.setLocation(new Point(p.x + 50, p.y + 50));
		}
		else
		{
			MainFrame mf = Hms.hmsFrame();
			if (mf == null)
			{
				Point c = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
				dialog.setLocation(new Point(c.x - dialog.getSize().width / 2, c.y - dialog.getSize().height / 2));
			}
			else
			{
				Point p = mf.getLocation();
				dialog.setLocation(new Point(p.x + 310, p.y + 150));
			}
		}
	}

	/** Commits the edits of the panel to the forecast. */
	public void applyChanges()
	{
		commit();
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
		forget();
		release();
		dispose();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().compareTo("apply") == 0)
		{
			applyChanges();
		}
		else if (e.getActionCommand().compareTo("close") == 0)
		{
			closeDialog(true);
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
}
