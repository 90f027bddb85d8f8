// Stands in for the ArcGIS Runtime SDK's GroupLayer: it keeps its layers in order.
package com.esri.android.map;

import java.util.ArrayList;
import java.util.List;

public class GroupLayer extends Layer {

	final List<Layer> layers = new ArrayList<Layer>();

	public void addLayer(Layer layer) {
		layers.add(layer);
	}

	public void removeAll() {
		layers.clear();
	}

	public Layer[] getLayers() {
		return layers.toArray(new Layer[0]);
	}
}
