/*
 * Holds the default English text for every IVT message key as an in-memory list bundle. Because
 * the class name matches the base name the builder asks for, getBundle can load it as the base
 * bundle, and the builder also creates it directly when getBundle fails. ListResourceBundle reads
 * the key and text pairs from getContents, so each getString call resolves against this table.
 */
import java.util.ListResourceBundle;

/**
 * Extending ListResourceBundle means only getContents has to be defined; key lookup, key
 * enumeration and parent chaining come from the superclass.
 */
public class IVT_MessageResourceBundle extends ListResourceBundle
{
	/**
	 * Each row is a key and text pair, and neither may be null. Keys must match the IDs passed to
	 * getMessage, since a key absent here throws on lookup. The Failed texts begin with a space
	 * and AlteredJNDI ends with one. That spacing carries into any string they are joined with, so
	 * keep it when editing the text.
	 */
	static final Object[][] contents =
	{
		{ "IVTTitle",					"IBM WebSphere MQ J2EE Connector Architecture IVT" },
		{ "RunningIVT",					"Running Installation Verification Test:" }, 
		{ "UsingCF",				    "Using Connection Factory:" },
		{ "UsingDest",				    "Using Destination:" },
		{ "AlteredJNDI",				"Altered JNDI name to " },
		{ "CreatingCTX",				"Creating initial context..." },
		{ "FailedCreatingCTX",			" failed to create initial context!" },
		{ "LookupMQCF",					"Looking up MQ Connection Factory..." },
		{ "FailedLookupMQCF",			" failed to look up MQ Connection Factory!" },
		{ "LookupDest",					"Looking up Destination..." },
		{ "FailedLookupDest",			" failed to look up Destination!" },
		{ "CreateConnection",			"Creating connection..." },
		{ "FailedCreateConnection",		" failed to create connection!" },
		{ "StartConnection",			"Starting connection..." },
		{ "FailedStartConnection",		" failed to start connection!" },
		{ "StartConnectionSuccess",		"Connection started successfully" },
		{ "CreateSession",				"Creating session..." },
		{ "FailedCreateSession",		" failed to create session!" },
		{ "CreateConsumer",				"Creating message consumer..." },
		{ "FailedCreateConsumer",		" failed to create message consumer!" },
		{ "CreateProducer",				"Creating message producer..." },
		{ "FailedCreateProducer",		" failed to create message producer!" },
		{ "CreateMessage",				"Creating message..." },
		{ "FailedCreateMessage",		" failed to create message!" },
		{ "MessageText",				"IBM WebSphere MQ J2EE Connector Architecture IVT test message." },
		{ "SendingMessage",				"Sending message..." },
		{ "FailedSendingMessage",		" failed to send message!" },
		{ "SendingMessageSuccess",		"Message sent successfully" },
		{ "ReceivingMessage",			"Receiving message..." },
		{ "FailedReceivingMessage",		" failed to receive message!" },
		{ "ReceivingMessageSuccess",	"Message receiving successfully" },
		{ "ClosingConnection",			"Closing connection..." },
		{ "FailedClosingConnection",	" failed to close connection!" },
		{ "ClosingConnectionSuccess",	"Connection closed successfully" },
		{ "TransactedTest",				"Attempting transacted test..." },
		{ "TransactedTestFailed",		" failed to put transacted message!" },
		{ "FailedTransactedTest",		" failed to run transacted test!" },
		{ "TransactedTestSuccess",		"Transacted test completed successfully" },
		{ "TransactedTestWithTopicError",	"Transacted test failed because a message was sent to a topic inside a transaction!" },
		{ "IVTSuccess",					"Installation Verification Test completed successfully!" },
		{ "IVTRecMessTitle",			"Installation Verification Test - Received Message" },
		{ "IVTRecMess",					"Message received by IVT:" },
		{ "CloseWindow",				"Close Window" },
		{ "ViewContents",				"View Message Contents" },
		{ "IVTTransRecMessTitle",		"Installation Verification Test - Transacted Received Message" },
		{ "ViewTransContents",			"View Transacted Message Contents" },
		{ "RerunIVT",					"Re-run Installation Verification Test" },
		{ "IVTFailed",					"Installation Verification Test failed!" },
		{ "RetryIVT",					"Retry Installation Verification Test" },
		{ "ChangeIVTParams",			"Change IVT parameters" },
		{ "BoundObjs",					"Bound objects in context:" },
		{ "ErrorRecd",					"Error received" },
		{ "StackTraceTitle",			"Installation Verification Test - Stack Trace" },
		{ "StackTraceException",		"Stack Trace for exception" },
		{ "ViewStackTrace",				"View Stack Trace" },
	};

	/**
	 * Returns the shared static array itself, not a copy; the superclass builds its lookup table
	 * from it on first access, so later edits to the array are not guaranteed to show up.
	 */
	public Object[][] getContents()
	{
		return contents;
	}
}
