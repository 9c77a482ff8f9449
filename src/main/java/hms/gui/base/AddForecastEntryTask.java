/*
 * Walks the owner's list model from the front and places the name before the first entry the
 * collator ranks above it, or appends it when no entry does.
 */
package hms.gui.base;

import hms.model.data.DataUtil;

import javax.swing.DefaultListModel;

/**
 * Inserts the forecast name into forecastList in collator order, assuming the list is already
 * sorted.
 */
class AddForecastEntryTask implements Runnable {
    final ForecastManagerWindow owner;
    final String entryName;

    AddForecastEntryTask(ForecastManagerWindow owner, String entryName) {
        this.owner = owner;
        this.entryName = entryName;
    }

    @Override
    public void run() {
        DefaultListModel<String> model = (DefaultListModel<String>) owner.forecastList.getModel();
        int count = model.getSize();
        for (int i = 0; i < count; ++i) {
            // Strict > 0 puts a name equal to an existing entry after that entry; inserting B into
            // [A, B, C] stops at C (index 2), giving [A, B, B, C].
            if (DataUtil.getCollator().compare(model.get(i), entryName) > 0) {
                model.add(i, entryName);
                // Returning here keeps the append below from adding the name a second time.
                return;
            }
        }
        // Reached when the list is empty or every entry ranks at or below the name.
        model.addElement(entryName);
    }
}
