package GUI;

/**
 * Intel's banner.
 */
public class RWCBrandingPanel extends VivaldiBrandingPanel
{
}
