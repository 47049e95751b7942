/*
 * Map key that identifies chat statistics by participant and day. Equality compares both strings,
 * and hashCode is kept consistent with it.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class ChatAnalyticsKey extends RayBaseObject {

    private static final long serialVersionUID = 3275747142150768834L;

    private String participantID;
    private String day;

    public ChatAnalyticsKey(String participantID, String day) {
        this.participantID = participantID;
        this.day = day;
    }

    public String getParticipantID() {
        return participantID;
    }

    public String getDay() {
        return day;
    }

    @Override
    public boolean equals(Object object){
        if(object != null && object instanceof ChatAnalyticsKey){
            ChatAnalyticsKey chatAnalyticsKey = (ChatAnalyticsKey) object;
            if(participantID.equals(chatAnalyticsKey.participantID) && day.equals(chatAnalyticsKey.day)){
                return true;
            }
        }
        return false;
    }

    /**
     * Hashes the two strings joined together, so ("ab","c") and ("a","bc") get the same hash, but
     * equals still tells them apart. Keys that are equal always share a hash.
     */
    @Override
    public int hashCode(){
        return (participantID + day).hashCode();
    }
}
