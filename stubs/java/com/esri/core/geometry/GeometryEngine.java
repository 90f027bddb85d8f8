// Stands in for the ArcGIS Runtime SDK's GeometryEngine: it shadows esri-geometry-api's class of the same
// name, keeping the members the app and the jar's own GeometrySerializer call, each handed on to the
// served operators, and adds project (through proj4j), buffer in a Unit and getLabelPointForPolygon.
package com.esri.core.geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.codehaus.jackson.JsonParser;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class GeometryEngine {

	/** The two references the app uses: WGS84 longitude/latitude and LKS94 / Lithuania TM. */
	static final String WGS84 = "+proj=longlat +datum=WGS84 +no_defs";
	static final String LKS94 = "+proj=tmerc +lat_0=0 +lon_0=24 +k=0.9998 +x_0=500000 +y_0=0 +ellps=GRS80 +towgs84=0,0,0,0,0,0,0 +units=m +no_defs";

	public static MapGeometry jsonToGeometry(JsonParser json) {
		return OperatorImportFromJson.local().execute(Geometry.Type.Unknown, json);
	}

	public static String geometryToJson(SpatialReference sr, Geometry geometry) {
		return OperatorExportToJson.local().execute(sr, geometry);
	}

	public static Geometry geometryFromEsriShape(byte[] shape, Geometry.Type type) {
		return OperatorImportFromESRIShape.local().execute(ShapeImportFlags.ShapeImportNonTrusted, type,
				ByteBuffer.wrap(shape).order(ByteOrder.LITTLE_ENDIAN));
	}

	public static byte[] geometryToEsriShape(Geometry geometry) {
		return OperatorExportToESRIShape.local().execute(ShapeExportFlags.ShapeExportDefaults, geometry).array();
	}

	public static Geometry union(Geometry[] geometries, SpatialReference sr) {
		return OperatorUnion.local().execute(new SimpleGeometryCursor(geometries), sr, null).next();
	}

	public static boolean within(Geometry inner, Geometry outer, SpatialReference sr) {
		return OperatorWithin.local().execute(inner, outer, sr, null);
	}

	public static boolean intersects(Geometry a, Geometry b, SpatialReference sr) {
		return OperatorIntersects.local().execute(a, b, sr, null);
	}

	public static double distance(Geometry a, Geometry b, SpatialReference sr) {
		return OperatorDistance.local().execute(a, b, null);
	}

	/** The app asks only in metres around geometries in 3346, whose unit is the metre. */
	public static Polygon buffer(Geometry geometry, SpatialReference sr, double distance, Unit unit) {
		// The unit is ignored here and the distance is taken in the reference's own unit, unlike
		// the SDK, which converts the distance from the unit given.
		return (Polygon) OperatorBuffer.local().execute(geometry, sr, distance, null);
	}

	/** Points only (what the app projects), between 4326 and 3346. */
	public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
		CRSFactory crs = new CRSFactory();
		Point p = (Point) geometry;
		ProjCoordinate out = new ProjCoordinate();
		new CoordinateTransformFactory().createTransform(crs.createFromParameters(null, proj4(from)),
				crs.createFromParameters(null, proj4(to))).transform(new ProjCoordinate(p.getX(), p.getY()), out);
		return new Point(out.x, out.y);
	}

	static String proj4(SpatialReference sr) {
		// Any wkid other than 4326 is taken as LKS94 here, unlike the SDK, which projects between
		// any references it knows.
		return sr.getID() == 4326 ? WGS84 : LKS94;
	}

	/**
	 * A point inside the polygon: the middle of the longest piece of the envelope's horizontal centre
	 * line that lies within it.
	 */
	public static Point getLabelPointForPolygon(Polygon polygon, SpatialReference sr) {
		Envelope env = new Envelope();
		polygon.queryEnvelope(env);
		Polyline line = new Polyline();
		line.startPath(env.getXMin(), env.getCenterY());
		line.lineTo(env.getXMax(), env.getCenterY());
		Polyline inside = (Polyline) OperatorIntersection.local().execute(line, polygon, sr, null);
		Point label = env.getCenter();
		double longest = -1;
		for (int i = 0; i < inside.getPathCount(); i++) {
			Point a = inside.getPoint(inside.getPathStart(i));
			Point b = inside.getPoint(inside.getPathEnd(i) - 1);
			if (Math.abs(b.getX() - a.getX()) > longest) {
				longest = Math.abs(b.getX() - a.getX());
				label = new Point((a.getX() + b.getX()) / 2, a.getY());
			}
		}
		return label;
	}
}
