/*
 * Resolves named FXML, CSS, image, HTML, INI, XML and JSON resources either from a data directory
 * under the working directory or from the classpath, and returns them as URLs, streams or loaded
 * images. One eagerly created instance holds two parallel sets of prefixes, built once in the
 * constructor. The file URL roots serve the getData...URL methods, and the relative filesystem
 * paths serve the getData stream methods. The combined getters, such as getFxmlURL and
 * getCssStream, try the data directory first and fall back to the classpath getRes... lookups when
 * that call returns null. The URL and stream lookups report a malformed URL or a missing file by
 * returning null instead of throwing.
 */
package info.brilezo.javafx.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javafx.scene.image.Image;

/**
 * 资源管理器，负责资源的读入和管理
 * 
 */
public class BrilezoResourcesManager {
	/**
	 * Created when the class is initialised, so every caller of getInstance shares the same
	 * prefixes, computed once.
	 */
	private static BrilezoResourcesManager instance = new BrilezoResourcesManager();
	private String dataRoot, fxmlRoot, cssRoot, imageRoot, htmlRoot, iniRoot, xmlRoot, jsonRoot;
	private String dataPath, fxmlPath, cssPath, imagePath, htmlPath, iniPath, xmlPath, jsonPath;

	private BrilezoResourcesManager() {
		dataRoot = "";
		fxmlRoot = "";
		cssRoot = "";
		imageRoot = "";
		htmlRoot = "";
		iniRoot = "";
		xmlRoot = "";
		jsonRoot = "";

		dataPath = "";
		fxmlPath = "";
		cssPath = "";
		imagePath = "";
		htmlPath = "";
		iniPath = "";
		xmlPath = "";
		jsonPath = "";

		dataRoot = String.format("file:///" + "%s/", new File("data").getAbsolutePath());
		fxmlRoot = dataRoot + "fxml/";
		cssRoot = dataRoot + "css/";
		imageRoot = dataRoot + "image/";
		htmlRoot = dataRoot + "html/";
		iniRoot = dataRoot + "ini/";
		xmlRoot = dataRoot + "xml/";
		jsonRoot = dataRoot + "json/";

		// These relative prefixes are left unresolved, so the FileInputStream and FileOutputStream
		// calls below resolve them against the working directory each time they open a file.
		dataPath = "data/";
		fxmlPath = dataPath + "fxml/";
		cssPath = dataPath + "css/";
		imagePath = dataPath + "image/";
		htmlPath = dataPath + "html/";
		iniPath = dataPath + "ini/";
		xmlPath = dataPath + "xml/";
		jsonPath = dataPath + "json/";
	}

	// URL
	/**
	 * 获取fxml文件的URL
	 */
	public URL getFxmlURL(String filename) {
		// Returns the data-directory URL whenever getDataFxmlURL can form one; the classpath URL
		// is used only when that call returns null.
		URL url = getDataFxmlURL(filename);
		if (url == null) {
			url = getResFxmlURL(filename);
		}
		return url;
	}

	/**
	 * 获取Css文件的URL
	 */
	public URL getCssURL(String filename) {
		URL url = getDataCssURL(filename);
		if (url == null) {
			url = getResCssURL(filename);
		}
		return url;
	}

	/**
	 * 获取图片的URL
	 */
	public URL getImageURL(String filename) {
		URL url = getDataImageURL(filename);
		if (url == null) {
			url = getResImageURL(filename);
		}
		return url;
	}

	/**
	 * 获取帮助文档的URL
	 */
	public URL getHtmlURL(String filename) {
		URL url = getDataHtmlURL(filename);
		if (url == null) {
			url = getResHtmlURL(filename);
		}
		return url;
	}

	/**
	 * 获取fxml文件输入流
	 */
	public InputStream getFxmlStream(String filename) {
		// A missing data file makes getDataFxmlInputStream return null, which triggers the
		// classpath lookup; the result is null when neither source has the file, and the caller
		// owns the returned stream and must close it.
		InputStream is = getDataFxmlInputStream(filename);
		if (is == null) {
			is = getResFxmlStream(filename);
		}
		return is;
	}

	/**
	 * 获取Css文件输入流
	 */
	public InputStream getCssStream(String filename) {
		InputStream is = getDataCssInputStream(filename);
		if (is == null) {
			is = getResCssStream(filename);
		}
		return is;
	}

	/**
	 * 获取图片的输入流
	 */
	public InputStream getImageStream(String filename) {
		InputStream is = getDataImageInputStream(filename);
		if (is == null) {
			is = getResImageStream(filename);
		}
		return is;
	}
	
	/**
	 * 获取Loaded Image
	 */
	public Image getImage(String filename) {
		// Goes through getImageStream, so a file in data/image/ takes precedence over the
		// classpath copy under /image/.
		return new Image(getImageStream(filename));
	}
	

