/*
 * Wraps one map of print templates keyed by type name.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.PrinterTemplateData;

import java.util.HashMap;

/**
 * Reply with the print templates keyed by type name.
 */
public class ActionGetPrintTemplate {
    private HashMap<String, PrinterTemplateData> templateMap;

    /**
     * Returns the held map itself, so entries added or removed through it change this object too;
     * null until set.
     */
    public HashMap<String, PrinterTemplateData> getTemplateMap() {
        return templateMap;
    }

    public void setTemplateMap(HashMap<String, PrinterTemplateData> templateMap) {
        this.templateMap = templateMap;
    }
}
