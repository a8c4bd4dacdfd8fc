package info.brilezo.extention.model.data;

/**
 * Way of finding a member: 1 number, 2 phone, 3 swiping card.
 */
public class MemberQueryMethods {
    private int type;
    private String name;

    public MemberQueryMethods(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    /**
     * Shows name for lists that render items by toString; type 1, 2 or 3 picks the way.
     */
    @Override
    public String toString() {
        return name;
    }
}