	/**
	 * 获取帮助文档的输入流
	 */
	public InputStream getHtmlStream(String filename) {
		InputStream is = getDataHtmlInputStream(filename);
		if (is == null) {
			is = getResHtmlStream(filename);
		}
		return is;
	}

	// 资源里文件通过MixunResourcesManager获取
	public URL getResFxmlURL(String filename) {
		// The leading slash makes the name absolute from the classpath root, so
		// getResFxmlURL("login") looks for /fxml/login.fxml; a missing resource yields null.
		return BrilezoResourcesManager.class.getResource(String.format("/fxml/%s.fxml", filename));
	}

	public URL getResCssURL(String filename) {
		return BrilezoResourcesManager.class.getResource(String.format("/css/%s.css", filename));
	}

	public URL getResImageURL(String filename) {
		// Unlike the FXML, CSS and HTML lookups, no extension is appended, so the filename must
		// include it, for example logo.png resolving to /image/logo.png.
		return BrilezoResourcesManager.class.getResource(String.format("/image/%s", filename));
	}

	public URL getResHtmlURL(String filename) {
		return BrilezoResourcesManager.class.getResource(String.format("/html/%s.html", filename));
	}

	// InputStream
	public InputStream getResFxmlStream(String filename) {
		// Uses the same paths as the URL lookups; the stream is null when the resource is absent.
		return BrilezoResourcesManager.class.getResourceAsStream(String.format("/fxml/%s.fxml", filename));
	}

	public InputStream getResCssStream(String filename) {
		return BrilezoResourcesManager.class.getResourceAsStream(String.format("/css/%s.css", filename));
	}

	public InputStream getResImageStream(String filename) {
		return BrilezoResourcesManager.class.getResourceAsStream(String.format("/image/%s", filename));
	}
	
	public Image getResImage(String filename) {
		return new Image(getResImageStream(filename));
	}

	public InputStream getResHtmlStream(String filename) {
		return BrilezoResourcesManager.class.getResourceAsStream(String.format("/html/%s.html", filename));
	}

	// 资源目录下文件通过getData...获得
	/**
	 * 获取相对data目录下资源的URL，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public URL getDataURL(String filename) {
		try {
			// A name starting with a slash is passed to the URL constructor unchanged, without the
			// data root or any extension.
			if (filename.startsWith("/")) {
				return new URL(filename);
			}
			// A relative name is appended to the data URL root as given, with no extension added.
			return new URL(dataRoot + filename);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * 获取相对fxml目录下fxml文件资源的URL，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public URL getDataFxmlURL(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new URL(filename);
			}
			// For example getDataFxmlURL("login") yields fxmlRoot followed by login.fxml; the URL
			// is built without checking that the file exists.
			return new URL(fxmlRoot + filename + ".fxml");
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * 获取相对css目录下css样式文件资源的URL，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public URL getDataCssURL(String filename) {

		try {
			if (filename.startsWith("/")) {
				return new URL(filename);
			}
			return new URL(cssRoot + filename + ".css");
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * 获取相对图片目录下图片文件资源的URL，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public URL getDataImageURL(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new URL(filename);
			}
			// Image and JSON names get no extension, so callers pass the full file name.
			return new URL(imageRoot + filename);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * 获取相对帮助文档目录下文档资源的URL，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public URL getDataHtmlURL(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new URL(filename);
			}
			return new URL(htmlRoot + filename + ".html");
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * 获取相对ini目录下INI配置文件资源的URL，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public URL getDataIniURL(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new URL(filename);
			}
			return new URL(iniRoot + filename + ".ini");
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * 获取相对xml目录下文件资源的URL，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public URL getDataXmlURL(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new URL(filename);
			}
			return new URL(xmlRoot + filename + ".xml");
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * 获取相对json目录下文件资源的URL，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public URL getDataJsonURL(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new URL(filename);
			}
			return new URL(jsonRoot + filename);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * 获取相对data目录下资源的输入流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileInputStream getDataInputStream(String filename) {
		try {
			// Here the slash test picks out an absolute filesystem path, which is opened directly.
			if (filename.startsWith("/")) {
				return new FileInputStream(filename);
			}
			// A relative name is opened under data/, resolved against the working directory; a
			// missing file, a directory or an unreadable file raises FileNotFoundException, which
			// becomes null.
			return new FileInputStream(dataPath + filename);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取相对fxml目录下fxml文件资源的输入流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileInputStream getDataFxmlInputStream(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new FileInputStream(filename);
			}
			// For example getDataFxmlInputStream("login") opens data/fxml/login.fxml.
			return new FileInputStream(fxmlPath + filename + ".fxml");
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取相对css目录下css样式文件资源的输入流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileInputStream getDataCssInputStream(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new FileInputStream(filename);
			}
			return new FileInputStream(cssPath + filename + ".css");
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取相对图片目录下图片文件资源的输入流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileInputStream getDataImageInputStream(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new FileInputStream(filename);
			}
			return new FileInputStream(imagePath + filename);
		} catch (FileNotFoundException e) {
			return null;
		}
	}
	
	/**
	 * 获得相对图片目录下，已装载的图片资源
	 * @param filename 相对路径或绝对路径
	 */
	public Image getDataImage(String filename) {
		// Reads only from data/image/, with no classpath fallback.
		return new Image(getDataImageInputStream(filename));
	}

