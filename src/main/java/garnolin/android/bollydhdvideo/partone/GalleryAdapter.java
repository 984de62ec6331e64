/*
 * Feeds a list of Movies to a RecyclerView, one TextView row per entry showing its title, and
 * turns touches on rows into ClickListener calls carrying the row's adapter position. Taps are
 * detected inside onInterceptTouchEvent, while long presses come from the GestureDetector's own
 * callback.
 */
package garnolin.android.bollydhdvideo.partone;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import garnolin.android.bollydhdvideo.R;
import garnolin.android.bollydhdvideo.model.Movies;

import java.util.List;

/**
 * Shows one row a movie, with its title.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Held as given, not copied, and read directly by getItemCount and onBindViewHolder, so it
     * must not be null.
     */
    private List<Movies> movies;

    public GalleryAdapter(Context context, List<Movies> movies) {
        mContext = context;
        this.movies = movies;
    }

    /**
     * Only swaps the list; the caller must notify the adapter for visible rows to change.
     */
    public void setData(List<Movies> movies) {
        this.movies = movies;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.gallery_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.title.setText(movies.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        public MyViewHolder(View view) {
            super(view);
            // The root view of gallery_row must itself be a TextView, or this cast throws.
            title = (TextView) view;
        }
    }

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Turns a tap and a long press on a row into ClickListener calls with the row's position.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView,
                                     final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true for the
                    // ACTION_UP that ends a tap, which onInterceptTouchEvent takes as its tap
                    // signal.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        // The position can be RecyclerView.NO_POSITION while the row's adapter
                        // data is pending, and it is passed on unchanged.
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Because of the short-circuit, the detector sees an event only when a row lies under
            // it, so a touch on empty space, such as below the last row, reaches neither callback.
            if (child != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so the RecyclerView keeps scrolling and
            // the empty onTouchEvent below is not called.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
