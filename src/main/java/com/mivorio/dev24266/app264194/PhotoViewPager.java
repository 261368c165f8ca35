/*
 * A ViewPager with one public field that the galleries use for the photo page in view. Only the
 * inflation constructor exists, so the pager is created from a layout.
 */
package com.mivorio.dev24266.app264194;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The galleries' pager; they clear currentPhotoView when a page is selected.
 */
public class PhotoViewPager extends ViewPager {
	public View currentPhotoView;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
