/*
 * Computes SM3 hashes in a streaming way. update collects input in a 64-byte buffer and compresses
 * each full block into the chaining value V through SM3Core, counting blocks along the way.
 * doFinal pads and compresses the leftover bytes, and the padding encodes the total length from
 * that count. Nothing is reset afterwards, so one instance hashes one message.
 */
package com.quaralia.sm;

public class SM3Digest {

    private int    xBufOff;
    private byte[] xBuf        = new byte[64];
    /**
     * Cloned so that compressing into V never alters the shared SM3Core.initialState table.
     */
    private byte[] V           = (byte[]) SM3Core.initialState.clone();
    private int    blockCount  = 0;

    public int doFinal(byte[] out, int outOff)
    {
        byte[] tmp = this.computeDigest();
        System.arraycopy(tmp, 0, out, 0, tmp.length);
        return 32;
    }

    public void update(byte[] in, int inOff, int len)
    {
        int partLen = 64 - this.xBufOff;
        int inputLen = len;
        int dataOff = inOff;
        // Example: with 10 bytes buffered and len 150, the first 54 bytes complete the buffer and
        // are compressed, then one 64-byte block, and the last 32 stay buffered. A remainder of
        // exactly 64 stays buffered until the next update or doFinal.
        if (partLen < inputLen)
        {
            System.arraycopy(in, dataOff, this.xBuf, this.xBufOff, partLen);
            inputLen -= partLen;
            dataOff += partLen;
            this.processBlock();
            while (inputLen > 64)
            {
                System.arraycopy(in, dataOff, this.xBuf, 0, 64);
                inputLen -= 64;
                dataOff += 64;
                this.processBlock();
            }
        }
        System.arraycopy(in, dataOff, this.xBuf, this.xBufOff, inputLen);
        this.xBufOff += inputLen;
    }

    private void processBlock()
    {
        byte[] msg = new byte[64];
        int curPos = 0;
        while (curPos <= (xBuf.length - 64))
        {
            System.arraycopy(xBuf, curPos, msg, 0, msg.length);
            this.compress(msg);
            curPos += 64;
        }
        this.xBufOff = 0;
    }

    /**
     * <p>
     * Description: Compress the message, perform blockCount++.
     * </p>
     * 
     * @param msg message to be Compressed.
     */
    private void compress(byte[] msg)
    {
        byte[] tmpBytes = SM3Core.compress(this.V, msg);
        System.arraycopy(tmpBytes, 0, this.V, 0, this.V.length);
        this.blockCount++;
    }

    /**
     * <p>
     * Description: compute the result.
     * </p>
     * 
     * @return the hash digest.
     */
    private byte[] computeDigest()
    {
        byte[] msg = new byte[64];
        byte[] tmpStore = new byte[this.xBufOff];
        System.arraycopy(this.xBuf, 0, tmpStore, 0, tmpStore.length);
        // Only pending bytes are padded, and blockCount adds the earlier blocks to the encoded
        // length; the result is one or two 64-byte blocks.
        tmpStore = SM3Core.padMessage(tmpStore, this.blockCount);
        int curPos = 0;
        while (curPos <= (tmpStore.length - 64))
        {
            System.arraycopy(tmpStore, curPos, msg, 0, msg.length);
            this.compress(msg);
            curPos += 64;
        }
        return this.V;
    }
}
