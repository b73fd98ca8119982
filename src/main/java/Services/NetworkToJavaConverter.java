/*
 * Reads and writes big-endian ints at a byte offset by wrapping the caller's array, so writes land
 * in it directly.
 */
package Services;

import java.nio.ByteBuffer;

/**
 * Converts 4-byte ints to and from network (big-endian) order.
 */
public class NetworkToJavaConverter
{
	public static void intToByteArray(int value, byte[] buffer, int offset)
	{
		ByteBuffer.wrap(buffer).putInt(offset, value);
	}

	public static void intToByteArray(int value, byte[] buffer)
	{
		intToByteArray(value, buffer, 0);
	}

	public static int byteArrayToInt(byte[] buffer, int offset)
	{
		// Throws IndexOutOfBoundsException unless offset+4 fits the buffer.
		return ByteBuffer.wrap(buffer).getInt(offset);
	}

	public static int byteArrayToInt(byte[] buffer)
	{
		return byteArrayToInt(buffer, 0);
	}
}
