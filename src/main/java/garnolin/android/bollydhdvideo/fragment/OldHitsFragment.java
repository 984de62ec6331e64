/*
 * Lists the old hit movies and opens a tapped one in the YouTube standalone player. On view
 * creation it shows the ApplicationData cache when that holds a non-empty list; otherwise it
 * attaches a Firebase listener that rebuilds the list on every change, sorts it and caches it.
 * onDestroyView detaches that listener. A share menu item sends fixed text through the system
 * chooser.
 */
package garnolin.android.bollydhdvideo.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import garnolin.android.bollydhdvideo.R;
import garnolin.android.bollydhdvideo.app.ApplicationData;
import garnolin.android.bollydhdvideo.config.Config;
import garnolin.android.bollydhdvideo.model.Movies;
import garnolin.android.bollydhdvideo.partone.GalleryAdapter;

import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OldHitsFragment extends Fragment {

    private static final String TAG = OldHitsFragment.class.getSimpleName();
    private ApplicationData applicationData;
    private RecyclerView recyclerView;
    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseDatabase;
    /**
     * Assigned only in initFireBase alongside mListener; both stay null when the cache was used.
     */
    private Query mQuery;
    private ValueEventListener mListener;
    private GalleryAdapter mAdapter;
    /**
     * Shared by the adapter and the click handler; on a cache hit it is replaced by the cached
     * list, and taps read from the current field.
     */
    private List<Movies> listMovies;
    private ProgressDialog pDialog;

    public static OldHitsFragment getInstance() {
        return new OldHitsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_main, container, false);

        // Order matters: initVariables uses mAdapter, which setupRecyclerView creates.
        initComponents();
        initVariables();
        return recyclerView;
    }

    private void initComponents() {
        setupRecyclerView();
    }

    private void initVariables() {
        // The cast throws ClassCastException if the application object is any other Application
        // type.
        applicationData = (ApplicationData) getActivity().getApplication();

        // Firebase instance
        mFirebaseInstance = FirebaseDatabase.getInstance();

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");

        Log.e(TAG, "===initVariables:");
        // A non-empty cache is shown directly, skipping the query and the progress dialog; a null
        // or empty one triggers a fresh load.
        if (applicationData.getOldHitsMovies() != null && applicationData.getOldHitsMovies().size() > 0) {
            listMovies = applicationData.getOldHitsMovies();
            mAdapter.setData(listMovies);
            mAdapter.notifyDataSetChanged();
        } else {
            initFireBase();
        }
    }

    private void setupRecyclerView() {
        listMovies = new ArrayList<>();
        mAdapter = new GalleryAdapter(getActivity(), listMovies);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(
                new GalleryAdapter.RecyclerTouchListener(getActivity(), recyclerView,
                        new GalleryAdapter.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {

                        // Taps are silently ignored when no app can resolve YouTube play intents.
                        if (YouTubeIntents.canResolvePlayVideoIntent(getActivity())) {
                            Intent intent = YouTubeStandalonePlayer.createVideoIntent(
                                    getActivity(), Config.DEVELOPER_KEY, listMovies.get(position).getVideoID());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
    }

    private void initFireBase() {
        pDialog.show();
        // Sorts children of Data/OldHits by updatedOn and keeps the last 100, those with the
        // highest values; with 150 children, the 50 lowest are dropped.
        mQuery = mFirebaseInstance.getReference("Data/OldHits")
                .orderByChild("updatedOn").limitToLast(100);
        mListener = mQuery
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each later change at this path calls this again and refills the list,
                        // until the view is destroyed.
                        pDialog.cancel();
                        // This method is called once with the initial value and again
                        // whenever data at this location is updated.
                        listMovies.clear();
                        // Telling the adapter about the clear before refilling avoids it holding
                        // rows for removed items.
                        mAdapter.notifyDataSetChanged();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            Movies movie = postSnapshot.getValue(Movies.class);
                            listMovies.add(movie);
                            String name = postSnapshot.getKey();
                            Log.e(TAG, "===Name:" + name);
                        }
                        // With no children the list stays empty and nothing is cached, so a later
                        // view creation queries Firebase again.
                        if(listMovies.size() > 0) {
                            // Applies the natural ordering of Movies, replacing the query's
                            // updatedOn order.
                            Collections.sort(listMovies);
                            // Stores the same list object, so the cache follows any later
                            // update.
                            applicationData.setOldHitsMovies(listMovies);
                            mAdapter.setData(listMovies);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        pDialog.cancel();
                        // Failed to read value
                        Log.e(TAG, "===Failed to read app title value.", error.toException());
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null mListener means the cached list was shown and no query exists; detaching keeps
        // updates from touching this adapter after the view is destroyed.
        if (mListener != null) {
            mQuery.removeEventListener(mListener);
            mListener = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so menu selections reach onOptionsItemSelected in this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The share item is handled here; any other item goes to the default handling and its
        // result is returned.
        switch (item.getItemId()) {
            case R.id.action_share:
                Log.e(TAG, "===Share clicked.");
                share();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void share() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Html.fromHtml strips the paragraph tags into styled text before it is attached.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>This is the text that will be shared.</p>"));
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }
}
