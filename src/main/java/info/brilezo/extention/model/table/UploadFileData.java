/*
 * Stores two text fields, printDate and sendTime, on top of the shared table-data base, which
 * receives this class's reflection map in the constructor. Both start as empty strings and,
 * carrying no BrilezoNotReflection mark, are part of that field map.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class UploadFileData extends CateTableData{

    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(UploadFileData.class);

    public UploadFileData() {
        super(reflection);
    }
    private String printDate = "";

    public String getPrintDate() {
        return printDate;
    }
    public void setPrintDate(String printDate) {
        this.printDate = printDate;
    }
    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
    public String getSendTime() {
        return sendTime;
    }

    private String sendTime = "";
}
