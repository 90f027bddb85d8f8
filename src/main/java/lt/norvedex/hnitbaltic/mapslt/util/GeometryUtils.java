/*
 * Provides shared geometry helpers: the centre of a geometry's bounding envelope, a middle vertex
 * of a polyline, and a regular polygon approximating a circle. It also holds a Jackson (codehaus)
 * serializer and deserializer pair that stores a MapGeometry as one JSON object in the Esri
 * geometry form, with its spatial reference, through GeometryEngine.
 */
package lt.norvedex.hnitbaltic.mapslt.util;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Class that provide functionality for Geometry its serialization and deserialization
 */
public class GeometryUtils {
    /**
     * Returns the centre of the bounding envelope, not the centroid, so for an L-shaped polygon
     * the point can fall outside the shape.
     */
    public static Point getCenter(Geometry geometry) {
        Envelope envelope = new Envelope();
        geometry.queryEnvelope(envelope);
        return envelope.getCenter();
    }

    public static Point getMiddleSegment(Polyline polyline){
        // Half the segment count, by integer division, is used as a vertex index: with 5 segments
        // (6 points) this returns point 2.
        return polyline.getPoint(polyline.getSegmentCount() / 2);
    }

    public static class MapGeometrySerializer extends JsonSerializer<MapGeometry>{
        @Override
        public void serialize(MapGeometry mapGeometry, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
            jsonGenerator.writeStartObject();
            String geometryJson = GeometryEngine.geometryToJson(mapGeometry.getSpatialReference(), mapGeometry.getGeometry());
            // The outer braces of the engine's JSON are cut off so its fields are written raw
            // inside the object the generator has already opened, which keeps the generator's
            // start and end calls balanced.
            geometryJson = geometryJson.substring(1, geometryJson.length() - 1);
            jsonGenerator.writeRaw(geometryJson);
            jsonGenerator.writeEndObject();
        }
    }

    public static class MapGeometryDeserializer extends JsonDeserializer<MapGeometry>{
        @Override
        public MapGeometry deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
            return GeometryEngine.jsonToGeometry(jsonParser);
        }
    }

    /**
     * Builds n vertices at distance rad around p, in p's coordinate units, starting at angle 0 and
     * going counter-clockwise. For example, n=4 and rad=10 around (0,0) gives about (10,0),
     * (0,10), (-10,0) and (0,-10).
     */
    public static Polygon makeCircle(Point p, double rad, int n) {
        if (n < 3) {
            throw new IllegalArgumentException("pointCount must be equal to or greater than 3.");
        }
        Polygon poly = new Polygon();
        double step = 2 * Math.PI / n;
        double theta = 0;
        Point ptemp = new Point();
        double ptX, ptY;
        ptX = p.getX() + Math.cos(theta) * rad;
        ptY = p.getY() + Math.sin(theta) * rad;
        ptemp.setXY(ptX, ptY);
        poly.startPath(ptemp);
        // The first vertex is placed before the loop, which adds the remaining n-1.
        for (int i = 1; i <= n - 1; i++) {
            theta = step * i;
            ptX = p.getX() + Math.cos(theta) * rad;
            ptY = p.getY() + Math.sin(theta) * rad;
            ptemp.setEmpty();
            ptemp.setXY(ptX, ptY);
            poly.lineTo(ptemp);
        }
        // Closing adds a last segment back to the first vertex, so the ring has n segments.
        poly.closePathWithLine();
        return poly;
    }
}
