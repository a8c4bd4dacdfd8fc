/*
 * Declares a notification row holding only its content text, on the CateTableData base built with
 * this class's reflection.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

/**
 * Notification row (content is shown by the table notify dialog).
 */
public class NotifyData extends CateTableData {
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(NotifyData.class);

    /**
     * Null until set; nothing here checks or trims the text.
     */
    private String content;

    public NotifyData() {
        super(reflection);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
