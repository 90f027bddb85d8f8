// Stands in for the ArcGIS Runtime SDK's ArcGISRuntime: it keeps the client ID the app licenses with.
package com.esri.android.runtime;

public class ArcGISRuntime {

	static String clientId;

	public static void setClientId(String id) {
		clientId = id;
	}
}
