/* Stand-in for the Mi ad SDK (not the real SDK): the ad is a plain full-screen dialog saying "AD". */
package com.xiaomi.ad.mediation.fullscreen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MMFullScreenAd {
    private final Context mContext;

    MMFullScreenAd(Context context) {
        mContext = context;
    }

    public void showAd(final FullScreenAdInteractionListener listener) {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFF1E88E5);
        Button close = new Button(mContext);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listener.onAdClosed();
            }
        });
        TextView ad = new TextView(mContext);
        ad.setText("AD");
        ad.setTextSize(48);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAdClicked();
            }
        });
        layout.addView(close);
        layout.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        listener.onAdShown();
    }

    public interface FullScreenAdInteractionListener {
        void onAdShown();

        void onAdClicked();

        void onAdClosed();
    }
}
