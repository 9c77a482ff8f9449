/*
 * Offers time intervals from 1 minute to 24 hours as Messages labels and converts between a label
 * and its length in minutes. updateChoices rebuilds the list for a grid interval and keeps the old
 * choice when the new list still has it. setMinutes selects an interval by minutes, and
 * selectedMinutes reads the choice back. Pairs of alias methods expose the same two operations
 * under the names callers use. The 18 label keys and their minute values appear in toMinutes,
 * labelFor and the updateChoices branches, so adding an interval means changing all three.
 */
package hms.gui.choice;

import hms.Messages;
import hms.gui.dsspath.ComboBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class GridIntervalCombo extends ComboBox<String> {

    /**
     * Compares the label with each Messages label in ascending order, where a compareTo result of
     * zero means an exact match. For example, the text for Control_2hr returns 120.
     * Messages.getText is called again for each test, so the labels are read at call time.
     */
    private int toMinutes(String value){
        if(value.compareTo(Messages.getText("Control_1min")) == 0) {
            return 1;
        } else if(value.compareTo(Messages.getText("Control_2min")) == 0) {
            return 2;
        } else if(value.compareTo(Messages.getText("Control_3min")) == 0) {
            return 3;
        } else if(value.compareTo(Messages.getText("Control_4min")) == 0) {
            return 4;
        } else if(value.compareTo(Messages.getText("Control_5min")) == 0) {
            return 5;
        } else if(value.compareTo(Messages.getText("Control_6min")) == 0) {
            return 6;
        } else if(value.compareTo(Messages.getText("Control_10min")) == 0) {
            return 10;
        } else if(value.compareTo(Messages.getText("Control_15min")) == 0) {
            return 15;
        } else if(value.compareTo(Messages.getText("Control_20min")) == 0) {
            return 20;
        } else if(value.compareTo(Messages.getText("Control_30min")) == 0) {
            return 30;
        } else if(value.compareTo(Messages.getText("Control_1hr")) == 0) {
            // Hour labels become minutes at 60 per hour, so 2hr is 120 and 24hr is 1440.
            return 60;
        } else if(value.compareTo(Messages.getText("Control_2hr")) == 0) {
            return 120;
        } else if(value.compareTo(Messages.getText("Control_3hr")) == 0) {
            return 180;
        } else if(value.compareTo(Messages.getText("Control_4hr")) == 0) {
            return 240;
        } else if(value.compareTo(Messages.getText("Control_6hr")) == 0) {
            return 360;
        } else if(value.compareTo(Messages.getText("Control_8hr")) == 0) {
            return 480;
        } else if(value.compareTo(Messages.getText("Control_12hr")) == 0) {
            return 720;
        } else if(value.compareTo(Messages.getText("Control_24hr")) == 0) {
            return 1440;
        }
        // A string that matches no label yields 0, including the text "null" that selectedMinutes
        // passes when nothing is selected.
        return 0;
    }

    /**
     * Inverse of toMinutes over the same 18 values. The two must stay in step, because setMinutes
     * followed by selectedMinutes round-trips only through them.
     */
    private String labelFor(int minutes) {
        if (minutes == 1) {
            return (Messages.getText("Control_1min"));
        } else if (minutes == 2) {
            return (Messages.getText("Control_2min"));
        } else if (minutes == 3) {
            return (Messages.getText("Control_3min"));
        } else if (minutes == 4) {
            return (Messages.getText("Control_4min"));
        } else if (minutes == 5) {
            return (Messages.getText("Control_5min"));
        } else if (minutes == 6) {
            return (Messages.getText("Control_6min"));
        } else if (minutes == 10) {
            return (Messages.getText("Control_10min"));
        } else if (minutes == 15) {
            return (Messages.getText("Control_15min"));
        } else if (minutes == 20) {
            return (Messages.getText("Control_20min"));
        } else if (minutes == 30) {
            return (Messages.getText("Control_30min"));
        } else if (minutes == 60) {
            return (Messages.getText("Control_1hr"));
        } else if (minutes == 120) {
            return (Messages.getText("Control_2hr"));
        } else if (minutes == 180) {
            return (Messages.getText("Control_3hr"));
        } else if (minutes == 240) {
            return (Messages.getText("Control_4hr"));
        } else if (minutes == 360) {
            return (Messages.getText("Control_6hr"));
        } else if (minutes == 480) {
            return (Messages.getText("Control_8hr"));
        } else if (minutes == 720) {
            return (Messages.getText("Control_12hr"));
        } else if (minutes == 1440) {
            return (Messages.getText("Control_24hr"));
        }
        // Minutes outside the 18 listed values, such as 45 or 0, give an empty label.
        return "";
    }

    public int selectedMinutes(){
        // String.valueOf turns a missing selection into the text "null", which toMinutes maps to
        // 0.
        return toMinutes(String.valueOf(getSelectedItem()));
    }
    public void setMinutes(int minutes){
        // For example, setMinutes(90) gets an empty label because 90 is not one of the listed
        // values, and that empty text is what gets passed on.
        String value = labelFor(minutes);
        setSelectedItem(value);
        // Passes the same label to setTruncatedText so that it matches the selected item.
        setTruncatedText(value);
    }

    /**
     * Update the interval choices offered in the {@code JComboBox}.
     * @param gridInterval The grid interval in minutes. This is used to update the
     *                     {@code JComboBox}'s options.
     */
    public void updateChoices(int gridInterval){
        //only intervals that are multiples of the grid interval are offered
        String currentSelection = String.valueOf(getSelectedItem());
        // Built fresh on each call, and each branch appends its labels in ascending minutes.
        List<String> items = new ArrayList<>();
        // A 1-minute grid divides every listed interval, so all 18 labels are offered.
        if(gridInterval == 1) {
            items.add(Messages.getText("Control_1min"));
            items.add(Messages.getText("Control_2min"));
            items.add(Messages.getText("Control_3min"));
            items.add(Messages.getText("Control_4min"));
            items.add(Messages.getText("Control_5min"));
            items.add(Messages.getText("Control_6min"));
            items.add(Messages.getText("Control_10min"));
            items.add(Messages.getText("Control_15min"));
            items.add(Messages.getText("Control_20min"));
            items.add(Messages.getText("Control_30min"));
            items.add(Messages.getText("Control_1hr"));
            items.add(Messages.getText("Control_2hr"));
            items.add(Messages.getText("Control_3hr"));
            items.add(Messages.getText("Control_4hr"));
            items.add(Messages.getText("Control_6hr"));
            items.add(Messages.getText("Control_8hr"));
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 2) {
            items.add(Messages.getText("Control_2min"));
            items.add(Messages.getText("Control_4min"));
            items.add(Messages.getText("Control_6min"));
            items.add(Messages.getText("Control_10min"));
            items.add(Messages.getText("Control_20min"));
            items.add(Messages.getText("Control_30min"));
            items.add(Messages.getText("Control_1hr"));
            items.add(Messages.getText("Control_2hr"));
            items.add(Messages.getText("Control_3hr"));
            items.add(Messages.getText("Control_4hr"));
            items.add(Messages.getText("Control_6hr"));
            items.add(Messages.getText("Control_8hr"));
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 3) {
            items.add(Messages.getText("Control_3min"));
            items.add(Messages.getText("Control_6min"));
            items.add(Messages.getText("Control_15min"));
            items.add(Messages.getText("Control_30min"));
            items.add(Messages.getText("Control_1hr"));
            items.add(Messages.getText("Control_2hr"));
            items.add(Messages.getText("Control_3hr"));
            items.add(Messages.getText("Control_4hr"));
            items.add(Messages.getText("Control_6hr"));
            items.add(Messages.getText("Control_8hr"));
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 4) {
            items.add(Messages.getText("Control_4min"));
            items.add(Messages.getText("Control_20min"));
            items.add(Messages.getText("Control_1hr"));
            items.add(Messages.getText("Control_2hr"));
            items.add(Messages.getText("Control_3hr"));
            items.add(Messages.getText("Control_4hr"));
            items.add(Messages.getText("Control_6hr"));
            items.add(Messages.getText("Control_8hr"));
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 5) {
            items.add(Messages.getText("Control_5min"));
            items.add(Messages.getText("Control_10min"));
            items.add(Messages.getText("Control_15min"));
            items.add(Messages.getText("Control_20min"));
            items.add(Messages.getText("Control_30min"));
            items.add(Messages.getText("Control_1hr"));
            items.add(Messages.getText("Control_2hr"));
            items.add(Messages.getText("Control_3hr"));
            items.add(Messages.getText("Control_4hr"));
            items.add(Messages.getText("Control_6hr"));
            items.add(Messages.getText("Control_8hr"));
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 6) {
            items.add(Messages.getText("Control_6min"));
            items.add(Messages.getText("Control_30min"));
            items.add(Messages.getText("Control_1hr"));
            items.add(Messages.getText("Control_2hr"));
            items.add(Messages.getText("Control_3hr"));
            items.add(Messages.getText("Control_4hr"));
            items.add(Messages.getText("Control_6hr"));
            items.add(Messages.getText("Control_8hr"));
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 10) {
            items.add(Messages.getText("Control_10min"));
            items.add(Messages.getText("Control_20min"));
            items.add(Messages.getText("Control_30min"));
            items.add(Messages.getText("Control_1hr"));
            items.add(Messages.getText("Control_2hr"));
            items.add(Messages.getText("Control_3hr"));
            items.add(Messages.getText("Control_4hr"));
            items.add(Messages.getText("Control_6hr"));
            items.add(Messages.getText("Control_8hr"));
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 15) {
            items.add(Messages.getText("Control_15min"));
            items.add(Messages.getText("Control_30min"));
            items.add(Messages.getText("Control_1hr"));
            items.add(Messages.getText("Control_2hr"));
            items.add(Messages.getText("Control_3hr"));
            items.add(Messages.getText("Control_4hr"));
            items.add(Messages.getText("Control_6hr"));
            items.add(Messages.getText("Control_8hr"));
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 20) {
            items.add(Messages.getText("Control_20min"));
            items.add(Messages.getText("Control_1hr"));
            items.add(Messages.getText("Control_2hr"));
            items.add(Messages.getText("Control_3hr"));
            items.add(Messages.getText("Control_4hr"));
            items.add(Messages.getText("Control_6hr"));
            items.add(Messages.getText("Control_8hr"));
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 30) {
            items.add(Messages.getText("Control_30min"));
            items.add(Messages.getText("Control_1hr"));
            items.add(Messages.getText("Control_2hr"));
            items.add(Messages.getText("Control_3hr"));
            items.add(Messages.getText("Control_4hr"));
            items.add(Messages.getText("Control_6hr"));
            items.add(Messages.getText("Control_8hr"));
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 60) {
            items.add(Messages.getText("Control_1hr"));
            items.add(Messages.getText("Control_2hr"));
            items.add(Messages.getText("Control_3hr"));
            items.add(Messages.getText("Control_4hr"));
            items.add(Messages.getText("Control_6hr"));
            items.add(Messages.getText("Control_8hr"));
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 120) {
            items.add(Messages.getText("Control_2hr"));
            items.add(Messages.getText("Control_4hr"));
            items.add(Messages.getText("Control_6hr"));
            items.add(Messages.getText("Control_8hr"));
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 180) {
            items.add(Messages.getText("Control_3hr"));
            items.add(Messages.getText("Control_6hr"));
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 240) {
            items.add(Messages.getText("Control_4hr"));
            items.add(Messages.getText("Control_8hr"));
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 360) {
            items.add(Messages.getText("Control_6hr"));
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 480) {
            items.add(Messages.getText("Control_8hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 720) {
            items.add(Messages.getText("Control_12hr"));
            items.add(Messages.getText("Control_24hr"));
        } else if(gridInterval == 1440) {
            items.add(Messages.getText("Control_24hr"));
        }
        // Any other grid interval, such as 7 or 0, matches no branch, so the model installed here
        // is empty. currentSelection was read before this call because the new model brings its
        // own selection.
        setModel(
                new DefaultComboBoxModel<>(new Vector<>(items)));
        // The previous label is selected again and passed to setTruncatedText only when the new list still offers it.
        if (items.contains(currentSelection)){
            this.setSelectedItem(currentSelection);
            this.setTruncatedText(currentSelection);
        }
    }

    /** The names the run and forecast panels use: the grid interval that limits the choices. */
    public void setBaseInterval(int gridInterval) { updateChoices(gridInterval); }

    /**
     * Forwards the same way as setBaseInterval, under the other name callers use.
     */
    public void setTimeInterval(int gridInterval) { updateChoices(gridInterval); }

    /** The names the run and forecast panels use for the chosen interval, in minutes. */
    public void setInterval(int minutes) { setMinutes(minutes); }

    /**
     * Alias of setInterval, and both pass the minutes unchanged to setMinutes.
     */
    public void setSelectedInterval(int minutes) { setMinutes(minutes); }

    /**
     * Returns 0 when the selection matches no interval label.
     */
    public int getInterval() { return selectedMinutes(); }

    /**
     * Alias of getInterval, read through the same selectedMinutes call.
     */
    public int getSelectedInterval() { return selectedMinutes(); }
}
