/*
 * Builds and shows a ForecastDialog's content on the Swing event thread. It sets the title from
 * the view type, creates the text pane and has the dialog fill it, then wraps the pane in a padded
 * scroll pane. Finally it shows the dialog modally at 550 by 350 pixels, placed relative to its
 * parent.
 */
package hms.gui.base;

import hms.Messages;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

class MessageDialogInitializer implements Runnable
{
	
	
	/**
	 * The dialog whose package-private fields this task fills in.
	 */
	final ForecastDialog dialog;
	
	
	
	MessageDialogInitializer(final ForecastDialog dialog)
	{
		super();
		
		this.dialog = dialog;
	}
	
	
	@Override
	public void run()
	{
		
		// The view type selects the title prefix
		if (this.dialog.viewType == 0)
		{
			// E.g. view type 0 with title X gives the localized MssgView_run text followed by "
			// [X]".
			this.dialog.setTitle(Messages.getText("MssgView_run") + " ["
											+ this.dialog.title + "]");
		}
		else if (this.dialog.viewType == 1)
		{
			this.dialog.setTitle(Messages.getText("MssgView_trial") + " ["
					+ this.dialog.title + "]");
		}
		else if (this.dialog.viewType == 2)
		{
			this.dialog.setTitle(Messages.getText("MssgView_daa") + " ["
					+ this.dialog.title + "]");
		}
		else if (this.dialog.viewType == 3)
		{
			this.dialog.setTitle(Messages.getText("MssgView_fore") + " ["
					+ this.dialog.title + "]");
		}
		else if (this.dialog.viewType == 4)
		{
			this.dialog.setTitle(Messages.getText("MssgView_unca") + " ["
					+ this.dialog.title + "]");
		}
		else if (this.dialog.viewType == 5)
		{
			this.dialog.setTitle(Messages.getText("MssgView_freqa") + " ["
					+ this.dialog.title + "]");
		}
		else if (this.dialog.viewType == 6)
		{
			this.dialog.setTitle(Messages.getText("MssgView_ens") + " ["
					+ this.dialog.title + "]");
		}
		
		
		
		
		// The pane must exist before fillMessages runs. Its preferred size is the 550 by 350
		// window less the scroll pane's 10 plus 11 pixel border each way: 550 − 21 = 529 and 350 −
		// 21 = 329.
		this.dialog.textPane = new JTextPane();
		this.dialog.textPane.setMinimumSize(new Dimension(250, 100));
		this.dialog.textPane.setMaximumSize(new Dimension(1000, 600));
		this.dialog.textPane.setPreferredSize(new Dimension(529, 329));
		
		this.dialog.fillMessages();
				
		JScrollPane scrollPane = new JScrollPane(this.dialog.textPane);
		scrollPane.setBorder(BorderFactory.createEmptyBorder(10,10,11,11));
		
		Container contentPane = this.dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(scrollPane, BorderLayout.CENTER);
		
		this.dialog.setSize(550, 350);
		this.dialog.setModal(true);
		this.dialog.setResizable(true);
		this.dialog.setLocationRelativeTo(this.dialog.getParent());
		// Because the dialog is modal, this call returns only after the dialog is closed.
		this.dialog.setVisible(true);
	}
	
}
