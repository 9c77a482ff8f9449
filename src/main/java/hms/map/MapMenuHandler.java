package hms.map;

import hms.model.Project;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Binds the map's edit keys (select all, cut, copy, paste, delete) to the commands the map
 * panel handles in actionPerformed, and keeps them enabled only when they can act.
 */
public class MapMenuHandler {

    private static Logger logger = Logger.getLogger(MapMenuHandler.class.getName());

    private final MapPanel map;
    private final Map<String, Action> actions = new LinkedHashMap<>();
    private final Map<String, KeyStroke> keys = new LinkedHashMap<>();

    public MapMenuHandler(MapPanel map) {
        this.map = map;
        bind("select_all", KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
        bind("cut_elements", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
        bind("copy_elements", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        bind("paste_elements", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
        bind("delete_elements", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    }

    private void bind(String command, KeyStroke key) {
        Action action = new AbstractAction(command) {
            @Override
            public void actionPerformed(ActionEvent e) {
                map.actionPerformed(new ActionEvent(map, ActionEvent.ACTION_PERFORMED, command));
            }
        };
        actions.put(command, action);
        keys.put(command, key);
        map.getInputMap(JComponent.WHEN_FOCUSED).put(key, command);
        map.getActionMap().put(command, action);
    }

    /**
     * Cut, copy and delete need a selection; paste needs elements on the clipboard.
     */
    public void updateActions() {
        try {
            boolean selected = !map.getSelectedElements().isEmpty();
            Project project = ProjectDataRegistry.getProject();
            boolean clipboard = project != null && project.countElementClipboard() > 0;
            actions.get("cut_elements").setEnabled(selected);
            actions.get("copy_elements").setEnabled(selected);
            actions.get("delete_elements").setEnabled(selected);
            actions.get("paste_elements").setEnabled(clipboard);
        } catch (RuntimeException ex) {
            logger.log(Level.FINE, ex, ex::getMessage);
        }
    }

    public void dispose() {
        InputMap inputs = map.getInputMap(JComponent.WHEN_FOCUSED);
        for (Map.Entry<String, KeyStroke> entry : keys.entrySet()) {
            inputs.remove(entry.getValue());
            map.getActionMap().remove(entry.getKey());
        }
        actions.clear();
        keys.clear();
    }
}
