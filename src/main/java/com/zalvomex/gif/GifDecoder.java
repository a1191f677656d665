package com.zalvomex.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF87a/GIF89a stream into fully composited ARGB_8888 frames (one bitmap of the logical
 * screen per image) and their delays.
 */
public class GifDecoder {

    /** LZW codes are at most 12 bits wide. */
    private static final int MAX_CODES = 4096;
    /**
     * Disposal methods from bits 2-4 of the graphic control extension's packed byte. Other values
     * leave the canvas as drawn.
     */
    private static final int DISPOSE_BACKGROUND = 2;
    private static final int DISPOSE_PREVIOUS = 3;

    private final List<Bitmap> mFrames = new ArrayList<>();
    private final List<Integer> mDelays = new ArrayList<>();
    private DataInputStream mIn;
    private int mWidth;
    private int mHeight;
    /**
     * The logical screen, carried from image to image so that each frame is drawn over the
     * previous one after its disposal.
     */
    private int[] mCanvas;
    private int[] mGlobalTable;

    // Graphic control extension values; they apply to the next image only.
    private int mDelay = -1;
    /**
     * -1 never matches a colour index (0-255), so no pixel is skipped.
     */
    private int mTransIndex = -1;
    private int mDispose;

    /**
     * Reads and decodes the whole stream. Malformed or truncated input stops the reading; the
     * frames decoded up to that point are kept.
     */
    public void read(InputStream is) {
        mIn = new DataInputStream(is);
        try {
            readHeader();
            while (true) {
                // Block introducers: 0x2C image descriptor, 0x21 extension, 0x3B trailer.
                int block = mIn.readUnsignedByte();
                if (block == 0x2C) {
                    readImage();
                } else if (block == 0x21) {
                    readExtension();
                } else if (block == 0x3B) {
                    return;
                } else {
                    // Ends the read through the catch below. The frames decoded so far are kept.
                    throw new IOException("Unknown block " + block);
                }
            }
        } catch (IOException e) {
            // Truncated or malformed: keep what was decoded.
        }
    }

    /** Number of frames decoded, 0 if none. */
    public int getFrameCount() {
        return mFrames.size();
    }

    /** The composited frame at index. */
    public Bitmap getFrame(int index) {
        return mFrames.get(index);
    }

    /** Display time of the frame at index in ms; -1 if the GIF gives none (no control extension). */
    public int getDelay(int index) {
        return mDelays.get(index);
    }

    private void readHeader() throws IOException {
        byte[] signature = new byte[6];
        mIn.readFully(signature);
        // Only the "GIF" prefix is checked, so the 87a/89a version is not enforced.
        if (!new String(signature, StandardCharsets.US_ASCII).startsWith("GIF")) {
            throw new IOException("Not a GIF");
        }
        mWidth = readShort();
        mHeight = readShort();
        int packed = mIn.readUnsignedByte();
        mIn.skipBytes(2); // background colour index, pixel aspect ratio
        // Checked after all seven screen bytes are read. A zero-sized canvas would make
        // Bitmap.createBitmap throw, and that exception is not caught here.
        if (mWidth == 0 || mHeight == 0) {
            throw new IOException("Empty screen");
        }
        mCanvas = new int[mWidth * mHeight];
        // Bit 7 is the global colour table flag. Its low 3 bits give the size.
        if ((packed & 0x80) != 0) {
            mGlobalTable = readColorTable(packed);
        }
    }

    private void readExtension() throws IOException {
        int label = mIn.readUnsignedByte();
        byte[] data = readSubBlocks();
        // Other extensions (comment, application) and short control blocks are read past and
        // dropped.
        if (label == 0xF9 && data.length >= 4) {
            mDispose = (data[0] >> 2) & 7;
            // The delay is stored in hundredths of a second: bytes 0x0A 0x00 give 10, which
            // becomes 100 ms.
            mDelay = ((data[1] & 0xFF) | (data[2] & 0xFF) << 8) * 10;
            mTransIndex = (data[0] & 1) != 0 ? data[3] & 0xFF : -1;
        }
    }

    private void readImage() throws IOException {
        int left = readShort();
        int top = readShort();
        int w = readShort();
        int h = readShort();
        int packed = mIn.readUnsignedByte();
        // A local table (bit 7) is used for this image only. The global one stays for later
        // images.
        int[] table = (packed & 0x80) != 0 ? readColorTable(packed) : mGlobalTable;
        if (table == null) {
            throw new IOException("No colour table");
        }
        int minCodeSize = mIn.readUnsignedByte();
        byte[] pixels = new byte[w * h];
        int count = decodeLzw(minCodeSize, readSubBlocks(), pixels);

        // Taken before this image is drawn, so "previous" restores the screen as it was under it.
        int[] saved = mDispose == DISPOSE_PREVIOUS ? mCanvas.clone() : null;
        // Bit 6 marks interlaced rows.
        int[] rows = rowOrder(h, (packed & 0x40) != 0);
        for (int i = 0; i < count; i++) {
            int index = pixels[i] & 0xFF;
            int x = left + i % w;
            int y = top + rows[i / w];
            // Transparent pixels, indices past the table and pixels off the screen leave the
            // canvas unchanged.
            if (index != mTransIndex && index < table.length && x < mWidth && y < mHeight) {
                mCanvas[y * mWidth + x] = table[index];
            }
        }
        // The frame is the full screen after this image, captured before disposal changes the
        // canvas.
        mFrames.add(Bitmap.createBitmap(mCanvas, mWidth, mHeight, Bitmap.Config.ARGB_8888));
        mDelays.add(mDelay);

        // Dispose now, so the canvas is ready for the next image. "Background" is cleared to
        // transparent, as browsers do.
        if (mDispose == DISPOSE_BACKGROUND) {
            // The cleared area is this image's rectangle, clamped to the screen.
            for (int y = top; y < Math.min(top + h, mHeight); y++) {
                for (int x = left; x < Math.min(left + w, mWidth); x++) {
                    mCanvas[y * mWidth + x] = 0;
                }
            }
        } else if (saved != null) {
            mCanvas = saved;
        }
        // Control values apply to one image only. Without this reset they would carry over to
        // images that have no control extension.
        mDelay = -1;
        mTransIndex = -1;
        mDispose = 0;
    }

