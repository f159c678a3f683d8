/*
 * Builds the whole dialog in code: a vertical list inside a ScrollView, with each scheme's name
 * above rows of equal-width swatches. setColors and setTitle must be called before the dialog is
 * shown, because onCreateDialog iterates the scheme array directly. A tapped swatch yields its
 * colour as an int, a #RRGGBB string and an rgb() string, which are passed to the host with the
 * swatch's name.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows each colour scheme as its name over a square grid of swatches. A tapped swatch is reported
 * to the host activity, which must implement OnColorSelectListener, and the dialog closes.
 */
public class ColorPickerDialog extends DialogFragment {

    /**
     * name is the scheme name plus the swatch's 1-based index.
     */
    public interface OnColorSelectListener {
        void onColorSelected(int color, String name, String hex, String css);
    }

    private ColorScheme[] colors;
    private String title;

    public void setColors(ColorScheme[] colors) {
        this.colors = colors;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The schemes live only in fields, so the fragment is kept across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(dp(16), dp(8), dp(16), dp(8));

        for (ColorScheme scheme : colors) {
            TextView label = new TextView(context);
            label.setText(scheme.getName());
            label.setPadding(0, dp(8), 0, dp(4));
            list.addView(label);

            int[] schemeColors = scheme.getColors();
            // The column count is the square root of the colour count, rounded up: 10 colours give
            // ceil(3.16) = 4, so rows of 4, 4 and 2.
            int columns = (int) Math.ceil(Math.sqrt(schemeColors.length));
            LinearLayout row = null;
            for (int i = 0; i < schemeColors.length; i++) {
                // A new row starts at each multiple of columns; index 0 always opens one, so row
                // is set before its first use.
                if (i % columns == 0) {
                    row = new LinearLayout(context);
                    // weightSum is the full column count even for a short last row, so its
                    // swatches keep the width of the rows above and leave a gap at the end.
                    row.setWeightSum(columns);
                    list.addView(row);
                }
                // A width of zero with weight 1 divides the row evenly; the height is a fixed 32
                // dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(32), 1f);
                params.setMargins(dp(1), dp(1), dp(1), dp(1));
                row.addView(swatch(context, schemeColors[i], scheme.getName() + " " + (i + 1)), params);
            }
        }

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        return new AlertDialog.Builder(context).setTitle(title).setView(scrollView).create();
    }

    private View swatch(Context context, final int color, final String name) {
        View view = new View(context);
        view.setBackgroundColor(color);
        view.setContentDescription(name);
        // The handler casts the host activity to OnColorSelectListener, so a host that does not
        // implement it throws ClassCastException on the first tap.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Masking drops the alpha byte so the text is always six hex digits: 0xFF2196F3
                // gives #2196F3.
                String hex = String.format("#%06X", color & 0xFFFFFF);
                String css = "rgb(" + Color.red(color) + ", " + Color.green(color) + ", "
                        + Color.blue(color) + ")";
                ((OnColorSelectListener) getActivity()).onColorSelected(color, name, hex, css);
                dismiss();
            }
        });
        return view;
    }

    private int dp(int value) {
        // Converts dp to pixels at the screen density and rounds: 16 dp at density 2.75 gives 44
        // px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
