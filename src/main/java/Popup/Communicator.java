package Popup;

import Framework.Network.PopUpLocalization;
import Framework.Network.VivaldiFrameworkProtocolErrorException;
import Framework.VivaldiKey;

import GUI.PopupViewPanel;
import GUI.RWCBrandingPanel;
import GUI.SSMBrandingPanel;
import GUI.VivaldiBrandingPanel;

import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import SASKernel.ClientInfo;
import SASKernel.ISASObject;
import SASKernel.PluginInfo;
import SASKernel.SASKernel_2;

import Services.LogXMLParser;
import Services.NetworkDataPacket;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import Utils.ConfigRepository;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import javax.swing.JPanel;

public class Communicator implements Observer {
	
	private static Communicator communicator = null;  						//Communicator
	private static SASKernel_2 saskernel = null;							//SAS Kernel
	
	private PopupRegistrationThread popupRegistrationThread = null;			//Separate thread used to perform Popup Registration

	private boolean registeredWithFramework = false;//AEN registered with framework or not.
	
	private static PopupViewPanel popupViewPanel = null;
	
	private static String IPAddress = "127.0.0.1";
	
	/**
	 * <code>clientList</code> contains the list of applications registered 
	 * with VIvaldi Framework 
	 */
	private ClientInfo clientList[] = null;
	/**
	 * <code>OEM_BASE<code> base OEM id
	 */
	private static final int OEM_BASE = 71244;
	/**
	 * <code>OEM_DELL<code> Dells OEM id
	 */
	private static final int OEM_DELL = 2561;
	/**
	 * <code>OEM_INTEL<code> Intel's OEM id
	 */
	private static final int OEM_INTEL = 98761;
	/**
	 * <code>OEM_TYPE<code> OEM identifires
	 */
	private static int OEM_TYPE;	
	
	 /**
	 *<code>PRODUCT_INFO<code> Product info.
	 */
	private static String PRODUCT_INFO;
	
	/**
	 *<code>VERSION_INFO<code> Product version info.
	 */
	private static String VERSION_INFO;
	
	
	/**
	 *<MSM_BASE_VERSION> MSM Portlet base version
	 */
	private final String MSM_BASE_VERSION = "2.74";
	
	private final String MSM_BUILD_VERSION = "";
	
	/**
	 *<MSM_BASE_VERSION_LSI> MSM Portlet base version for LSI
	 */
	private final String MSM_BASE_VERSION_LSI = "2.74";
	
	/**
	 *<MSM_BASE_VERSION_DELL> MSM Portlet base version for Dell
	 */
	private final String MSM_BASE_VERSION_DELL = "2.74";
	
	/**
	 *<MSM_BASE_VERSION_INTEL> MSM Portlet base version for Intel
	 */
	private final String MSM_BASE_VERSION_INTEL = "2.74-00";
	
	 /**
	 *<code>INSTALLER_VERSION<code> Installer version info.
	 */
	public static String INSTALLER_VERSION ;
	/**
	 *<code>VERSION_KEY<code> Version Info key used to get version
	 * from properties file.
	 */
	public static final String VERSION_KEY = "INSTALLER_VERSION";
	
	/**
	 *<code>OEM_IDENTIFIER_STRING<code> OEM identifier String.
	 */
	public static final String OEM_IDENTIFIER_STRING = "ajsgyqkj";
	
	/**
	 * <code>HostViewTitle <code>Title contains product name and version.
	 */
	private String HostViewTitle;
	
