/*
 * Sends the stat urls to callback once the ad has stayed viewable for viewabilityData
 * milliseconds. Every visibility change cancels the pending report and, while tracking holds,
 * posts a new one to the main looper. The report clears tracking, so it runs at most once, and
 * stopTracking cancels it outright.
 */
package ads.media;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BannerStatTracker implements ViewabilityView.ViewabilityListener
	{
	public Callback callback;
	private final int viewabilityData;
	private boolean tracking;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable report;

	public BannerStatTracker(final List<String> statHolder, final int viewabilityData, final boolean noVideo)
		{
		this.viewabilityData = viewabilityData;
		// With noVideo false, tracking starts off and this class never posts a report.
		tracking = noVideo;
		report = () ->
			{
			tracking = false;
			if (callback != null)
				{
				callback.onStats(statHolder);
				}
			};
		}

	@Override
	public void onViewabilityChanged(final boolean viewable)
		{
		handler.removeCallbacks(report);
		if (viewable && tracking)
			{
			handler.postDelayed(report, viewabilityData);
			}
		}

	public void stopTracking()
		{
		tracking = false;
		handler.removeCallbacks(report);
		}

	public interface Callback
		{
		void onStats(List<String> stats);
		}
	}
