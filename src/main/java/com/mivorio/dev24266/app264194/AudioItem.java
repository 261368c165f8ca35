/*
 * A Parcelable with no fields: writing adds nothing to the parcel, and reading always builds a new
 * empty item, so an item sent through a broadcast arrives as a different but equivalent object.
 */
package com.mivorio.dev24266.app264194;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The audio item sent with an audio state broadcast and kept by InterstitialHelperBase.
 */
public class AudioItem implements Parcelable {
	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel source) {
			return new AudioItem();
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
