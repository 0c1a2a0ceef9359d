/*
 * Wraps one AutofillValue in an object whose single field is final, so it can be passed around as
 * one reference.
 */
package app.steps;

import android.view.autofill.AutofillValue;

public final class AutofillValueHolder {
    public final AutofillValue autofillValue;

    public AutofillValueHolder(AutofillValue autofillValue) {
        this.autofillValue = autofillValue;
    }
}
