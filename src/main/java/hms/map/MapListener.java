/*
 * Callback that BaseMapMouseAdapter.notifyListeners calls with each event object.
 */
package hms.map;

public interface MapListener {

    public void onNotify(Object event);
}
