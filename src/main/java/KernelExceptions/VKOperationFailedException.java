package KernelExceptions;

/**
 * The framework refused a registration.
 */
public class VKOperationFailedException extends Exception
{
	public VKOperationFailedException(String message)
	{
		super(message);
	}
}
