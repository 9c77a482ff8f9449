/*
 * Rebuilds the downstream choices of an editor panel's combo box as a Runnable, so it can be
 * queued to run later. It reads the panel's element, basin and combo. It fills the combo with
 * eligible element names or, for a sink, only the no-downstream entry. It then restores the user's
 * selection and the combo's original value and refreshes the panel's enabled state.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataUtil;
import hms.model.project.ElementType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class DownstreamComboUpdater implements Runnable
{
	final ElementEditorPanel panel;

	DownstreamComboUpdater(ElementEditorPanel editorPanel)
	{
		panel = editorPanel;
	}

	@Override
	public void run()
	{
		// A queued run can arrive after the panel has been disposed; it then does nothing.
		if (panel.disposed)
		{
			return;
		}

		if (panel.downstreamCombo != null)
		{
			// Selection and original value are read before setModel replaces the list, because the
			// new model would otherwise lose them.
			final String selectedName = (String)panel.downstreamCombo.getSelectedItem();
			final String originalName = panel.downstreamCombo.getOriginalValue();

			if (!panel.element.getElementType().equals(ElementType.SINK))
			{
				final List elements = panel.basin.getElements(ElementType.UNSPECIFIED);
				final Vector<String> names = new Vector<>();
				BasinElement2 candidate;

				// Sources never qualify; subbasins only when they use the kinematic wave transform
				for (int index = 0; index < elements.size(); ++index)
				{
					if (!panel.element.isLinkedTo(
							(candidate = (BasinElement2) elements.get(index)).getName())
					&&
					!candidate.getElementType().equals(
							ElementType.SOURCE)
					&& 
					(!candidate.getElementType().equals(
							ElementType.SUBBASIN) 
					|| 
					((Subbasin)candidate)
					.getTransformMethod().equals(
							TransformMethod.KINEMATIC_WAVE))
					)
					{
						names.add(candidate.getName());
					}
				}

				Collections.sort(names, DataUtil.getNameComparator());
				// The no-downstream entry is inserted after sorting so it always sits first, at
				// index 0.
				names.add(0, Messages.getText("Element_No_Downstream_Name"));
				panel.downstreamCombo.setModel(new DefaultComboBoxModel(names));
			}
			else
			{
				Vector sinkNames = new Vector();
				sinkNames.add(Messages.getText("Element_No_Downstream_Name"));
				panel.downstreamCombo.setModel(new DefaultComboBoxModel(sinkNames));
			}

			if (selectedName != null && selectedName.length() > 0)
			{
				panel.downstreamCombo.setSelectedItem(selectedName);
				// If the combo reports no selection after trying the old name, the choice falls
				// back to no-downstream, and that entry also becomes the original value.
				if (panel.downstreamCombo.getSelectedItem() == null)
				{
					panel.downstreamCombo.setSelectedItem(
							Messages.getText("Element_No_Downstream_Name"));
					panel.downstreamCombo.setOriginalValue(
							Messages.getText("Element_No_Downstream_Name"));
				}
			}
			else
			{
				panel.downstreamCombo.setSelectedItem(Messages.getText("Element_No_Downstream_Name"));
				panel.downstreamCombo.setOriginalValue(Messages.getText("Element_No_Downstream_Name"));
			}

			// A non-empty original value read before the rebuild overrides any fallback set above,
			// so the stored link is still what the combo compares against.
			if (originalName != null && originalName.length() > 0)
			{
				panel.downstreamCombo.setOriginalValue(originalName);
			}

			// A sink has no downstream element, so its combo stays visible but disabled.
			if (panel.element.getElementType().equals(ElementType.SINK))
			{
				panel.downstreamCombo.setEnabled(false);
			}
			else
			{
				panel.downstreamCombo.setEnabled(true);
			}

			panel.updateEnabled(true);
		}
	}
}
