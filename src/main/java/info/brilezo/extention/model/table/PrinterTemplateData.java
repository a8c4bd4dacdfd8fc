/*
 * Declares one print template row: a type name and the template's XML kept as plain text, on the
 * CateTableData base built with this class's reflection.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

/**
 * Print template: the XML style of one print type.
 */
public class PrinterTemplateData extends CateTableData {
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(PrinterTemplateData.class);

    private String typeName;
    /**
     * Held as a raw string; nothing in this class parses or validates the XML.
     */
    private String styleXML;

    public PrinterTemplateData() {
        super(reflection);
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getStyleXML() {
        return styleXML;
    }

    public void setStyleXML(String styleXML) {
        this.styleXML = styleXML;
    }
}
