package Framework.Network;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Event messages from the bundle <code>Framework.Network.PopUpMessages</code>.
 */
public class PopUpLocalization
{
	private final ResourceBundle messages;

	public PopUpLocalization(String language, String country)
	{
		messages = ResourceBundle.getBundle("Framework.Network.PopUpMessages", new Locale(language, country));
	}

	/**
	 * @return the language of the messages found, <code>en</code> for the default file
	 */
	public String getLanguage()
	{
		String language = messages.getLocale().getLanguage();
		return language.isEmpty() ? "en" : language;
	}

	/**
	 * @return the message of the event <code>id</code> with its params in place
	 * @throws java.util.MissingResourceException for an unknown id
	 */
	public String getLocalizedStringWithoutUnicodeConversion(String id, String[] params)
	{
		return MessageFormat.format(messages.getString(id), (Object[]) params);
	}
}
