/**
 * Wraps a byte array with one cursor that both reads and writes advance, and handles integers of 1
 * to 4 bytes, big-endian by default or little-endian when the constructor flag is false. No bounds
 * are checked beyond the array's own exceptions.
 */
final class ByteStream {

    public ByteStream(byte[] sourceBuffer) {
        this(sourceBuffer, true);
    }

    public ByteStream(byte[] sourceBuffer, boolean trackState) {
        data = sourceBuffer;
        pos = 0;
        bigEndian = trackState;
    }

    public final int readByte() {
        return (this.data[this.pos++] & 0xff);
    }

    /**
     * For n = 2 big-endian, bytes 0x12 then 0x34 give 0x1234, and little-endian gives 0x3412;
     * results narrower than four bytes are not sign-extended.
     */
    public final int readInt(int n) {
        int b = 0;
        for (int i = n; --i >= 0;) {
            b |= readByte() << ((bigEndian ? i : (n - 1 - i)) << 3);
        }
        return b;
    }

    public final void writeByte(byte val) {
        this.data[this.pos++] = val;
    }

    public final void skip(int n) {
        pos += n;
    }

    public final void writeInt(int val, int n) {
        for (int i = n; --i >= 0;) {
            writeByte((byte) (val >> (((bigEndian ? i : (n - 1 - i)) << 3))));
        }
    }

    public final boolean atEnd() {
        return (data == null || pos >= data.length);
    }

    byte[] data;
    int pos;
    private boolean bigEndian;
}
