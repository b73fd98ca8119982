package Services;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DOM over the XML of an event.
 */
public class LogXMLParser
{
	private final Document document;

	public LogXMLParser(String xml) throws Exception
	{
		document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * @return the text of the first element named <code>tag</code>, null where there is none
	 */
	public String getTagValue(String tag)
	{
		NodeList nodes = document.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	/**
	 * Sets the text of the first element named <code>tag</code>, appended to the root where there is none.
	 */
	public void setTagValue(String tag, String value)
	{
		NodeList nodes = document.getElementsByTagName(tag);
		if (nodes.getLength() == 0)
		{
			Element element = document.createElement(tag);
			document.getDocumentElement().appendChild(element);
			element.setTextContent(value);
		}
		else
		{
			nodes.item(0).setTextContent(value);
		}
	}

	/**
	 * @return the texts of the <code>param</code> elements in order
	 */
	public String[] getParams()
	{
		NodeList nodes = document.getElementsByTagName("param");
		String[] params = new String[nodes.getLength()];
		for (int i = 0; i < params.length; i++)
		{
			params[i] = nodes.item(i).getTextContent();
		}
		return params;
	}

	/**
	 * @return the event's <code>class</code>
	 */
	public int getMessageClass()
	{
		return Integer.parseInt(getTagValue("class").trim());
	}
}