	private static JPanel brandingPanel = null; 
	/**
	 * @param args optional OEM identifier argument of the form identifier=oemType
	 */
	public static void main(String[] args) 
	{
		// Trust store and key store are the same file under the working directory. These
		// properties must be set before the first SSL connection, because JSSE reads them when the
		// default context is created.
		System.setProperty("javax.net.ssl.trustStore", System.getProperty("user.dir") + File.separator + VivaldiKey.getVivaldikeyString("VIVALDI_KEY_FILE"));
		
		System.setProperty("javax.net.ssl.trustStorePassword", ConfigRepository.get("vivaldi", "KEY_STORE_PASSWORD", ""));
		
		System.setProperty("javax.net.ssl.keyStore", System.getProperty("user.dir") + File.separator + VivaldiKey.getVivaldikeyString("VIVALDI_KEY_FILE"));
		
		System.setProperty("javax.net.ssl.keyStorePassword", ConfigRepository.get("vivaldi", "KEY_STORE_PASSWORD", ""));
		
		// The registration thread calls popupRegistration() through this static field, so it must
		// be assigned before popupStart().
		communicator = new Communicator();
		
		communicator.versionInfo(args);
		
		communicator.popupStart();
	}	

	private void versionInfo(String[] args)
	{
		// A single argument without the identifier prefix leaves VERSION_INFO and brandingPanel
		// unset. Without arguments OEM_TYPE stays 0.
		if(args.length == 1) 
		{
			if(args[0].startsWith(OEM_IDENTIFIER_STRING))
			{
				// Expects "identifier=number". A missing '=' throws NoSuchElementException, and a
				// non-numeric value throws NumberFormatException.
				StringTokenizer str = new StringTokenizer(args[0],"=");
				str.nextToken();
				String OEM_TYPE_STR = str.nextToken();
				OEM_TYPE = Integer.parseInt(OEM_TYPE_STR);				
				switch(OEM_TYPE)
				{
					case OEM_DELL : VERSION_INFO = MSM_BASE_VERSION_DELL + MSM_BUILD_VERSION;
									brandingPanel = new SSMBrandingPanel().getBannerPanel(0);
									break;
					case OEM_BASE : VERSION_INFO = MSM_BASE_VERSION_LSI + MSM_BUILD_VERSION;
									brandingPanel = new VivaldiBrandingPanel().getBannerPanel(0);
									break;
					case OEM_INTEL : VERSION_INFO = MSM_BASE_VERSION_INTEL + MSM_BUILD_VERSION;
									brandingPanel = new RWCBrandingPanel().getBannerPanel(0);
									break;
					// An unknown type returns here, so INSTALLER_VERSION and HostViewTitle keep
					// their previous values.
					default:
							VERSION_INFO = MSM_BASE_VERSION + MSM_BUILD_VERSION;
							brandingPanel = new VivaldiBrandingPanel().getBannerPanel(0);
							return;
				}
			}
			
		} else {
			VERSION_INFO = MSM_BASE_VERSION + MSM_BUILD_VERSION;
			brandingPanel = new VivaldiBrandingPanel().getBannerPanel(0);
			
		}
				
		// The configuration section is the OEM type in decimal. Example: 2561 reads section
		// "2561".
		INSTALLER_VERSION = ConfigRepository.get(Integer.toString(OEM_TYPE), VERSION_KEY,"");
		HostViewTitle = PRODUCT_INFO + " " + INSTALLER_VERSION;
	}
	
