package app.notify;

import android.os.Build;

public final class AppUtils
	{
	// Video plays into a TextureView, there from API 14 on.
	public static boolean isVideoPlayerAvailable()
		{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		}
	}
