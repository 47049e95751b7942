/*
 * Subtype of DynamicField for date inputs; it adds no state.
 */
package mobi.ixtevan.raylibrary.object.DynamicFields;

public class DateField extends DynamicField {
}
