package hms.gui.dsspath;

/**
 * What CheckBoxTree reads from one node: its name, whether it is checked, and its depth below the
 * root (the root is level 0).
 */
final class GatePercentPanel {

    final String name;
    final boolean selected;
    final int level;

    GatePercentPanel(String name, boolean selected, int level) {
        this.name = name;
        this.selected = selected;
        this.level = level;
    }
}
