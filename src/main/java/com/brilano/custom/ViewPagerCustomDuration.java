/*
 * View pager whose page-change scroll uses a set duration and can be suppressed, and whose swiping
 * can be switched off. At construction it replaces the pager's internal scroller with a subclass
 * through reflection. The duration and lock setters act on that installed instance. Touch paging
 * is gated separately by a flag that both touch callbacks check.
 */
package com.brilano.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewPagerCustomDuration extends ViewPager {
	/**
	 * Scroller that ignores any duration the pager passes and uses its own, 300 ms unless changed.
	 * While locked, it starts nothing.
	 */
	private class DurationScroller extends Scroller {
		private int duration = 300;
		private boolean locked = false;

		public void setDuration(int duration)
		{
			this.duration = duration;
		}

		public void setLocked(boolean lockState)
		{
			this.locked = lockState;
		}

		public DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// While locked, the call returns without starting a scroll, so no scroll animation
			// runs for this request.
			if (this.locked)
				return ;
			super.startScroll(startX, startY, dx, dy, this.duration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			if (this.locked)
				return ;
			super.startScroll(startX, startY, dx, dy, this.duration);
		}
	}

	private boolean pagingEnabled;
	private DurationScroller scroller = null;

	// Replaces the ViewPager's internal scroller through reflection.
	private void installScroller()
	{
		try
		{
			Class<?> viewpager = ViewPager.class;
			// This relies on ViewPager declaring a Scroller-typed field named "mScroller". Any exception
			// here is swallowed.
			Field scroller = viewpager.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			// DecelerateInterpolator makes the page scroll start fast and slow toward its end.
			this.scroller = new DurationScroller(this.getContext(), new DecelerateInterpolator());
			scroller.set(this, this.scroller);
		}
		catch (Exception ignored) {
		}
	}

	public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.installScroller();
		this.pagingEnabled = true;
	}

	public boolean getPagingEnabled() {
		return this.pagingEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With paging disabled, returning false keeps the pager from taking touches away from its
		// pages.
		if (this.pagingEnabled) {
			return super.onInterceptTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.pagingEnabled) {
			return super.onTouchEvent(event);
		}
		// Returning false declines the gesture, so swipes do not move between pages.
		return false;
	}

	public void setPagingEnabled(boolean b) {
		this.pagingEnabled = b;
	}

	public void setScrollDuration(int duration)
	{
		this.scroller.setDuration(duration);
	}

	/**
	 * Passing true blocks both startScroll overloads until false is passed again.
	 */
	public void setScrolling(boolean locked)
	{
		this.scroller.setLocked(locked);
	}
}