	/**
	 * 获取相对帮助文档目录下文档资源的输入流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileInputStream getDataHtmlInputStream(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new FileInputStream(filename);
			}
			return new FileInputStream(htmlPath + filename + ".html");
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取相对ini目录下INI配置文件资源的输入流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileInputStream getDataIniInputStream(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new FileInputStream(filename);
			}
			return new FileInputStream(iniPath + filename + ".ini");
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取相对xml目录下文件资源的输入流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileInputStream getDataXmlInputStream(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new FileInputStream(filename);
			}
			return new FileInputStream(xmlPath + filename + ".xml");
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取相对json目录下文件资源的输入流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileInputStream getDataJsonInputStream(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new FileInputStream(filename);
			}
			return new FileInputStream(jsonPath + filename);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取相对data目录下文件资源的输出流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileOutputStream getDataOutputStream(String filename) {
		try {
			if (filename.startsWith("/")) {
				// Opening a FileOutputStream creates the file or truncates an existing one to zero
				// length.
				return new FileOutputStream(filename);
			}
			// Parent folders are not created, so a missing data/ subfolder raises
			// FileNotFoundException and the method returns null.
			return new FileOutputStream(dataPath + filename);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取相对fxml目录下fxml文件资源的输出流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileOutputStream getDataFxmlOutputStream(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new FileOutputStream(filename);
			}
			return new FileOutputStream(fxmlPath + filename + ".fxml");
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取相对css目录下css样式文件资源的输出流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileOutputStream getDataCssOutputStream(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new FileOutputStream(filename);
			}
			return new FileOutputStream(cssPath + filename + ".css");
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取相对图片目录下图片文件资源的输出流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileOutputStream getDataImageOutputStream(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new FileOutputStream(filename);
			}
			return new FileOutputStream(imagePath + filename);
		} catch (FileNotFoundException e) {
			return null;

		}
	}

	/**
	 * 获取相对帮助文档目录下文档资源的输出流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileOutputStream getDataHtmlOutputStream(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new FileOutputStream(filename);
			}
			return new FileOutputStream(htmlPath + filename + ".html");
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取相对ini目录下INI配置文件资源的输出流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileOutputStream getDataIniOutputStream(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new FileOutputStream(filename);
			}
			return new FileOutputStream(iniPath + filename + ".ini");
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取相对xml目录下文件资源的输出流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileOutputStream getDataXmlOutputStream(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new FileOutputStream(filename);
			}
			return new FileOutputStream(xmlPath + filename + ".xml");
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取相对json目录下文件资源的输出流，filename为相对路径或绝对路径
	 * @param filename 相对路径或绝对路径
	 */
	public FileOutputStream getDataJsonOutputStream(String filename) {
		try {
			if (filename.startsWith("/")) {
				return new FileOutputStream(filename);
			}
			return new FileOutputStream(jsonPath + filename);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	// 返回路径变量
	public String getDataRoot() {
		// The Root getters return the file URL prefixes, each ending in a slash.
		return dataRoot;
	}

	public String getFxmlRoot() {
		return fxmlRoot;
	}

	public String getCssRoot() {
		return cssRoot;
	}

	public String getImageRoot() {
		return imageRoot;
	}

	public String getHtmlRoot() {
		return htmlRoot;
	}

	public String getIniRoot() {
		return iniRoot;
	}

	public String getXmlRoot() {
		return xmlRoot;
	}

	public String getJsonRoot() {
		return jsonRoot;
	}

	/**
	 * The Path getters return the relative filesystem prefixes, such as data/ and data/fxml/.
	 */
	public String getDataPath() {
		return dataPath;
	}

	public String getFxmlPath() {
		return fxmlPath;
	}

	public String getCssPath() {
		return cssPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getHtmlPath() {
		return htmlPath;
	}

	public String getIniPath() {
		return iniPath;
	}

	public String getXmlPath() {
		return xmlPath;
	}

	public String getJsonPath() {
		return jsonPath;
	}

	public static BrilezoResourcesManager getInstance() {
		return instance;
	}
}
