package Framework;

import Services.NetworkPacket;
import Services.NetworkToJavaConverter;
import Utils.ConfigRepository;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Stand-in for the Vivaldi Framework server, a separate program that can't be had here:
 * a small working replacement that speaks its protocol with SSL on 127.0.0.1:3071.
 * It keeps the registered clients and the plug-ins popup_support (0,8) and popup_received (0,11),
 * and sends each line typed on its standard input, <code>id class [param...]</code>,
 * as an AEN to every registered client while popup_support is enabled.
 */
public class VivaldiFramework
{
	private static final String WWN = "500605B0FFFFFFFF";

	private final ServerSocket server;

	private final List<Client> clients = new CopyOnWriteArrayList<Client>();

	/**
	 * <code>plugins<code> enabled state by "main,sub"
	 */
	private final Map<String, Boolean> plugins = new ConcurrentHashMap<String, Boolean>(Map.of("0,8", false, "0,11", false));

	/**
	 * <code>log<code> every line printed, for the tests to read
	 */
	private final List<String> log = new CopyOnWriteArrayList<String>();

	private int connections = 0;

	public VivaldiFramework() throws IOException
	{
		String keyFile = System.getProperty("user.dir") + File.separator + VivaldiKey.getVivaldikeyString("VIVALDI_KEY_FILE");
		String password = ConfigRepository.get("vivaldi", "KEY_STORE_PASSWORD", "");
		System.setProperty("javax.net.ssl.keyStore", keyFile);
		System.setProperty("javax.net.ssl.keyStorePassword", password);
		System.setProperty("javax.net.ssl.trustStore", keyFile);
		System.setProperty("javax.net.ssl.trustStorePassword", password);
		server = SSLServerSocketFactory.getDefault().createServerSocket(3071, 50, InetAddress.getLoopbackAddress());
		new Thread(this::accept).start();
	}

	private void accept()
	{
		try
		{
			while (true)
			{
				Client client = new Client(server.accept(), String.format("500605B0%08X", ++connections));
				clients.add(client);
				client.start();
			}
		}
		catch (IOException exp)
		{
			print("stopped");
		}
	}

	private void print(String line)
	{
		System.out.println(line);
		log.add(line);
	}

	/**
	 * Waits up to ten seconds for a line to be printed <code>times</code> times.
	 * @return whether it was
	 */
	public boolean printed(String line, int times) throws InterruptedException
	{
		for (int i = 0; i < 100 && Collections.frequency(log, line) < times; i++)
		{
			Thread.sleep(100);
		}
		return Collections.frequency(log, line) >= times;
	}

	/**
	 * Sends the event <code>id class [param...]</code> to every registered client while popup_support is enabled.
	 */
	public void aen(String line)
	{
		String[] words = line.trim().split("\\s+");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><event><id>" + words[0] + "</id><class>" + words[1] + "</class>");
		for (int i = 2; i < words.length; i++)
		{
			xml.append("<param>").append(words[i]).append("</param>");
		}
		xml.append("</event>");
		for (Client client : clients)
		{
			if (plugins.get("0,8") && client.major != -1)
			{
				client.send(300, xml.toString().getBytes());
			}
		}
	}

	/**
	 * Stops listening and drops every client.
	 */
	public void close() throws IOException
	{
		server.close();
		for (Client client : clients)
		{
			client.socket.close();
		}
	}

	/**
	 * One connection, with the WWN it was given and its registration.
	 */
	private class Client extends Thread
	{
		private final Socket socket;
		private final String wwn;
		private int major = -1;
		private int minor = -1;

		Client(Socket socket, String wwn)
		{
			this.socket = socket;
			this.wwn = wwn;
		}

		/**
		 * @return the 512-byte client block
		 */
		private byte[] block()
		{
			byte[] block = Arrays.copyOf(NetworkPacket.convertWWNStringToByteArray(wwn), 512);
			NetworkToJavaConverter.intToByteArray(major, block, 24);
			NetworkToJavaConverter.intToByteArray(minor, block, 28);
			return block;
		}

