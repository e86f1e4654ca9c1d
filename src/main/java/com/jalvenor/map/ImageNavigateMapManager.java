/*
 * Turns a map picture into a navigable map. Geo points map linearly onto picture pixels between
 * the two corner points, then are scaled and shifted so that a chosen picture pixel sits at the
 * view's centre. SampleDrawView calls back for drawing, drags, zoom steps and taps, and every
 * state change ends in refresh, which repositions the pop view beside a tapped marker and redraws.
 * Navigation mode keeps the map centred on my position until the user drags it. The listener hears
 * of taps, pop-side changes and mode changes. buildNavigateMap must run before setPopView and
 * before anything is drawn.
 */
package com.jalvenor.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a map picture that covers the rectangle between two geo points, with markers, name
 * labels and my position, on a SampleDrawView that it pans, zooms and taps through.
 */
public class ImageNavigateMapManager implements SampleDrawView.SampleDrawViewListener {
	/**
	 * One picture shared by every instance built with useShared; release never recycles it, so it
	 * outlives each map.
	 */
	private static Bitmap sharedBitmap = null;
	private static String sharedAsset = null;

	private Context context;
	private Bitmap bitmap;
	private boolean useShared;
	private GeoPoint leftUp;
	private GeoPoint rightDown;
	private SampleDrawView drawView;
	private FrameLayout frame;
	private View popView;
	private onTapOverlayListener listener;
	private List<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private OverlayItem tapped;
	private int tapDirection;
	// markers: size and which point sits on the spot (3 bottom centre, else centre)
	private int overlayWidth = 24, overlayHeight = 33, originType = 0;
	// name labels above the markers
	private int labelWidth = 0, labelHeight = 0, labelTextX = 0, labelTextY = 0;
	private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint labelBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// my position
	private OverlayItem myOverlay;
	private GeoPoint myPosition;
	private int myOriginType = 0, myWidth = 36, myHeight = 36;
	private float myDirection = 0;
	private Paint myTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int zoom = 1, maxZoom = 1;
	// the picture pixel shown at the view's centre
	private float centerX, centerY;
	private boolean autoNavi = false, naviOn = false;

	public static void setSharedBitMap(Context context, String asset) {
		// Reloads only when no picture is loaded or the asset name differs, so repeat calls with
		// the same name reuse the picture.
		if (sharedBitmap == null || !asset.equals(sharedAsset)) {
			sharedBitmap = loadBitmap(context, asset);
			sharedAsset = asset;
		}
	}

