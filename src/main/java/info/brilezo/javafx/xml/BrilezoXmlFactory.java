package info.brilezo.javafx.xml;

import info.brilezo.javafx.config.BrilezoXmlConfig;
import info.brilezo.javafx.file.BrilezoXmlCompareFile;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Loads XML settings: the config NAME is data/xml/NAME.xml under the working directory. A
 * missing or unreadable file gives an empty config, which saveConfig creates.
 */
public class BrilezoXmlFactory {

	/**
	 * Guarded by the class lock: only the two synchronized methods read or write it.
	 */
	private static final HashMap<String, BrilezoXmlConfig> xmlConfigMap = new HashMap<>();

	/** The loaded config of that name, loading it on first use. */
	public static synchronized BrilezoXmlConfig getXmlConfig(String name) {
		BrilezoXmlConfig config = xmlConfigMap.get(name);
		// A name is read from disk once; later calls share that instance until getNewXmlConfig
		// replaces it.
		return config != null ? config : getNewXmlConfig(name);
	}

	/** Reads the file again and replaces the cached config. */
	public static synchronized BrilezoXmlConfig getNewXmlConfig(String name) {
		BrilezoXmlConfig config = new BrilezoXmlConfig(createTransformer(), loadDocument(BrilezoResourcesManager.getInstance().getDataXmlInputStream(name)), name);
		xmlConfigMap.put(name, config);
		return config;
	}

	/** An empty document, to be filled and saved to path. */
	public static BrilezoXmlCompareFile getNewXmlCompareFile(String path) {
		return new BrilezoXmlCompareFile(createTransformer(), loadDocument(null), path);
	}

	private static Document loadDocument(InputStream in) {
		try {
			Document document;
			if (in == null) {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				document.appendChild(document.createElement("config"));
				return document;
			}
			// The caller's stream is closed here whether parsing succeeds or fails.
			try (InputStream stream = in) {
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
			}
			// The layout whitespace is dropped so that saving with indentation stays tidy.
			Element root = document.getDocumentElement();
			// The next sibling is taken before any removal, because a removed node no longer has
			// one.
			for (Node node = root.getFirstChild(); node != null;) {
				Node next = node.getNextSibling();
				// Only direct children of the root are cleaned; whitespace deeper in the tree
				// stays.
				if (node.getNodeType() == Node.TEXT_NODE && node.getTextContent().trim().isEmpty()) {
					root.removeChild(node);
				}
				node = next;
			}
			return document;
		} catch (SAXException | IOException e) {
			e.printStackTrace();
			// A read or parse failure is logged, and the result is an empty <config> root rather
			// than an exception.
			return loadDocument(null);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Transformer createTransformer() {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This is an implementation-specific key for an indent of 4 spaces; INDENT alone does
			// not fix the width.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			return transformer;
		} catch (TransformerConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
