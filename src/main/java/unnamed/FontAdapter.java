/*
 * Lists font file names, draws each row's label in its own typeface loaded from the app's font
 * assets, and highlights one selected row. onAttachedToRecyclerView must run before any click,
 * because onClick looks up positions through the stored RecyclerView. A click repaints the old
 * selection if it is on screen, reports the new position to the listener and paints the tapped
 * row. Rows bound later take their colour from selectedPosition.
 */
package unnamed;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrovex.quotes.R;

public class FontAdapter extends EmptyBaseAdapter<FontAdapter.FontViewHolder> implements View.OnClickListener {


    private AssetManager assets;

    Activity activity;
    String[] fonts;
    FontCallbacks.OnFontSelectListener listener;
    /**
     * Starts at 0, so the first font is highlighted before any click.
     */
    int selectedPosition;
    View selectedView;
    int normalColor;
    int selectedColor;
    RecyclerView recyclerView;

    @Override
    public int getItemCount() {
        return fonts.length;
    }

    public FontAdapter(Activity activity, String[] fonts, FontCallbacks.OnFontSelectListener listener, int normalColor, int selectedColor) {
        this.activity = activity;
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.fonts = fonts;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(FontViewHolder fontViewHolder, int position) {
        String fontName = fonts[position];
        fontViewHolder.applyFont(fontName);
        if (selectedPosition == position) {
            fontViewHolder.itemView.setBackgroundColor(selectedColor);
        } else {
            fontViewHolder.itemView.setBackgroundColor(normalColor);
        }

    }

    @Override
    public void onClick(View v) {
        int position = recyclerView.getChildAdapterPosition(v);
        // findViewHolderForAdapterPosition returns null when the old selection is off screen; that
        // row gets the normal colour from onBindViewHolder when it scrolls back into view.
        RecyclerView.ViewHolder selectedHolder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (selectedHolder != null) {
            View view = selectedHolder.itemView;
            if (view != null)
                view.setBackgroundColor(normalColor);
        }
        // The listener hears the new position before selectedPosition changes.
        listener.onSelect(position);
        selectedPosition = position;
        v.setBackgroundColor(selectedColor);
        selectedView = v;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, null);
        FontViewHolder fontViewHolder = new FontViewHolder(view);
        fontViewHolder.setListener(listener);
        // The adapter itself is the click handler for every row, and it works out the row from the
        // clicked view.
        view.setOnClickListener(this);
        return fontViewHolder;
    }


    public class FontViewHolder extends RecyclerView.ViewHolder {
        private String fontName;

        public TextView fontView;
        FontCallbacks.OnFontSelectListener listener;

        public FontViewHolder(View itemView) {
            super(itemView);
            fontView = itemView.findViewById(R.id.tv_font);
        }

        public void setListener(FontCallbacks.OnFontSelectListener listener) {
            this.listener = listener;
        }

        /**
         * Fonts load from the assets folder under "font/", so a name of "a.ttf" reads the asset
         * "font/a.ttf"; the same name becomes the row text.
         */
        public void applyFont(String fontName) {
            this.fontName = fontName;
            assets = activity.getAssets();
            Typeface customFont = Typeface.createFromAsset(assets, "font/"+ this.fontName);
            fontView.setTypeface(customFont);
            fontView.setText(this.fontName);

        }
    }

}
