// Stand-in for wcds.hfp.HfpHmsChangeListener (outside library, not served): the forecast host's callback for changed forecast alternatives.
package wcds.hfp;

import java.rmi.RemoteException;

import wcds.hfp.model.HfpAlternativeDataContainer;

public abstract class HfpHmsChangeListener {

    public abstract void updateHfpAlternative(HfpAlternativeDataContainer alternative) throws RemoteException;
}
