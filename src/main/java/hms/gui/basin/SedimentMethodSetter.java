/*
 * Runnable that shows a SedimentMethod in the editor's sediment method combo box on the event
 * queue thread. Each of three constants maps to a localized name. That name is selected only when
 * the box shows something else, and it is stored as the original value in every case. Nothing
 * happens for a disposed editor or for any other constant.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.basin.diverter.SedimentMethod;

class SedimentMethodSetter implements Runnable
{
    /**
     * The method to display; run compares it with equals against ZERO, SPECIFIED_LOAD and
     * EFFICIENCY.
     */
    final SedimentMethod type;

    /** A back pointer to the parent editor. */

    final DiversionPanel editor;

    /**
     * Constructor.
     *
     */

    SedimentMethodSetter(DiversionPanel editor, SedimentMethod type)
    {
        this.editor = editor;
        this.type = type;
    }

    /**
     * Set the sediment method text - runs on the event queue thread
     */

    @Override
    public void run()
    {
        if (editor.disposed)
            return;

        String method = (String)editor.sedimentMethodBox.getSelectedItem();
        // For example, EFFICIENCY with the box already on the DPE_Name text skips the selection
        // and only resets the original value.
        if (type.equals(SedimentMethod.ZERO))
        {
            if (!method.equals(Messages.getText("DSN_Name")))
                editor.sedimentMethodBox.setSelectedItem(Messages.getText("DSN_Name"));
            editor.sedimentMethodBox.setOriginalValue(Messages.getText("DSN_Name"));
        }
        else
        if (type.equals(SedimentMethod.SPECIFIED_LOAD))
        {
            if (!method.equals(Messages.getText("DSD_Name")))
                editor.sedimentMethodBox.setSelectedItem(Messages.getText("DSD_Name"));
            editor.sedimentMethodBox.setOriginalValue(Messages.getText("DSD_Name"));
        }
        else
        if (type.equals(SedimentMethod.EFFICIENCY))
        {
            if (!method.equals(Messages.getText("DPE_Name")))
                editor.sedimentMethodBox.setSelectedItem(Messages.getText("DPE_Name"));
            editor.sedimentMethodBox.setOriginalValue(Messages.getText("DPE_Name"));
        }
    }
}
