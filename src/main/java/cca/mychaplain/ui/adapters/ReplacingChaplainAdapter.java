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

/**
 * Lists search results by their text and reports the tapped item.
 */
public class ReplacingChaplainAdapter extends RecyclerView.Adapter<ReplacingChaplainAdapter.ViewHolder> {

    private final ReplacingChaplains categories;
    private OnListVacationInteractionListener categoryListListener;

    public ReplacingChaplainAdapter(ReplacingChaplains categories, OnListVacationInteractionListener categoryListListener) {
        this.categories = categories;
        this.categoryListListener = categoryListListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_searched_chaplain, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // getItems() must not be null, because both binding and the item count read it.
        holder.item = categories.getItems().get(position);
        holder.searchedChaplain.setText(categories.getItems().get(position).getText());
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != categoryListListener) {
                    // Sends the holder's stored item, so a rebound holder reports what it shows
                    // now.
                    categoryListListener.onListClickInteraction(holder.item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.getItems().size();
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

    public interface OnListVacationInteractionListener {
        void onListClickInteraction(ReplacingChaplains.Item item);
    }
}
