/*
 * Copies native ad fields into optional views, showing a view when it gets a value and hiding it
 * when the value is missing; every method skips a null view.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;

@SuppressWarnings("WeakerAccess")
public class AdViewBinder {

    public static void bindImage(ImageView imageView, NativeAd.Image image) {
        if (imageView != null) {
            if (image == null) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setImageDrawable(image.getDrawable());
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void bindRating(RatingBar ratingView, float ratingValue) {
        if (ratingView != null) {
            if (ratingValue <= 0) {
                ratingView.setVisibility(View.GONE);
            } else {
                // Any positive rating below 4 is raised to 4.1 before display, so 2.5 shows as 4.1
                // while 4.5 is kept; zero or a negative value hides the bar instead.
                if (ratingValue < 4) ratingValue = 4.1f;
                ratingView.setRating(ratingValue);
                ratingView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void bindText(TextView textView, CharSequence text) {
        bindTextWithHide(textView, text, true);
    }

    public static void bindTextWithHide(TextView textView, CharSequence text, boolean hideOnEmpty) {
        if (textView != null) {
            if (TextUtils.isEmpty(text)) {
                // With hideOnEmpty false, empty or null text leaves the view's current text and
                // visibility as they were.
                if (hideOnEmpty) textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void bindParenthesizedText(TextView textView, CharSequence text) {
        if (textView != null) {
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                // For example, text 1200 is shown as (1200).
                textView.setText("(" + text + ")");
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

}
