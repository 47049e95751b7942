/*
 * Lists the four roles in which a form can be received, each tied to an int id, with a lookup from
 * an id back to its constant.
 */
package mobi.ixtevan.raylibrary.features.forms;

import android.util.SparseArray;

public enum FormReceiveAs {

    RECEIVE_AS_REGULAR(0),
    RECEIVE_AS_VIEWER(1),
    RECEIVE_AS_ASSIGNEE(2),
    RECEIVE_AS_MANAGER(3);

    private static final SparseArray<FormReceiveAs> MAP = new SparseArray<>();

    static {
        for (FormReceiveAs targetType : values()) {
            MAP.put(targetType.getID(), targetType);
        }
    }

    int receiveAs;

    FormReceiveAs(int receiveAs) {
        this.receiveAs = receiveAs;
    }

    public int getID() {
        return receiveAs;
    }

    public static FormReceiveAs getByValue(int tabindex) {
        // Returns null for an id with no constant, such as 4; getByValue(2) gives
        // RECEIVE_AS_ASSIGNEE.
        return MAP.get(tabindex);
    }
}
