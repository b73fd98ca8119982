package GUI;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * The product banner. Its art is missing: a blank placeholder panel of a banner's size.
 */
public class VivaldiBrandingPanel
{
	public JPanel getBannerPanel(int type)
	{
		JPanel banner = new JPanel();
		banner.setPreferredSize(new Dimension(600, 60));
		return banner;
	}
}
