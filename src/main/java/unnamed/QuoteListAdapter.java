/*
 * Lists quotes in a RecyclerView, with each row showing the body, a formatted date, the category
 * name, color and image. Each row also has a favorite toggle and a button that opens the quote
 * maker. onCreateViewHolder and onBindViewHolder delegate to createHolder and bindHolder, which
 * inflate the caller's layout and fill a QuoteListHolder. Favorites are read and written through
 * QuotesDbHelper, and unfavoriting also removes the row from the list passed in by the caller,
 * which this adapter mutates. Row taps are forwarded to an optional ItemClickCallback.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyrovex.quotes.R;
import com.cyrovex.quotes.activity.ActivityQuotesMaker;

import java.util.List;

public class QuoteListAdapter extends RecyclerView.Adapter {

    private List<Quote> quotes;
    private Context context;
    private int layoutRes;
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private ItemClickCallback listener;
    private QuotesDbHelper favStore;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds QuoteListHolder.
        bindHolder((QuoteListHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * Looks up each child view once per inflated row so binding does not search the tree again.
     */
    public class QuoteListHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView viewsView;
        TextView quoteView;
        ImageView thumbImage;
        ImageView favIcon;
        LinearLayout favLayout;
        LinearLayout makerLayout;
        CardView cardView;
        ProgressBar progressBar;
        View parentLayout;

        public QuoteListHolder(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(R.id.date);
            viewsView = (TextView) itemView.findViewById(R.id.views);
            quoteView = (TextView) itemView.findViewById(R.id.quote);
            thumbImage = (ImageView) itemView.findViewById(R.id.image);
            favIcon = (ImageView) itemView.findViewById(R.id.fav);
            makerLayout = (LinearLayout) itemView.findViewById(R.id.QMaker);
            favLayout = (LinearLayout) itemView.findViewById(R.id.LyFav);
            cardView = (CardView) itemView.findViewById(R.id.card);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            parentLayout = itemView.findViewById(R.id.lyt_parent);
        }
    }

    public interface ItemClickCallback {
        void onItemClick(View v, Quote obj, int position);
    }

    public QuoteListAdapter(Context context, int layoutId, List<Quote> quotes) {
        this.context = context;
        this.favStore = new QuotesDbHelper(this.context);
        this.quotes = quotes;
        layoutRes = layoutId;
    }


    public void setItemClickListener(ItemClickCallback listener) {
        this.listener = listener;
    }

    public QuoteListHolder createHolder(ViewGroup parent, int viewType) {
        return new QuoteListHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    public void bindHolder(final QuoteListHolder holder, final int position) {
        final Quote quote = quotes.get(position);
        holder.quoteView.setText(quote.getBody());
        // The view held as viewsView receives the formatted date and the one held as dateView
        // receives the category name.
        holder.viewsView.setText(NetworkUtils.formatDate(quote.getDate()));
        holder.dateView.setText(quote.getCatName());
        // A color Color.parseColor does not accept, such as a missing one, leaves the card its own.
        try {
            holder.cardView.setBackgroundColor(Color.parseColor(quote.getCatColor()));
        } catch (Exception c) {
            holder.cardView.setBackgroundColor(holder.cardView.getCardBackgroundColor().getDefaultColor());
        }
        // Glide loads the category image into the thumbnail in the background; the row does not
        // wait for it.
        Glide.with(context).load(quote.getCatImg()).into(holder.thumbImage);

        // Icon state is taken from the store on every bind, so a recycled row never keeps the
        // previous quote's heart.
        if (favStore.isFavorite(quote.getId()))
            holder.favIcon.setImageResource(R.drawable.ic_fav_solid);
        else
            holder.favIcon.setImageResource(R.drawable.ic_fav_outline);

        holder.favLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("FAVORITE", "-->" + quote.getId());
                Log.d("FAVORITE", "-->" + favStore.isFavorite(quote.getId()));
                Log.d("FAVORITE", "-->" + position);

                // Unfavoriting deletes the row from the list as well as from the store, while
                // favoriting only swaps the icon.
                if (favStore.isFavorite(quote.getId())) {
                    favStore.deleteFavorite(quote);
                    holder.favIcon.setImageResource(R.drawable.ic_fav_outline);
                    ToastUtils.show(context, context.getResources().getString(R.string.removeFav), Toast.LENGTH_LONG, ToastUtils.WARNING);
                    // position was captured at bind time; removeItem rebinds the rows after it, so
                    // their listeners pick up their new positions.
                    removeItem(position);
                } else {
                    favStore.insertFavorite(quote);
                    holder.favIcon.setImageResource(R.drawable.ic_fav_solid);
                    ToastUtils.show(context, context.getResources().getString(R.string.addFav), Toast.LENGTH_LONG, ToastUtils.SUCCESS);
                }
            }
        });

        holder.makerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityQuotesMaker.class);
                intent.putExtra("Quotes", quote.getBody());
                // NEW_TASK lets the start succeed even when the stored context is not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // adsEnabled is compared with equals on the boxed value, so the maker button is hidden
        // only when it is exactly false.
        if(AppConfig.adsEnabled.equals(false)) {
            holder.makerLayout.setVisibility(View.GONE);
        }

        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quote is read from the list at click time using the position captured at
                // bind time.
                if (listener != null)
                    listener.onItemClick(view, quotes.get(position), position);
            }
        });
    }

    /**
     * After removal the rows from position to the end are rebound. For example, with 5 quotes,
     * removing position 1 leaves 4, so 4 - 1 = 3 rows (positions 1 to 3) are marked changed.
     */
    public void removeItem(int position) {
        quotes.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount()-position);
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    /**
     * The id is just the position, so it shifts whenever a row is removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position; createHolder ignores the type and always inflates the same layout.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

}
