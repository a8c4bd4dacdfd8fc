package info.brilezo.extention.model.table;

/**
 * Member type shown in the member list filter: a member level, or id 0 for all.
 */
public class MemberTypeName {
    private String name;
    /**
     * No setters exist, so an item keeps its name and level id for life.
     */
    private long id;

    public MemberTypeName(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }
}
