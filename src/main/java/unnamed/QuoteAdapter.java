/*
 * Renders quote cards and handles their buttons. Each bind fills in the text, views count, date, a
 * review glyph and the category colour and image, and it sets the favourite icon from
 * QuotesDbHelper, whose table the favourite button toggles. Other buttons copy the body, open
 * ActivityQuotesMaker with it, or report the tap through OnQuoteClickListener. The quote list is
 * shared with the caller and grows through addQuotes, which the caller must follow with a notify
 * call.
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

public class QuoteAdapter extends RecyclerView.Adapter<QuoteAdapter.QuoteViewHolder> {

    public interface OnQuoteClickListener {
        void onQuoteClick(View view, Quote quote, int pos);
    }


    private int layoutId;
    private List<Quote> quotes;
    private Context context;
    private OnQuoteClickListener listener;
    /**
     * Opened once per adapter; its constructor gets a writable database at once.
     */
    private QuotesDbHelper favoritesDb;

    public QuoteAdapter(Context context, int layoutId, List<Quote> quotes) {
        this.context = context;
        this.quotes = quotes;
        this.layoutId = layoutId;
        favoritesDb = new QuotesDbHelper(context);
    }

    public void setOnQuoteClickListener(OnQuoteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public QuoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new QuoteViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final QuoteViewHolder holder, final int position) {
        // q is captured by the button handlers below, while the parent click reads
        // quotes.get(position) when it is tapped.
        final Quote q = quotes.get(position);

        holder.quoteView.setText(q.getBody());
        // Joins the views label and the count with a space, as "Views 12" if the label reads
        // Views.
        holder.viewsView.setText(context.getResources().getString(R.string.views) +" " + q.getViews());
        holder.dateView.setText(NetworkUtils.formatDate(q.getDate()));
        // getReview() must not be null. "1" shows poaView and hides aopView, and either way
        // smileView gets one of two fixed glyph strings.
        if (q.getReview().equals("1")){
            holder.poaView.setVisibility(View.VISIBLE);
            holder.aopView.setVisibility(View.GONE);
            holder.smileView.setText("\uD83D\uDE42");


        }else {
            holder.smileView.setText("\uD83D\uDE1E");
            }
        // A category colour that Color.parseColor does not accept, such as a missing one, leaves
        // the card its own colour.
        try {
            holder.cardView.setBackgroundColor(Color.parseColor(q.getCatColor()));
        } catch (Exception c) {
            holder.cardView.setBackgroundColor(holder.cardView.getCardBackgroundColor().getDefaultColor());
        }
        Log.w("my","img Path:-"+q.getCatImg());


        // Glide loads the category image asynchronously into the card's ImageView, tied to the
        // lifecycle of context.
        Glide.with(context)
                .load(q.getCatImg())
                .into(holder.imageView);

        // The icon reflects the favourites table as it stands at bind time.
        if (favoritesDb.isFavorite(q.getId()))
            holder.favIcon.setImageResource(R.drawable.ic_fav_solid);
        else
            holder.favIcon.setImageResource(R.drawable.ic_fav_outline);
        holder.favButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler asks the database again instead of reading the icon, so a change
                // made since binding is honoured: a stored quote is removed and shown outlined,
                // and any other quote is inserted and shown solid.
                if (favoritesDb.isFavorite(q.getId())) {
                    favoritesDb.deleteFavorite(q);
                    holder.favIcon.setImageResource(R.drawable.ic_fav_outline);
                    ToastUtils.show(context, context.getResources().getString(R.string.removeFav), Toast.LENGTH_LONG, ToastUtils.WARNING);

                } else {
                favoritesDb.insertFavorite(q);
                holder.favIcon.setImageResource(R.drawable.ic_fav_solid);
                    ToastUtils.show(context, context.getResources().getString(R.string.addFav), Toast.LENGTH_LONG, ToastUtils.SUCCESS);
        }
            }
        });


        holder.makerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, ActivityQuotesMaker.class);
                intent.putExtra("Quotes",q.getBody());
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity,
                // such as an application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        holder.copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.copyText(context,q.getBody());
                ToastUtils.show(context, context.getResources().getString(R.string.copy), Toast.LENGTH_LONG, ToastUtils.SUCCESS);

            }
        });
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    // Reads the list at tap time at the bound position, and runs only when a
                    // listener is set.
                    listener.onQuoteClick(v, quotes.get(position), position);
                }
            }
        });

        // Only a false adsEnabled hides the maker button; otherwise its visibility stays as the
        // layout sets it.
        if (AppConfig.adsEnabled.equals(false))
        {
            holder.makerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id follows its place in the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder recycled for this type only rebinds the
        // same position.
        return position;
    }

    public void addQuotes(List<Quote> quotes){
        // Appends to the list given to the constructor without notifying RecyclerView; the caller
        // must call a notify method for the new rows to show.
        this.quotes.addAll(quotes);
    }

    public class QuoteViewHolder extends RecyclerView.ViewHolder {

        View parentLayout;
        TextView quoteView;
        TextView viewsView;
        TextView dateView;
        ImageView imageView;
        ImageView favIcon;
        TextView poaView;
        TextView aopView;
        TextView smileView;
        ProgressBar progressBar;
        LinearLayout favButtonLayout,makerLayout,copyLayout;
        CardView cardView;

        /**
         * Looks up each child view once, so binding does not have to search the view tree again.
         */
        public QuoteViewHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.date);
            aopView = itemView.findViewById(R.id.aop);
            poaView = itemView.findViewById(R.id.poa);
            smileView = itemView.findViewById(R.id.smile);
            viewsView = itemView.findViewById(R.id.views);
            quoteView = itemView.findViewById(R.id.quote);
            imageView = itemView.findViewById(R.id.image);
            favButtonLayout = itemView.findViewById(R.id.LyFav);
            favIcon = itemView.findViewById(R.id.fav);
            makerLayout = itemView.findViewById(R.id.QMaker);
            copyLayout = itemView.findViewById(R.id.Copy);
            cardView = itemView.findViewById(R.id.card);
            progressBar = itemView.findViewById(R.id.progressbar);
            parentLayout = itemView.findViewById(R.id.lyt_parent);
        }
    }

}
