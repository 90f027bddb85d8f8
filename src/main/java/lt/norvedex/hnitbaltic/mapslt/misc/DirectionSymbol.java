/*
 * Builds the map marker for one step of a route. A middle marker sits at the step's first point,
 * and an arrow with a background points along the step's first segment. After the first step, an
 * end marker also points along the last segment of the previous step. All parts are stacked in one
 * composite symbol.
 */
package lt.norvedex.hnitbaltic.mapslt.misc;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.symbol.CompositeSymbol;
import com.esri.core.symbol.MarkerSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;

import java.util.List;

import lt.norvedex.hnitbaltic.mapslt.MainActivity;
import lt.norvedex.hnitbaltic.mapslt.R;
import lt.norvedex.hnitbaltic.mapslt.models.CustomRouteDirection;

public class DirectionSymbol {

	MainActivity activity;
	List<CustomRouteDirection> directions;

	public DirectionSymbol(MainActivity activity,
			List<CustomRouteDirection> directions) {
		super();
		this.activity = activity;
		this.directions = directions;
	}

	// Get a symbol for connected set of directions.
	// Arrow - from the current marker to the next one;
	// Old arrow - from the previous marker to the current one;
	public CompositeSymbol getDirectionSymbol(int pos) {
		CompositeSymbol directionSymbol;

		if (directions == null)
			return null;
		else
			directionSymbol = new CompositeSymbol();

		// pos must be a valid index, and the step's geometry must be a polyline with at least two
		// points, since points 0 and 1 are read.
		CustomRouteDirection nextDir;
		CustomRouteDirection previousDir;

		MarkerSymbol middleMarkerSymbol = null;
		MarkerSymbol endMarkerSymbol = null;
		MarkerSymbol arrowBgSymbol = null;
		MarkerSymbol arrowSymbol = null;
		Point p1 = null;

		// D0
		nextDir = directions.get(pos);

		// D0
		p1 = ((Polyline) nextDir.geometry).getPoint(0);

		// D0 => M0
		if (nextDir != null)
			middleMarkerSymbol = new PictureMarkerSymbol(activity, activity
					.getResources().getDrawable(
							R.drawable.direction_symbol_middle_s));

		// D0 => X n-1
		if (pos > 0) {
			// The previous polyline needs at least two points: its second-to-last point to p1
			// gives the heading the route arrives with.
			if ((previousDir = directions.get(pos - 1)) != null) {
				endMarkerSymbol = new PictureMarkerSymbol(activity, activity
						.getResources().getDrawable(
								R.drawable.direction_symbol_end_s));
				Polyline polyLine = (Polyline) previousDir.geometry;
				int pointCount = polyLine.getPointCount();
				// [][][](D-1)______[]...(P0)
				Point p2 = polyLine.getPoint(pointCount - 2);

				endMarkerSymbol.setAngle(getAngle(p2, p1));
				endMarkerSymbol.setOffsetX(0);
				// Shifted by half its height with the opposite sign to the arrow offsets below, so
				// the end marker and the arrow sit on opposite sides of the step point.
				endMarkerSymbol.setOffsetY(-1
								* ((PictureMarkerSymbol) endMarkerSymbol)
										.getHeight() / 2);
			}
		}
		// D0
		// [](P0)______[](P1)...
		if (nextDir.geometry != null) {
			arrowSymbol = new PictureMarkerSymbol(activity, activity
					.getResources().getDrawable(
							R.drawable.direction_symbol_arrow_s));
			arrowBgSymbol = new PictureMarkerSymbol(activity, activity
					.getResources().getDrawable(
							R.drawable.direction_symbol_arrow_bg_s));

			Point p2 = ((Polyline) nextDir.geometry).getPoint(1);

			// Both arrow layers share the heading from the step's first point to its second.
			arrowBgSymbol.setAngle(getAngle(p1, p2));
			arrowSymbol.setAngle(getAngle(p1, p2));

			arrowSymbol.setOffsetX(0);
			arrowSymbol.setOffsetY(((PictureMarkerSymbol) arrowSymbol).getHeight() / 2);
			arrowBgSymbol.setOffsetX(0);
			arrowBgSymbol.setOffsetY(1 * ((PictureMarkerSymbol) arrowBgSymbol)
							.getHeight() / 2);
		}

		// Parts are added background first and arrow last; the end marker is kept only when an
		// arrow was made.
		if (arrowBgSymbol != null) {
			directionSymbol.add(arrowBgSymbol);
		}
		if (middleMarkerSymbol != null) {
			directionSymbol.add(middleMarkerSymbol);
		}
		if (endMarkerSymbol != null && arrowSymbol != null) {
			directionSymbol.add(endMarkerSymbol);
		}
		if (arrowSymbol != null) {
			directionSymbol.add(arrowSymbol);
		}
		return directionSymbol;
	}

	/**
	 * Rotates (x, y) counterclockwise about the origin: (1, 0) by 90 gives about (0, 1).
	 */
	private Point rotateCGPoint(double x, double y, double degrees) {
		double alpha = degrees * Math.PI / 180.0;
		double sinAlpha = Math.sin(alpha);
		double cosAlpha = Math.cos(alpha);

		double rx = x * cosAlpha - y * sinAlpha;
		double ry = x * sinAlpha + y * cosAlpha;

		return new Point(rx, ry);
	}

	/**
	 * Returns the heading from p1 to p2 in degrees clockwise from the +y axis, in (-180, 180]:
	 * east is 90, north 0, south -180. Coincident points give NaN, since deltaX / h is 0/0.
	 */
	private float getAngle(Point p1, Point p2) {
		float angle = 0;
		double deltaX = p2.getX() - p1.getX();
		double deltaY = p2.getY() - p1.getY();
		double h = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		if (h > -1) {
			double degrees = 90 - 180.0 * Math.acos(deltaX / h) / Math.PI;
			if (deltaY < 0) {
				// For a negative deltaY the value is mirrored: deltaX = 1, deltaY = -1 gives 45,
				// then 180 - 45 = 135.
				degrees = (degrees > 0 ? 180 : -180) - degrees;
			}
			angle = (float) degrees;
		}
		return angle;
	}

}
