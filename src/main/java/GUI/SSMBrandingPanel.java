package GUI;

/**
 * Dell's banner.
 */
public class SSMBrandingPanel extends VivaldiBrandingPanel
{
}
