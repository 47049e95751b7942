/*
 * Lists the kinds of dynamic field, each paired with the lowercase code string used to look it up.
 */
package mobi.ixtevan.raylibrary.object.DynamicFields;

public enum DynamicFieldType {

    TEXT_FIELD("text"),
    TEXT_AREA("textarea"),
    NUMBER("number"),
    TITLE("title"),
    SEARCH("search"),
    EMAIL("email"),
    IMAGE("image"),
    LOCATION("location"),
    DATE("date"),
    TIME("time"),
    DATE_TIME("datetime"),
    DESCRIPTION("description"),
    SELECTOR("selector");

    String type;

    DynamicFieldType(String type) {
        this.type = type;
    }

    String showType() {
        return type;
    }

    /**
     * Scans the constants in declaration order and compares codes case-sensitively. For example,
     * "datetime" gives DATE_TIME, while "Date" or an unknown code returns null.
     */
    public static DynamicFieldType getTypeByCode(String code) {

        for (DynamicFieldType type : DynamicFieldType.values()) {
            if (code.equals(type.type)) {
                return type;
            }
        }

        return null;
    }
}
