/*
 * Holds a wallet-record search, its paging state, the matching record list and a username string.
 * The constructor creates a new ActionWalletRecordSearch and a new ActionPage, so callers can set
 * criteria on them directly. walletRecordList is null until setWalletRecordList is called.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.MemberWalletRecordData;

import java.util.ArrayList;

public class ActionQueryWalletRecordTimely {
    /**
     * Empty by default, so getUsername returns null only if null is passed in.
     */
    private String username = "";
    private ActionWalletRecordSearch search;
    private ActionPage page;
    private ArrayList<MemberWalletRecordData> walletRecordList;

    public ActionQueryWalletRecordTimely(){
        search = new ActionWalletRecordSearch();
        page = new ActionPage();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public ActionWalletRecordSearch getSearch() {
        return search;
    }

    public void setSearch(ActionWalletRecordSearch search) {
        this.search = search;
    }

    public ActionPage getPage() {
        return page;
    }

    public void setPage(ActionPage page) {
        this.page = page;
    }

    public void setWalletRecordList(ArrayList<MemberWalletRecordData> walletRecordList) {
        this.walletRecordList = walletRecordList;
    }

    public ArrayList<MemberWalletRecordData> getWalletRecordList(){
        return walletRecordList;
    }
}
