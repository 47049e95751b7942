/*
 * Abstract base for the properties that every dynamic form field shares: an id, its type, a title,
 * and flags for required, admin, visible to all, active and static. Subclasses add the value or
 * options that their kind of input needs. The shared state is plain mutable fields with getters
 * and setters.
 */
package mobi.ixtevan.raylibrary.object.DynamicFields;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

public abstract class DynamicField extends RayBaseObject {

    private String fieldId;
    private DynamicFieldType fieldType;
    private String title;
    private boolean isRequired;
    private boolean isAdmin;
    private boolean isVisibleToAll;
    private boolean isActive;
    private boolean isStatic;

    /**
     * Leaves every field at its Java default, so the id, type and title are null and all flags are
     * false until the setters fill them in.
     */
    public DynamicField() {

    }

    /**
     * Does not set fieldType, isActive or isStatic. These stay null and false until setFieldType,
     * setActive or setIsStatic is called.
     */
    public DynamicField(String fieldId, String title, boolean isRequired, boolean isAdmin, boolean isVisibleToAll) {
        this.fieldId = fieldId;
        this.title = title;
        this.isRequired = isRequired;
        this.isAdmin = isAdmin;
        this.isVisibleToAll = isVisibleToAll;
    }

    public String getFieldId() {
        return fieldId;
    }

    public DynamicFieldType getFieldType() {
        return fieldType;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean isVisibleToAll() {
        return isVisibleToAll;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setFieldType(DynamicFieldType fieldType) {
        this.fieldType = fieldType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public void setVisibleToAll(boolean visibleToAll) {
        isVisibleToAll = visibleToAll;
    }

    public void setIsStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
