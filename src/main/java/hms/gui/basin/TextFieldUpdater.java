/*
 * Runnable that, unless the form is disposed, writes the given text into the form's dssPathField.
 */
package hms.gui.basin;

class TextFieldUpdater
    implements Runnable
{
    final String text;
    final ParameterForm panel;
    //
    TextFieldUpdater(ParameterForm panel, String text) {
        this.panel = panel;
        this.text = text;
    }
    //
    @Override
    public void run() {
        if (panel.disposed)
            return;
        panel.dssPathField.updateText(text);
    }
}
