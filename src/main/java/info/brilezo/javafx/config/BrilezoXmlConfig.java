package info.brilezo.javafx.config;

import info.brilezo.javafx.xml.BrilezoXmlEditor;
import info.brilezo.javafx.xml.BrilezoXmlFactory;

import javax.xml.transform.Transformer;

import org.w3c.dom.Document;

/**
 * XML-backed configuration; loading and caching are delegated to BrilezoXmlFactory.
 */
public class BrilezoXmlConfig extends BrilezoXmlEditor {
    
    public BrilezoXmlConfig(Transformer transformer, Document doc,String name) {
        super(transformer, doc, name);
    }

    /**
     * The get/getNew naming matches BrilezoJsonConfig: possibly cached versus freshly loaded.
     */
    public static BrilezoXmlConfig getXmlConfig(String name){
        return BrilezoXmlFactory.getXmlConfig(name);
    }
    public static BrilezoXmlConfig getNewXmlConfig(String name){
        return BrilezoXmlFactory.getNewXmlConfig(name);
    }
}
