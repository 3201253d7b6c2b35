/*
 * Saves one int with the view's state: writeToParcel writes it after the superclass data, and the
 * Parcel constructor reads it in that same order.
 */
package com.zenbetro.rodziahabdulrahman;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState
{
  public static final Parcelable.Creator CREATOR = new SavedStateCreator();
  int savedValue;

  SlidingPanel$SavedState(Parcel parcel)
  {
    super(parcel);
    this.savedValue = parcel.readInt();
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    super.writeToParcel(parcel, flags);
    parcel.writeInt(this.savedValue);
  }
}
