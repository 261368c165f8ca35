/*
 * Builds one gallery page from its argument bundle, loading the photo through Glide from an asset
 * path. It lets the gallery toggle the caption later, with or without a fade. Each toggle writes
 * the caption flag back into the arguments. A page rebuilt from its arguments therefore shows the
 * last chosen state. The view reference is dropped in onDestroyView, so a toggle made while no
 * view exists only updates the flag.
 */
package com.mivorio.dev24266.app264194;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One photo page of a gallery: the photo from the assets, its title and its caption. Everything
 * it shows is kept in the arguments, so pages come back after the activity is recreated.
 */
public class PhotoViewerFragment extends Fragment {
	private static final String ARG_ASSET_PATH = "assetPath";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

	private TextView captionView;

	/** Pages show no ads of their own, so the gallery's ad manager is not kept. */
	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, AdManager adManager) {
		Bundle args = new Bundle();
		args.putString(ARG_ASSET_PATH, assetPath);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.photo_page, container, false);
		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString(ARG_ASSET_PATH))).into(photo);
		// A long press on the photo now opens a context menu.
		registerForContextMenu(photo);
		((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
		captionView = (TextView) view.findViewById(R.id.caption);
		captionView.setText(args.getString(ARG_CAPTION));
		captionView.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		captionView = null;
	}

	public void setCaptionsVisible(boolean visible, boolean animate) {
		// Stored before the null check, so the choice is kept even when no view exists.
		getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
		if (captionView == null) {
			return;
		}
		// Stopping a running fade keeps its end action from firing, so an older fade cannot hide
		// the caption after a newer call.
		captionView.animate().cancel();
		if (animate) {
			// A fade-out needs the view visible while it runs; it becomes GONE only at the end.
			captionView.setVisibility(View.VISIBLE);
			// Start alpha is 0 for a fade-in and 1 for a fade-out.
			captionView.setAlpha(visible ? 0f : 1f);
			captionView.animate().alpha(visible ? 1f : 0f).withEndAction(new Runnable() {
				@Override
				public void run() {
					// Animation end may arrive after the view was torn down.
					if (captionView != null && !getArguments().getBoolean(ARG_CAPTIONS_VISIBLE)) {
						// The stored flag is read again here, so only a fade that ends while
						// captions are still off hides the view.
						captionView.setVisibility(View.GONE);
					}
				}
			});
		} else {
			// Alpha is reset because a cancelled fade may have left it partway.
			captionView.setAlpha(1f);
			captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