	private void popupStart()
	{
		// Registration runs on its own thread so main() returns immediately.
		popupRegistrationThread = new PopupRegistrationThread();
		popupRegistrationThread.start();		
	}
	
	
	/**
	 * Performs Popup Registration with Vivaldi Framework. 
	 */	
	public void popupRegistration()
	{
		try
		{
			saskernel = SASKernel_2.getInstance(IPAddress, 0, 10);
			saskernel.addObserver(this);
			
			clientList = getClientList();
			
			if(clientList != null)
			{
				// True only if some client reports major number 0 and minor number 10.
				registeredWithFramework = isPopupRegistered(clientList);
				if (registeredWithFramework)
				{
					// Get PluginInfo for popup_support and popup_received plugins
					PluginInfo popupSupportPI = null;
					PluginInfo popupReceivedPI = null;
					try
					{
						// Get popup_support plugin.
						popupSupportPI = this.getSpecificPlugin(0, 8);
						// Get popup_received plugin
						popupReceivedPI = this.getSpecificPlugin(0, 11);
					}
					catch (Exception e) 
					{
					}
					if(popupSupportPI != null)
					{
						// Enable popup_support and with OEMSpecific = false
						this.notifyPopupStatus(popupSupportPI, false, true);
					}
					if(popupReceivedPI != null)
					{
						// Enable popup_received and with OEMSpecific = true
						this.notifyPopupStatus(popupReceivedPI, true, true);
					}
				}				
			}
		}
		catch (VKOperationFailedException exp)
		{
		}
		catch(IOException exp)
		{
		}
		catch(VivaldiFrameworkProtocolErrorException exp)
		{
		}		
	}
	
	
	/**
	 * Send notification to framework indicating the ENABLE state of the
	 * specified plug and whether the "OEM-interested-popup" is requested.
	 * @param filteredPluginInfo			//PluginInfo object.
	 * @param requestOEMSpecificPopup		//boolean true for OEM popup, false otherwise.
	 * @param enablePluginAsFirstAction		//boolean true enable action, false for disable action.
	 * @return the status value read from the response buffer.
	 */
	public int notifyPopupStatus(
			PluginInfo filteredPluginInfo, 
			boolean requestOEMSpecificPopup, 
			boolean enablePluginAsFirstAction)
	{
		byte[] buffer = new byte[4];
		int ret = 0;
		NetworkDataPacket recvPkt = new NetworkDataPacket(buffer);				
		try
		{
			// Command layout: a 4-byte code at 0, the client WWN at 4 (24 bytes), the framework
			// WWN at 28 (24 bytes) and the argument length at 56, for 60 bytes in all.
			byte[] cmd = new byte[60];
			NetworkToJavaConverter.intToByteArray(278, cmd, 0);
			System.arraycopy(NetworkPacket.convertWWNStringToByteArray(((SASKernel_2) parent()).getClientInfo().getWWN()), 0, cmd, 4, 24);
			System.arraycopy(NetworkPacket.convertWWNStringToByteArray(saskernel.getframeworkWWN()), 0, cmd, 28, 24);
			
			// Three ints: 0 at offset 0, subcategory 11 or 8 at offset 4, and the action at offset
			// 8, where 0 enables and 1 disables.
			byte[] argsString = new byte[12];					
			NetworkToJavaConverter.intToByteArray(argsString.length, cmd, 56);
			NetworkToJavaConverter.intToByteArray(0, argsString, 0);
					
			// Set flag indicating whether this is a OEM-specific request. Main category 0, subcategory 11 for OEM-specific. Main category 0, subcategory 8 for Generic.
			if (requestOEMSpecificPopup)
				NetworkToJavaConverter.intToByteArray(11, argsString, 4);
			else
				NetworkToJavaConverter.intToByteArray(8, argsString, 4);
	
			// ACTION_ENABLE == 0
			if (enablePluginAsFirstAction)
				NetworkToJavaConverter.intToByteArray(0, argsString, 8);
			else
				NetworkToJavaConverter.intToByteArray(1, argsString, 8);
	

			// Create packet containing the parameters for the plugin action.
			NetworkDataPacket pkt = new NetworkDataPacket(argsString);

			ret = ((SASKernel_2) parent()).getNetworkManager().getClientConnectionInstance().processCommand(cmd, 0, pkt);
			
			ret  = NetworkToJavaConverter.byteArrayToInt(recvPkt.getDataBuffer(), 0);
			
			if(ret == 1)
				System.out.println("Communicator.notifyPopupStatus() return value false");
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}

		return ret;
	}

