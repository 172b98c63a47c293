/*
 * Tracks each drag gesture: on its first move it records the start X and the pointer to follow,
 * and reports a page-turn direction once through turnPageListener. While the finger moves back
 * past its start and the listener has refused reverse dragging, the event's X is pinned to the
 * start before ViewPager sees it. A touch-down can also be left to child views instead of
 * intercepted, while mScrollState is SCROLL_STATE_SETTLING and the listener allows it.
 */
package com.talratix.zfq.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

    /**
     * Asked of the listener at each gesture's first move; reset to true when the gesture ends.
     */
    private boolean canBeDraggedReverse;

    private ViewPageTouchListener viewPageTouchListener;

    private float mLastX;
    private int mActiveId;
    private boolean mDraging = false;
    private boolean mBeginMove = true;
    /**
     * Nothing in this class assigns it; onInterceptTouchEvent compares it with
     * SCROLL_STATE_SETTLING.
     */
    public int mScrollState;
    private float direction;
    
    public interface TurnPageListener {
    	public void turnPage(int direct);
    }
    
    /**
     * A no-op default, so onTouchEvent can call turnPage without a null check.
     */
    TurnPageListener turnPageListener = new TurnPageListener() {
		
		@Override
		public void turnPage(int direct) {
			
		}
	};

    public interface ViewPageTouchListener {
        public boolean disallowInterceptInScrolling(MotionEvent event);

        public boolean canBeDraggedReverse(MotionEvent event);
    }

    public MyViewPager(Context context) {
        super(context);
    }
    
    public void setViewPageTouchListener(ViewPageTouchListener l) {
        viewPageTouchListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // disallow intercept while ViewPager is scrolling
            if (mScrollState == SCROLL_STATE_SETTLING ) {
	                if (viewPageTouchListener != null
                            && viewPageTouchListener.disallowInterceptInScrolling(ev)) {
                        // Returning false leaves the down event, and so the gesture, to the child
                        // views.
                        return false;
                    }
	        }
          } 
           return super.onInterceptTouchEvent(ev);
      }

    public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (mBeginMove) {
				mLastX = ev.getX();
				mActiveId = MotionEventCompat.getPointerId(ev, 0);
				mBeginMove = false;

				if (viewPageTouchListener != null) {
                    canBeDraggedReverse = viewPageTouchListener.canBeDraggedReverse(ev);
                }

				break;
			}

			final int pointerIndex = MotionEventCompat.findPointerIndex(ev,
					mActiveId);
			final float x = MotionEventCompat.getX(ev, pointerIndex);

			if (!mDraging) {
				// The sign of the first movement sets the direction: from a start X of 100, a move
				// to 130 gives 30 and turnPage(-1), while a move to 70 gives turnPage(1).
				direction = x - mLastX;

				mDraging = true;

				if (direction > 0) {
					turnPageListener.turnPage(-1);
				} else if (direction < 0) {
					turnPageListener.turnPage(1);
				}
				break;
			} else {
				// A reverse move has the opposite sign to the first direction: with direction 30,
				// x = 90 gives -10, which counts as a reverse move.
				if ((direction > 0 && x - mLastX < 0)
						|| (direction < 0 && x - mLastX > 0)) {
					if (!canBeDraggedReverse) {
                        // Pinning X to the start point means ViewPager sees no backward motion
                        // past where the drag began.
                        ev.setLocation(mLastX, ev.getY());
                    }
				}
			}
			
			break;
		}

		// When the followed finger lifts and another stays down, the next move starts afresh from
		// the finger still down.
		case MotionEventCompat.ACTION_POINTER_UP:
			if (MotionEventCompat.getPointerId(ev, MotionEventCompat.getActionIndex(ev)) == mActiveId)
				mBeginMove = true;
			break;

		// ACTION_UP and ACTION_CANCEL reset the gesture state, so the next gesture records its own
		// start point and pointer.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDraging = false;
			mBeginMove = true;
			canBeDraggedReverse = true;
			break;
		}
		// Every event still reaches ViewPager after the tracking above.
		return super.onTouchEvent(ev);
	}

	public TurnPageListener getTurnPageListener() {
		return turnPageListener;
	}

	public void setTurnPageListener(TurnPageListener turnPageListener) {
		this.turnPageListener = turnPageListener;
	}
}
