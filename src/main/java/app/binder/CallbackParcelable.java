/*
 * Carries a callback binder across a Parcel. The first writeToParcel wraps this object in a
 * BinderStub and sends its binder, and later writes reuse that stub. The binder field stays null
 * until the first write.
 */
package app.binder;

import parcels.ParcelCreator;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Parcelable que transporta un binder de retorno, creado la primera vez que se escribe. */
public class CallbackParcelable implements Parcelable {
    public static final Parcelable.Creator<CallbackParcelable> CREATOR = new ParcelCreator(12);
    public BinderInterface binder;

    public void onEvent(int i, Bundle bundle) {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The lock makes the null check and the creation one step, so concurrent writes cannot
        // build two stubs for the same object.
        synchronized (this) {
            if (this.binder == null) {
                this.binder = new BinderStub(this);
            }
            parcel.writeStrongBinder(this.binder.asBinder());
        }
    }
}
