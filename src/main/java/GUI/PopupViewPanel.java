package GUI;

import Services.LogXMLParser;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The popup window: the banner on top, a table of the events below.
 */
public class PopupViewPanel extends JFrame
{
	/**
	 * <code>SEVERITY<code> names of the message classes 0 to 3
	 */
	private static final String[] SEVERITY = {"Information", "Warning", "Critical", "Fatal"};

	private final DefaultTableModel events = new DefaultTableModel(new String[] {"ID", "Severity", "Description"}, 0);

	private final int oemType;

	public PopupViewPanel(int oemType)
	{
		this.oemType = oemType;
	}

	/**
	 * Lays out the window, titled with the OEM's product name and the installer version.
	 * @param banner shown on top, none where it is null
	 */
	public void displayTree(String installerVersion, JPanel banner)
	{
		String product = "MegaRAID Storage Manager";
		if (oemType == 2561)
		{
			product = "Dell SAS RAID Storage Manager";
		}
		else if (oemType == 98761)
		{
			product = "Intel RAID Web Console 2";
		}
		setTitle(product + " " + installerVersion);
		if (banner != null)
		{
			add(banner, BorderLayout.NORTH);
		}
		add(new JScrollPane(new JTable(events)), BorderLayout.CENTER);
		pack();
	}

	/**
	 * Adds a row for the event on the event thread and brings the window to front.
	 * @param xml the event
	 * @param msg its localized message
	 */
	public void addRow(String xml, String msg, int msgClass) throws Exception
	{
		String id = new LogXMLParser(xml).getTagValue("id").trim();
		SwingUtilities.invokeLater(() ->
		{
			events.addRow(new Object[] {id, SEVERITY[msgClass], msg});
			setVisible(true);
			toFront();
		});
	}
}
