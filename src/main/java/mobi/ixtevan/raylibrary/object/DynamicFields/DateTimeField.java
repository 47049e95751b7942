/*
 * Subtype of DynamicField for combined date-and-time inputs; it adds nothing.
 */
package mobi.ixtevan.raylibrary.object.DynamicFields;

public class DateTimeField extends DynamicField {
}
