/* Replacement for the maker's library com.weifrom.print, which is not available: the print template
 * engine. The template format is this replacement's own; the stand-in server ships its templates
 * (action 24007, PrinterTemplateData.styleXML) and print files (action 2121, printCacheXML) in it.
 *
 * Template format (UTF-8 XML):
 *   <print width="40" height="30">     root; width and height are the label size in mm, read by
 *                                      label printers only (default 40 x 30)
 *   <line align="l" size="24">text</line>
 *                                      one printed line; align l (default), c or r; size is the
 *                                      font height in dots: 24 normal (default), 32-47 double
 *                                      height, 48 or more double width and height
 *   <line><cell width="16">..</cell><cell width="8" align="r">..</cell></line>
 *                                      a line made of columns: each cell is padded to its width in
 *                                      half-width characters (a Chinese character counts 2) and
 *                                      aligned l, c or r in it; longer text is not cut
 *   <feed lines="3"/>                  feeds blank lines
 *   <cut/>                             cuts the paper (a label printer ends the label here)
 *   <list name="dishList">..</list>    repeats its content once for every row of the list
 *                                      dishList; lists nest (a row may hold lists of its own)
 *   ${key}                             in text and attributes: the value of key, looked up in the
 *                                      current list row first, then outwards to the top; empty
 *                                      when no level has it
 *   ${key|yyyy-MM-dd HH:mm}            a millisecond time value formatted with that
 *                                      SimpleDateFormat pattern (other values are left as they are)
 *   if="key"                           on any element: the element is dropped unless key has a
 *                                      non-empty value
 * Other elements are kept and their content rendered; text outside <line> is not printed.
 *
 * translate2File merges a template with BrilezoTranslateData into a print file: the same format
 * with the lists repeated, the if attributes decided and the keys replaced. printXmlFile renders a
 * print file through a translator.
 *
 * Example receipt template:
 *   <print>
 *     <line align="c" size="48">${subbranchName}</line>
 *     <line align="c">${title}${tableName}</line>
 *     <line>单号：${tradeNumber}</line>
 *     <line>时间：${createTime|yyyy-MM-dd HH:mm}</line>
 *     <line>--------------------------------</line>
 *     <line><cell width="16">菜品</cell><cell width="6" align="r">数量</cell><cell width="10" align="r">金额</cell></line>
 *     <list name="dishList">
 *       <line><cell width="16">${dishName}</cell><cell width="6" align="r">${count}</cell><cell width="10" align="r">${allPrice}</cell></line>
 *       <line if="remark">  ${remark}</line>
 *     </list>
 *     <line>--------------------------------</line>
 *     <list name="payList"><line align="r">${payName}：${payAmount}</line></list>
 *     <line align="r" size="32">合计：${totalPrice}</line>
 *     <line if="memberName">会员：${memberName} 余额：${remainAmount}</line>
 *     <feed lines="3"/>
 *     <cut/>
 *   </print>
 */
package com.weifrom.print.core;

import com.weifrom.print.data.BrilezoTranslateData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Merges print templates with data and renders print files; see the format above. Keeps no state
 * between calls, so one engine may serve several threads.
 */
public class BrilezoPrintEngine {

	private static final Pattern KEY = Pattern.compile("\\$\\{([^}|]*)(?:\\|([^}]*))?\\}");

	public static BrilezoPrintEngine createInstance() {
		return new BrilezoPrintEngine();
	}