		private synchronized void send(int code, byte[] data)
		{
			byte[] msg = new byte[60 + data.length];
			NetworkToJavaConverter.intToByteArray(code, msg, 0);
			System.arraycopy(NetworkPacket.convertWWNStringToByteArray(WWN), 0, msg, 4, 24);
			System.arraycopy(NetworkPacket.convertWWNStringToByteArray(wwn), 0, msg, 28, 24);
			NetworkToJavaConverter.intToByteArray(data.length, msg, 56);
			System.arraycopy(data, 0, msg, 60, data.length);
			try
			{
				OutputStream out = socket.getOutputStream();
				out.write(msg);
				out.flush();
			}
			catch (IOException exp)
			{
				print("cannot send to " + wwn + ": " + exp);
			}
		}

		/**
		 * @return status 0 followed by <code>data</code>
		 */
		private byte[] ok(byte[] data)
		{
			byte[] answer = new byte[4 + data.length];
			System.arraycopy(data, 0, answer, 4, data.length);
			return answer;
		}

		private void answer(int code, byte[] data)
		{
			String plugin = data.length < 8 ? "" : NetworkToJavaConverter.byteArrayToInt(data, 0) + "," + NetworkToJavaConverter.byteArrayToInt(data, 4);
			if ((code == 263 || code == 278) && !plugins.containsKey(plugin))
			{
				send(-1, ("unknown plug-in " + plugin).getBytes());
			}
			else if (code == 257)
			{
				major = NetworkToJavaConverter.byteArrayToInt(data, 0);
				minor = NetworkToJavaConverter.byteArrayToInt(data, 4);
				print("registered " + wwn + " as " + major + "/" + minor);
				send(code, ok(block()));
			}
			else if (code == 260)
			{
				List<byte[]> blocks = new ArrayList<byte[]>();
				for (Client client : clients)
				{
					if (client.major != -1)
					{
						blocks.add(client.block());
					}
				}
				byte[] list = new byte[4 + 512 * blocks.size()];
				NetworkToJavaConverter.intToByteArray(blocks.size(), list, 0);
				for (int i = 0; i < blocks.size(); i++)
				{
					System.arraycopy(blocks.get(i), 0, list, 4 + 512 * i, 512);
				}
				send(code, list);
			}
			else if (code == 263)
			{
				byte[] block = Arrays.copyOf(data, 12);
				NetworkToJavaConverter.intToByteArray(plugins.get(plugin) ? 1 : 0, block, 8);
				send(code, ok(block));
			}
			else if (code == 278)
			{
				boolean enable = NetworkToJavaConverter.byteArrayToInt(data, 8) == 0;
				plugins.put(plugin, enable);
				print("plug-in " + plugin + (enable ? " enabled" : " disabled"));
				send(code, ok(new byte[0]));
			}
			else if (code == 300)
			{
				print("AEN reply " + NetworkToJavaConverter.byteArrayToInt(data) + " from " + wwn);
			}
			else
			{
				send(-1, ("unknown command " + code).getBytes());
			}
		}

		@Override
		public void run()
		{
			byte[] hello = Arrays.copyOf(NetworkPacket.convertWWNStringToByteArray(WWN), 24 + 512);
			System.arraycopy(block(), 0, hello, 24, 512);
			send(256, hello);
			try
			{
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true)
				{
					byte[] head = new byte[60];
					in.readFully(head);
					byte[] data = new byte[NetworkToJavaConverter.byteArrayToInt(head, 56)];
					in.readFully(data);
					answer(NetworkToJavaConverter.byteArrayToInt(head), data);
				}
			}
			catch (IOException exp)
			{
				clients.remove(this);
				print("dropped " + wwn);
			}
		}
	}

	public static void main(String[] args) throws IOException
	{
		VivaldiFramework framework = new VivaldiFramework();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine())
		{
			if (!line.isBlank())
			{
				framework.aen(line);
			}
		}
	}
}