	@Override
	public void update(Observable obj, Object arg) 
	{
		// Every kernel notification is cast to NetworkPacket, so any other argument type throws
		// ClassCastException.
		NetworkPacket pkt = (NetworkPacket) arg;

		routePopupCall(pkt);		
	}
	
	
	/**
	 * Get details on a specific plugin from the framework.
	 * @param pluginMainCategory
	 * @param pluginSubCategory
	 * @return PluginInfo structure.
	 * @throws VKNotRespondingException 
	 */
	private PluginInfo getSpecificPlugin(
			int pluginMainCategory,
			int pluginSubCategory) throws VKNotRespondingException
	{
		PluginInfo ret = null;
		byte[] cmd = new byte[60];
		NetworkToJavaConverter.intToByteArray(263, cmd, 0);
		System.arraycopy(NetworkPacket.convertWWNStringToByteArray(((SASKernel_2)parent()).getClientInfo().getWWN()), 0, cmd, 4, 24);
		System.arraycopy(NetworkPacket.convertWWNStringToByteArray(saskernel.getframeworkWWN()), 0, cmd, 28, 24);
		
		byte[] argsString = new byte[8];				
		
		NetworkToJavaConverter.intToByteArray(argsString.length, cmd, 56);
		NetworkToJavaConverter.intToByteArray(pluginMainCategory, argsString, 0);
		NetworkToJavaConverter.intToByteArray(pluginSubCategory, argsString, 4);
		
		// Create packet containing the plugin categories.
		NetworkDataPacket pkt = new NetworkDataPacket(argsString);
				
		try
		{
		((SASKernel_2) parent()).getNetworkManager().getClientConnectionInstance().processCommand(cmd, 0, pkt);
		
				// The plugin record is read from offset 4 of the reply buffer.
				ret = new PluginInfo(pkt.getDataBuffer(), 4);
		}
		catch(IOException exp)
		{
			exp.printStackTrace();
			// I/O and protocol errors both surface as VKNotRespondingException(4).
			throw new VKNotRespondingException(4);
		}
		catch(VivaldiFrameworkProtocolErrorException exp){
			exp.printStackTrace();
			throw new VKNotRespondingException(4);
		}

		return ret;
	}
	
	
	/**
	 * Get the ClientInfo blocks for the clients registered with the framework.
	 * @return a list (ClientInfo array) of clients Registered with the framework.
	 */
	public synchronized ClientInfo[] getClientList() 
	{
		System.out.println("in getClientList");
		// Reset first so that a failure before the array is allocated returns null, which the
		// polling threads treat as the framework not answering.
		clientList = null;
		byte[] cmd = new byte[60];
		NetworkToJavaConverter.intToByteArray(260, cmd, 0);
												
		System.arraycopy
		(
			NetworkPacket.convertWWNStringToByteArray
			(
				((SASKernel_2)parent()).getClientInfo().getWWN()
			),
			0,
			cmd,
			4,
			24
		);
		
		System.arraycopy(NetworkPacket.convertWWNStringToByteArray(saskernel.getframeworkWWN()), 0, cmd, 28, 24);
		NetworkToJavaConverter.intToByteArray(0, cmd, 56);
		
		// Create packet to receive the client list.
		NetworkDataPacket pkt = new NetworkDataPacket();

		try 
		{		
			((SASKernel_2)parent()).getNetworkManager().getClientConnectionInstance().processCommand(cmd, pkt);
			// The first 4 bytes of the reply hold the client count, and each ClientInfo takes 512
			// bytes after that. Example: 3 clients start at offsets 4, 516 and 1028.
			clientList = new ClientInfo[NetworkToJavaConverter.byteArrayToInt(pkt.getDataBuffer())];
			for(int i = 0; i < clientList.length; i++)
			{
				clientList[i] = new ClientInfo(pkt.getDataBuffer(), 4 + i * 512);			
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (VivaldiFrameworkProtocolErrorException e) 
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			
		}
		
		return clientList;
	}
	
	
	/**
	 * Iterate through the list of clients registered with the framework and
	 * test whether there is another AlertNotificationSystem instance running other
	 * than this one.
	 * @param clientList
	 * @return true if the popup is registered, false otherwise.
	 */
	public synchronized boolean isPopupRegistered(ClientInfo clientList[])
	{
		boolean found = false;
		
		if(clientList != null)
		{
			/*
			 * Iterate through all clients and test whether there are 
			 * any popup clients.
			 */
			for(ClientInfo client: clientList)
			{
				// The first client with major 0 and minor 10 ends the search; a null or empty list
				// gives false.
				if
				(
					(client.getMajorNumber() == 0) && 
					(client.getMinorNumber() == 10)
				)
				{	
					found = true;
					break;
				}			
			}
		}
		
		return found;
	}

	/**
	 * Creates the shared kernel on first use. After a failed creation it returns null, and the
	 * next call tries again.
	 */
	public ISASObject parent()
	{
		if (saskernel == null)
		{
			try
			{
				saskernel =  SASKernel_2.getInstance(IPAddress);
			}
			catch(VKOperationFailedException exp)
			{
				exp.printStackTrace();
			}
			catch(IOException exp)
			{
				exp.printStackTrace();				
			}
			catch(VivaldiFrameworkProtocolErrorException exp)
			{
				exp.printStackTrace();
			}
		}
		return saskernel;
	}
		
	/**
	 * Thread used to register with framework
	 *
	 */
	class PopupRegistrationThread extends Thread
	{
		@Override
		public void run() 
		{
			// Polls once a second until the client list can be read. It then exits the process if
			// a matching client already exists, or registers once and hands over to the watcher
			// thread.
			while(true)
			{
				try
				{	
					clientList = getClientList();
				}
				catch(Exception exp)
				{
					/*
					 * Most probably the IA is dead. In this case
					 * reset the flag now and wait for 1 second.
					 */
					clientList = null;
				}
				
				if(clientList != null)
				{
					registeredWithFramework = isPopupRegistered(clientList);
					if(!registeredWithFramework)
					{
						while(true)
						{
							if(!registeredWithFramework)
							{
								try
								{
									communicator.popupRegistration();
									(new PopupUnRegisteredThread()).start();
									break;
								}
								catch(Exception exp)
								{
								}
							}
							else
							{
								break;
							}
						}
						break;
					}
					else
					{
						// Exiting here keeps a second instance from running beside a registered
						// one.
						System.exit(0);
						break;
					}					
				}
				else
				{
					try
					{
						Thread.sleep(1000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}				
			}
		}		
	}
	
	/**
	 * Thread used to exit when the framework is not running or the popup
	 * is no longer registered
	 *
	 */
	class PopupUnRegisteredThread extends Thread implements Observer
	{
		@Override
		public void run() 
		{
			// Watches once a second and exits the process as soon as the list cannot be read or no
			// longer holds a matching client.
			while(true)
			{
				try
				{
					clientList = getClientList();
				}
				catch(Exception exp)
				{
					/*
					 * Most probably the IA is dead. In this case
					 * reset the list so the application exits.
					 */
					clientList = null;
				}
				
				if(clientList != null)
				{	
					registeredWithFramework = isPopupRegistered(clientList);
					
					if(!registeredWithFramework)
					{
						System.exit(0);
					}
					else
					{
						try
						{
							Thread.sleep(1000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}					
				}
				else
				{
					System.exit(0);
				}
				
			}
			
		}

		@Override
		public void update(Observable arg0, Object arg1) 
		{
	
		}
		
	}
	
	/**
	 * Synchronized with the client-list calls, so incoming messages are handled one at a time.
	 */
	synchronized void  routePopupCall(NetworkPacket pkt)
	{
		byte[] networkDataBuffer = pkt.getDatabuffer();
		
		// The first 4 bytes of the incoming buffer are skipped; only the remainder is treated as
		// message text.
		String str = new String(networkDataBuffer, 4, networkDataBuffer.length - 4);

		// Create a temp buffer to hold the return code and copy in response string
		// (in bytes) to remove all '\n' and '\r' characters - ensures
		//  new String() produces a String we can build an XML doc from.
		byte[] tempRetResponse = new byte[4];
		int j = 0, k = 0;
		byte[] bTemp = str.getBytes(); 
		// Compacts the bytes in place, dropping every '\n' and '\r'; k never passes j, so the copy
		// never overwrites a byte still to be read. Example: "a\r\nb" leaves "ab" and k = 2.
		while( j < bTemp.length && k < bTemp.length )
		{
			if((bTemp[j] == '\n') || (bTemp[j] == '\r'))
			{
				j++;
			}
			else
			{
				bTemp[k++] = bTemp[j++];
			}
		}
		String tempStrToWrite = new String(bTemp, 0, k);
		System.out.println("tempStrToWrite :" + tempStrToWrite);
		
		// The parser receives these four characters followed by the compacted text, so the
		// received text must continue from them.
		String strToWrite = "<?xm"+tempStrToWrite;
		
		
		try
		{
			// The packet's buffer is replaced by a 4-byte zero before parsing, and again in the
			// catch, so the reply is zero whether or not the message is handled.
			NetworkToJavaConverter.intToByteArray(0, tempRetResponse);
			pkt.setDatabuffer(tempRetResponse);
			
			LogXMLParser hsp = new LogXMLParser(strToWrite);		
            byte[] language = Locale.getDefault().getLanguage().getBytes();
            // The country code is fitted into exactly 2 bytes: a longer code is cut to two, and a
            // shorter one leaves the rest zero.
            byte[] country = new byte[2];
			byte[] countrybyte = Locale.getDefault().getCountry().getBytes();
			
			System.arraycopy(countrybyte , 0, country, 0, Math.min(country.length, countrybyte.length));
			
			String languageCode = new String(language);
			String countryCode = new String(country);
			
			PopUpLocalization pl = new PopUpLocalization(languageCode, countryCode);
			
			hsp.setTagValue("languageCode", pl.getLanguage());
			
			String localizedTrap = pl.getLocalizedStringWithoutUnicodeConversion(hsp.getTagValue("id").trim(), hsp.getParams());
			hsp.setTagValue("localizedMessage", localizedTrap);
			
			// Map the message class to an event type.
			int event = 1;
			int msgClass = hsp.getMessageClass();
			
			switch(msgClass)
			{
				case 0:
					event = 1;
					break;
					
				case 1:
					event = 2;
					break;
					
				case 2:
					event = 3;
					break;
					
					
				case 3:
					event=0;
					break;			
			}
						   
			handleAEN (localizedTrap, msgClass,strToWrite);		

		} 
		catch(Exception e)
		{
			e.printStackTrace();
			
			NetworkToJavaConverter.intToByteArray(0, tempRetResponse);
			pkt.setDatabuffer(tempRetResponse);
		}
	}
	
	private void handleAEN (String msg, int msgClass, String str1)
	{
		try
		{
			// In a headless environment the message is dropped without a display.
			if (isDisplayAvailable())
			{				
				DisplayMessage (msg , msgClass ,str1 );
			}
		}
		catch(Exception e)
		{			
			e.printStackTrace();	
		}
	}
	
	private static boolean isDisplayAvailable()
	{
		boolean flag = false;
		try
		{
			flag = !GraphicsEnvironment.isHeadless();
		}
		catch(Throwable e)
		{
			e.printStackTrace();	
		}
		return flag;
	}
	
	private void DisplayMessage (String msg, int msgClass, String str1) 
	{
		try
		{
			// The panel is built once, on the first message, so OEM_TYPE, INSTALLER_VERSION and
			// brandingPanel are read only at that point.
			if (popupViewPanel == null)
			{
				popupViewPanel = new PopupViewPanel(OEM_TYPE);
				popupViewPanel.displayTree(INSTALLER_VERSION, brandingPanel);
			}
			popupViewPanel.addRow(str1, msg, msgClass);			
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
}
