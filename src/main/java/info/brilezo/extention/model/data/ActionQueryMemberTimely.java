/*
 * Holds a member search, its paging state, the resulting member list and a username string. The
 * constructor builds a new ActionMemberSearch and a new ActionPage, so both can be filled in right
 * away; memberList has no default and is null until set.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.MemberInfoData;

import java.util.ArrayList;

public class ActionQueryMemberTimely {
    private ActionMemberSearch search;
    private ActionPage page;
    private ArrayList<MemberInfoData> memberList;
    private String username = "";

    public ActionQueryMemberTimely(){
        this.search = new ActionMemberSearch();
        this.page = new ActionPage();
    }

    public ActionMemberSearch getSearch() {
        return search;
    }

    public void setSearch(ActionMemberSearch search) {
        this.search = search;
    }

    public ActionPage getPage() {
        return page;
    }

    public void setPage(ActionPage page) {
        this.page = page;
    }

    public void setMemberList(ArrayList<MemberInfoData> memberList){
        this.memberList = memberList;
    }

    public ArrayList<MemberInfoData> getMemberList(){
        return memberList;
    }

    /**
     * Defaults to an empty string, not null.
     */
    public void setUsername(String username) { this.username = username; }

    public String getUsername() { return this.username; }
}
