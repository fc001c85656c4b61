/*
 * Shows the wrapped text with each character as an asterisk while keeping the real length;
 * subSequence still delegates to the wrapped text. The text field must be set before length is
 * read.
 */
package app.accesscontrol;

public final class MaskedCharSequence implements CharSequence {
    public CharSequence text;

    @Override // java.lang.CharSequence
    public final char charAt(int i) {
        return '*';
    }

    @Override // java.lang.CharSequence
    public final int length() {
        return this.text.length();
    }

    @Override // java.lang.CharSequence
    public final CharSequence subSequence(int i, int i2) {
        return this.text.subSequence(i, i2);
    }
}
