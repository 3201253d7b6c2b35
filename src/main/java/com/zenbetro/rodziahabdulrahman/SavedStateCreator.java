/*
 * Parcelable.Creator for SlidingPanel$SavedState: createFromParcel delegates to the state's parcel
 * constructor and newArray gives an array of nulls of that size.
 */
package com.zenbetro.rodziahabdulrahman;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates a sliding panel's saved state from a parcel.
 */
class SavedStateCreator implements Parcelable.Creator<SlidingPanel$SavedState> {
	@Override
	public SlidingPanel$SavedState createFromParcel(Parcel parcel) {
		return new SlidingPanel$SavedState(parcel);
	}

	@Override
	public SlidingPanel$SavedState[] newArray(int size) {
		return new SlidingPanel$SavedState[size];
	}
}
