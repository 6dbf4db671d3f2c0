/*
 * Drag callback that lets a view be swiped sideways from where it was captured, fading it as it
 * moves. On release it either settles the view back or sends it a full width to one side. Capture
 * records the pointer and the starting left edge, which the clamp, fade and release steps all
 * measure from. Release resets the pointer id so that a new pointer can be captured.
 */
package swipe;

import G.a_2;

import R.L_2;

import android.support.v4.media.session.b_2;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;

public final class SwipeDismissDragCallback extends b_2 {
	/**
	 * -1 means no pointer is captured, so any pointer may start a drag.
	 */
	public int activePointerId;
	public final SwipeDismissBehavior behavior;
	/**
	 * Left edge at capture; every horizontal offset is measured from it.
	 */
	public int capturedLeft;

	public SwipeDismissDragCallback(SwipeDismissBehavior behavior) {
		super(0);
		this.behavior = behavior;
		this.activePointerId = -1;
	}

	@Override
	public final int C(View child) {
		return child.getWidth();
	}

	@Override
	public final void J(View view, int activePointerId) {
		this.activePointerId = activePointerId;
		// Recorded before the drag moves the view, so later distances are offsets from its resting
		// place.
		this.capturedLeft = view.getLeft();
		ViewParent parent = view.getParent();
		if (parent != null) {
			behavior.c = true;
			parent.requestDisallowInterceptTouchEvent(true);
			behavior.c = false;
		}
	}

	@Override
	public final void K(int dragState) {
		behavior.getClass();
	}

	@Override
	public final void L(View child, int left, int dy) {
		float width = child.getWidth();
		SwipeDismissBehavior swipeDismissBehavior = behavior;
		// Alpha is 1 up to alphaStart, 0 from alphaEnd, and linear between them: with width 200
		// and factors 0.1 and 0.6, a distance of 70 gives 1 − (70−20)/(120−20) = 0.5.
		float alphaStart = width * swipeDismissBehavior.e;
		float alphaEnd = child.getWidth() * swipeDismissBehavior.f;
		float distance = Math.abs(left - capturedLeft);
		if (distance <= alphaStart) {
			child.setAlpha(1.0f);
		} else if (distance >= alphaEnd) {
			child.setAlpha(0.0f);
		} else {
			child.setAlpha(Math.min(Math.max(0.0f, (1.0f - ((distance - alphaStart) / (alphaEnd - alphaStart)))), 1.0f));
		}
	}

	@Override
	public final void M(View child, float xvel, float yvel) {
		boolean dismiss;
		int targetLeft;
		activePointerId = -1;
		int width = child.getWidth();
		SwipeDismissBehavior swipeDismissBehavior = behavior;
		// A fling dismisses only in an allowed direction; without one, half the width must have been dragged.
		if (xvel != 0.0f) {
			WeakHashMap weakHashMap = L_2.a;
			// Layout direction 1 is right-to-left, which mirrors which velocity sign counts.
			boolean rtl = child.getLayoutDirection() == 1;
			int direction = swipeDismissBehavior.d;
			// Value 2 dismisses a fling in either direction, 0 only a positive fling in LTR
			// (negative in RTL), 1 the reverse, and any other value never.
			if (direction == 2) {
				dismiss = true;
			} else if (direction == 0) {
				dismiss = rtl ? xvel < 0.0f : xvel > 0.0f;
			} else if (direction == 1) {
				dismiss = rtl ? xvel > 0.0f : xvel < 0.0f;
			} else {
				dismiss = false;
			}
		} else {
			// With width 300, a drag of at least 150 pixels from capturedLeft is needed.
			dismiss = Math.abs(child.getLeft() - capturedLeft) >= Math.round(child.getWidth() * 0.5f);
		}
		if (!dismiss) {
			targetLeft = capturedLeft;
		} else if (!(xvel < 0.0f) && child.getLeft() >= capturedLeft) {
			targetLeft = capturedLeft + width;
		} else {
			targetLeft = capturedLeft - width;
		}
		// When o returns false, no settle runnable is posted.
		if (!swipeDismissBehavior.a.o(targetLeft, child.getTop())) {
			return;
		}
		a_2 settle = new a_2(swipeDismissBehavior, child, dismiss);
		WeakHashMap weakHashMap2 = L_2.a;
		child.postOnAnimation(settle);
	}

	@Override
	public final boolean a0(View child, int pointerId) {
		int pointer = activePointerId;
		// A second pointer cannot take over while one is captured, and behavior.v must also accept
		// the child.
		return (pointer == -1 || pointer == pointerId) && behavior.v(child);
	}

	@Override
	public final int i(View child, int left) {
		int minLeft;
		int maxLeft;
		WeakHashMap weakHashMap = L_2.a;
		boolean rtl = child.getLayoutDirection() == 1;
		int direction = behavior.d;
		// The view is kept between capturedLeft and one width to one side, or to both sides for
		// values other than 0 and 1; RTL swaps the sides for 0 and 1. With capturedLeft 0, width
		// 300 and value 0 in LTR, left −50 becomes 0.
		if (direction == 0) {
			if (!rtl) {
				minLeft = capturedLeft;
				maxLeft = minLeft + child.getWidth();
			} else {
				minLeft = capturedLeft - child.getWidth();
				maxLeft = capturedLeft;
			}
		} else if (direction != 1) {
			minLeft = capturedLeft - child.getWidth();
			maxLeft = capturedLeft + child.getWidth();
		} else if (!rtl) {
			minLeft = capturedLeft - child.getWidth();
			maxLeft = capturedLeft;
		} else {
			minLeft = capturedLeft;
			maxLeft = minLeft + child.getWidth();
		}
		return Math.min(Math.max(minLeft, left), maxLeft);
	}

	@Override
	public final int j(View child, int top) {
		// Vertical movement is ignored; the top stays where it is.
		return child.getTop();
	}
}
