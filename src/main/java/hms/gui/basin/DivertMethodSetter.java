/*
 * Runnable that shows a DiversionCapEvent in the editor's diversion method combo box on the event
 * queue thread. The constructor captures the editor and the event constant. run maps each of six
 * known constants to its localized display name. It selects that name when the box shows something
 * else, and stores it as the box's original value. A disposed editor is left untouched.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.diverter.DiversionCapEvent;

/**
     * A convenience object for setting the diversion method.
     */

class DivertMethodSetter implements Runnable
{
    /**
     * The cap event to display; run compares it with equals against the DiversionCapEvent
     * constants.
     */
    final DiversionCapEvent type;

    /** A back pointer to the parent editor. */

    final DiversionPanel editor;

    /**
     * Constructor.
     *
     */

    DivertMethodSetter(DiversionPanel editor, DiversionCapEvent type)
    {
        this.editor = editor;
        this.type = type;
    }

    /**
     * Set the diverstion method text - runs on the event queue thread
     */

    @Override
    public void run()
    {
        if (editor.disposed)
            return;

        // The current selection is read once so that each branch can skip a redundant
        // setSelectedItem.
        String method = (String)editor.divertMethodBox.getSelectedItem();

        // Branches are checked in order and the first matching constant wins. A constant outside
        // these six leaves both the selection and the original value unchanged. For example, PUMP
        // with the box showing the DCO_Name text selects the DPU_Name text and then stores it as
        // the original value.
        if (type.equals(DiversionCapEvent.NONE))
        {
            if (!method.equals(Messages.getText("DNN_Name")))
                editor.divertMethodBox.setSelectedItem(Messages.getText("DNN_Name"));
            // Runs even when the selection already matched, so the original value ends up equal to
            // the method shown.
            editor.divertMethodBox.setOriginalValue(Messages.getText("DNN_Name"));
        }
        else
        if (type.equals(DiversionCapEvent.CONSTANT))
        {
            if (!method.equals(Messages.getText("DCO_Name")))
                editor.divertMethodBox.setSelectedItem(Messages.getText("DCO_Name"));
            editor.divertMethodBox.setOriginalValue(Messages.getText("DCO_Name"));
        }
        else
        if (type.equals(DiversionCapEvent.INFLOW_DIVERSION))
        {
            if (!method.equals(Messages.getText("DIF_Name")))
                editor.divertMethodBox.setSelectedItem(Messages.getText("DIF_Name"));
            editor.divertMethodBox.setOriginalValue(Messages.getText("DIF_Name"));
        }
        else
        if (type.equals(DiversionCapEvent.LATERAL_WEIR))
        {
            if (!method.equals(Messages.getText("DLW_Name")))
                editor.divertMethodBox.setSelectedItem(Messages.getText("DLW_Name"));
            editor.divertMethodBox.setOriginalValue(Messages.getText("DLW_Name"));
        }
        else
        if (type.equals(DiversionCapEvent.PUMP))
        {
            if (!method.equals(Messages.getText("DPU_Name")))
                editor.divertMethodBox.setSelectedItem(Messages.getText("DPU_Name"));
            editor.divertMethodBox.setOriginalValue(Messages.getText("DPU_Name"));
        }
        else
        if (type.equals(DiversionCapEvent.SPECIFIED))
        {
            if (!method.equals(Messages.getText("DSQ_Name")))
                editor.divertMethodBox.setSelectedItem(Messages.getText("DSQ_Name"));
            editor.divertMethodBox.setOriginalValue(Messages.getText("DSQ_Name"));
        }
    }
}
