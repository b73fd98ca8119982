package Framework.Network;

import Services.NetworkDataPacket;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Observable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLSocketFactory;

/**
 * SSL connection to the Vivaldi Framework. Every message is a 60-byte header
 * (code at 0, source WWN at 4, destination WWN at 28, length at 56) and its data.
 * A reader thread hands each AEN to the kernel's observers and answers it;
 * every other message is a reply.
 */
public class ClientConnection
{
	/**
	 * <code>AEN<code> code of an event the framework pushes
	 */
	private static final int AEN = 300;

	/**
	 * <code>ERROR<code> code of an error answer, its data the reason
	 */
	private static final int ERROR = -1;

	private final Socket socket;
	private final OutputStream out;
	private final Observable kernel;
	private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
	private volatile boolean closed = false;

	/**
	 * Connects and starts reading.
	 * @param kernel gets each AEN with notifyObservers
	 */
	public ClientConnection(String ip, int port, Observable kernel) throws IOException
	{
		socket = SSLSocketFactory.getDefault().createSocket(ip, port);
		out = socket.getOutputStream();
		this.kernel = kernel;
		Thread reader = new Thread(this::readMessages);
		reader.setDaemon(true);
		reader.start();
	}

	private void readMessages()
	{
		try
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true)
			{
				byte[] head = new byte[60];
				in.readFully(head);
				byte[] msg = Arrays.copyOf(head, 60 + NetworkToJavaConverter.byteArrayToInt(head, 56));
				in.readFully(msg, 60, msg.length - 60);
				if (NetworkToJavaConverter.byteArrayToInt(msg) == AEN)
				{
					// own thread: a command waiting for its reply must not block the AEN
					new Thread(() -> handleAEN(msg)).start();
				}
				else
				{
					replies.add(msg);
				}
			}
		}
		catch (IOException exp)
		{
			closed = true;
			replies.add(new byte[0]);
		}
	}

	/**
	 * Hands the AEN to the observers, then sends back the data they set.
	 */
	private void handleAEN(byte[] msg)
	{
		NetworkPacket pkt = new NetworkPacket(Arrays.copyOfRange(msg, 60, msg.length));
		kernel.notifyObservers(pkt);
		byte[] data = pkt.getDatabuffer();
		byte[] head = new byte[60];
		NetworkToJavaConverter.intToByteArray(AEN, head, 0);
		System.arraycopy(msg, 28, head, 4, 24);
		System.arraycopy(msg, 4, head, 28, 24);
		NetworkToJavaConverter.intToByteArray(data.length, head, 56);
		try
		{
			send(head, data, 0);
		}
		catch (IOException exp)
		{
			exp.printStackTrace();
		}
	}

	private void send(byte[] head, byte[] data, int offset) throws IOException
	{
		synchronized (out)
		{
			if (closed)
			{
				throw new IOException("Connection to the framework is closed");
			}
			out.write(head, 0, 60);
			out.write(data, offset, NetworkToJavaConverter.byteArrayToInt(head, 56));
			out.flush();
		}
	}

	/**
	 * Waits for the next reply and puts its data into the packet.
	 * @return the first int of the reply's data
	 */
	public int receive(NetworkDataPacket pkt) throws IOException, VivaldiFrameworkProtocolErrorException
	{
		byte[] msg;
		try
		{
			msg = replies.take();
		}
		catch (InterruptedException exp)
		{
			throw new IOException(exp);
		}
		if (msg.length == 0)
		{
			throw new IOException("Connection to the framework is closed");
		}
		if (NetworkToJavaConverter.byteArrayToInt(msg) == ERROR)
		{
			throw new VivaldiFrameworkProtocolErrorException(new String(msg, 60, msg.length - 60));
		}
		pkt.setDataBuffer(Arrays.copyOfRange(msg, 60, msg.length));
		return NetworkToJavaConverter.byteArrayToInt(pkt.getDataBuffer());
	}

	/**
	 * Sends the header <code>cmd</code> and <code>cmd[56..59]</code> bytes of the packet's
	 * data from <code>offset</code>, and waits for the reply.
	 * @return the first int of the reply's data
	 */
	public synchronized int processCommand(byte[] cmd, int offset, NetworkDataPacket pkt) throws IOException, VivaldiFrameworkProtocolErrorException
	{
		send(cmd, pkt.getDataBuffer(), offset);
		return receive(pkt);
	}

	public int processCommand(byte[] cmd, NetworkDataPacket pkt) throws IOException, VivaldiFrameworkProtocolErrorException
	{
		return processCommand(cmd, 0, pkt);
	}
}
