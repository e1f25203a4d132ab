/* Stand-in for the Mi ad SDK (not the real SDK): the ad is a plain blue view saying "AD". */
package com.xiaomi.ad.mediation.template;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdError;

public class MMTemplateAd {
    private final ViewGroup mContainer;
    private TextView mView;

    MMTemplateAd(ViewGroup container) {
        mContainer = container;
    }

    public void showAd(final TemplateAdInteractionListener listener) {
        mView = new TextView(mContainer.getContext());
        mView.setText("AD");
        mView.setTextColor(Color.WHITE);
        mView.setBackgroundColor(0xFF1E88E5);
        mView.setGravity(Gravity.CENTER);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAdClicked();
            }
        });
        // This stub always adds a fixed view 50 dp high at 32:5 (at density 2: 640 by 100 px), not
        // the real SDK's loaded creative.
        int height = (int) (50 * mContainer.getResources().getDisplayMetrics().density);
        mContainer.addView(mView, new ViewGroup.LayoutParams(height * 32 / 5, height));
        listener.onAdLoaded();
        listener.onAdShow();
    }

    public void destroy() {
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    public interface TemplateAdInteractionListener {
        void onAdLoaded();

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFailed();

        void onError(MMAdError error);
    }
}