	private static Bitmap loadBitmap(Context context, String asset) {
		try {
			InputStream is = context.getAssets().open(asset);
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			return bm;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * With useShared, setSharedBitMap must have loaded a picture first, because the size is read
	 * here at once. The view starts centred on the picture's middle.
	 */
	public ImageNavigateMapManager(Context context, boolean useShared, String asset, GeoPoint leftUp, GeoPoint rightDown) {
		this.context = context;
		this.useShared = useShared;
		this.bitmap = useShared ? sharedBitmap : loadBitmap(context, asset);
		this.leftUp = leftUp;
		this.rightDown = rightDown;
		centerX = bitmap.getWidth() / 2f;
		centerY = bitmap.getHeight() / 2f;
		labelBackPaint.setColor(0xddffffff);
	}

	public void buildNavigateMap(LinearLayout layout) {
		frame = new FrameLayout(context);
		drawView = new SampleDrawView(context);
		drawView.registListener(this);
		frame.addView(drawView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setPopView(View view) {
		popView = view;
		// Added after the draw view so it lies above the map; placePop moves it by translations
		// measured from the frame's top-left corner.
		frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setTapOverlayListener(onTapOverlayListener listener) {
		this.listener = listener;
	}

	public void setOverlaySize(int width, int height) {
		overlayWidth = width;
		overlayHeight = height;
	}

	public void setOverlayOriginType(int type) {
		originType = type;
	}

	public void setNaviOverlaySize(int width, int height) {
		labelWidth = width;
		labelHeight = height;
	}

	public void setNaviOverlayTextStyle(float size, int color) {
		labelPaint.setTextSize(size);
		labelPaint.setColor(color);
	}

	public void setNaviOverlayTextPosition(int x, int y) {
		labelTextX = x;
		labelTextY = y;
	}

	public void setMyPositionOverlay(OverlayItem item) {
		myOverlay = item;
	}

	public void setMyPositionOverlaySize(int originType, int width, int height) {
		myOriginType = originType;
		myWidth = width;
		myHeight = height;
	}

	public void setMyPositionTextStyle(float size, int color) {
		myTextPaint.setTextSize(size);
		myTextPaint.setColor(color);
		myTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setMyPositionDirection(float degrees) {
		myDirection = degrees;
		refresh();
	}

	public void setMaxZoomLevel(int level) {
		maxZoom = level;
	}

	public void setZoomLevel(int level) {
		// Kept between 1 and maxZoom: with maxZoom 3, level 5 becomes 3 and 0 becomes 1. maxZoom
		// starts at 1, so setMaxZoomLevel must come first to allow zooming.
		zoom = Math.max(1, Math.min(level, maxZoom));
		refresh();
	}

	public void setCenter(GeoPoint point) {
		PointF p = geoToPixel(point);
		centerX = p.x;
		centerY = p.y;
		refresh();
	}

	public void addOverlayItem(OverlayItem item) {
		overlays.add(item);
		refresh();
	}

	/** Forgets the tapped marker and closes its pop window; the markers stay. */
	public void clearCurOverlay() {
		// Only a tapped marker triggers onTapOff here; otherwise this just redraws.
		if (tapped != null) {
			tapped = null;
			if (listener != null) {
				listener.onTapOff(context, popView);
			}
		}
		refresh();
	}

	public boolean isInMapArea(GeoPoint p) {
		// leftUp holds the smaller longitude and the larger latitude, so the bounds run in
		// opposite directions on the two axes.
		return p.getLongitudeE6() >= leftUp.getLongitudeE6() && p.getLongitudeE6() <= rightDown.getLongitudeE6()
				&& p.getLatitudeE6() <= leftUp.getLatitudeE6() && p.getLatitudeE6() >= rightDown.getLatitudeE6();
	}

	public void setMyPosition(GeoPoint p) {
		myPosition = p;
		// In auto mode the first position switches navigation on and tells the listener; after
		// that, every new position recentres the map.
		if (autoNavi && !naviOn) {
			setNaviState(true);
		}
		if (naviOn) {
			setCenter(p);
		}
		refresh();
	}

	public void clearMyPosition() {
		myPosition = null;
		leaveNaviModel();
		refresh();
	}

	public void setAutoNaviModle(boolean auto) {
		autoNavi = auto;
	}

	public void leaveNaviModel() {
		if (naviOn) {
			setNaviState(false);
		}
	}

	public void setNaviModleByHandle() {
		// Turning auto off keeps the next position from switching navigation back on.
		autoNavi = false;
		leaveNaviModel();
	}

	public boolean isNaviModleOnNow() {
		return naviOn;
	}

	private void setNaviState(boolean on) {
		naviOn = on;
		if (listener != null) {
			listener.onNaviMapState(on);
		}
	}

	public void release() {
		if (drawView != null) {
			drawView.unRegistListener();
		}
		listener = null;
		// The shared picture is left alone; a picture loaded for this instance is recycled, after
		// which nothing may draw it.
		if (!useShared && bitmap != null) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	/** The picture pixel of a geo point. */
	PointF geoToPixel(GeoPoint p) {
		// Linear on both axes: with corners (113000000, 28120000) and (113040000, 28100000) over a
		// 2000 by 1000 picture, the point (113020000, 28110000) lands at pixel (1000, 500).
		// Latitude is measured downward from leftUp because picture y grows southward.
		double x = (double) (p.getLongitudeE6() - leftUp.getLongitudeE6()) * bitmap.getWidth()
				/ (rightDown.getLongitudeE6() - leftUp.getLongitudeE6());
		double y = (double) (leftUp.getLatitudeE6() - p.getLatitudeE6()) * bitmap.getHeight()
				/ (leftUp.getLatitudeE6() - rightDown.getLatitudeE6());
		return new PointF((float) x, (float) y);
	}

	private float scale() {
		// Falls back to 1 before layout, while width or height is zero. Otherwise it fits the
		// whole picture: a 1080 by 1920 view over a 2000 by 1000 picture gives min(0.54, 1.92) =
		// 0.54, and zoom 2 makes that 1.08.
		float fit = 1;
		if (drawView.getWidth() > 0 && drawView.getHeight() > 0) {
			fit = Math.min(drawView.getWidth() / (float) bitmap.getWidth(), drawView.getHeight() / (float) bitmap.getHeight());
		}
		return fit * zoom;
	}

	private PointF toScreen(GeoPoint p) {
		PointF m = geoToPixel(p);
		float s = scale();
		// The picture pixel at (centerX, centerY) lands on the view's centre; other points move
		// away from it by their pixel distance times the scale.
		return new PointF((m.x - centerX) * s + drawView.getWidth() / 2f, (m.y - centerY) * s + drawView.getHeight() / 2f);
	}

	private Rect markerRect(PointF p, int width, int height, int type) {
		int left = Math.round(p.x - width / 2f);
		// Type 3 puts the bottom centre on the point, and any other type puts the centre there. At
		// (100, 200) a 24 by 33 marker spans 88 to 112 across, with top 167 for type 3 and 184
		// otherwise.
		int top = Math.round(type == 3 ? p.y - height : p.y - height / 2f);
		return new Rect(left, top, left + width, top + height);
	}

	private void refresh() {
		if (drawView != null) {
			// The listener hears of a side change only when the pop view actually moves to another
			// side.
			if (tapped != null && popView != null) {
				int dir = placePop();
				if (dir != tapDirection) {
					tapDirection = dir;
					if (listener != null) {
						listener.onTapDirectionChanged(context, popView, tapped.getData(), dir);
					}
				}
			}
			drawView.reflushDraw();
		}
	}

	/**
	 * Puts the pop view beside the tapped marker, on the first side where it fits in the view:
	 * 0 above, 1 below, 2 left, 3 right.
	 */
	private int placePop() {
		// Unspecified specs give the pop view's natural size, since it is positioned by hand
		// rather than by the frame's layout.
		popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int pw = popView.getMeasuredWidth(), ph = popView.getMeasuredHeight();
		PointF p = toScreen(tapped.getPoint());
		Rect r = markerRect(p, overlayWidth, overlayHeight, originType);
		int dir;
		// By default the pop is centred horizontally on the marker and vertically on its middle;
		// each branch then replaces one of those values.
		float x = p.x - pw / 2f, y = r.centerY() - ph / 2f;
		if (r.top - ph >= 0) {
			dir = 0;
			y = r.top - ph;
		} else if (r.bottom + ph <= drawView.getHeight()) {
			dir = 1;
			y = r.bottom;
		} else if (r.left - pw >= 0) {
			dir = 2;
			x = r.left - pw;
		} else {
			// Right is the fallback even when the pop does not fit there either.
			dir = 3;
			x = r.right;
		}
		popView.setTranslationX(x);
		popView.setTranslationY(y);
		return dir;
	}

	@Override
	public void onDrawEvent(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		float s = scale();
		// Places the scaled picture so its centre pixel lands mid-view, the same mapping toScreen
		// uses for markers.
		float left = drawView.getWidth() / 2f - centerX * s, top = drawView.getHeight() / 2f - centerY * s;
		canvas.drawBitmap(bitmap, null, new RectF(left, top, left + bitmap.getWidth() * s, top + bitmap.getHeight() * s), null);
		for (OverlayItem item : overlays) {
			PointF p = toScreen(item.getPoint());
			Rect r = markerRect(p, overlayWidth, overlayHeight, originType);
			// A label is drawn only when a label width was set and the item has a non-empty title;
			// it sits directly above the marker rectangle.
			if (labelWidth > 0 && item.getTitle() != null && !item.getTitle().equals("")) {
				RectF label = new RectF(p.x - labelWidth / 2f, r.top - labelHeight, p.x + labelWidth / 2f, r.top);
				canvas.drawRoundRect(label, 4, 4, labelBackPaint);
				canvas.drawText(item.getTitle(), label.left + labelTextX, label.top + labelTextY, labelPaint);
			}
			item.getMarker().setBounds(r);
			item.getMarker().draw(canvas);
		}
		if (myPosition != null && myOverlay != null) {
			PointF p = toScreen(myPosition);
			Drawable marker = myOverlay.getMarker();
			canvas.save();
			// The rotation applies only to the marker; the title is drawn after restore, so it
			// stays level.
			canvas.rotate(myDirection, p.x, p.y);
			marker.setBounds(markerRect(p, myWidth, myHeight, myOriginType));
			marker.draw(canvas);
			canvas.restore();
			if (myOverlay.getTitle() != null && !myOverlay.getTitle().equals("")) {
				canvas.drawText(myOverlay.getTitle(), p.x, p.y - myHeight / 2f, myTextPaint);
			}
		}
	}

	@Override
	public void onMoveEvent(int x, int y) {
		// Dragging the map hands control to the user, so navigation mode ends.
		leaveNaviModel();
		float s = scale();
		// Drag distances are in screen pixels and are divided by the scale to get picture pixels.
		// The centre is kept on the picture, between 0 and its width or height.
		centerX = Math.max(0, Math.min(bitmap.getWidth(), centerX + x / s));
		centerY = Math.max(0, Math.min(bitmap.getHeight(), centerY + y / s));
		refresh();
	}

	@Override
	public void onZoomEvent(int zoomLevel) {
		// The event carries a step, which is added to the current level and clamped by
		// setZoomLevel.
		setZoomLevel(zoom + zoomLevel);
	}

	@Override
	public void onClickEvent(int x, int y) {
		// Walks from the last marker, which is drawn on top, so a tap on overlapping markers goes
		// to the visible one.
		for (int i = overlays.size() - 1; i >= 0; i--) {
			OverlayItem item = overlays.get(i);
			if (markerRect(toScreen(item.getPoint()), overlayWidth, overlayHeight, originType).contains(x, y)) {
				tapped = item;
				// Placed before the listener is called so the listener gets the side, and placed
				// again afterwards so the position reflects the pop view as the listener left it.
				tapDirection = placePop();
				if (listener != null) {
					listener.onTapOn(context, popView, item.getData(), tapDirection);
				}
				placePop();
				return;
			}
		}
		// A tap beside every marker clears the selection and calls onTapOff, even when nothing was
		// tapped before.
		tapped = null;
		if (listener != null) {
			listener.onTapOff(context, popView);
		}
	}
}
