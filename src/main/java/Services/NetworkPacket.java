package Services;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A packet the framework pushed; the data set back is the reply sent to the framework.
 */
public class NetworkPacket
{
	private byte[] databuffer;

	public NetworkPacket(byte[] databuffer)
	{
		this.databuffer = databuffer;
	}

	public byte[] getDatabuffer()
	{
		return databuffer;
	}

	public void setDatabuffer(byte[] databuffer)
	{
		this.databuffer = databuffer;
	}

	/**
	 * @param wwn a WWN string
	 * @return its ASCII bytes, zero-padded to 24
	 */
	public static byte[] convertWWNStringToByteArray(String wwn)
	{
		return Arrays.copyOf(wwn.getBytes(StandardCharsets.US_ASCII), 24);
	}
}
