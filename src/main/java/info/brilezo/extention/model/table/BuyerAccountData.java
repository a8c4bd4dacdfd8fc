/*
 * Declares a buyer account table row with no fields of its own, so everything it stores comes from
 * CateTableData, built with this class's own reflection.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

/**
 * Buyer account row, kept by id in the serializable manager.
 */
public class BuyerAccountData extends CateTableData {
    /**
     * Built once when the class is initialised and handed to the CateTableData constructor of
     * every instance.
     */
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(BuyerAccountData.class);

    public BuyerAccountData() {
        super(reflection);
    }
}
