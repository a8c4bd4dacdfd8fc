/*
 * Pairs an exact-match member search with the list of members found and a username string. The
 * constructor creates a fresh search object, so getSearch is non-null unless setSearch(null) is
 * called, while memberList stays null until setMemberList runs.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.MemberInfoData;

import java.util.ArrayList;

public class ActionQueryMemberExactly {
    private ActionMemberSearchExactly search;
    private ArrayList<MemberInfoData> memberList;
    private String username = "";

    public ActionQueryMemberExactly(){
        this.search = new ActionMemberSearchExactly();
    }

    public ActionMemberSearchExactly getSearch() {
        return search;
    }

    public void setUsername(String username) { this.username = username; }

    public String getUsername() {
        return this.username;
    }

    public void setSearch(ActionMemberSearchExactly search) {
        this.search = search;
    }

    public void setMemberList(ArrayList<MemberInfoData> memberList) {
        this.memberList = memberList;
    }

    public ArrayList<MemberInfoData> getMemberList(){
        return memberList;
    }
}
