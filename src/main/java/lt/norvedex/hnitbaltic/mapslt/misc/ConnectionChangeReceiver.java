/*
 * Broadcast receiver that, on each delivered intent, gets the system connectivity service and
 * queries the active network and the mobile network state.
 */
package lt.norvedex.hnitbaltic.mapslt.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {

		final ConnectivityManager check = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		check.getActiveNetworkInfo();

		check.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	}
}
