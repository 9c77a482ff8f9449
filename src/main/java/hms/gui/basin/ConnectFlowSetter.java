package hms.gui.basin;

import hms.Messages;

/**
 * A convenience object for updating the connected flow combobox on the
 * event queue thread.
 */

class ConnectFlowSetter implements Runnable
{
    /** The node name. */

    final String name;

    /** A back pointer to the parent editor. */

    final DiversionPanel editor;

    /**
     * Constructor.
     *
     */

    ConnectFlowSetter(DiversionPanel editor, String name)
    {
        this.editor = editor;
        this.name = name;
    }

    /**
     * Set the connected flow text - runs on the event queue thread
     */

    @Override
    public void run()
    {
        if (editor.disposed)
            return;

        // An empty name means no connected flow. The name is dereferenced, so it must not be null.
        if (name.length() > 0)
        {
            editor.connectBox.setSelectedItem(name);
            editor.connectBox.setOriginalValue(name);

            // If the name did not become the selection, the no-connected-flow entry is used as
            // both selection and original value.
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
    }
}
