/*
 * Integration tests that send plain HTTP GET requests to the IVT servlet and check the returned
 * HTML for success markers, failure markers and form fields. Each test calls get, which stores its
 * connection in a field so the test can then read the status code and headers of that same
 * request. Assertions on connection therefore apply to the most recent get. The tests expect a
 * server already running at the root URL with the named connection factory, queue, topic and bean
 * available.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

/**
 * Runs each IVT job against the servlet deployed in the embedded server at http://localhost:8080/ivt/.
 */
public class IVTIT
{
    private static final String ROOT = "http://localhost:8080/ivt/";

    /**
     * Holds the connection of the latest get call and is overwritten by each call, so it only ever
     * describes the last request made.
     */
    private HttpURLConnection connection;

    private String get(String path) throws IOException
    {
        connection = (HttpURLConnection)new URL(ROOT + path).openConnection();
        // Redirects are not followed, so a 302 and its Location header stay visible to the caller,
        // as the redirect test needs.
        connection.setInstanceFollowRedirects(false);
        // For status 400 or above, getInputStream throws IOException, so the body is read from
        // getErrorStream instead and error pages still come back as text.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token; an empty body has no token and yields the empty string.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A"))
        {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    private static void assertSucceeded(String page)
    {
        // The page is passed as the message so that a failing assertion prints the whole HTML.
        assertTrue(page, page.contains("Installation Verification Test completed successfully!"));
        // Any warning or error icon, or the word "failed" anywhere in the page, fails the check
        // even when the success line is present.
        assertFalse(page, page.contains("warning.gif") || page.contains("error.gif") || page.contains("failed"));
    }

    @Test
    public void missingParametersRedirectToTheForm() throws IOException
    {
        get("IVT?mqcf=IVTCF");
        // Only mqcf is given, so the servlet is expected to redirect to the form at the root
        // instead of running the test.
        assertEquals(302, connection.getResponseCode());
        assertTrue(connection.getHeaderField("Location").endsWith("/ivt/"));

        String form = get("");
        assertEquals(200, connection.getResponseCode());
        assertTrue(form, form.contains("ACTION=\"IVT\""));
        assertTrue(form.contains("NAME=\"mqcf\" VALUE=\"IVTCF\""));
        assertTrue(form.contains("NAME=\"dest\" VALUE=\"IVTQueue\""));
        assertTrue(form.contains("NAME=\"beanname\" VALUE=\"ejb/ejbs/WMQ_TransactedIVT\""));
        assertTrue(form.contains("NAME=\"transacted\"") && form.contains("NAME=\"nontransacted\"") && form.contains("NAME=\"displayobj\""));
    }

    @Test
    public void pointToPointSendsAndReceives() throws IOException
    {
        String page = get("IVT?mqcf=IVTCF&dest=IVTQueue");
        assertSucceeded(page);
        assertTrue(page.contains("Message receiving successfully"));
        assertTrue(page.contains("function openIVTmessage()") && page.contains("View Message Contents"));
        // The Re-run link is expected to carry the default bean name, URL-encoded with slashes as
        // %2F, even though the request omitted it.
        assertTrue(page.contains("<A HREF=\"IVT?mqcf=IVTCF&dest=IVTQueue&beanname=ejb%2Fejbs%2FWMQ_TransactedIVT\">Re-run"));

        page = get("IVT?mqcf=IVTCF&dest=IVTQueue&nontransacted=on");
        assertSucceeded(page);
        assertTrue(page.contains("Message receiving successfully"));
    }

    @Test
    public void publishSubscribeSendsAndReceives() throws IOException
    {
        String page = get("IVT?mqcf=IVTCF&dest=IVTTopic");
        assertSucceeded(page);
        assertTrue(page.contains("Message receiving successfully"));
    }

    @Test
    public void alteredNamesFallBackToTheBoundObjects() throws IOException
    {
        String page = get("IVT?mqcf=CF&dest=Queue");
        assertSucceeded(page);
        assertTrue(page.contains("(Altered JNDI name to IVTCF)"));
        assertTrue(page.contains("(Altered JNDI name to IVTQueue)"));

        // A beanname with an extra leading segment is expected to fall back to the default bean
        // name.
        page = get("IVT?mqcf=IVTCF&dest=IVTQueue&transacted=on&nontransacted=off&beanname=x/ejb/ejbs/WMQ_TransactedIVT");
        assertSucceeded(page);
        assertTrue(page.contains("(Altered JNDI name to ejb/ejbs/WMQ_TransactedIVT)"));
    }

    @Test
    public void transactedTestRunsThroughTheBean() throws IOException
    {
        String page = get("IVT?mqcf=IVTCF&dest=IVTQueue&transacted=on&nontransacted=off");
        assertSucceeded(page);
        assertTrue(page.contains("Transacted test completed successfully"));
        // Exact default names need no fallback, so no "Altered" note should appear.
        assertFalse(page.contains("Altered JNDI name"));
        assertFalse(page.contains("View Message Contents"));
    }

    @Test
    public void displayObjectsListsFullNames() throws IOException
    {
        String page = get("IVT?mqcf=IVTCF&dest=IVTQueue&displayobj=on");
        assertSucceeded(page);
        // Only the text after the heading is searched, so matches elsewhere in the page don't
        // count.
        String list = page.substring(page.indexOf("Bound objects in context:"));
        for (String name : new String[] { "IVTCF", "IVTQueue", "IVTTopic", "ejb/ejbs/WMQ_TransactedIVT" })
        {
            assertTrue(list, list.contains("size=-1>" + name + "</FONT>"));
        }
    }

    @Test
    public void failuresReportTheStepAndTheException() throws IOException
    {
        String[][] cases = {
            { "IVT?mqcf=NoSuchCF&dest=IVTQueue", " failed to look up MQ Connection Factory!" },
            { "IVT?mqcf=IVTCF&dest=NoSuchDest", " failed to look up Destination!" },
            { "IVT?mqcf=IVTCF&dest=IVTQueue&transacted=on&nontransacted=off&beanname=NoSuchBean", " failed to run transacted test!" },
        };
        for (String[] c : cases)
        {
            String page = get(c[0]);
            // Each step message must be followed directly by the error icon cell, which ties the
            // icon to that step.
            assertTrue(page, page.contains(c[1] + "</td><td><img src=\"error.gif\">"));
            assertTrue(page.contains("Installation Verification Test failed!"));
            assertTrue(page.contains("Naming Exception:") && page.contains("NoSuch"));
            assertTrue(page.contains("function displayStackTracemessage()") && page.contains("View Stack Trace"));
            assertTrue(page.contains("Retry Installation Verification Test"));
            assertTrue(page.contains("<A HREF=\".\">Change IVT parameters</a>"));
        }

        // %5C decodes to a backslash, and the page is expected to echo the name with its quotes
        // and backslash escaped by backslashes.
        String page = get("IVT?mqcf=IVTCF&dest=No%5CSuchDest");
        assertTrue(page, page.contains("Lookup failed for \\'No\\\\SuchDest\\'"));
    }
}
