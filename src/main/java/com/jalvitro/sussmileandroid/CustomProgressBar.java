/*
 * Shows a modal progress dialog built from the progress layout, with an optional cancel button
 * wired to clickListener. show inflates a fresh view and Dialog on each call unless one is already
 * visible, and dismiss closes it. setProgress rewrites the title with a percentage while the
 * dialog is showing, and the context given to show is kept for the dp and px conversions.
 */
package com.jalvitro.sussmileandroid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

public class CustomProgressBar {

    private Dialog dialog;
    private Button btnCancel;
    private TextView tvTitle;
    /**
     * Read when show builds the cancel button, so it must be assigned before show is called.
     */
    public View.OnClickListener clickListener;
    private Context context;

    public void show(Context context) {
        show(context, null, false);
    }

    public void show(Context context, String title, boolean showsButton) {

        // A visible dialog is left as it is, so a second call with another title or button choice
        // has no effect until dismiss.
        if (dialog != null && dialog.isShowing())
            return;

        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.progress, null);

        tvTitle = view.findViewById(R.id.pgTitle);
        if (title != null) {
            tvTitle.setText(title);
        }

        View card = view.findViewById(R.id.cardView);
        ViewGroup.LayoutParams lp = card.getLayoutParams();

        btnCancel = view.findViewById(R.id.btnCancel);
        if (showsButton) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(clickListener);
            // The card grows from 150dp to 190dp to make room for the button; at density 2.0 that
            // is 380 instead of 300 pixels.
            lp.height = convertDpToPx(190);
        } else {
            btnCancel.setVisibility(View.GONE);
            lp.height = convertDpToPx(150);
        }

        // Colors are ARGB strings: a translucent black backdrop and a slightly less transparent
        // black card.
        view.findViewById(R.id.bgView).setBackgroundColor(Color.parseColor("#60000000"));
        CardView cv = view.findViewById(R.id.cardView);
        cv.setCardBackgroundColor(Color.parseColor("#70000000"));

        ProgressBar pb = view.findViewById(R.id.progressBarHorizontal);
        setColorFilter(
                pb.getIndeterminateDrawable(),
                ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null)
        );

        tvTitle.setTextColor(Color.WHITE);

        dialog = new Dialog(context, R.style.CustomProgressBarTheme);
        dialog.setContentView(view);
        dialog.show();
    }

    private void setColorFilter(Drawable drawable, int color) {
        // API 29 and up use BlendModeColorFilter and older versions use the PorterDuff overload;
        // both tint the indeterminate drawable with SRC_ATOP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            drawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_ATOP));
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void dismiss() {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setProgress(int progress) {
        // Ignored when no dialog is showing; otherwise the title becomes a fixed prefix plus the
        // percent, so 40 gives the prefix followed by "40%".
        if(dialog == null || !dialog.isShowing()) return;
        String prgValue = "印刷中... " + String.valueOf(progress) + "%";
        Log.v("print", prgValue);
        tvTitle.setText(prgValue);
    }

    private int convertPxToDp(int px) {
        return (int) ((px / context.getResources()
                .getDisplayMetrics().density) + 0.5);
    }

    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds positive
     * values: 190dp at density 1.75 is 332.5, and adding 0.5 gives 333.
     */
    public int convertDpToPx(int dp) {
        return (int) ((dp * context.getResources()
                .getDisplayMetrics().density) + 0.5);
    }
}
