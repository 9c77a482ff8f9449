package hms.gui;

import hms.gui.actions2.MainFrame;
import hms.model.analysis.DepthAreaAnalysis;

import java.awt.Frame;

/**
 * The progress dialog of a depth-area analysis compute, under the names its callers use.
 */
public class DepthAreaDialog extends ProgressDialog
{
	public DepthAreaDialog(Frame frame, DepthAreaAnalysis analysis, MainFrame f)
	{
		super(frame, analysis, f);
	}

	public DepthAreaDialog(DepthAreaAnalysis analysis)
	{
		super(analysis);
	}

	public void display()
	{
		start();
	}

	public void close()
	{
		closeDialog();
	}
}
