package info.brilezo.extention.model;

/**
 * Upload result of one local row: the row id and its new isUpload flag.
 */
public class UploadResultData {
    /**
     * Key of the local row whose isUpload flag takes this value.
     */
    private long id;
    private int isUpload;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }
}
