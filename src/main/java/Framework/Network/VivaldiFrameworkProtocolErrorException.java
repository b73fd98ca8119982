package Framework.Network;

/**
 * The framework answered a command with an error message.
 */
public class VivaldiFrameworkProtocolErrorException extends Exception
{
	public VivaldiFrameworkProtocolErrorException(String message)
	{
		super(message);
	}
}
