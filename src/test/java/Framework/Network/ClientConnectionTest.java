/*
 * Runs the framework in this JVM and sends a code it does not handle over the kernel singleton's
 * connection; its code -1 answer must come back as the exception carrying the framework's text.
 */
package Framework.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import Framework.VivaldiFramework;

import SASKernel.SASKernel_2;

import Services.NetworkDataPacket;
import Services.NetworkToJavaConverter;

import org.junit.Test;

public class ClientConnectionTest
{
	@Test
	public void unknownCodeThrowsTheFrameworksReason() throws Exception
	{
		new VivaldiFramework();
		ClientConnection connection = SASKernel_2.getInstance("127.0.0.1").getNetworkManager().getClientConnectionInstance();
		byte[] cmd = new byte[60];
		// Length bytes 56..59 stay zero, so no data follows the header.
		NetworkToJavaConverter.intToByteArray(999, cmd, 0);
		VivaldiFrameworkProtocolErrorException exp = assertThrows(VivaldiFrameworkProtocolErrorException.class, () -> connection.processCommand(cmd, new NetworkDataPacket()));
		assertEquals("unknown command 999", exp.getMessage());
	}
}
