/*
 * Shows a list of resource articles in a RecyclerView, picking one of two row layouts per article
 * from its main-title flag and using the layout ids themselves as view types. Binding fills title,
 * excerpt, shared category and relative time, then refines line limits after layout. It also
 * either loads the article's first image with Picasso or hides the image and widens the text. Taps
 * pass the holder's current article to the listener, and clear or addAll change the shared list
 * and redraw all rows.
 */
package cca.mychaplain.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cca.mychaplain.R;
import cca.mychaplain.models.ResourceArticle;
import cca.mychaplain.ui.fragments.ResourceArticlesFragment;
import cca.mychaplain.ui.helpers.FormattingHelper;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ResourceArticlesRecyclerViewAdapter extends RecyclerView.Adapter<ResourceArticlesRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept as passed, not copied, so clear and addAll change the caller's list, which must
     * therefore be modifiable.
     */
    private final List<ResourceArticle> articles;
    private final ResourceArticlesFragment.OnListFragmentInteractionListener listener;
    private final String category;

    public ResourceArticlesRecyclerViewAdapter(List<ResourceArticle> articles, ResourceArticlesFragment.OnListFragmentInteractionListener listener, String category) {
        this.articles = articles;
        this.listener = listener;
        this.category = category;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType is the layout id returned by getItemViewType; any other value falls back to the
        // regular row.
        if (viewType == R.layout.item_resource_articles_main ) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_resource_articles_main, parent, false);

        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_resource_articles, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int pos) {
        if (articles.get(pos).getShowAsMainTitle()){
            return R.layout.item_resource_articles_main;
        } else {
            return R.layout.item_resource_articles;
        }
    }




    public void clear() {
        articles.clear();
        // Every row is rebound because no finer change is reported.
        notifyDataSetChanged();
    }

    public void addAll(List<ResourceArticle> list) {
        articles.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ResourceArticle article = articles.get(position);
        // An empty result selects the no-image branch below.
        final String imageFromContext = FormattingHelper.getImageFromContext(article.getContent().getRendered().toString());
        holder.item = article;
        holder.titleView.setText(FormattingHelper.decodeString(article.getTitle().getRendered().toString()));
        // Provisional limits (main: 1 and 1, regular: 2 and 2) that the posted task replaces once
        // the title's real line count is known.
        final int maxLinesTitle = (getItemViewType(position) == R.layout.item_resource_articles_main ? 1 : 2);
        holder.titleView.setMaxLines(maxLinesTitle);
        holder.descriptionView.setMaxLines(maxLinesTitle);
        holder.descriptionView.setText(FormattingHelper.decodeString(article.getExcerpt().getRendered().toString()));
        // Posted so it runs after layout, when getLineCount reflects the wrapped title; the title
        // and excerpt then share a line budget of 2 for main rows and 4 for regular ones.
        holder.titleView.post(new Runnable() {
            @Override
            public void run() {
                // Example: a regular row whose title wraps to 3 lines leaves 4 - 3 = 1 description
                // line; a main row with a one-line title leaves 2 - 1 = 1.
                final int maxLinesDesc = (holder.getItemViewType() == R.layout.item_resource_articles_main ? 2 : 4) - holder.titleView.getLineCount();
                holder.descriptionView.setMaxLines(maxLinesDesc);
                final String excerpt = FormattingHelper.decodeString(article.getExcerpt().getRendered().toString());
                holder.descriptionView.setText(excerpt);
            }
        });
        holder.categoryView.setText(category);
        holder.timeView.setText(FormattingHelper.getFormatedTimeDiffereceFromDate(article.getDateGmt()));

        if (!imageFromContext.isEmpty()) {
            // A recycled holder may come from an article without image.
            holder.textContainer.setLayoutParams(holder.textContainerParams);
            holder.imageView.setVisibility(View.VISIBLE);
            if (getItemViewType(position) == R.layout.item_resource_articles_main) {
                final float imageAspecRatio = FormattingHelper.getImageAspectRationFromContext(article.getContent().getRendered().toString());
                final int width = holder.imageView.getWidth();
                // Width stays 0 until the image view has been laid out, so a fresh holder keeps
                // its inflated height. Example: width 600 with ratio 0.5 gives 300; with ratio 1.5
                // it gives 900, capped at 600, so the image is never taller than wide.
                if (width >  0 && imageAspecRatio > 0){
                    final int aspectHeight = (int)(width * imageAspecRatio);
                    holder.imageView.getLayoutParams().height = aspectHeight < width ? aspectHeight : width;
                }
                Picasso.with(holder.view.getContext())
                        .load(imageFromContext)
                        .into(holder.imageView);
            }else{
                // Regular rows crop the image to fill the view's fixed bounds instead of sizing by
                // aspect ratio.
                Picasso.with(holder.view.getContext())
                        .load(imageFromContext)
                        .fit()
                        .centerCrop()
                        .into(holder.imageView);
            }

        } else {
            // Without an image the text spans the full width; the saved textContainerParams
            // restore the side-by-side layout when this holder later shows an article with an
            // image.
            holder.textContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            ));
            holder.imageView.setVisibility(View.GONE);
            // Clears any minimum line count so rows without an image shrink to their text.
            holder.descriptionView.setMinLines(0);
            holder.titleView.setMinLines(0);
        }

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // holder.item is read at click time, so a recycled holder reports the article it
                // currently shows.
                if (null != listener) {
                    // Notify the callbacks interface that an item has been selected.
                    listener.onListFragmentInteraction(holder.item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;

        @BindView(R.id.article_title)
        public TextView titleView;
        @BindView(R.id.article_description)
        public TextView descriptionView;
        @BindView(R.id.article_time)
        public TextView timeView;
        @BindView(R.id.article_category)
        public TextView categoryView;
        @BindView(R.id.article_image)
        public ImageView imageView;

        public RelativeLayout textContainer;
        /** The text container's layout parameters as inflated, beside the image. */
        public final ViewGroup.LayoutParams textContainerParams;

        public ResourceArticle item;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            view = v;
            textContainer = v.findViewById(R.id.article_text_wrap);
            // Captured right after inflation, before any bind can replace the container's
            // parameters.
            textContainerParams = textContainer.getLayoutParams();
        }

        @Override
        public String toString() {
            // Adds the bound title to aid identifying a holder in logs.
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }
}
