/*
 * Callback that receives the old and the new name when a name changes.
 */
package hms.task;

public interface NameChangeListener {

    public void onNameChanged(String oldName, String newName);

}
