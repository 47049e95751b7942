/*
 * Tallies chat messages by kind, keeping one counter per message type; incrementCount raises the
 * counters and the getters read them.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class ChatAnalyticsValue extends RayBaseObject {

    private static final long serialVersionUID = 552807725939523393L;

    private int count;
    private int imageCount;
    private int voiceMessageCount;
    private int videoCount;
    private int locationCount;
    private int fileCount;

    public int getFileCount() {
        return fileCount;
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getLocationCount() {
        return locationCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getVoiceMessageCount() {
        return voiceMessageCount;
    }

    /**
     * Counts only plain text messages (type 0), not the total across all types.
     */
    public int getCount() {
        return count;
    }

    /**
     * A type code outside 0 to 5 matches no case and changes nothing. For example, calls with 1, 1
     * and 5 leave imageCount at 2 and locationCount at 1.
     */
    public void incrementCount(int messageType){

        // message types: 0 text, 1 image, 2 video, 3 voice, 4 file, 5 location
        switch (messageType){

            case 0:
                count++;
                break;

            case 1:
                imageCount++;
                break;

            case 2:
                videoCount++;
                break;

            case 3:
                voiceMessageCount++;
                break;

            case 4:
                fileCount++;
                break;

            case 5:
                locationCount++;
                break;
        }
    }
}
