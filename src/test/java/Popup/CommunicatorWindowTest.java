/*
 * Starts the popup in-process with OEM value 98761 and pushes three events, waiting for each
 * reply. It then reads the title and table of the first frame.
 */
package Popup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Framework.VivaldiFramework;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The OEM's window and the events in it, in-process under Xvfb: the framework stays up until this JVM ends.
 */
public class CommunicatorWindowTest
{
	/**
	 * The framework logs the first int of each AEN reply, and every event must get status 0 from
	 * the first connection's WWN.
	 */
	private static final String REPLY = "AEN reply 0 from 500605B000000001";

	@Test
	public void showsEachEventInTheOEMsWindow() throws Exception
	{
		VivaldiFramework framework = new VivaldiFramework();
		Communicator.main(new String[] {"ajsgyqkj=98761"});
		assertTrue(framework.printed("plug-in 0,8 enabled", 1));

		// Becomes id 2, class 1 and params 0 and 5; class 1 is SEVERITY's Warning.
		framework.aen("2 1 0 5");
		assertTrue(framework.printed(REPLY, 1));
		framework.aen("3 2 1 7");
		assertTrue(framework.printed(REPLY, 2));
		framework.aen("999 0");
		assertTrue(framework.printed(REPLY, 3));
		// Rows are added through invokeLater, so this empty task lets them land before the table
		// is read.
		SwingUtilities.invokeAndWait(() -> {});

		JFrame frame = (JFrame) Frame.getFrames()[0];
		assertEquals("Intel RAID Web Console 2 2.74-0300", frame.getTitle());
		// Index 1 is the scroll pane, which displayTree adds after the banner.
		JTable table = (JTable) ((JScrollPane) frame.getContentPane().getComponent(1)).getViewport().getView();
		assertEquals(2, table.getRowCount());
		assertArrayEquals(new Object[] {"2", "Warning", "Controller ID: 0 Rebuild started on PD 5"}, row(table, 0));
		assertArrayEquals(new Object[] {"3", "Critical", "Controller ID: 1 PD 7 failed"}, row(table, 1));
	}

	private Object[] row(JTable table, int row)
	{
		return new Object[] {table.getValueAt(row, 0), table.getValueAt(row, 1), table.getValueAt(row, 2)};
	}
}
