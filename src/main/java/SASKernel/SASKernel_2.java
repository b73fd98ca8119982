package SASKernel;

import Framework.Network.ClientConnection;
import Framework.Network.NetworkManager;
import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKOperationFailedException;

import Services.NetworkDataPacket;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.IOException;
import java.util.Observable;

/**
 * The kernel: one per process, connected to the Vivaldi Framework.
 * Every AEN the connection receives goes to its observers as a NetworkPacket.
 */
public class SASKernel_2 extends Observable implements ISASObject
{
	/**
	 * <code>FRAMEWORK_PORT<code> port of the Vivaldi Framework
	 */
	private static final int FRAMEWORK_PORT = 3071;

	private static SASKernel_2 instance = null;

	private final NetworkManager networkManager;

	private final String frameworkWWN;

	private ClientInfo clientInfo;

	/**
	 * Connects and reads the framework's greeting: its WWN and this client's block.
	 */
	private SASKernel_2(String ip) throws IOException, VivaldiFrameworkProtocolErrorException
	{
		networkManager = new NetworkManager(new ClientConnection(ip, FRAMEWORK_PORT, this));
		NetworkDataPacket pkt = new NetworkDataPacket();
		networkManager.getClientConnectionInstance().receive(pkt);
		frameworkWWN = new String(pkt.getDataBuffer(), 0, 24).trim();
		clientInfo = new ClientInfo(pkt.getDataBuffer(), 24);
	}

	/**
	 * @return the kernel, connected to the framework at <code>ip</code> the first time
	 */
	public static synchronized SASKernel_2 getInstance(String ip) throws VKOperationFailedException, IOException, VivaldiFrameworkProtocolErrorException
	{
		if (instance == null)
		{
			instance = new SASKernel_2(ip);
		}
		return instance;
	}

	/**
	 * @return the kernel, registered with the framework as <code>major/minor</code>
	 */
	public static synchronized SASKernel_2 getInstance(String ip, int major, int minor) throws VKOperationFailedException, IOException, VivaldiFrameworkProtocolErrorException
	{
		getInstance(ip);
		if (instance.clientInfo.getMajorNumber() == -1)
		{
			byte[] cmd = new byte[60];
			NetworkToJavaConverter.intToByteArray(257, cmd, 0);
			System.arraycopy(NetworkPacket.convertWWNStringToByteArray(instance.clientInfo.getWWN()), 0, cmd, 4, 24);
			System.arraycopy(NetworkPacket.convertWWNStringToByteArray(instance.frameworkWWN), 0, cmd, 28, 24);
			NetworkToJavaConverter.intToByteArray(8, cmd, 56);
			byte[] args = new byte[8];
			NetworkToJavaConverter.intToByteArray(major, args, 0);
			NetworkToJavaConverter.intToByteArray(minor, args, 4);
			NetworkDataPacket pkt = new NetworkDataPacket(args);
			int status = instance.networkManager.getClientConnectionInstance().processCommand(cmd, pkt);
			if (status != 0)
			{
				throw new VKOperationFailedException("Registration refused, status " + status);
			}
			instance.clientInfo = new ClientInfo(pkt.getDataBuffer(), 4);
		}
		return instance;
	}

	/**
	 * Marks the kernel changed, so that each call reaches the observers.
	 */
	@Override
	public synchronized void notifyObservers(Object arg)
	{
		setChanged();
		super.notifyObservers(arg);
	}

	public String getframeworkWWN()
	{
		return frameworkWWN;
	}

	public ClientInfo getClientInfo()
	{
		return clientInfo;
	}

	public NetworkManager getNetworkManager()
	{
		return networkManager;
	}
}
