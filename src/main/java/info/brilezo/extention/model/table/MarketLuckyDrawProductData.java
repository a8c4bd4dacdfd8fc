/*
 * Declares a lucky-draw prize product row with no fields of its own; it stores only what
 * CateTableData holds, built with this class's reflection.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

/**
 * Prize product of a lucky-draw activity.
 */
public class MarketLuckyDrawProductData extends CateTableData {
    /**
     * Created once at class initialisation and shared by every instance through the constructor.
     */
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(MarketLuckyDrawProductData.class);

    public MarketLuckyDrawProductData() {
        super(reflection);
    }
}
