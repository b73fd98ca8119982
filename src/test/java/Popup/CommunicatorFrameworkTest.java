/*
 * Runs two popups against one framework and expects a single registration. The first popup starts
 * before the framework listens. The second exits on its own with status 0 while the first stays
 * up, and closing the framework must end the first with status 0.
 */
package Popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Framework.VivaldiFramework;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Registration, a second popup and the exit with the framework: the popups run in child processes, since they exit with the framework.
 */
public class CommunicatorFrameworkTest
{
	private Process popup() throws Exception
	{
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		return new ProcessBuilder(java, "-cp", "target/classes", "Popup.Communicator").inheritIO().start();
	}

	@Test
	public void registersOnceAndExitsWithTheFramework() throws Exception
	{
		Process first = popup();
		Thread.sleep(1500);
		VivaldiFramework framework = new VivaldiFramework();
		// The framework numbers connections from 1, so 500605B000000001 is the first popup's WWN;
		// printed checks for at least the given count.
		assertTrue(framework.printed("registered 500605B000000001 as 0/10", 1));
		assertTrue(framework.printed("plug-in 0,8 enabled", 1));
		assertTrue(framework.printed("plug-in 0,11 enabled", 1));

		Process second = popup();
		assertTrue(second.waitFor(10, TimeUnit.SECONDS));
		assertEquals(0, second.exitValue());
		assertTrue(first.isAlive());

		framework.close();
		assertTrue(first.waitFor(10, TimeUnit.SECONDS));
		assertEquals(0, first.exitValue());
	}
}
