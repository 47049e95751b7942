/*
 * Subtype of DynamicField for time inputs; it adds no state.
 */
package mobi.ixtevan.raylibrary.object.DynamicFields;

public class TimeField extends DynamicField {
}
