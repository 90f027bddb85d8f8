/*
 * Copies the values of one Esri route direction into final fields once, at construction, giving a
 * serializable step that other code reads through public fields.
 */
package lt.norvedex.hnitbaltic.mapslt.models;

import com.esri.core.geometry.Geometry;
import com.esri.core.tasks.na.RouteDirection;
import com.esri.core.tasks.na.RouteManeuverType;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable copy of the data of an Esri route direction.
 */
public class CustomRouteDirection implements Serializable {

	private static final long serialVersionUID = 1L;

	public final Geometry geometry;

	public final String text;

	public final RouteManeuverType maneuverType;

	public final double distance;

	public final double minutes;

	public final Date eta;

	/**
	 * A null direction throws NullPointerException at the first getter.
	 */
	public CustomRouteDirection(RouteDirection esriDirection) {
		geometry = esriDirection.getGeometry();
		text = esriDirection.getText();
		maneuverType = esriDirection.getManeuver();
		distance = esriDirection.getLength();
		minutes = esriDirection.getMinutes();
		eta = esriDirection.getEta();
	}
}
