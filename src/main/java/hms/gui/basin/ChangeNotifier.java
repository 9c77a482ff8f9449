package hms.gui.basin;

import java.beans.PropertyChangeListener;

/**
 * An editor section that tells registered listeners when it must be laid out again (for example
 * after its method choice changed).
 */
public interface ChangeNotifier {

    void addListener(PropertyChangeListener listener);

    void removeListener(PropertyChangeListener listener);
}
