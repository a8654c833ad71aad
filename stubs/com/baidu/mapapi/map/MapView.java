/*
 * Stand-in for the Baidu map SDK's MapView (a renderer's SDK, not to be had here): a plain view holding a BaiduMap.
 * It draws no map tiles, only what was put on the map, scaled to fit the view: polylines, markers (their icons)
 * and the info window. It holds nothing to pause or release, so its lifecycle calls do nothing.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);
	private double north, south, east, west;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE8EEDC);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * This and showZoomControls ignore the flag and draw nothing, unlike the SDK's view, which
	 * shows these controls.
	 */
	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		List<LatLng> all = new ArrayList<LatLng>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Polyline) {
				all.addAll(((Polyline) o).getPoints());
			} else if (o instanceof Marker) {
				all.add(((Marker) o).getPosition());
			}
		}
		if (all.isEmpty()) {
			return;
		}
		// The bounds come from every polyline and marker, never from the map status, so the view
		// always fits all overlays, whereas the SDK's view draws around the status target and
		// zoom.
		north = south = all.get(0).latitude;
		east = west = all.get(0).longitude;
		for (LatLng p : all) {
			north = Math.max(north, p.latitude);
			south = Math.min(south, p.latitude);
			east = Math.max(east, p.longitude);
			west = Math.min(west, p.longitude);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Polyline) {
				Polyline line = (Polyline) o;
				paint.setColor(line.getColor());
				paint.setStrokeWidth(line.getWidth());
				for (int i = 1; i < line.getPoints().size(); i++) {
					LatLng a = line.getPoints().get(i - 1), b = line.getPoints().get(i);
					canvas.drawLine(x(a), y(a), x(b), y(b), paint);
				}
			}
		}
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				Marker m = (Marker) o;
				Bitmap icon = BitmapFactory.decodeResource(getResources(), m.getIcon().resourceId);
				canvas.drawBitmap(icon, x(m.getPosition()) - icon.getWidth() / 2f, y(m.getPosition()) - icon.getHeight() / 2f, null);
			}
		}
		InfoWindow info = map.getInfoWindow();
		if (info != null) {
			View v = info.getView();
			v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			canvas.save();
			canvas.translate(x(info.getPosition()) - v.getMeasuredWidth() / 2f,
					Math.max(0, y(info.getPosition()) + info.getYOffset() / 2f - v.getMeasuredHeight()));
			v.draw(canvas);
			canvas.restore();
		}
	}

	private float x(LatLng p) {
		float pad = getWidth() / 8f;
		return east == west ? getWidth() / 2f : pad + (float) ((p.longitude - west) / (east - west)) * (getWidth() - 2 * pad);
	}

	private float y(LatLng p) {
		float pad = getHeight() / 8f;
		return north == south ? getHeight() / 2f : pad + (float) ((north - p.latitude) / (north - south)) * (getHeight() - 2 * pad);
	}
}
