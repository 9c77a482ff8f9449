/*
 * Toggle button whose icon follows its selection state, taken from the toolbar's min icon pair.
 */
package hms.gui.results.animation;

import javax.swing.Icon;
import javax.swing.JToggleButton;

class SelectableIconButton extends JToggleButton {
    final AnimationToolbar panel;

    SelectableIconButton(AnimationToolbar panel, Icon icon) {
        super(icon);

        this.panel = panel;
    }

    /**
     * Reads the toolbar's icons on every call, so getIcon never returns the constructor icon.
     */
    @Override
    public Icon getIcon() {
        if (isSelected()) {
            return (panel.minSelectedIcon);
        } else {
            return (panel.minUnselectedIcon);
        }
    }
}
