/*
 * Turns touches into map gestures for one registered listener: a tap, a drag reported as
 * incremental pixel offsets, or a pinch reported as zoom steps of +1 or -1. onDraw hands its
 * canvas to that same listener. Per-gesture flags keep each touch to one kind, and a drag or zoom
 * suppresses the tap on release.
 */
package com.jalvenor.map;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class SampleDrawView extends View {
	private SampleDrawViewListener m_listener = null;
	public interface SampleDrawViewListener {
		void onDrawEvent(Canvas _canvas);
		void onMoveEvent(int _x, int _y);
		void onZoomEvent(int _zoomLevel);
		void onClickEvent(int _x, int _y);
	}
	
	private boolean m_moveFlag= false;
	private boolean m_zoomFlag= false;
	private int m_zoom_direction = 0;
	private float origin_Point_x = 0;
	private float origin_Point_y = 0;
	private float oldDistance = 0;
	private int fingers = 0;
	
	public SampleDrawView(Context _context) {
		super(_context);
	}
	
	public void registListener(SampleDrawViewListener _listener) {
		this.m_listener = _listener;
	}
	
	public void unRegistListener() {
		this.m_listener = null;
	}
	
	@Override
    public void onDraw(Canvas _canvas) {
		super.onDraw(_canvas);
		if(m_listener != null) {
			m_listener.onDrawEvent(_canvas);
		}
    }

	@Override
	public boolean onTouchEvent(MotionEvent _event) {
		// Masking drops the pointer index, so any extra finger going down or up matches the
		// pointer cases.
		switch (_event.getAction() & MotionEvent.ACTION_MASK) {
		
		case MotionEvent.ACTION_DOWN:
			fingers = 1;
			origin_Point_x = _event.getX();
			origin_Point_y = _event.getY();
			m_moveFlag = false;
			m_zoomFlag = false;
			m_zoom_direction = 0;
			break;

		case MotionEvent.ACTION_UP:
			fingers = 0;
			if(!m_moveFlag && !m_zoomFlag) {
				if(m_listener != null) {
					m_listener.onClickEvent((int)_event.getX(), (int)_event.getY());
					return true;
				}
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			if(fingers >= 2) { // zoom
				if(!m_moveFlag) {
					float newDistance = spacing(_event);
					// A step needs a 5% change: from a 200 px baseline, a spread past 210 px zooms
					// in and becomes the new baseline.
					if (newDistance > oldDistance * 1.05) {
						oldDistance = newDistance;
						// The direction is locked for the gesture, so after zooming in, pinching
						// back updates the baseline but sends no -1 until fewer than two fingers
						// remain.
						if( m_zoom_direction == 0 || m_zoom_direction == 1) {
							if(m_listener != null) {
								m_listener.onZoomEvent(1);
							}
							m_zoom_direction = 1;
						}
					} 
					if (newDistance * 1.05 < oldDistance) {
						oldDistance = newDistance;
						if( m_zoom_direction == 0 || m_zoom_direction == 2) {
							if(m_listener != null) {
								m_listener.onZoomEvent(-1);
							}
							m_zoom_direction = 2;
						}
					}
					m_zoomFlag = true;
					return true;
				}
			}
			else { // drag
				if(!m_zoomFlag) {
					float now_Point_x = _event.getX();
					float now_Point_y = _event.getY();
					// Offsets are origin minus current, so dragging a finger 15 px right gives
					// moved_x = -15; movement under 10 px on both axes is ignored as jitter.
					int moved_x = (int) (origin_Point_x - now_Point_x );
			        int moved_y = (int) (origin_Point_y - now_Point_y );
			        if(Math.abs(moved_x) < 10 && Math.abs(moved_y) < 10) {
			        }
			        else {
			        	m_moveFlag = true;
			        	if(m_listener != null) {
							m_listener.onMoveEvent(moved_x, moved_y);
						}
				        // Resetting the origin makes each report the change since the last report
				        // rather than since touch down.
				        origin_Point_x = now_Point_x;
						origin_Point_y = now_Point_y;
						return true;
			        }
				}
			}
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = spacing(_event);
			fingers += 1;
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
			fingers -= 1;
			if(fingers < 2) {
				m_zoom_direction = 0;
			}
			break;
			
		default:
			return false;
		}

		return true;
	}
	
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	public void reflushDraw(){
		invalidate();
	}
}
