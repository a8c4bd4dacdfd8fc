package info.brilezo.extention.model.data;

/**
 * Paging of a query: the page asked for, the page size and the page total.
 */
public class ActionPage {
    private int pageCurrent;
    /**
     * Page size, per the class comment; pageCurrent is the page asked for.
     */
    private int pageNum;
    /**
     * Set from the reply; zero until then.
     */
    private int pageTotal;

    public int getPageCurrent() {
        return pageCurrent;
    }

    public void setPageCurrent(int pageCurrent) {
        this.pageCurrent = pageCurrent;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }
}
