/*
 * Lists the top movies and opens a tapped one in the YouTube standalone player. When the view is
 * created it reuses a non-empty list cached in ApplicationData, or else attaches a Firebase
 * listener that refills the list on each change and caches it. Unlike the other two lists, this
 * one is not re-sorted, so rows keep the query's order. The listener is removed in onDestroyView,
 * and a share item sends fixed text through the chooser.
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
import java.util.List;

public class Top30Fragment extends Fragment {

    private static final String TAG = Top30Fragment.class.getSimpleName();
    private ApplicationData applicationData;
    private RecyclerView recyclerView;
    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseDatabase;
    /**
     * Set only in initFireBase with mListener; both are null when the cache supplied the list.
     */
    private Query mQuery;
    private ValueEventListener mListener;
    private GalleryAdapter mAdapter;
    /**
     * Used by both the adapter and the tap handler; a cache hit replaces it with the cached list,
     * and taps index the current one.
     */
    private List<Movies> listMovies;
    private ProgressDialog pDialog;

    public static Top30Fragment getInstance() {
        return new Top30Fragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_main, container, false);

        // setupRecyclerView must run before initVariables, which calls the mAdapter it creates.
        initComponents();
        initVariables();
        return recyclerView;
    }

    private void initComponents() {
        setupRecyclerView();
    }

    private void initVariables() {
        // The cast throws ClassCastException unless the application object is an ApplicationData.
        applicationData = (ApplicationData) getActivity().getApplication();

        // Firebase instance
        mFirebaseInstance = FirebaseDatabase.getInstance();

        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Please wait...");

        Log.e(TAG, "===initVariables:");
        // A non-empty cached list is shown at once, with no query and no progress dialog;
        // otherwise a load starts.
        if (applicationData.getTop30Movies() != null && applicationData.getTop30Movies().size() > 0) {
            listMovies = applicationData.getTop30Movies();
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
                // No app able to resolve YouTube play intents means the tap has no effect.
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
        // Keeps the 30 children of Data/Top30 with the highest updatedOn values; with 45 children,
        // the 15 lowest are left out.
        mQuery = mFirebaseInstance.getReference("Data/Top30")
                .orderByChild("updatedOn").limitToLast(30);
        mListener = mQuery
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Stays subscribed until the view is destroyed, and every update refills
                        // the list.
                        pDialog.cancel();
                        // This method is called once with the initial value and again
                        // whenever data at this location is updated.
                        listMovies.clear();
                        // Notifies after the clear so the adapter does not keep rows for removed
                        // items during the refill.
                        mAdapter.notifyDataSetChanged();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            Movies movie = postSnapshot.getValue(Movies.class);
                            listMovies.add(movie);
                            String name = postSnapshot.getKey();
                            Log.e(TAG, "===Name:" + name);
                        }

                        // No sort follows, so rows stay in the order the query returned them,
                        // ascending updatedOn with the newest last; an empty result is not cached
                        // and leads to a new query next time.
                        if(listMovies.size() > 0) {
                            applicationData.setTop30Movies(listMovies);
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
        // mListener is null after a cache hit, leaving nothing to detach; removal stops updates
        // reaching this adapter after the view is gone.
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
        // Without this call, menu selections would not reach onOptionsItemSelected here.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Handles the share item; other items fall through to the default handling, whose result
        // is returned.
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
        // This type is text/html while the extra is styled text made by Html.fromHtml, which
        // receivers see without the paragraph tags.
        sharingIntent.setType("text/html");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>This is the text that will be shared.</p>"));
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }
}
