/*
 * Keeps three movie lists at application scope so the list fragments can reuse loaded data when
 * their views are rebuilt. Fragments reach it by casting their application object, store a list
 * through a setter after a load, and check for a non-empty list before querying. Setters keep the
 * caller's list object itself, so a fragment and this cache share one list.
 */
package garnolin.android.bollydhdvideo.app;

import android.app.Application;

import garnolin.android.bollydhdvideo.model.Movies;

import java.util.List;

public class ApplicationData extends Application {

    private static ApplicationData applicationData;

    /**
     * Returns the static field, building an instance with the constructor when onCreate has not
     * set it.
     */
    public static ApplicationData getInstance() {
        if (ApplicationData.applicationData == null){
            ApplicationData.applicationData = new ApplicationData();
        }
        //Single application for life time
        return ApplicationData.applicationData;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //Single application for life time. This will be called only once.
        if (ApplicationData.applicationData == null){
            ApplicationData.applicationData = new ApplicationData();
        }
    }

    private List<Movies> latestMovies;

    private List<Movies> top30Movies;

    private List<Movies> oldHitsMovies;

    /**
     * Empties lists in place; because the setters hold the fragments' own lists, their adapters'
     * data empties too.
     */
    public void clear(){
        if(latestMovies != null && latestMovies.size() > 0){
            latestMovies.clear();
        }
        if(top30Movies != null && top30Movies.size() > 0){
            top30Movies.clear();
        }
        if(oldHitsMovies != null && oldHitsMovies.size() > 0){
            oldHitsMovies.clear();
        }
    }

    public List<Movies> getTop30Movies() {
        return top30Movies;
    }

    public void setTop30Movies(List<Movies> top30Movies) {
        this.top30Movies = top30Movies;
    }

    public List<Movies> getLatestMovies() {
        return latestMovies;
    }

    public void setLatestMovies(List<Movies> latestMovies) {
        this.latestMovies = latestMovies;
    }

    public List<Movies> getOldHitsMovies() {
        return oldHitsMovies;
    }

    public void setOldHitsMovies(List<Movies> oldHitsMovies) {
        this.oldHitsMovies = oldHitsMovies;
    }
}
