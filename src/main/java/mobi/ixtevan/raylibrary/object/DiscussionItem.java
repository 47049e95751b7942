/*
 * Declares an empty type with no fields or methods; it carries no data.
 */
package mobi.ixtevan.raylibrary.object;

public class DiscussionItem {
}
