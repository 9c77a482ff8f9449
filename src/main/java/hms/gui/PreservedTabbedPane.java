/*
 * Remembers the last chosen tab by its title, stored under a caller-set preference key, and later
 * reselects that tab, falling back to the first.
 */
package hms.gui;

import static hms.util.PropertyStore.loadProperty;
import static hms.util.PropertyStore.saveProperty;

import javax.swing.JTabbedPane;

public class PreservedTabbedPane extends JTabbedPane {
    private String preferenceKey;

    private final String tabKey = "tab";

    public void setPreferenceKey(String key) {
        preferenceKey = key;
    }

    public void saveSelectedTab(String key) {
        saveProperty(preferenceKey, tabKey, key);
    }

    public void restoreSelectedTab() {
        String key = loadProperty(preferenceKey, tabKey);
        // Tabs are matched by title, so a renamed tab is not found; the first equal title wins.
        for (int t=0; t<getTabCount(); t++) {
            if (getTitleAt(t).equals(key)) {
                setSelectedIndex(t);
                return;
            }
        }
        // if nothing selected (no history or tab list changed) default to 0
        setSelectedIndex(0);
    }

    public String getSelectedTitle() {
        return getTitleAt(getSelectedIndex());
    }
}
