/*
 * Converts dp to pixels by screen density, rounded to nearest, and holds a shared view id counter
 * that starts at 1.
 */
package ads.media;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public final class UiUtils
	{
	public static final AtomicInteger viewIdGenerator = new AtomicInteger(1);

	public static int dpToPx(final int dp, final Context context)
		{
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
		}
	}
