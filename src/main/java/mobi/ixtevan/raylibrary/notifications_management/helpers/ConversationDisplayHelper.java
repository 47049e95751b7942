package mobi.ixtevan.raylibrary.notifications_management.helpers;

import android.content.Context;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.R;

public class ConversationDisplayHelper {

    private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_AUDIO = 3;
    private static final int TYPE_SOMETHING = 4;
    private static final int TYPE_LOCATION = 5;

    private static final String image_msg = "\uD83D\uDCF7";
    private static final String video_msg = "\uD83C\uDFA5";
    private static final String audio_msg = "\uD83C\uDF99";
    private static final String location_msg = "\uD83D\uDCCD";
    private static final String document_msg = "\uD83D\uDCCE";

    /**
     * Non-text types get a localized label prefixed with the matching symbol constant. Text (0)
     * and any unlisted type return body unchanged, including null. For example, type 1 gives
     * image_msg, one space, then the R.string.photo text.
     */
    public static String generateMessageBodyByType(final String body, int type) {
        String newBody;
        String decodeCharSequence;
        Context context;

        switch (type) {
            case TYPE_IMAGE:
                context = App.getAppContext();
                decodeCharSequence = image_msg;
                newBody = context.getString(R.string.photo);
                break;
            case TYPE_VIDEO:
                context = App.getAppContext();
                decodeCharSequence = video_msg;
                newBody = context.getString(R.string.video);

                break;
            case TYPE_AUDIO:
                context = App.getAppContext();
                decodeCharSequence = audio_msg;
                newBody = context.getString(R.string.audio);

                break;
            // TYPE_SOMETHING is shown with the document symbol and label.
            case TYPE_SOMETHING:
                context = App.getAppContext();
                decodeCharSequence = document_msg;
                newBody = context.getString(R.string.document);

                break;
            case TYPE_LOCATION:
                context = App.getAppContext();
                decodeCharSequence = location_msg;
                newBody = context.getString(R.string.location);

                break;
            default:
                return body;
        }

        return String.format("%s %s", decodeCharSequence, newBody);
    }
}
