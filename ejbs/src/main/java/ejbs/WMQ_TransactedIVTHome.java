/*
 * Home interface whose create call returns a remote reference to the bean.
 */
package ejbs;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WMQ_TransactedIVTHome extends EJBHome {

  WMQ_TransactedIVT create() throws CreateException, RemoteException;

}
