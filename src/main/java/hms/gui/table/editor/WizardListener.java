/*
 * Callback that receives the affected rows and the index at which updating begins.
 */
package hms.gui.table.editor;

import java.util.List;

public interface WizardListener {
  void updateRows(List<?> rowsAffected, int beginUpdateIndex);
}
