package hms.gui.basin;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import hms.Messages;
import hms.model.basin.BasinElement2;
import hms.model.basin.Diversion;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataUtil;
import hms.model.project.ElementType;

/**
 * A convenience object for rebuilding the connected flow combobox on the
 * event queue thread.
 */

class LayoutRevalidator implements Runnable
{
    /** A back pointer to the parent editor. */

    final DiversionPanel editor;

    /**
     * Constructor.
     *
     */

    LayoutRevalidator(DiversionPanel editor)
    {
        this.editor = editor;
    }

    /**
     * Rebuild the connected flow list -- runs in the event queue thread.
     */

    @Override
    public void run()
    {
        if (editor.disposed)
            return;

/*
 *		The current and original selections are cached since the model of
 *		the box is rebuilt below.
 */

        if (editor.connectBox != null)
        {
            String current = (String)editor.connectBox.getSelectedItem();
            String original = editor.connectBox.getOriginalValue();

            // Candidates are every element except this diversion itself, sources, and subbasins
            // whose transform is not kinematic wave.
            List elements = editor.basin.getElementsOfType(ElementType.UNSPECIFIED);
            Vector names = new Vector();

            for (BasinElement2 element : (List<BasinElement2>)elements)
            {
/*
 *				The following excludes non-possible candidates from the unassigned links
 *				from the list which can be used to specify a connected flow
 */

                if (((Diversion)editor.element).matchesName(element.getName()) ||
                    element.getElementType().equals(ElementType.SOURCE) ||
                    (element.getElementType().equals(ElementType.SUBBASIN) && !((Subbasin)element).getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)))
                    continue;
                else
                    names.add(element.getName());
            }

            // Sorting comes first and the placeholder is inserted afterwards, so it always leads
            // the list and never sorts among the names.
            Collections.sort(names, DataUtil.getCollator());
            names.add(0, Messages.getText("ElementDiversion_No_Connected_Flow"));

            editor.connectBox.setModel(new DefaultComboBoxModel(names));

            // A previous choice missing from the new list falls back to the placeholder, which
            // also becomes the original value.
            if (current != null && current.length() > 0)
            {
                editor.connectBox.setSelectedItem(current);

                if (editor.connectBox.getSelectedItem() == null)
                {
                    editor.connectBox.setSelectedItem(Messages.getText("ElementDiversion_No_Connected_Flow"));
                    editor.connectBox.setOriginalValue(Messages.getText("ElementDiversion_No_Connected_Flow"));
                }
            }
            else
            {
                editor.connectBox.setSelectedItem(Messages.getText("ElementDiversion_No_Connected_Flow"));
                editor.connectBox.setOriginalValue(Messages.getText("ElementDiversion_No_Connected_Flow"));
            }

            // The cached original is restored last, overriding the fallback above, so the box
            // still compares against the saved value.
            if (original != null && original.length() > 0)
                editor.connectBox.setOriginalValue(original);
        }
    }
}
