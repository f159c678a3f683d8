/*
 * Lists categories in a RecyclerView, each row showing name, quote count, image and the category
 * color on its card. onCreateViewHolder and onBindViewHolder delegate to createHolder and
 * bindHolder, which inflate the caller's layout into a QuoteHolder and fill it from the category
 * at that position. Row taps are passed to an optional OnItemClickListener along with the category
 * and its position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyrovex.quotes.R;

import java.util.List;

public class QuotesAdapter extends RecyclerView.Adapter {

    private List<Category> categories;
    private Context context;
    private int itemLayoutRes;
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private OnItemClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds a QuoteHolder.
        bindHolder((QuoteHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * Looks up each child view once per inflated row so binding does not search the tree again.
     */
    public class QuoteHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView titleView;
        TextView countView;
        CardView cardView;
        View parentLayout;

        public QuoteHolder(View itemView) {
            super(itemView);

            thumbImage = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.name);
            countView = (TextView) itemView.findViewById(R.id.count);
            cardView = (CardView) itemView.findViewById(R.id.card);
            parentLayout = itemView.findViewById(R.id.lyt_parent);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Category category, int position);
    }

    public QuotesAdapter(Context context, int layoutId, List<Category> categories) {
        this.context = context;
        this.categories = categories;
        itemLayoutRes = layoutId;
    }


    public void setItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public QuoteHolder createHolder(ViewGroup parent, int viewType) {
        return new QuoteHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false));
    }

    public void bindHolder(final QuoteHolder holder, final int position) {
        final Category category = categories.get(position);
        holder.titleView.setText(category.getName());
        // The count is joined to the localized "quotes" string with a space; a count of 12 shows
        // as "12 " followed by that string.
        holder.countView.setText(category.getCount() + " " + context.getResources().getString(R.string.quotes));
        // Glide fills the thumbnail in the background after bind returns.
        Glide.with(context).load(category.getImage()).into(holder.thumbImage);

        // A missing or unparseable color leaves the card its own color, not the one a reused card
        // had before.
        try {
            holder.cardView.setBackgroundColor(Color.parseColor(category.getColor()));
        }catch (Exception c){
            holder.cardView.setBackgroundColor(holder.cardView.getCardBackgroundColor().getDefaultColor());
        }

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The category is read from the list at click time using the position captured at
                // bind time.
                if (clickListener != null)
                    clickListener.onItemClick(view, categories.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Each position is its own view type, so holders are only reused for the same position;
        // createHolder ignores the type.
        return i;
    }

}
