// Stand-in for hec.csinterface.RmiProgress (outside library, not served): the host's remote progress and message callback.
package hec.csinterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RmiProgress extends Remote {
    void setProgress(int percent) throws RemoteException;

    void printMessage(String message) throws RemoteException;

    void printWarningMessage(String message) throws RemoteException;

    void printErrorMessage(String message) throws RemoteException;
}
