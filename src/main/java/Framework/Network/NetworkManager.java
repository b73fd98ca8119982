package Framework.Network;

/**
 * Holds the kernel's connection to the framework.
 */
public class NetworkManager
{
	private final ClientConnection clientConnection;

	public NetworkManager(ClientConnection clientConnection)
	{
		this.clientConnection = clientConnection;
	}

	public ClientConnection getClientConnectionInstance()
	{
		return clientConnection;
	}
}
