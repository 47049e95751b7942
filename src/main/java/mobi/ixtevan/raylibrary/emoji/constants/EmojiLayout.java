package mobi.ixtevan.raylibrary.emoji.constants;

/**
 * The pages of the chat's emoji keyboard. Each page is titled with an emoji of its group, in the order of
 * the arrays of {@link EmojiUnicodes}: people, things, nature, transport and places, symbols.
 */
public class EmojiLayout {

    public static final String[] SECTIONS = {
            "\uD83D\uDE00", // 😀 people
            "\uD83D\uDD14", // 🔔 things
            "\uD83C\uDF38", // 🌸 nature
            "\uD83D\uDE97", // 🚗 transport and places
            "\uD83D\uDD23"  // 🔣 symbols
    };
}
