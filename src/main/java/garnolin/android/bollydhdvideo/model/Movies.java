package garnolin.android.bollydhdvideo.model;

/**
 * One video entry as stored under "Data/..." in the Firebase database.
 */
public class Movies implements Comparable<Movies> {

    private String title;
    private String videoID;
    /**
     * Stays 0 when a child lacks updatedOn, so such an entry sorts after every positive value.
     */
    private long updatedOn;

    public Movies() {
        // Needed by Firebase to map a database child onto this class.
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    /**
     * Newest first: a larger "updatedOn" sorts before a smaller one.
     */
    @Override
    public int compareTo(Movies other) {
        // Long.compare avoids the overflow that subtracting and casting to int could give.
        return Long.compare(other.updatedOn, updatedOn);
    }
}
