package com.lorrerio.framework.ntlm.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import jcifs.util.Encdec;
import jcifs.util.Hexdump;

/**
 * Cursor over a byte array shared by every view derived from one master. db and de bound the held
 * data as absolute array positions, and di is this view's position. Indexes passed to the public
 * methods are relative to the master's start.
 */
public class ByteBuffer  {

    /**
     * Points to itself for an owning buffer. Derived views point at the owner, so growth and
     * compaction of the array are seen by all of them.
     */
    protected ByteBuffer master = this;
    protected byte[] buf;

    protected int start;
    protected int db;
    protected int di;
    protected int de;
    protected int frame;

    public ByteBuffer(byte[] buf, int off, int len) {
        this.buf = buf == null ? new byte[ 64 ] : buf;
        this.start = 0;
        this.db = off;
        this.di = off;
        this.de = off + len;
        this.frame = 0;
    }

    public ByteBuffer() {
        this(null, 0, 0);
    }

    public void reset() {
        this.db = 0;
        this.di = 0;
        this.de = 0;
        this.frame = 0;
    }

    /**
     * The new view starts empty at index past the master's start, and it shares the master's array
     * and counters.
     */
    public ByteBuffer derive(int index) {
        ByteBuffer bb = new ByteBuffer(this.master.buf, this.master.start + index, 0);
        bb.master = this.master;
        return bb;
    }

    public byte[] getBuffer() {
        return this.master.buf;
    }

    public void setStart() {
        this.master.start = this.di;
    }

    public int getStart() {
        return this.master.start;
    }

    public void setIndex(int index) {
        this.di = this.master.start + index;
    }

    public int getIndex() {
        return this.di - this.master.start;
    }

    public void setFrame(int index) {
        this.master.frame = this.start + index;
    }

    public int getFrame() {
        return this.master.frame - this.start;
    }

    public int getLength() {
        return this.master.de - this.master.db;
    }

    public int getTailspace() {
        return this.master.buf.length - this.master.de;
    }

    public int getRemaining() {
        return this.master.de - this.di;
    }

    /**
     * Doubles the capacity until di + len fits. For example, 64 bytes with di 60 and len 8 becomes
     * 128. Only bytes up to de are copied.
     */
    protected void ensureSpace(int len) {
        int newsize = this.master.buf.length;
        while (newsize < this.master.di + len)
            newsize *= 2;
        if (newsize > this.master.buf.length) {
            byte[] tmp = new byte[newsize];
            int n = this.master.de;
            if (this.master.buf.length < n)
                n = this.master.buf.length;
            System.arraycopy(this.master.buf, 0, tmp, 0, n);
            this.master.buf = tmp;
        }
    }

    /**
     * de only grows here, so writing past the end extends the held data and seeking back never
     * shrinks it.
     */
    public void advance(int n) {
        this.di += n;
        if (this.di > this.master.de)
            this.master.de = this.di;
    }

    /**
     * boundary must be a power of two. At position 5 with boundary 4, m is 3 and (5 + 3) & ~3 is
     * 8, so 3 bytes are skipped. An aligned position skips 0.
     */
    public int align(int boundary) {
        int m = boundary - 1;
        int i = this.di - this.master.start;
        int n = ( ( i + m ) & ( ~m ) ) - i;
        advance(n);
        return n;
    }

    public int align(int boundary, byte value) {
        int n = align(boundary);
        ensureSpace(n);
        // The cursor has already moved, so the n padding bytes lie just before di.
        for (int i = n; i > 0; i--)
            this.master.buf[ this.di - i ] = value;
        return n;
    }

    public void encodeBytes(byte[] src, int off, int len) throws IOException {
        ensureSpace(len);
        System.arraycopy(src, off, this.master.buf, this.di, len);
        advance(len);
    }

    /**
     * Only this decoder checks against de. The fixed-width decoders below read without that check.
     */
    public void decodeBytes(byte[] dst, int off, int len) throws IOException {
        if (this.di + len > this.master.de)
            throw new IOException("Cannot decode beyond the end of the buffer");
        System.arraycopy(this.master.buf, this.di, dst, off, len);
        advance(len);
    }

    public void encodeUint8(int u8) {
        ensureSpace(1);
        this.master.buf[ this.di ] = (byte) u8;
        advance(1);
    }

