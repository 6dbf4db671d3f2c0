/*
 * Pairs an int value with a tag. The constructor takes the value first and the tag second. Only
 * tag 0 prints the value, and any other tag falls back to Object's toString.
 */
package ffmpeg.session;

public final class TaggedValue {
    public final int tag;
    public final int value;

    public TaggedValue(int value, int tag) {
        this.tag = tag;
        this.value = value;
    }

    @Override
    public String toString() {
        int tag = this.tag;
        int value = this.value;
        switch (tag) {
            case 0:
                return String.valueOf(value);
            default:
                return super.toString();
        }
    }
}