    /** Canvas row of each stored row: in order, or the four interlace passes. */
    private static int[] rowOrder(int h, boolean interlaced) {
        int[] rows = new int[h];
        if (!interlaced) {
            for (int i = 0; i < h; i++) {
                rows[i] = i;
            }
            return rows;
        }
        // The four interlace passes: every 8th row from 0, every 8th from 4, every 4th from 2,
        // every 2nd from 1. For h = 5 the order is 0, 4, 2, 1, 3.
        int[] start = {0, 4, 2, 1};
        int[] step = {8, 8, 4, 2};
        int k = 0;
        for (int pass = 0; pass < 4; pass++) {
            for (int row = start[pass]; row < h; row += step[pass]) {
                rows[k++] = row;
            }
        }
        return rows;
    }

    /**
     * Decodes variable-width LZW codes (LSB first) into colour indices; returns how many pixels
     * were written, fewer than out.length if the data ends early.
     */
    private static int decodeLzw(int minCodeSize, byte[] data, byte[] out) throws IOException {
        // With size 8: clear is 256, end is 257, the first new code is 258, and codes start 9 bits
        // wide.
        if (minCodeSize < 1 || minCodeSize > 8) {
            throw new IOException("Bad LZW code size");
        }
        int clear = 1 << minCodeSize;
        int[] prefix = new int[MAX_CODES];
        int[] suffix = new int[MAX_CODES];
        int[] first = new int[MAX_CODES];
        int[] length = new int[MAX_CODES];
        // Root codes, one per colour index, each a string of length 1.
        for (int i = 0; i < clear; i++) {
            suffix[i] = i;
            first[i] = i;
            length[i] = 1;
        }
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int prev = -1;
        int n = 0;
        int pos = 0;
        int bits = 0;
        int bitCount = 0;
        while (n < out.length) {
            while (bitCount < codeSize) {
                if (pos == data.length) {
                    return n;
                }
                // Codes are packed least significant bit first, so each new byte goes above the
                // bits already held.
                bits |= (data[pos++] & 0xFF) << bitCount;
                bitCount += 8;
            }
            int code = bits & ((1 << codeSize) - 1);
            bits >>>= codeSize;
            bitCount -= codeSize;

            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                prev = -1;
                continue;
            }
            if (code == clear + 1) {
                break;
            }
            // A code may equal next (the entry about to be made). The first code after a clear
            // must be a root.
            if (code > next || (prev < 0 && code >= clear)) {
                throw new IOException("Bad LZW code");
            }
            // Once 4096 entries exist, the table stops growing until the next clear code, and
            // codes stay 12 bits wide.
            if (prev >= 0 && next < MAX_CODES) {
                // New entry: previous string plus the first index of the current one (which is
                // the previous string's own first index when the code is this very entry).
                prefix[next] = prev;
                suffix[next] = first[code == next ? prev : code];
                first[next] = first[prev];
                length[next] = length[prev] + 1;
                next++;
                // The width grows when next reaches 2^codeSize: at 512 with 9 bits, codes become
                // 10 bits.
                if (next == 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            }
            // Writes the string back to front by following the prefix chain. Indices past
            // out.length are dropped.
            for (int i = length[code] - 1, c = code; i >= 0; i--, c = prefix[c]) {
                if (n + i < out.length) {
                    out[n + i] = (byte) suffix[c];
                }
            }
            n = Math.min(n + length[code], out.length);
            prev = code;
        }
        return n;
    }

    private int[] readColorTable(int packed) throws IOException {
        // 2^(n+1) entries: low bits 7 give 256 colours, 0 gives 2. Every entry is opaque.
        int[] table = new int[2 << (packed & 7)];
        for (int i = 0; i < table.length; i++) {
            table[i] = 0xFF000000 | mIn.readUnsignedByte() << 16 | mIn.readUnsignedByte() << 8
                    | mIn.readUnsignedByte();
        }
        return table;
    }

    /** Concatenates data sub-blocks up to the zero-length terminator. */
    private byte[] readSubBlocks() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A sub-block size is one byte, so 255 is the largest.
        byte[] block = new byte[255];
        for (int size = mIn.readUnsignedByte(); size > 0; size = mIn.readUnsignedByte()) {
            mIn.readFully(block, 0, size);
            out.write(block, 0, size);
        }
        return out.toByteArray();
    }

    private int readShort() throws IOException {
        // GIF numbers are little-endian.
        return mIn.readUnsignedByte() | mIn.readUnsignedByte() << 8;
    }
}
