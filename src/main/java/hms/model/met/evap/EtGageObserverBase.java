package hms.model.met.evap;

/**
 * Base observer notified when the ET gage of a {@link SpecifiedEt} changes.
 */
public class EtGageObserverBase extends EtComponent {

    public EtGageObserverBase(EtMethod method) {
        super(method);
    }

    public void onGageChanged(String gageName) {
    }
}
