package info.brilezo.javafx.xml;

import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Key/value settings kept in an XML document, one element per key under the root:
 * &lt;config&gt;&lt;serverIp&gt;192.168.1.2&lt;/serverIp&gt;&lt;/config&gt;. Used from several
 * threads, so every access is synchronized.
 */
public class BrilezoXmlEditor {

	private final Transformer transformer;
	private final Document document;
	private final String name;

	public BrilezoXmlEditor(Transformer transformer, Document document, String name) {
		this.transformer = transformer;
		this.document = document;
		this.name = name;
	}

	/** The text of the key's element, or defValue when there is none. */
	public synchronized String getString(String key, String defValue) {
		// Searches the whole document at any depth, and the first match wins.
		NodeList nodes = document.getElementsByTagName(key);
		return nodes.getLength() == 0 ? defValue : nodes.item(0).getTextContent();
	}

	public boolean getBoolean(String key, boolean defValue) {
		String value = getString(key, null);
		// Any text other than "true", case ignored, gives false rather than defValue.
		return value == null ? defValue : Boolean.parseBoolean(value.trim());
	}

	/** defValue also when the text is no integer. */
	public int getInt(String key, int defValue) {
		String value = getString(key, null);
		try {
			// trim accepts " 12 " as 12.
			return value == null ? defValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	/**
	 * Sets the key's element to the value's text, adding the element if needed. Returns this, so
	 * calls can be chained before saveConfig.
	 */
	public synchronized BrilezoXmlEditor setValue(String key, Object value) {
		NodeList nodes = document.getElementsByTagName(key);
		if (nodes.getLength() == 0) {
			// A null value is stored as the text "null".
			addElementByTagName(key, String.valueOf(value));
		} else {
			nodes.item(0).setTextContent(String.valueOf(value));
		}
		return this;
	}

	/** Appends &lt;tag&gt;text&lt;/tag&gt; to the root, even when the tag is there already. */
	public synchronized void addElementByTagName(String tag, String text) {
		Element element = document.createElement(tag);
		element.setTextContent(text);
		document.getDocumentElement().appendChild(element);
	}

	/** Writes the settings back to data/xml/NAME.xml, creating the folder if needed. */
	public synchronized void saveConfig() {
		new File(BrilezoResourcesManager.getInstance().getXmlPath()).mkdirs();
		// A null stream is reported by write, and nothing is saved.
		write(BrilezoResourcesManager.getInstance().getDataXmlOutputStream(name));
	}

	/** Writes the document to the file at path. */
	public synchronized void saveConfig(String path) {
		try {
			// A path that cannot be opened throws FileNotFoundException, which is caught here as
			// an IOException.
			write(new FileOutputStream(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void write(OutputStream out) {
		if (out == null) {
			System.err.println("Cannot write xml " + name);
			return;
		}
		// The stream is closed here in every case, including a stream handed in by a caller.
		try (OutputStream stream = out) {
			transformer.transform(new DOMSource(document), new StreamResult(stream));
		} catch (TransformerException | IOException e) {
			e.printStackTrace();
		}
	}
}