    public void encodeUint16le(int u16) {
        ensureSpace(2);
        Encdec.enc_uint16le((short) u16, this.master.buf, this.di);
        advance(2);
    }

    public void encodeUint16be(int u16) {
        ensureSpace(2);
        Encdec.enc_uint16be((short) u16, this.master.buf, this.di);
        advance(2);
    }

    public void encodeUint32le(int u32) {
        ensureSpace(4);
        Encdec.enc_uint32le(u32, this.master.buf, this.di);
        advance(4);
    }

    public void encodeUint32be(int u32) {
        ensureSpace(4);
        Encdec.enc_uint32be(u32, this.master.buf, this.di);
        advance(4);
    }

    public void encodeUint64le(long u64) {
        ensureSpace(8);
        Encdec.enc_uint64le(u64, this.master.buf, this.di);
        advance(8);
    }

    public void encodeUint64be(long u64) {
        ensureSpace(8);
        Encdec.enc_uint64be(u64, this.master.buf, this.di);
        advance(8);
    }

    /**
     * Returns the raw signed byte; mask it with 0xFF for 0..255.
     */
    public byte decodeUint8() {
        int u8 = this.master.buf[ this.di ];
        advance(1);
        return (byte) u8;
    }

    public int decodeUint16le() {
        int u16 = Encdec.dec_uint16le(this.master.buf, this.di);
        advance(2);
        return u16;
    }

    public int decodeUint16be() {
        int u16 = Encdec.dec_uint16be(this.master.buf, this.di);
        advance(2);
        return u16;
    }

    public int decodeUint32le() {
        int u32 = Encdec.dec_uint32le(this.master.buf, this.di);
        advance(4);
        return u32;
    }

    public int decodeUint32be() {
        int u32 = Encdec.dec_uint32be(this.master.buf, this.di);
        advance(4);
        return u32;
    }

    public long decodeUint64le() {
        long u64 = Encdec.dec_uint64le(this.master.buf, this.di);
        advance(8);
        return u64;
    }

    public long decodeUint64be() {
        long u64 = Encdec.dec_uint64be(this.master.buf, this.di);
        advance(8);
        return u64;
    }

    /**
     * Moves the held data [db, de) to the array's start and lowers start, di and frame by db.
     * Indexes relative to start then still name the same bytes.
     */
    public void compact() {
        if(this.master.db > 0) {
            int off = this.master.db;
            int len = this.master.de - this.master.db;

            if (len > 0) {
                System.arraycopy(this.master.buf, off, this.master.buf, 0, len);
            }

            this.master.start -= off;
            this.master.db = 0;
            this.master.di -= off;
            this.master.de = len;
            this.master.frame -= off;
        }
    }

    /**
     * Writes the bytes from db up to start + index, and with advance consumes them. Returns zero
     * or less when nothing lies before that index.
     */
    public int write(OutputStream out, int index, boolean advance) throws IOException {
        int len = this.start + index - this.master.db;
        if(len > 0) {
            if(out != null)
                out.write(this.master.buf, this.master.db, len);
            if(advance)
                this.master.db += len;
        }
        return len;
    }

    public int shift(int index, boolean compact) {
        int len = this.start + index - this.master.db;
        if(len > 0) {
            this.master.db += len;
            if(compact)
                compact();
        }
        return len;
    }

    /**
     * Fills only the existing tail space and never grows the array. Returns 0 when there is no
     * tail space and -1 at end of stream.
     */
    public int read(InputStream in) throws IOException {
        int len = this.master.buf.length - this.master.de;
        if(len > 0) {
            len = in.read(this.master.buf, this.master.de, len);
            if(len > 0)
                this.master.de += len;
        }
        return len;
    }

    public byte[] toByteArray() {
        int size = getLength();
        byte[] ret = new byte[size];

        System.arraycopy(master.buf, start, ret, 0, size);

        return ret;
    }

    public void hexdump(PrintStream out, int index, int len) {
        Hexdump.hexdump(out, this.master.buf, this.start + index, len);
    }

    @Override
    public String toString() {
        return "start=" + this.master.start + ",db=" + this.master.db + ",di=" + this.di + ",de=" + this.master.de + ",frame=" + this.master.frame;
    }
}
