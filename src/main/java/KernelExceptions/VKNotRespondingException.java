package KernelExceptions;

/**
 * The framework gave no usable answer.
 */
public class VKNotRespondingException extends Exception
{
	public VKNotRespondingException(int code)
	{
		super("Framework not responding, code " + code);
	}
}
