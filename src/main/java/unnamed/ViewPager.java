/*
 * Extends the support pager with three additions. addView marks any child that implements Decor as
 * a decor view before the base class adds it. setInternalPageChangeListener and
 * setOnAdapterChangeListener each hold at most one listener and remove the earlier one before
 * registering a new one. The adapter listener is wrapped to drop the pager argument.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The support ViewPager with what DrawableTitleStrip uses: children implementing Decor are laid
 * out as decor, one internal page-change listener and one two-argument adapter-change listener.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    /**
     * Marks a child view as pager decor (like PagerTitleStrip): it is not a page.
     */
    public interface Decor {
    }

    public interface OnAdapterChangeListener {
        void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter);
    }

    private OnPageChangeListener internalPageChangeListener;
    private android.support.v4.view.ViewPager.OnAdapterChangeListener adapterChangeListener;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children may arrive with plain ViewGroup params; generateLayoutParams converts them to
        // the pager's LayoutParams so the cast to LayoutParams holds.
        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        ((LayoutParams) params).isDecor |= child instanceof Decor;
        // The flag is set before super.addView so the base class treats the child as decor from
        // the start; |= keeps a flag that is already set in the params.
        super.addView(child, index, params);
    }

    public void setInternalPageChangeListener(OnPageChangeListener listener) {
        // Removing the previous listener first makes a second call replace it rather than add
        // another; passing null just clears it.
        if (internalPageChangeListener != null) {
            removeOnPageChangeListener(internalPageChangeListener);
        }
        internalPageChangeListener = listener;
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    public void setOnAdapterChangeListener(final OnAdapterChangeListener listener) {
        if (adapterChangeListener != null) {
            // The stored wrapper, not the caller's listener, is what was registered, so the
            // wrapper is what gets removed.
            removeOnAdapterChangeListener(adapterChangeListener);
            adapterChangeListener = null;
        }
        if (listener != null) {
            adapterChangeListener = new android.support.v4.view.ViewPager.OnAdapterChangeListener() {
                @Override
                public void onAdapterChanged(android.support.v4.view.ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
                    // The pager argument is dropped to fit the two-argument interface.
                    listener.onAdapterChanged(oldAdapter, newAdapter);
                }
            };
            addOnAdapterChangeListener(adapterChangeListener);
        }
    }
}
