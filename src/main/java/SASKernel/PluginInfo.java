package SASKernel;

import Services.NetworkToJavaConverter;

/**
 * One plug-in block: main category at 0, sub category at 4, enabled (1/0) at 8.
 */
public class PluginInfo
{
	private final int mainCategory;
	private final int subCategory;
	private final boolean enabled;

	public PluginInfo(byte[] buffer, int offset)
	{
		mainCategory = NetworkToJavaConverter.byteArrayToInt(buffer, offset);
		subCategory = NetworkToJavaConverter.byteArrayToInt(buffer, offset + 4);
		enabled = NetworkToJavaConverter.byteArrayToInt(buffer, offset + 8) == 1;
	}
}
