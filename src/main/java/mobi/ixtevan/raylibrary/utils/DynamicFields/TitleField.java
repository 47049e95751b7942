package mobi.ixtevan.raylibrary.utils.DynamicFields;

import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;

/**
 * A read-only title or description line of a dynamic form; it carries no value.
 */
public class TitleField extends DynamicField {
}
