package Framework;

/**
 * Named strings of the Vivaldi product.
 */
public class VivaldiKey
{
	/**
	 * <code>VIVALDI_KEY_FILE<code> key store in the working directory
	 */
	private static final String VIVALDI_KEY_FILE = "vivaldi.keystore";

	/**
	 * @param key name of the string
	 * @return the string, null for an unknown name
	 */
	public static String getVivaldikeyString(String key)
	{
		if (key.equals("VIVALDI_KEY_FILE"))
		{
			return VIVALDI_KEY_FILE;
		}
		return null;
	}
}
