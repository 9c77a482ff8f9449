/*
 * Single-method callback interface; implementers put their work in execute.
 */
package hms.gui;

public interface Task {
    void execute();
}
