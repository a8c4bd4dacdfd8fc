package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

/**
 * Production area (kitchen station) that products are made in.
 */
public class ProductMakeData extends CateTableData {
    /**
     * Excluded from reflection so it does not become a column.
     */
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(ProductMakeData.class);

    /**
     * Starts empty, not null, so toString returns null only after setName(null).
     */
    private String name = "";

    public ProductMakeData() {
        super(reflection);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name, as the make-area combo boxes of the temporary dish show their items.
     */
    @Override
    public String toString() {
        // A blank name shows as an empty combo box item.
        return name;
    }
}
