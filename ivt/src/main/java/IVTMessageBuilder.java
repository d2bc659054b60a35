/*
 * Supplies IVT message text by key, loading the bundle for the default locale once when the class
 * initializes and falling back to the built-in English list when none can be found.
 */
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class IVTMessageBuilder
{
	private final static String copyright_notice =
		"Licensed Materials - Property of Example Corp 5724-H72, 5655-L82, 5724-L26     " +
		"(c) Copyright Example Corp. 1999, 2005 All Rights Reserved. " +
		"US Government Users Restricted Rights - Use, duplication or " +
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private final static String sccsid ="%Z% %W% %I% %E% %U%";
	
	protected static ResourceBundle messageResourceBundle = null;
	static
	{
		try
		{
			messageResourceBundle = ResourceBundle.getBundle("IVT_MessageResourceBundle", Locale.getDefault());
		}
		catch (MissingResourceException mre)
		{
			// Fall back to the built-in English messages
			messageResourceBundle = new IVT_MessageResourceBundle();
		}
	}

	protected IVTMessageBuilder()
	{
	}
	
	/**
	 * Looks up the key in the bundle chosen at class load; a key absent from that bundle raises
	 * MissingResourceException rather than returning null.
	 */
	public static String getMessage(String messageID)
	{
		return messageResourceBundle.getString(messageID);
	}
}
