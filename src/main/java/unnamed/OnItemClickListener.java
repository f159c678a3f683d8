/*
 * Callback interface that reports a tapped view and its position.
 */
package unnamed;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
