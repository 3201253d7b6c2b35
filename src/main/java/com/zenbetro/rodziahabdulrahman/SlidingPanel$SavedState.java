package com.zenbetro.rodziahabdulrahman;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState
{
  public static final Parcelable.Creator CREATOR = new SavedStateCreator();
  int savedValue;

  private SlidingPanel$SavedState(Parcel parcel)
  {
    super(parcel);
    // Fields must be read in the order writeToParcel writes them: superclass state first, then
    // savedValue.
    this.savedValue = parcel.readInt();
  }

  /**
   * Delegates to the private constructor. The byte argument is ignored.
   */
  SlidingPanel$SavedState(Parcel parcel, byte unused)
  {
    this(parcel);
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    super.writeToParcel(parcel, flags);
    parcel.writeInt(this.savedValue);
  }
}
