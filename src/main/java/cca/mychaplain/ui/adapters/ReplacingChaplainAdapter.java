/*
 * Shows the chaplains of one search reply, one name per row, and hands the tapped item to a
 * listener. Every count and every bind goes through getItems on the reply object passed in, so new
 * results need a new adapter.
 */
package cca.mychaplain.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cca.mychaplain.R;
import cca.mychaplain.models.ReplacingChaplains;

public class ReplacingChaplainAdapter extends RecyclerView.Adapter<ReplacingChaplainAdapter.ViewHolder> {

    /**
     * Final, so the activity swaps in a new adapter for each reply instead of changing this one.
     */
    private final ReplacingChaplains chaplains;
    private OnListVacationInteractionListener listener;

    public ReplacingChaplainAdapter(ReplacingChaplains chaplains, OnListVacationInteractionListener listener) {
        this.chaplains = chaplains;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_searched_chaplain, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is kept on the holder so a tap reports the item the row shows at that moment.
        holder.item = chaplains.getItems().get(position);
        holder.searchedChaplain.setText(chaplains.getItems().get(position).getText());
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onListClickInteraction(holder.item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return chaplains.getItems().size();
    }

    /**
     * Not static, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public ReplacingChaplains.Item item;

        @BindView(R.id.searched_chaplain_name)
        public TextView searchedChaplain;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            this.view = view;
        }

    }

    /**
     * Shares its name with the vacation adapter's listener but takes a ReplacingChaplains.Item;
     * the search activity implements this one.
     */
    public interface OnListVacationInteractionListener {
        void onListClickInteraction(ReplacingChaplains.Item item);
    }
}
