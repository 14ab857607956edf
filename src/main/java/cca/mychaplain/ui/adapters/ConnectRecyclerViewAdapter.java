/*
 * Shows a list of connect entries in two row styles and reports taps by position. getItemViewType
 * picks the social style when an entry says it is a social network, and the about style otherwise.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder tells the two holders
 * apart by class to fill in title, colour and images. The list, context and listener are passed in
 * once and shared by all rows.
 */
package cca.mychaplain.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cca.mychaplain.R;
import cca.mychaplain.ui.viewModels.ConnectViewModel;

import java.util.List;

public class ConnectRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held as given; getItemCount and every bind read it directly, so changes to it show only
     * after the adapter is notified.
     */
    private List<ConnectViewModel> links;
    private Context context;
    private OnConnectInteractionListener listener;

    /**
     * View type codes returned by getItemViewType and matched again in onCreateViewHolder.
     */
    private static final int SOCIAL_VIEW_HOLDER = 0;
    private static final int ABOUT_VIEW_HOLDER = 1;

    public static class SocialViewHolder extends RecyclerView.ViewHolder {
        public @BindView(R.id.textview_title) TextView titleView;
        public @BindView(R.id.imageview_right) ImageView rightImageView;
        public @BindView(R.id.imageview_left) ImageView leftImageView;

        public View view;

        public SocialViewHolder (View view) {
            super(view);
            ButterKnife.bind(this, view);

            this.view = view;
        }

        @Override
        public String toString() {
            // Appends the shown title in quotes to the default description.
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    public static class AboutViewHolder extends RecyclerView.ViewHolder {
        public @BindView(R.id.textview_title) TextView titleView;
        public @BindView(R.id.imageview_right) ImageView imageView;

        public View view;

        public AboutViewHolder (View view) {
            super(view);
            ButterKnife.bind(this, view);

            this.view = view;
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    /**
     * context turns each entry's title and colour resource ids into text and colours.
     */
    public ConnectRecyclerViewAdapter(Context context, List<ConnectViewModel> links, OnConnectInteractionListener listener) {
        this.context = context;
        this.links   = links;
        this.listener = listener;
    }

    /**
     * Example: an entry whose isSocialNetwork is true gives 0 and so the social layout; any other
     * entry gives 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (links.get(position).isSocialNetwork()) {
            return SOCIAL_VIEW_HOLDER;
        }
        return ABOUT_VIEW_HOLDER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        if (viewType == SOCIAL_VIEW_HOLDER) {
            View view = inflater.inflate(R.layout.item_social_network, viewGroup, false);
            return new SocialViewHolder(view);
        }

        // Every type other than SOCIAL_VIEW_HOLDER falls through to the about layout.
        View view = inflater.inflate(R.layout.item_about_us, viewGroup, false);
        return new AboutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConnectViewModel connectViewModel = links.get(position);
        // Checks the holder's class rather than the view type; the two agree because
        // onCreateViewHolder makes the class from that same type.
        if (holder instanceof AboutViewHolder) {
            ((AboutViewHolder) holder).titleView.setText(context.getString(connectViewModel.getTitle()));
            ((AboutViewHolder) holder).titleView.setTextColor(ContextCompat.getColor(context, connectViewModel.getTitleColor()));

            // A null image clears the view, so a recycled row does not keep the icon of the row it
            // showed before.
            if (connectViewModel.getRightImage() != null) {
                ((AboutViewHolder) holder).imageView.setImageResource(connectViewModel.getRightImage());
            } else {
                ((AboutViewHolder) holder).imageView.setImageBitmap(null);
            }

            ((AboutViewHolder) holder).view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        // Passes the position this row had when it was bound; with a null
                        // listener, taps do nothing.
                        listener.onConnectInteraction(position);
                    }
                }
            });
        } else {
            ((SocialViewHolder) holder).titleView.setText(context.getString(connectViewModel.getTitle()));
            ((SocialViewHolder) holder).titleView.setTextColor(ContextCompat.getColor(context, connectViewModel.getTitleColor()));

            // Left and right images are set or cleared separately, so a social row may show either
            // one, both or none.
            if (connectViewModel.getLeftImage() != null) {
                ((SocialViewHolder) holder).leftImageView.setImageResource(connectViewModel.getLeftImage());
            } else {
                ((SocialViewHolder) holder).leftImageView.setImageBitmap(null);
            }

            if (connectViewModel.getRightImage() != null) {
                ((SocialViewHolder) holder).rightImageView.setImageResource(connectViewModel.getRightImage());
            } else {
                ((SocialViewHolder) holder).rightImageView.setImageBitmap(null);
            }

            ((SocialViewHolder) holder).view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onConnectInteraction(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    /**
     * Receives the position of the tapped entry, which the implementer can look up in the same
     * list.
     */
    public interface OnConnectInteractionListener {
        void onConnectInteraction(int position);
    }
}
