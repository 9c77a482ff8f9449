/*
 * Runnable that, when run, finds the label named "last_execute" inside the given panel through the
 * owning results panel and sets its text to the string fixed at construction.
 */
package hms.gui.results;

import javax.swing.JPanel;

class LastExecuteLabelUpdater implements Runnable
{

    final JPanel panel;
    final String text;
    final UncertParamResultsPanel owner;
    
    LastExecuteLabelUpdater(UncertParamResultsPanel owner, JPanel panel, String text)
    {
        this.owner = owner;
        this.panel = panel;
        this.text = text;
    }

    @Override
    public void run()
    {
        owner.findLabelByName(panel, "last_execute").setText(text);
    }

}
