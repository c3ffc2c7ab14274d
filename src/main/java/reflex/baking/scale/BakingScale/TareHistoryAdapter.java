/*
 * Shows each tare history entry as one row of text, formatting its stored "weight" and "unit"
 * strings as a number with one decimal place and its unit. Rows are created in onCreateViewHolder
 * and filled in onBindViewHolder from the list held in mData. updateData and setDarkMode change
 * that shared state and then redraw every row. A tapped row reports its adapter position to the
 * listener set with setClickListener, and getItem turns that position back into its map.
 */
package reflex.baking.scale.BakingScale;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

import reflex.baking.scale.R;

// Recycler view adapter to list tare history data
public class TareHistoryAdapter extends RecyclerView.Adapter<TareHistoryAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so if the caller changes this list in place it must notify
     * the adapter itself.
     */
    private List<HashMap<String, String>> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Starts true, so rows are drawn in white until setDarkMode(false) is called.
     */
    boolean isDarkMode;

    // data is passed into the constructor
    TareHistoryAdapter(Context context, List<HashMap<String, String>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        isDarkMode = true;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.tare_history_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HashMap<String, String> data = mData.get(position);
        String weight = data.get("weight");
        String unit = data.get("unit");
        // Throws NumberFormatException for text that is not a number, and NullPointerException
        // when the map has no "weight" key.
        float weightFloat = Float.parseFloat(weight);

        // Rounds to one decimal in the default locale, so "12.34" with "g" becomes "12.3 g", or
        // "12,3 g" where the decimal separator is a comma; a missing unit prints as "null".
        String txt = String.format("%.1f %s", weightFloat, unit);

        holder.myTextView.setText(txt);

        if (isDarkMode) {
            holder.myTextView.setTextColor(Color.WHITE);
        }
        else {
            holder.myTextView.setTextColor(Color.BLACK);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * A null list is ignored and the current rows stay on screen.
     */
    public void updateData(List<HashMap<String, String>> data) {
        if (data != null) {
            this.mData = data;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Every row is redrawn because the text colour is applied only in onBindViewHolder.
     */
    public void setDarkMode(boolean isDark) {
        isDarkMode = isDark;
        this.notifyDataSetChanged();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView myTextView;

        ViewHolder(View itemView) {
            super(itemView);
            myTextView = itemView.findViewById(R.id.tvWeight_tarehistory_row);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a change is
                // pending, so listeners should check it before calling getItem.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    // convenience method for getting data at click position
    HashMap<String, String> getItem(int id) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
