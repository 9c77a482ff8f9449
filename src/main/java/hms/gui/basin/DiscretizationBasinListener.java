/*
 * Keeps a DiscretizationPanel's file field in step with its subbasin. When a discretization change
 * is reported, it copies the new path into the field as its original text.
 */
package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.FileDiscretization;

class DiscretizationBasinListener extends BasinListenerAdapter2
	{
	final DiscretizationPanel panel;
	DiscretizationBasinListener(final DiscretizationPanel panel, final Subbasin subbasin)
		{
		super(subbasin);
		this.panel = panel;
		}

	@Override
	public void schematicChanged(final Discretization discretization)
		{
		// Only file-based discretizations carry a path to show, so any other kind leaves the field
		// as it is.
		if(discretization instanceof FileDiscretization)
			{
			panel.fileField.setOriginalText(discretization.getPath());
			}
		}
	}
