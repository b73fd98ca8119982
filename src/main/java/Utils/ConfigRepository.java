/*
 * Loads the properties resource once, on class load, and looks up section.key with a default.
 */
package Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings from the resource <code>Utils/config.properties</code>, keys <code>section.key</code>.
 */
public class ConfigRepository
{
	private static final Properties properties = new Properties();

	static
	{
		try (InputStream in = ConfigRepository.class.getResourceAsStream("config.properties"))
		{
			properties.load(in);
		}
		catch (IOException exp)
		{
			exp.printStackTrace();
		}
	}

	public static String get(String section, String key, String defaultValue)
	{
		// For section ui and key lang the key looked up is ui.lang; absent keys give defaultValue.
		return properties.getProperty(section + "." + key, defaultValue);
	}
}
