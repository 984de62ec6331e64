/*
 * Shows the latest movies in a vertical list and plays a tapped entry in the YouTube standalone
 * player. When the view is built it first reuses the list cached in ApplicationData; only if that
 * is missing or empty does it open a live Firebase query whose listener refills the shared list,
 * sorts it and caches it. The listener lives until onDestroyView removes it. The options menu's
 * share item sends a fixed text through the system chooser.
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

public class LatestFragment extends Fragment {

    private static final String TAG = LatestFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseDatabase;
    /**
     * Set only by initFireBase, together with mListener; both stay null when the cached list was
     * shown.
     */
    private Query mQuery;
    private ValueEventListener mListener;
    private GalleryAdapter mAdapter;
    /**
     * Backs the adapter and the click handler; initVariables may swap in the cached list, and taps
     * index whichever list this field holds at that moment.
     */
    private List<Movies> listMovies;

    private ProgressDialog pDialog;

    private ApplicationData applicationData;

    public static LatestFragment getInstance() {
        return new LatestFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_main, container, false);

        // setupRecyclerView must run first, since initVariables calls mAdapter, which is null
        // until the adapter is created there.
        initComponents();
        initVariables();
        return recyclerView;
    }

    private void initComponents() {
        setupRecyclerView();
    }

    private void initVariables() {
        // The cast throws ClassCastException unless the running Application object is an
        // ApplicationData.
        applicationData = (ApplicationData) getActivity().getApplicationContext();
        // Firebase instance
        mFirebaseInstance = FirebaseDatabase.getInstance();
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");

        Log.e(TAG, "===initVariables:");
        // Cache hit: shows the stored list with no query and no progress dialog, for example when
        // the user returns to this tab after its view was destroyed.
        if (applicationData.getLatestMovies() != null && applicationData.getLatestMovies().size() > 0) {
            listMovies = applicationData.getLatestMovies();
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
        recyclerView.addOnItemTouchListener(new GalleryAdapter.RecyclerTouchListener(getActivity(),
                recyclerView, new GalleryAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // With no app able to handle YouTube play intents, the tap does nothing.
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
        // Orders the children of Data/Latest by updatedOn and keeps the last 50, the ones with the
        // highest values; with 80 children, the 30 lowest are left out.
        mQuery = mFirebaseInstance.getReference("Data/Latest")
                .orderByChild("updatedOn").limitToLast(50);
        mListener = mQuery
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The listener stays attached until the view is destroyed, so every later
                        // update calls this again and refills the list from the whole snapshot.
                        pDialog.cancel();
                        // This method is called once with the initial value and again
                        // whenever data at this location is updated.
                        Log.e(TAG, "===Data Loaded" + dataSnapshot.toString());
                        listMovies.clear();
                        // Notifying straight after the clear keeps the adapter from holding rows
                        // for items that are gone while the list is refilled.
                        mAdapter.notifyDataSetChanged();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            Movies movie = postSnapshot.getValue(Movies.class);
                            listMovies.add(movie);
                            String name = postSnapshot.getKey();
                            Log.e(TAG, "===Name:" + name);
                        }
                        // An empty result leaves both the screen and the cache empty, so the next
                        // view creation queries Firebase again.
                        if(listMovies.size() > 0) {
                            // Reorders by the natural ordering of Movies, replacing the updatedOn
                            // order the query delivered.
                            Collections.sort(listMovies);
                            // Caches the live list object, so later updates also change the cached
                            // copy.
                            applicationData.setLatestMovies(listMovies);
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
        // mListener is null when the cached list was used, so there is no query to detach;
        // removing it stops updates from reaching this view's adapter once the view is gone.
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
        // Without this, menu selections are not passed to this fragment's onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Only the share item is handled here; other items go to the default handling, whose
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
        // Html.fromHtml turns the markup into styled text, so receivers get the sentence without
        // the paragraph tags.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>This is the text that will be shared.</p>"));
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }
}
