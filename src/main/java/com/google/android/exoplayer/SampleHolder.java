/*
 * Carries one media sample: its bytes in a ByteBuffer, size, flag bits, a timestamp in
 * microseconds and crypto info. The buffer is created or enlarged only through ensureSpace, and
 * the mode given to the constructor decides how: 1 allocates on the heap, 2 allocates direct
 * memory, and any other value throws instead of growing.
 */
package com.google.android.exoplayer;

import java.nio.ByteBuffer;

public final class SampleHolder {

    public final CryptoInfo cryptoInfo = new CryptoInfo();
    private final int allocationMode;
    public ByteBuffer buffer;
    public int size;
    public int flags;
    public long timeUs;

    public SampleHolder(int bufferReplacementMode) {
        this.allocationMode = bufferReplacementMode;
    }

    private void logMessage(String string) {
    }

    private ByteBuffer allocateBuffer(int requestedSize) {
        if(allocationMode == 1) {
            return ByteBuffer.allocate(requestedSize);
        } else if(allocationMode == 2) {
            return ByteBuffer.allocateDirect(requestedSize);
        } else {
            int capacity = this.buffer == null?0:this.buffer.capacity();
            throw new IllegalStateException("Buffer too small (" + capacity + " < " + requestedSize + ")");
        }
    }

    /**
     * Resets position and limit only; the bytes and the capacity stay.
     */
    public void clear() {
        if (buffer != null) {
            buffer.clear();
        }
    }

    public boolean isDecodeOnly() {
        return (this.flags & 134217728) != 0;
    }

    public boolean isEncrypted() {
        return (this.flags & 2) != 0;
    }

    public void ensureSpace(int requiredSpace) {
        if (this.buffer == null) {
            this.buffer = this.allocateBuffer(requiredSpace);
        } else {
            int capacity = this.buffer.capacity();
            int position = this.buffer.position();
            // Space is counted from the current write position. Example: capacity 100, position
            // 60, need 50: a 110-byte buffer is made and the first 60 bytes are copied into it,
            // leaving position 60 for the next write.
            int requiredCapacity = position + requiredSpace;
            if (capacity < requiredCapacity) {
                ByteBuffer newBuffer = this.allocateBuffer(requiredCapacity);
                // Limiting the old buffer to [0, position) copies only written bytes, and put
                // leaves the new buffer's position where the old one was.
                if (position > 0) {
                    this.buffer.position(0);
                    this.buffer.limit(position);
                    newBuffer.put(this.buffer);
                }

                this.buffer = newBuffer;

                logMessage("size " + size);
                logMessage("data capacity " + this.buffer.capacity());
                logMessage("data array length " + this.buffer.array().length);
            }
        }

    }

    public boolean isKeyFrame() {
        return (this.flags & 1) != 0;
    }
}
