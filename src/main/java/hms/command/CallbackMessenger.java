package hms.command;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Supplied by the host program to receive messages (XML text) while a command runs.
 */
public interface CallbackMessenger extends Remote {

  void send(String message) throws RemoteException;
}
