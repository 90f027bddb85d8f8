// Stands in for the ArcGIS Runtime SDK's MapView: an Android View (inflated from fragment_map) that keeps
// the map's layers, extent (a centre and metres per pixel), scale and rotation in LKS94 (3346) and calls
// the app's listeners; the renderer is not rebuilt, nothing is drawn.
package com.esri.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	/** Scale counts screen pixels at 96 dots an inch of 0.0254 m. */
	static final double METRES_PER_PIXEL_AT_SCALE_1 = 0.0254 / 96;

	final List<Layer> layers = new ArrayList<Layer>();
	final SpatialReference spatialReference = SpatialReference.create(3346);
	Point center = new Point(0, 0);
	/** Map metres per screen pixel. */
	double resolution = 1;
	double rotationAngle;
	LocationDisplayManager locationDisplayManager;
	OnStatusChangedListener onStatusChangedListener;
	OnZoomListener onZoomListener;
	OnPanListener onPanListener;
	OnPinchListener onPinchListener;
	OnLongPressListener onLongPressListener;
	boolean initialized, panned, pinched;
	float downX, downY, lastX, lastY;
	double spread;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLongClickable(true);
	}

	public void addLayer(Layer layer, int index) {
		layers.add(index, layer);
	}

	public Layer[] getLayers() {
		return layers.toArray(new Layer[0]);
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public Polygon getExtent() {
		Polygon extent = new Polygon();
		extent.addEnvelope(new Envelope(center, resolution * getWidth(), resolution * getHeight()), false);
		return extent;
	}

	public void setExtent(Geometry geometry) {
		setExtent(geometry, 0);
	}

	/** Centres the geometry's envelope and fits it in the view, padding pixels in from each side. */
	public void setExtent(Geometry geometry, int padding) {
		Envelope envelope = new Envelope();
		geometry.queryEnvelope(envelope);
		center = envelope.getCenter();
		double fit = Math.max(envelope.getWidth() / Math.max(getWidth() - 2 * padding, 1),
				envelope.getHeight() / Math.max(getHeight() - 2 * padding, 1));
		// A point has no size to fit: the scale stays.
		if (fit > 0)
			zoomTo(fit);
	}

	public void centerAt(Point point, boolean animated) {
		// The animated flag is ignored and the centre moves at once, whereas the SDK can animate
		// the pan.
		center = point;
	}

	public Point getCenter() {
		return center;
	}

	public double getScale() {
		return resolution / METRES_PER_PIXEL_AT_SCALE_1;
	}

	public void setScale(double scale) {
		zoomTo(scale * METRES_PER_PIXEL_AT_SCALE_1);
	}

	public void zoomout() {
		zoomTo(resolution * 2);
	}

	public void zoomToScale(Point center, double scale) {
		this.center = center;
		setScale(scale);
	}

	/** The zoom listener's postAction follows on the UI thread, read when it runs. */
	void zoomTo(double newResolution) {
		final double factor = resolution / newResolution;
		resolution = newResolution;
		post(() -> {
			if (onZoomListener != null)
				onZoomListener.postAction(getWidth() / 2f, getHeight() / 2f, factor);
		});
	}

	public Point toMapPoint(float x, float y) {
		return new Point(center.getX() + (x - getWidth() / 2f) * resolution,
				center.getY() - (y - getHeight() / 2f) * resolution);
	}

	public void setRotationAngle(double angle) {
		rotationAngle = angle;
	}

	public double getRotationAngle() {
		return rotationAngle;
	}

	public LocationDisplayManager getLocationDisplayManager() {
		if (locationDisplayManager == null)
			locationDisplayManager = new LocationDisplayManager(this);
		return locationDisplayManager;
	}

	/** STATUS.INITIALIZED comes once, when the view is first laid out with a size. */
	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		onStatusChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (!initialized && w > 0 && h > 0) {
			initialized = true;
			if (onStatusChangedListener != null)
				onStatusChangedListener.onStatusChanged(this, OnStatusChangedListener.STATUS.INITIALIZED);
		}
	}

	public void setOnZoomListener(OnZoomListener listener) {
		onZoomListener = listener;
	}

	public OnZoomListener getOnZoomListener() {
		return onZoomListener;
	}

	public void setOnPanListener(OnPanListener listener) {
		onPanListener = listener;
	}

	public void setOnPinchListener(OnPinchListener listener) {
		onPinchListener = listener;
	}

	public void setOnLongPressListener(OnLongPressListener listener) {
		onLongPressListener = listener;
	}

	/** A held touch (View's own long-click timing) or performLongClick(x, y) reaches onLongPress. */
	@Override
	public boolean performLongClick(float x, float y) {
		return onLongPressListener != null ? onLongPressListener.onLongPress(x, y) : super.performLongClick(x, y);
	}

	/** One finger drags the map (OnPanListener), a second one pinches it (OnPinchListener). */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		super.onTouchEvent(e);
		float x = e.getX(), y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			panned = pinched = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (e.getPointerCount() > 1) {
				double factor = spread(e) / spread;
				if (onPinchListener != null)
					onPinchListener.prePointersMove(x, y, e.getX(1), e.getY(1), factor);
				resolution /= factor;
				spread = spread(e);
				if (onPinchListener != null)
					onPinchListener.postPointersMove(x, y, e.getX(1), e.getY(1), factor);
			} else if (!pinched && (x != lastX || y != lastY)) {
				if (onPanListener != null)
					onPanListener.prePointerMove(lastX, lastY, x, y);
				center = new Point(center.getX() - (x - lastX) * resolution, center.getY() + (y - lastY) * resolution);
				panned = true;
				// A drag ends auto-pan, as in the SDK.
				if (locationDisplayManager != null)
					locationDisplayManager.setAutoPanMode(LocationDisplayManager.AutoPanMode.OFF);
				if (onPanListener != null)
					onPanListener.postPointerMove(lastX, lastY, x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (panned && onPanListener != null) {
				onPanListener.prePointerUp(downX, downY, x, y);
				onPanListener.postPointerUp(downX, downY, x, y);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			pinched = true;
			spread = spread(e);
			if (onPinchListener != null) {
				onPinchListener.prePointersDown(x, y, e.getX(1), e.getY(1), 1);
				onPinchListener.postPointersDown(x, y, e.getX(1), e.getY(1), 1);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (onPinchListener != null) {
				onPinchListener.prePointersUp(x, y, e.getX(1), e.getY(1), 1);
				onPinchListener.postPointersUp(x, y, e.getX(1), e.getY(1), 1);
			}
			break;
		}
		lastX = x;
		lastY = y;
		return true;
	}

	static double spread(MotionEvent e) {
		return Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
	}
}
