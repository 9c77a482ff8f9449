package hms.gui.explorer;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Auto scroll upwards.
 */
class ScrollUpTask implements Runnable
{
    /**
     * The parent owner
     */
    final ModeSwitchTask owner;

    /**
     * Construct a new task.
     *
     * @param p Owner
     */
    ScrollUpTask(ModeSwitchTask p)
    {
        owner = p;
    }

    /**
     * Scroll up.
     *
     * @see Runnable#run
     */
    public void run()
    {
        try
        {
            // The tree's parent is expected to be a JViewport, so its grandparent is the scroll
            // pane. Any other container makes the cast fail, and nothing scrolls.
            JScrollPane sp = (JScrollPane) owner.owner.getParent().getParent();

            JScrollBar sb = sp.getVerticalScrollBar();
            // A negative direction asks for the step size when scrolling up.
            sb.setValue(sb.getValue() - sb.getUnitIncrement(-1));

        }
        catch (ClassCastException x)
        {
            // Ignore
        }
        // if parent is not JScrollPane don't do anything
    }
}
