/*
 * Remote business interface through which clients call the bean's single transacted JMS send.
 */
package ejbs;

public interface WMQ_TransactedIVT extends javax.ejb.EJBObject {

  public void doTransacted(String mqcfName, String destName) throws java.rmi.RemoteException, javax.naming.NamingException, javax.jms.JMSException;

}
