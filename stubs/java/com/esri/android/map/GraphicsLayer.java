// Stands in for the ArcGIS Runtime SDK's GraphicsLayer: it keeps the graphics added to it.
package com.esri.android.map;

import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphicsLayer extends Layer {

	final List<Graphic> graphics = new ArrayList<Graphic>();

	public void addGraphic(Graphic graphic) {
		graphics.add(graphic);
	}

	public void addGraphics(Graphic[] graphics) {
		this.graphics.addAll(Arrays.asList(graphics));
	}

	public void removeAll() {
		graphics.clear();
	}

	public int getNumberOfGraphics() {
		return graphics.size();
	}
}
