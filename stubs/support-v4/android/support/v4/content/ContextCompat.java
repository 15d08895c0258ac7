// Stand-in for android.support.v4.content.ContextCompat (Android support library v4): hands on to the framework Context.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        // This stub always calls Context.getDrawable; the support library falls back to the
        // resources before API 21.
        return context.getDrawable(id);
    }
}
