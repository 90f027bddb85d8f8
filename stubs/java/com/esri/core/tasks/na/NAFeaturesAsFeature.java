// Stands in for the ArcGIS Runtime SDK's NAFeaturesAsFeature: the stops given as features.
package com.esri.core.tasks.na;

import com.esri.core.map.Graphic;

public class NAFeaturesAsFeature {

	Graphic[] features;

	public void setFeatures(Graphic[] features) {
		this.features = features;
	}
}
