/*
 * Decodes one client block, read at a given offset, into its WWN and two ints, all fixed at
 * construction.
 */
package SASKernel;

import Services.NetworkToJavaConverter;

import java.nio.charset.StandardCharsets;

/**
 * One 512-byte client block: WWN (24 bytes) at 0, major at 24, minor at 28.
 */
public class ClientInfo
{
	private final String wwn;
	private final int majorNumber;
	private final int minorNumber;

	public ClientInfo(byte[] buffer, int offset)
	{
		// trim drops the zero padding, since it strips every char up to space; needs offset+32
		// bytes.
		wwn = new String(buffer, offset, 24, StandardCharsets.US_ASCII).trim();
		majorNumber = NetworkToJavaConverter.byteArrayToInt(buffer, offset + 24);
		minorNumber = NetworkToJavaConverter.byteArrayToInt(buffer, offset + 28);
	}

	public String getWWN()
	{
		return wwn;
	}

	public int getMajorNumber()
	{
		return majorNumber;
	}

	public int getMinorNumber()
	{
		return minorNumber;
	}
}
