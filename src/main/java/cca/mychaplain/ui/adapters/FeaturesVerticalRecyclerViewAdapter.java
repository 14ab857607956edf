/*
 * Binds each ResourceArticle to a card: its title decoded from rendered text, a picture taken from
 * its rendered content and loaded with Picasso, and a click that hands the article to the
 * fragment's listener. The adapter keeps the list it was given, so getItemCount and binding always
 * read the caller's current list.
 */
package cca.mychaplain.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cca.mychaplain.R;
import cca.mychaplain.models.ResourceArticle;
import cca.mychaplain.ui.fragments.ResourceCategoriesFragment;
import cca.mychaplain.ui.helpers.FormattingHelper;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Cards of the featured articles, shown in a horizontal strip. A tap opens the article.
 */
public class FeaturesVerticalRecyclerViewAdapter extends RecyclerView.Adapter<FeaturesVerticalRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list is kept as is; changes to it show only after a notify call on this
     * adapter.
     */
    private final List<ResourceArticle> articles;
    private final ResourceCategoriesFragment.OnFeaturedListFragmentInteractionListener listener;

    public FeaturesVerticalRecyclerViewAdapter(List<ResourceArticle> articles, ResourceCategoriesFragment.OnFeaturedListFragmentInteractionListener listener) {
        this.articles = articles;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource_featured, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ResourceArticle article = articles.get(position);
        // The rendered title is decoded before display.
        holder.titleView.setText(FormattingHelper.decodeString(article.getTitle().getRendered().toString()));

        // Without an image the card keeps its grey background.
        final String image = FormattingHelper.getImageFromContext(article.getContent().getRendered().toString());
        // An empty string means the content holds no image.
        if (!image.isEmpty()) {
            // fit and centerCrop fill the card's image view and crop whatever overflows.
            Picasso.with(holder.itemView.getContext())
                    .load(image)
                    .fit()
                    .centerCrop()
                    .into(holder.imageView);
        } else {
            // Holders are recycled, so without clearing, a card with no image would keep the
            // previous article's picture.
            holder.imageView.setImageDrawable(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing.
                if (listener != null) {
                    listener.onFeaturedListFragmentInteraction(article);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView titleView;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.featured_image);
            titleView = view.findViewById(R.id.featured_title);
        }
    }
}
