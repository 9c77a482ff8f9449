/*
 * Toggle button whose icon follows its selection state, taken from the toolbar's max icon pair.
 */
package hms.gui.results.animation;

import javax.swing.Icon;
import javax.swing.JToggleButton;

class AlternateIconButton extends JToggleButton {
    final AnimationToolbar panel;

    AlternateIconButton(AnimationToolbar panel, Icon icon) {
        super(icon);

        this.panel = panel;
    }

    /**
     * Reads the toolbar's icons on every call, so getIcon never returns the constructor icon.
     */
    @Override
    public Icon getIcon() {
        if (isSelected()) {
            return (panel.maxSelectedIcon);
        } else {
            return (panel.maxUnselectedIcon);
        }
    }
}
