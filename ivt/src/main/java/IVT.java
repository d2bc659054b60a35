/*
 * Runs a JMS installation check from an HTTP GET and reports each step as a row of an HTML table
 * with a success or warning image. The request names a connection factory, a destination and a
 * bean home; each is looked up in JNDI, and if the exact name fails, other name variants are
 * tried. The non-transacted path sends a text message tagged with a timestamp property and reads
 * it back through a selector on that property. The transacted path hands the resolved names to the
 * bean's doTransacted. An exception ends the steps: printFailureMessage closes the table and
 * createPopupStackTrace adds a stack trace popup. The finally block prints the verdict and a rerun
 * link, and recurseThroughNamingContext can list the bound objects.
 */
import ejbs.WMQ_TransactedIVT;
import ejbs.WMQ_TransactedIVTHome;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
****************************
*
* Simple servlet that sends point to point and/or publish subscribe JMS messages
*
*/
public class IVT
    extends HttpServlet
    implements Servlet
{
    private static final String copyright_notice = 
      "Licensed Materials - Property of Example Vendor " +
      "5724-H72, 5655-L82, 5724-L26 " +
      "    (c) Copyright Example Vendor Corp. 1999, 2005 " +
      "All Rights Reserved. US Government Users Restricted Rights - " +
      "Use, duplication or disclosure restricted by GSA ADP Schedule " +
      "Contract with Example Vendor Corp.";

    private static final String sccsid = "%Z% %W% %I% %E% %U%";
    
        /**
         * Set on the response before getWriter is called, so the writer encodes the page with this
         * charset.
         */
        private static final String CONTENT_TYPE =
            "text/html; charset=windows-1252";

        /**
         * HttpServlet is Serializable, so this fixes the serialized form's version.
         */
        public static final long serialVersionUID = 4815162342L;
        /**
         * An instance field, not a local, so it is shared by every request this servlet instance
         * serves; doGet reassigns it on each call and reads it again at the end to list bindings.
         */
        public InitialContext ic = null;

        protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws IOException
        {
            // Must come before getWriter; once the writer is obtained, a later content type no
            // longer changes its character encoding.
            response.setContentType(CONTENT_TYPE);
            PrintWriter out = response.getWriter();

            //Extract arguments from servlet request
            String [] mqcf = request.getParameterValues("mqcf");
            // Each array is null when its parameter is absent; only element 0 is ever read, so
            // repeated parameters after the first are ignored.
            String [] dest = request.getParameterValues("dest");
            String [] displayobj = request.getParameterValues("displayobj");
            String [] nontransacted = request.getParameterValues("nontransacted");
            String [] transacted = request.getParameterValues("transacted");
            String [] transbean = request.getParameterValues("beanname");

            // Defaults: the non-transacted test runs unless nontransacted is sent with a value
            // other than "on" (e.g. nontransacted=off turns it off, while leaving it out keeps it
            // on); transacted and displayobj run only when sent as "on".
            boolean displayobjVal=false, transactedVal=false, nonTransactedVal=true;
          
            if(displayobj != null)
            {
                displayobjVal = displayobj[0].equals("on");
            }
      
            if(transacted != null)
            {
                transactedVal = transacted[0].equals("on");
            }
      
            if(nontransacted != null)
            {
                nonTransactedVal = nontransacted[0].equals("on");
            }

            // Without both names there is nothing to test, so the browser is sent back to the form
            // page before any HTML has been written.
            if (mqcf == null || dest == null)
            {
                response.sendRedirect(".");
                return;
            }

            // Trimming drops stray spaces from the form, e.g. " IVTCF " becomes "IVTCF", so the
            // exact lookup and the endsWith match below compare against the bare name.
            String mqcfName = (mqcf != null ? mqcf[0] : "IVTCF");
            mqcfName = mqcfName.trim();
            String destName = (dest != null ? dest[0] : "IVTQueue");
            destName = destName.trim();
            // Unlike the other two names, the bean name is not trimmed.
            String beanName = transbean != null ? transbean[0] : "ejb/ejbs/WMQ_TransactedIVT";
            
            out.println("<html>");
            // Page text comes from IVTMessageBuilder by key, so the same key gives the same
            // wording in the title bar and the heading.
            out.println("<head><title>" + IVTMessageBuilder.getMessage("IVTTitle") + "</title></head>");
            out.println("<body>");

            out.println("<TABLE WIDTH=100% BORDER=0>");
            out.println("<TD WIDTH=99% NOWRAP><FONT FACE=\"sans-serif\" SIZE=\"+3\"><B>" + IVTMessageBuilder.getMessage("IVTTitle") + "</B></FONT></TD>");
            out.println("<TD><IMG SRC=\"ibm.jpg\"></TD>");
            out.println("</TABLE>");

            out.println("<P><FONT FACE=\"sans-serif\" SIZE=\"+1\"><b>" + IVTMessageBuilder.getMessage("RunningIVT") + "</b></FONT><BR><BR>");
            // The names come straight from the request, so they pass through escapeHtml before
            // being written into the page.
            out.println("<FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("UsingCF") + escapeHtml(mqcfName) + "<br>");
            out.println(IVTMessageBuilder.getMessage("UsingDest") + escapeHtml(destName) + "<br><br>");

            out.println("<TABLE BORDER=0>");

            // Starts true and is cleared by any step that gets a null result or by the catch; the
            // finally block chooses between the success and failure summaries from it.
            boolean success = true;
            boolean transactedWithTopic = false;
            // Holds the failure text for the step that is running. Each step sets it before doing
            // any work, so when an exception is thrown the catch prints the message for the step
            // that threw.
            String errorIfFails = "";

	    // Declared outside the try so the catch can close s and c, and the finally block can read
	    // the received message mr.
	    Message mr = null;
            Destination d = null;
            Session s = null;
            Connection c = null;

            try
            {
                //Try and create an initial context if that is possible
                errorIfFails = IVTMessageBuilder.getMessage("FailedCreatingCTX");
                out.println("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("CreatingCTX"));
                // The no-argument constructor takes its environment from the container, so no
                // provider settings are passed here.
                ic = new InitialContext();
                if (ic == null)
                {
                    out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td>" + "<tr>");
                    success = false;
                } else
                {
                    // The alt text carries the implementation class name, which lets the user see
                    // by hovering which naming provider is in use.
                    out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + ic.getClass().getName() + "\"></td>" + "<tr>");
                }

                if(nonTransactedVal)
                {
                  //Try and lookup the JMS Connection Factory out of JNDI
                  ConnectionFactory cf = null;

                  out.print("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("LookupMQCF"));
                  errorIfFails = IVTMessageBuilder.getMessage("FailedLookupMQCF");

                  try
                  {
                      // The first attempt uses the name exactly as typed.
                      cf = (ConnectionFactory)ic.lookup(mqcfName);
                  } catch(NamingException nex)
                  {
                      // Fallback: list the bindings directly under the root context and look for a
                      // connection factory whose name ends with the typed one.
                      NamingEnumeration ne = ic.list("");

                      boolean foundAlternative = false;

                      //Try looping through the available binding and looking for one which ends
                      //in the name of the object entered by the user through the page.
                      while(ne.hasMore())
                      {
                          //Loop through the current naming object
                          NameClassPair nc = (NameClassPair)ne.next();
                          // The names come from list("") on the root, so each can be passed
                          // straight back to lookup.
                          String name = nc.getName();
                          
                          //Lookup the current binding
                          Object namingObject = ic.lookup(name);

                          //If we found something then check to see if it is a connection factory
                          //and that the global name ends in the name we are trying to look up
                          if(namingObject != null && namingObject instanceof ConnectionFactory && name.endsWith(mqcfName))
                          {
                             //Alter name to be what was detected in the context
                             try
                             {
                                // The binding is looked up again. A NamingException here is
                                // swallowed and leaves cf null, so the scan moves on to the next
                                // binding.
                                cf = (ConnectionFactory)ic.lookup(name);
                             } catch(NamingException e)
                             {
                             }

                             if(cf != null)
                             {
                                foundAlternative = true;
                                out.println("(" + IVTMessageBuilder.getMessage("AlteredJNDI") + name + ")");
                                // The resolved name replaces the typed one, so the rerun link and
                                // the transacted bean call both use the name that worked. The
                                // break keeps the first match in enumeration order.
                                mqcfName = name;                            
                                break;
                             }
                          }
                      }

                      
                      //Try the name entered by the user through the page again,
                      //this time with a java prefix
                      if(foundAlternative == false)
                      {
                          try
                          {
                             // The last variant is the typed name with a "java:" prefix, e.g.
                             // "IVTCF" becomes "java:IVTCF".
                             cf = (ConnectionFactory)ic.lookup("java:" + mqcfName);
                          } catch(NamingException e)
                          {
                          }

                          if(cf != null)
                          {
                             foundAlternative = true;
                             out.println("(" + IVTMessageBuilder.getMessage("AlteredJNDI") + "java:" + escapeHtml(mqcfName) + ")");
                             mqcfName = "java:" + mqcfName;
                          }
                      }
                      
                      //If we still haven't found anything then rethrow the original exception
                      if(foundAlternative == false)
                      {
                          // The first NamingException is rethrown, not one from the fallbacks, so
                          // the report shows the error for the name the user actually typed.
                          throw(nex);
                      }
                  }

                  // A lookup that returns null without throwing is reported with a warning image,
                  // and the steps continue.
                  if (cf == null)
                  {
                      out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td>" + "<tr>");
                      success = false;
                  } else
                  {
                      out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + cf.getClass().getName() + "\"></td>" + "<tr>");
                  }

                  //Try and lookup the JMS Destination out of JNDI
                  out.print("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("LookupDest"));
                  errorIfFails = IVTMessageBuilder.getMessage("FailedLookupDest");

                  try
                  {
                      // Resolved the same three ways as the factory: exact name, then the first
                      // root binding that is a Destination whose name ends with destName, then the
                      // "java:"-prefixed name.
                      d = (Destination)ic.lookup(destName);
                  } catch(NamingException nex)
                  {
                      NamingEnumeration ne = ic.list("");

                      boolean foundAlternative = false;
                      
                      //Try looping through the available binding and looking for one which ends
                      //in the name of the object entered by the user through the page.
                      while(ne.hasMore())
                      {
                          //Loop through the current naming object
                          NameClassPair nc = (NameClassPair)ne.next();
                          String name = nc.getName();
                          
                          //Lookup the current binding
                          Object namingObject = ic.lookup(name);

                          //If we found something then check to see if it is a destination
                          //and that the global name ends in the name we are trying to look up
                          if(namingObject != null && namingObject instanceof Destination && name.endsWith(destName))
                          {
                             //Alter name to be what was detected in the context
                             try
                             {
                                // A failure on this second lookup is swallowed and leaves d null,
                                // so the scan continues.
                                d = (Destination)ic.lookup(name);
                             } catch(NamingException e)
                             {
                             }

                             if(d != null)
                             {
                                foundAlternative = true;
                                out.println("(" + IVTMessageBuilder.getMessage("AlteredJNDI") + name + ")");
                                // Stored back into destName so the rerun link and doTransacted
                                // receive the name that resolved.
                                destName = name;                           
                                break;
                             }
                          }
                      }

                      //Try the name entered by the user through the page again,
                      //this time with a java prefix
                      if(foundAlternative == false)
                      {
                          try
                          {
                             d = (Destination)ic.lookup("java:" + destName);
                          } catch(NamingException e)
                          {
                          }

                          if(d != null)
                          {
                             foundAlternative = true;
                             out.println("(" + IVTMessageBuilder.getMessage("AlteredJNDI") + "java:" + escapeHtml(destName) + ")");
                             destName = "java:" + destName;
                          }
                      }
                      
                      //If we still haven't found anything then rethrow the original exception
                      if(foundAlternative == false)
                      {
                          // Rethrows the original lookup error, as for the factory.
                          throw(nex);
                      }
                  }

                  if(d == null)
                  {
                      out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td>" + "<tr>");
                      success = false;
                  } else
                  {
                      out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + d.getClass().getName() + "\"></td>" + "<tr>");
                  }

                  //Try and create an JMS connection
                  out.print("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("CreateConnection"));
                  errorIfFails = IVTMessageBuilder.getMessage("FailedCreateConnection");

                  // Uses the factory's default identity; no user name or password is passed.
                  c = cf.createConnection();
                  if (c == null)
                  {
                      out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td>" + "<tr>");
                      success = false;
                  } else
                  {
                      out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + c.getClass().getName() + "\"></td>" + "<tr>");
                  }

                  //Try and start the JMS Connection
                  out.print("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("StartConnection"));
                  errorIfFails = IVTMessageBuilder.getMessage("FailedStartConnection");
                  // The connection must be started before co.receive can deliver anything; a
                  // stopped connection would make the receive below time out and return null.
                  c.start();
                  out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + IVTMessageBuilder.getMessage("StartConnectionSuccess") + "\"></td>" + "<tr>");

                  //Create a session on the JMS Connection
                  out.print("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("CreateSession"));
                  errorIfFails = IVTMessageBuilder.getMessage("FailedCreateSession");

                  // Non-transacted with AUTO_ACKNOWLEDGE, so the send takes effect at once and the
                  // receive acknowledges the message without a commit.
                  s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
                  if (s == null)
                  {
                      out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td>" + "<tr>");
                      success = false;
                  } else
                  {
                      out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + s.getClass().getName() + "\"></td>" + "<tr>");
                  }

                  //Create a JMS MessageConsumer on the destination;  we add some message selection by
                  //including a timestamp on the messages we create and only selecting for that one,
                  //this means we definitely get the one that we want, if we can find a better way of
                  //doing this, maybe improving the message selector then we should
                  out.print("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("CreateConsumer"));
                  errorIfFails = IVTMessageBuilder.getMessage("FailedCreateConsumer");

                  // Milliseconds since the epoch. It serves as a per-run tag that the selector and
                  // the message property must share.
                  long timeStamp = (new Date()).getTime();

                  // With a tag of 12345, the selector reads "IVTMessageID = 12345", so only this
                  // run's message is received. The consumer is created before the send: on a
                  // topic, a non-durable subscriber gets only messages published after it exists.
                  MessageConsumer co = s.createConsumer(d, "IVTMessageID = " + timeStamp);
                  if(co == null)
                  {
                      out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td>" + "<tr>");
                      success = false;
                  } else
                  {
                      out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + co.getClass().getName() + "\"></td>" + "<tr>");
                  }

                  //Create a JMS MessageProducer on the destination
                  out.print("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("CreateProducer"));
                  errorIfFails = IVTMessageBuilder.getMessage("FailedCreateProducer");

                  MessageProducer pr = s.createProducer(d);
                  if (pr == null)
                  {
                      out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td>" + "<tr>");
                      success = false;
                  } else
                  {
                      out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + pr.getClass().getName() + "\"></td>" + "<tr>");
                  }

                  //Create a JMS Message 
                  out.print("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("CreateMessage"));
                  errorIfFails = IVTMessageBuilder.getMessage("FailedCreateMessage");

                  // The body text comes from IVTMessageBuilder; only the property below is used to
                  // match the message.
                  Message m = s.createTextMessage(IVTMessageBuilder.getMessage("MessageText"));

                  // Set as a long so the numeric comparison in the selector matches the same
                  // timeStamp value.
                  m.setLongProperty("IVTMessageID", timeStamp);

                  if (m == null)
                  {
                      out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td>" + "<tr>");
                      success = false;
                  } else
                  {
                      out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + m.getClass().getName() + "\"></td>" + "<tr>");
                  }

                  //Send the JMS Message
                  out.println("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("SendingMessage"));
                  errorIfFails = IVTMessageBuilder.getMessage("FailedSendingMessage");
                  // Sent with the producer's default delivery mode, priority and time-to-live.
                  pr.send(m);
                  out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + IVTMessageBuilder.getMessage("SendingMessageSuccess") + "\"></td>" + "<tr>");

                  //Receive the JMS Message
                  out.println("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("ReceivingMessage"));
                  errorIfFails = IVTMessageBuilder.getMessage("FailedReceivingMessage");

                  // Waits at most 1000 ms. A null result is shown as a warning and clears success,
                  // but the connection is still closed afterwards.
                  mr = co.receive(1000);

                  if (mr != null)
                  {
                      out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + IVTMessageBuilder.getMessage("ReceivingMessageSuccess") + "\"></td>" + "<tr>");
                  } else
                  {
                      out.println(errorIfFails + "</td><td><img src=\"warning.gif\" align=bottom></td>" + "<tr>");
                      success = false;
                  }

                  //Close the JMS Connection
                  out.println("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("ClosingConnection"));
                  errorIfFails = IVTMessageBuilder.getMessage("FailedClosingConnection");

                  // Closing the connection also closes the session, producer and consumer created
                  // from it.
                  c.close();
                  out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + IVTMessageBuilder.getMessage("ClosingConnectionSuccess") + "\"></td>" + "<tr>");
                }

                // When both tests are selected, this runs after the non-transacted test and
                // receives any names that test corrected.
                if(transactedVal)
                {
		    out.println("<td><FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("TransactedTest"));
                    errorIfFails = IVTMessageBuilder.getMessage("FailedTransactedTest");  

                    //Lookup the EJB WMQ_TransactedIVTHome
                    WMQ_TransactedIVTHome ejbPutHome = null;
		    WMQ_TransactedIVT ejbBeanPut;

                    String correctedName = null;
                    // Catches Throwable rather than only NamingException, so a ClassCastException
                    // from a binding of the wrong type also leads to the fallback names.
                    try
                    {
                      correctedName = beanName;
                      ejbPutHome = (WMQ_TransactedIVTHome)(ic.lookup(beanName));
                    } catch(Throwable nex)
                    {
                      //Prepend java to what ever was entered
                      String javaAdded="java:"+beanName;
                      // A working copy that the loop below shortens one leading path segment at a
                      // time.
                      String slashProcessor=beanName;
                      try
                      {
                        correctedName = javaAdded;
                        ejbPutHome = (WMQ_TransactedIVTHome)ic.lookup(javaAdded);
                      } catch (NamingException e){}

                      //Not found so strip character upto first slash and try again
                      if(ejbPutHome==null)
                      {
                        boolean foundObj=false;
                        // For "ejb/ejbs/WMQ_TransactedIVT", after
                        // "java:ejb/ejbs/WMQ_TransactedIVT" has failed, the loop tries
                        // "ejbs/WMQ_TransactedIVT", then "java:ejbs/WMQ_TransactedIVT", then
                        // "WMQ_TransactedIVT" and "java:WMQ_TransactedIVT". It stops at the first
                        // hit or when no slash is left.
                        while(slashProcessor.indexOf("/")!=-1&&foundObj==false)
                        {
                          slashProcessor = slashProcessor.substring(slashProcessor.indexOf("/")+1);
                          try
                          {
                            correctedName = slashProcessor;
                            // Only NamingException is caught here; a ClassCastException from a
                            // wrong-typed binding escapes to the outer catch.
                            ejbPutHome = (WMQ_TransactedIVTHome)ic.lookup(slashProcessor);
                          }catch (NamingException e){}
                          if(ejbPutHome!=null)
                          {
                            foundObj=true;
                          }else
                          {
                            try
                            {
                              correctedName = "java:"+slashProcessor;
                              ejbPutHome = (WMQ_TransactedIVTHome)ic.lookup("java:"+slashProcessor);
                            }catch(NamingException e){}
                            if(ejbPutHome!=null) foundObj=true;
                          }
                        }
                        // If every variant fails, the first exception is rethrown so the report
                        // shows the error for the name as typed.
                        if(ejbPutHome==null) throw(nex);
                      }
                    }

                    if(ejbPutHome!=null)
                    {
                      errorIfFails = IVTMessageBuilder.getMessage("TransactedTestFailed");
                      // correctedName differs from beanName only when a fallback found the home,
                      // so the altered name is printed only in that case.
                      if(!correctedName.equals(beanName)) out.println("(" + IVTMessageBuilder.getMessage("AlteredJNDI") + escapeHtml(correctedName)+ ")"); 
                      // From here on a failure means the bean call itself failed, which is why
                      // errorIfFails was switched to the test-failed text above.
                      ejbBeanPut = ejbPutHome.create();

                      // The bean receives the factory and destination names resolved earlier. If
                      // the non-transacted test did not run, these are the trimmed names as typed.
                      ejbBeanPut.doTransacted(mqcfName, destName);
                    }

                    out.println("</td><td><img src=\"success.gif\" align=bottom alt=\"" + IVTMessageBuilder.getMessage("TransactedTestSuccess") + "\"></td>" + 
                                                            "<tr></p>");
                }

                // The table is closed here only on the normal path; after an exception,
                // printFailureMessage closes it.
                out.println("</table>");
            } catch(Throwable e)
            {
                // Any Throwable ends the remaining steps. printFailureMessage closes the open row
                // and the table before the exception detail is written.
                success=false;
                printFailureMessage(errorIfFails,out);
                // Only the heading differs by exception kind; the toString text and the stack
                // trace popup are written the same way for all three.
                if(!(e instanceof JMSException))
                {
                        if(e instanceof NamingException)
                        {
                          out.println("Naming Exception:</font></font><br><pre>");
                        }
                        else out.println("Exception:</font></font><br><pre>");
                        printPreformattedMessage(e.toString(),out);
                        out.println("</pre>");

                        createPopupStackTrace(e,out);
                }
                else
                {
                      out.println("JMS Exception:</font></font><br><pre>");
                      printPreformattedMessage(e.toString(),out);
                      out.println("</pre>");

                      createPopupStackTrace(e,out);
                }

                //Release the JMS session and connection if they were created
                try{
                  // Releases whatever was opened before the failure. An error while closing is
                  // ignored so the report can still be finished.
                  if(s!=null) s.close();
                  if(c!=null) c.close();
                } catch(JMSException e1){}
            } finally
            {
                // Runs after either the try or the catch, so every response ends with a verdict
                // and a rerun link.
                if (success)
                {
                    out.println("<P><FONT FACE=\"sans-serif\" SIZE=\"+1\"><b>" + IVTMessageBuilder.getMessage("IVTSuccess") + "</b></FONT><BR>");

                    //Open popup window if non transacted was set
                    if(nonTransactedVal)
                    {
                        // Defines a script function that opens a window showing the received
                        // message's toString text, one document.write per non-empty line.
                        out.println("<SCRIPT LANGUAGE=\"JavaScript\">");
                        out.println("function openIVTmessage()");
                        out.println("{");
                          out.println("var windowCreator=window.open('','IVTmessageWindow','height=455,width=600,resizable=yes,scrollbars=yes');");
                          out.println("windowCreator.document.write('<html><head><title>" + IVTMessageBuilder.getMessage("IVTRecMessTitle") + "</title>');");
                          out.println("windowCreator.document.write('</head><body>');");
                          out.println("windowCreator.document.write('<p>" + IVTMessageBuilder.getMessage("IVTRecMess") + "<pre>');");
                          String messageText = mr.toString();
  
                          // Each line is placed inside a single-quoted script string as it stands,
                          // without the escaping that createPopupStackTrace applies.
                          String [] messageTextArray = messageText.split("\\n");
		          for(int i = 0; i < messageTextArray.length; i++)
                          {
                                if(!messageTextArray[i].equals(""))
                                         out.println("windowCreator.document.write('" + messageTextArray[i] + "\\n');");
                          }
  
                          out.println("windowCreator.document.write('</pre><center><form><input type=button value=\"" + IVTMessageBuilder.getMessage("CloseWindow") + "\" onClick=\"javascript:self.close();\"></form></center>');");
                          out.println("windowCreator.document.write('</body></html>');");
                          out.println("windowCreator.document.close();");
                          out.println("if (window.focus) {windowCreator.focus()}");
                        out.println("}");
                        out.println("</SCRIPT>");
                        out.println("<form><input type=button value=\"" + IVTMessageBuilder.getMessage("ViewContents") +"\" " + "onClick=\"javascript:openIVTmessage();\"></P>");
                    }

                    //build rerun command
                    String rerunCommand = "?mqcf=" + URLEncoder.encode(mqcfName, "UTF-8") + "&dest=" + URLEncoder.encode(destName, "UTF-8");

                    // The rerun URL repeats the resolved names and the flags that were on.
                    // nontransacted is not included, so a rerun falls back to its default of true.
                    if(transactedVal) rerunCommand += "&transacted=on";
                    if(displayobjVal) rerunCommand += "&displayobj=on";
                    // The bean name is added unless it equals this literal.
                    if(!(beanName.equals("ejb/ejbs/IVTwithTransactedHome")))
                    {
                      rerunCommand += "&beanname=" + URLEncoder.encode(beanName, "UTF-8");
                    }
  
                    //Display re-run IVT link to make it all easier
                    out.println("<FONT FACE=\"sans-serif\" size=-1>" + "<A HREF=\"IVT" + rerunCommand + "\">" + IVTMessageBuilder.getMessage("RerunIVT") + "</A></FONT><br>");
                } else if(success==false)
                {
                     // Written after any failure output, whether a step returned null or an
                     // exception was caught.
                     out.println("<P><FONT FACE=\"sans-serif\" SIZE=\"+1\"><b>" + IVTMessageBuilder.getMessage("IVTFailed") + "</b></FONT><BR>");

                     //If transacted with topic was set then tell the user that the test failed
                     //because we tried to send a message to a topic inside a transacted JMSContext.
                     if(transactedWithTopic)
                     {
                       out.println("<FONT FACE=\"sans-serif\" size=-1>" + IVTMessageBuilder.getMessage("TransactedTestWithTopicError") + "<br>");
                     }
  
                     //build rerun command
                     String rerunCommand = "?mqcf=" + URLEncoder.encode(mqcfName, "UTF-8") + "&dest=" + URLEncoder.encode(destName, "UTF-8");
                     // Built the same way as the success link, so a retry uses the resolved names.
                     if(transactedVal) rerunCommand += "&transacted=on";
                     if(displayobjVal) rerunCommand += "&displayobj=on";
                     if(!(beanName.equals("ejb/ejbs/IVTwithTransactedHome")))
                     {
                       rerunCommand += "&beanname=" + URLEncoder.encode(beanName, "UTF-8");
                     }

                     //Display re-run IVT link to make it all easier
                     out.println("<FONT FACE=\"sans-serif\" size=-1>" + "<A HREF=\"IVT" + rerunCommand + "\">" + IVTMessageBuilder.getMessage("RetryIVT") + "</A><br>");
                     
                     //Display link to the IVT page
                     out.println("<A HREF=\".\">" + IVTMessageBuilder.getMessage("ChangeIVTParams") + "</a></font><br>");
                }
            }

            //List the JMS objects and IVT bean homes bound in the context
            if(displayobjVal && ic != null)
            {
                // Listed after the verdict and only when requested. The initial context must exist
                // for there to be anything to list.
                out.println("<P><FONT FACE=\"sans-serif\" SIZE=\"+1\"><b>" + IVTMessageBuilder.getMessage("BoundObjs") + "</b></FONT><BR>");
                out.println("<TABLE BORDER=1>");
                // A depth of 2 lists three levels: the root, its subcontexts and their
                // subcontexts.
                Vector boundObjects = recurseThroughNamingContext(ic, 2, null);
                for(int i = 0; i < boundObjects.size(); i++)
                {
                    Vector data = (Vector)boundObjects.get(i);
                    // Each entry holds the type, the full name and the object; the table shows the
                    // name first, then the type.
                    out.println("<tr><td><FONT FACE=\"sans-serif\" size=-1>" + escapeHtml((String)data.get(1)) + "</FONT></td><td><FONT FACE=\"sans-serif\" size=-1>" + escapeHtml((String)data.get(0)) + "</FONT></td></tr>");
                }
                out.println("</TABLE>");
            }

            out.println("</body></html>");
            out.close();
        }

  //Method for recursing through the naming context which was setup during the
  //initial context creation.
  private Vector recurseThroughNamingContext(Context c, int recursed, String prefix)
  {
        // Collects only matching leaves; the subcontexts themselves are not added to the result.
        Vector results = new Vector();

        try
        {
            // If listing or a lookup throws, the catch below returns the entries gathered so far,
            // so a failing subcontext shortens the output instead of stopping it.
            NamingEnumeration ne = c.list("");

            while(ne.hasMore())
            {
                //Loop through the current naming object
                NameClassPair nc = (NameClassPair)ne.next();
                String objType = nc.getClassName();
                String name = nc.getName();
                Object namingObject = c.lookup(name);
                
                //Create a vector to store the binding data, e.g. type, name (only include context if present) and value
                Vector data = new Vector();

                // Entry layout used by doGet: index 0 is the class name from the listing, 1 is the
                // slash-joined full name, 2 is the bound object.
                data.add(objType);

                // At the root there is no prefix, so "jms" under the root becomes "jms", and
                // "IVTCF" inside it becomes "jms/IVTCF".
                if (prefix == null)  //we don't have a prefix
                    data.add(name);
                else                         //there is a prefix
                    data.add(prefix + "/" + name);
                
                data.add(namingObject);

                //If we found another subcontext then recurse
                if(namingObject instanceof Context)
                {
                    // recursed counts how many more levels may be descended. A context reached
                    // with 0 is listed but its own subcontexts are skipped.
                    if(recursed > 0)
                    {
                        //Recursively call routine to follow subcontexts, prefixed with this context's full name
                        Vector recursedResults = recurseThroughNamingContext((Context)namingObject, recursed - 1, (String)data.get(1));
                        // The child call receives this entry's full name as its prefix, so names
                        // nested at any depth keep the whole path.
                        results.addAll(recursedResults);
                    }
                } else
                {
                    //only display destination and ConnectionFactories information
                    if(namingObject instanceof Destination || namingObject instanceof ConnectionFactory || namingObject instanceof WMQ_TransactedIVTHome)
                    {
                        //Add information which was found to the vector we will return
                        results.add(data);
                    }
                }
            }
        } catch (NamingException e)
        {
        }

        return(results);
  }

  /**
   * Splits on newlines, drops empty lines and escapes each remaining line so it displays as plain
   * text inside the surrounding pre element.
   */
  private void printPreformattedMessage(String messageText,PrintWriter out)
  {
        String [] messageTextArray = messageText.split("\\n");
        for(int i = 0; i < messageTextArray.length; i++)
        {
              if(!messageTextArray[i].equals(""))
              {
                   out.println(escapeHtml(messageTextArray[i]));
              }
        }
  }

  /**
   * Ends the table row left open by the failed step with an error image and closes the table. It
   * then leaves a font element open, which the exception heading written next in the catch closes.
   */
  private void printFailureMessage(String error,PrintWriter out)
  {
          out.println(error + "</td><td><img src=\"error.gif\"></td>" + 
                                "<tr></table>");
          out.println("<P><FONT FACE=\"sans-serif\" SIZE=\"+1\"><b>Installation Verification Test failed!</b></FONT><BR>");
          out.println("<P><FONT FACE=\"sans-serif\" size=-1>Error received - ");
  }

  /**
   * Writes a script function and a button. The function opens a window showing the stack trace of
   * the exception and of each linked exception below it.
   */
  private void createPopupStackTrace(Throwable e,PrintWriter out)
  {
        //Create stack trace within separate window
        out.println("<SCRIPT LANGUAGE=\"JavaScript\">");
        out.println("function displayStackTracemessage()");
        out.println("{");
          out.println("var windowCreator=window.open('','StackTraceWindow','height=430,width=750,resizable=yes,scrollbars=yes');");
          out.println("windowCreator.document.write('<html><head><title>Installation Verification Test - Stack Trace</title>');");
          out.println("windowCreator.document.write('</head><body>');");
          // Printing the Class object gives text of the form "class " followed by the fully
          // qualified name.
          out.println("windowCreator.document.write('<p><FONT FACE=\"sans-serif\" size=-1>Stack Trace for exception " + e.getClass() + "</font><pre>');");

          //Amend exception so that the root exceptions stack trace is displayed
          ByteArrayOutputStream bs = new ByteArrayOutputStream();
          // The trace is captured into a byte buffer so it can be split into lines and written
          // into the script.
          e.printStackTrace(new PrintStream(bs));
          String messageText = bs.toString();

          // Follows linked exceptions while the current one is a JMSException. A null link is
          // written as "null" and ends the loop; a non-JMS linked exception has its trace added
          // and then ends the loop.
          while(e!=null&&e instanceof JMSException)
          {
              e = ((JMSException)e).getLinkedException();
              if(e!=null)
              {
                  messageText += "JMSException.getLinkedException():\n";
                  // The buffer is reused for each linked exception, so it is cleared first;
                  // otherwise each trace would repeat the ones before it.
                  bs.reset();
                  e.printStackTrace(new PrintStream(bs));
                  messageText+=bs.toString();
              }else{
                  messageText += "JMSException.getLinkedException(): null\n";
              }
          }

          String [] messageTextArray = messageText.split("\\n");
          for(int i = 0; i < messageTextArray.length; i++)
          {
                if(!messageTextArray[i].equals(""))
                {
                  //Ensure that backslashes and single quotations are escaped out
                  String outputLine = escapeHtml(messageTextArray[i]).replaceAll("\\\\","\\\\\\\\").replaceAll("'","\\\\'");

                  // trim removes the leading tab of stack frame lines as well as any trailing
                  // carriage return left by splitting on "\n".
                  out.println("windowCreator.document.write('" + outputLine.trim() + "\\n');");
                }
          }

          out.println("windowCreator.document.write('</pre><center><form><input type=button value=\"Close Window\" onClick=\"javascript:self.close();\"></form></center>');");
          out.println("windowCreator.document.write('</body></html>');");
          out.println("windowCreator.document.close();");
          out.println("if (window.focus) {windowCreator.focus()}");
        out.println("}");
        out.println("</SCRIPT>");
        out.println("<form><input type=button value=\"View Stack Trace\" onClick=\"javascript:displayStackTracemessage();\"></P>");
  }

  //Escape the characters which have a meaning in HTML so that the text is displayed as is
  private static String escapeHtml(String text)
  {
        // Null passes through as null rather than becoming an empty string.
        if(text == null) return null;
        // The input length is only a starting capacity; each escaped character grows the output,
        // e.g. "a<b" becomes "a&lt;b".
        StringBuffer escaped = new StringBuffer(text.length());
        for(int i = 0; i < text.length(); i++)
        {
              char ch = text.charAt(i);
              // The ampersand must be replaced as well, so that text which already looks like an
              // entity, such as "&lt;", is displayed literally rather than as "<". Single quotes
              // are left as they are.
              if(ch == '&') escaped.append("&amp;");
              else if(ch == '<') escaped.append("&lt;");
              else if(ch == '>') escaped.append("&gt;");
              else if(ch == '"') escaped.append("&quot;");
              else escaped.append(ch);
        }
        return escaped.toString();
  }
}
