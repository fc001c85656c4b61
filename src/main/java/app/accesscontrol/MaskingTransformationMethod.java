/*
 * Password transformation that hides input behind asterisks by wrapping the current text in a new
 * MaskedCharSequence on each call, so the displayed length tracks the typed text.
 */
package app.accesscontrol;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public final class MaskingTransformationMethod extends PasswordTransformationMethod {
    @Override // android.text.method.PasswordTransformationMethod
    public final CharSequence getTransformation(CharSequence charSequence, View view) {
        MaskedCharSequence maskedCharSequence = new MaskedCharSequence();
        maskedCharSequence.text = charSequence;
        return maskedCharSequence;
    }
}
