/*
 * Session bean that looks up a JMS connection factory and destination by JNDI name, sends one
 * fixed text message, then marks the container transaction for rollback. The container must call
 * setSessionContext before doTransacted, because doTransacted uses the stored context. Once a
 * connection is created, it is closed whether the send succeeds or throws.
 */
package ejbs;

import javax.ejb.SessionContext;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.InitialContext;

public class WMQ_TransactedIVTBean implements javax.ejb.SessionBean {

  private SessionContext theSessionCtx    = null;
  public static final long serialVersionUID      = 4815162342L;
  public static final String IVT_MESSAGE_TEXT    = "IBM WebSphere MQ J2EE Connector Architecture IVT transacted test message.";

  public SessionContext getSessionContext()
  {
    return theSessionCtx;
  }
  public void setSessionContext(SessionContext ctx)
  {
    theSessionCtx = ctx;
  }
  public void ejbCreate() {

  }
  public void ejbActivate() {

  }
  public void ejbPassivate() {

  }
  public void ejbRemove() {

  }

  public void doTransacted(String mqcfName, String destName) throws javax.naming.NamingException, javax.jms.JMSException {
    InitialContext ic = new InitialContext();

    ConnectionFactory cf   = (ConnectionFactory) ic.lookup(mqcfName);
    Destination d          = (Destination) ic.lookup(destName);
    // The lookups and connection creation sit outside the try, so a failure there throws before
    // any connection exists to close.
    Connection c           = cf.createConnection();
    try {

      c.start();

      Session s              = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
      MessageProducer pr     = s.createProducer(d);
      Message m              = s.createTextMessage(IVT_MESSAGE_TEXT);

      pr.send(m);
      // The sent message is discarded when the container rolls back the transaction
      theSessionCtx.setRollbackOnly();
    } finally {
      // Closing the connection also closes the session and producer created from it.
      c.close();
    }
  }

}