	/** Merges the template with the data and writes the print file (UTF-8) to out. */
	public void translate2File(InputStream templateXml, BrilezoTranslateData data, File out)
			throws SAXException, IOException {
		Element template = builder().parse(templateXml).getDocumentElement();
		Document result = builder().newDocument();
		Deque<BrilezoTranslateData> scope = new ArrayDeque<BrilezoTranslateData>();
		scope.push(data);
		merge(template, result, scope);
		try (OutputStream stream = new FileOutputStream(out)) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(result), new StreamResult(stream));
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}

	/** Renders the print file at path into the translator, which is cleared first. */
	public void printXmlFile(String path, BrilezoBaseTranslator translator) throws SAXException, IOException {
		Element root = builder().parse(new File(path)).getDocumentElement();
		translator.clear();
		translator.page(number(root, "width", 40), number(root, "height", 30));
		render(root, translator);
	}

	private void merge(Element from, Node to, Deque<BrilezoTranslateData> scope) {
		Document doc = to instanceof Document ? (Document) to : to.getOwnerDocument();
		if (from.hasAttribute("if") && value(from.getAttribute("if"), scope).isEmpty()) {
			return;
		}
		if ("list".equals(from.getTagName())) {
			ArrayList<BrilezoTranslateData> rows = list(from.getAttribute("name"), scope);
			for (BrilezoTranslateData row : rows == null ? new ArrayList<BrilezoTranslateData>() : rows) {
				scope.push(row);
				mergeChildren(from, to, scope);
				scope.pop();
			}
			return;
		}
		Element copy = doc.createElement(from.getTagName());
		NamedNodeMap attributes = from.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attribute = (Attr) attributes.item(i);
			if (!"if".equals(attribute.getName())) {
				copy.setAttribute(attribute.getName(), fill(attribute.getValue(), scope));
			}
		}
		to.appendChild(copy);
		mergeChildren(from, copy, scope);
	}

	private void mergeChildren(Element from, Node to, Deque<BrilezoTranslateData> scope) {
		Document doc = to instanceof Document ? (Document) to : to.getOwnerDocument();
		for (Node child = from.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				merge((Element) child, to, scope);
			} else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				if (!(to instanceof Document)) {
					to.appendChild(doc.createTextNode(fill(child.getNodeValue(), scope)));
				}
			}
		}
	}

	private String fill(String text, Deque<BrilezoTranslateData> scope) {
		Matcher matcher = KEY.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String value = value(matcher.group(1), scope);
			if (matcher.group(2) != null && value.matches("-?\\d+")) {
				try {
					value = new SimpleDateFormat(matcher.group(2)).format(new Date(Long.parseLong(value)));
				} catch (IllegalArgumentException e) {
					// an unusable pattern leaves the value as it is
				}
			}
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	private String value(String key, Deque<BrilezoTranslateData> scope) {
		for (BrilezoTranslateData data : scope) {
			if (data.getValueHash().containsKey(key)) {
				Object value = data.getValueHash().get(key);
				return value == null ? "" : value.toString();
			}
		}
		return "";
	}

	private ArrayList<BrilezoTranslateData> list(String name, Deque<BrilezoTranslateData> scope) {
		for (BrilezoTranslateData data : scope) {
			if (data.getValueListHash().containsKey(name)) {
				return data.getValueListHash().get(name);
			}
		}
		return null;
	}

	private void render(Element element, BrilezoBaseTranslator translator) {
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (!(child instanceof Element)) {
				continue;
			}
			Element e = (Element) child;
			switch (e.getTagName()) {
			case "line":
				translator.line(align(e), number(e, "size", 24), lineText(e));
				break;
			case "feed":
				translator.feed(number(e, "lines", 1));
				break;
			case "cut":
				translator.cut();
				break;
			default:
				render(e, translator);
			}
		}
	}

	private String lineText(Element line) {
		StringBuilder sb = new StringBuilder();
		boolean cells = false;
		for (Node child = line.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && "cell".equals(((Element) child).getTagName())) {
				Element cell = (Element) child;
				String text = cell.getTextContent();
				int pad = number(cell, "width", 0) - text.getBytes(BrilezoBaseTranslator.GBK).length;
				String align = align(cell);
				int left = pad <= 0 ? 0 : "r".equals(align) ? pad : "c".equals(align) ? pad / 2 : 0;
				sb.append(" ".repeat(left)).append(text).append(" ".repeat(Math.max(0, pad - left)));
				cells = true;
			}
		}
		return cells ? sb.toString() : line.getTextContent();
	}

	private String align(Element e) {
		return e.hasAttribute("align") ? e.getAttribute("align") : "l";
	}

	private int number(Element e, String name, int otherwise) {
		try {
			return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name).trim()) : otherwise;
		} catch (NumberFormatException ex) {
			return otherwise;
		}
	}

	private DocumentBuilder builder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
