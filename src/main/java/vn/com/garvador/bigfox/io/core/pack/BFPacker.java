/*
 * Splits an outgoing packet into pieces of at most MAX_LENGTH body bytes, each repeating the
 * original header. A packet within MAX_LENGTH is returned alone and unchanged. Otherwise each full
 * slice gets its own length in bytes 0 to 3 and flag 4 in bytes 16 to 19, and the last slice gets
 * flag 0, which marks the final piece.
 */
package vn.com.garvador.bigfox.io.core.pack;

import vn.com.garvador.bigfox.io.core.session.ConnectionManager;

import java.util.Vector;

public class BFPacker {

    public static int MAX_LENGTH = 100000;

    @SuppressWarnings("unchecked")
    public static Vector slice(byte[] byteData) {
        Vector slices = new Vector();

        // This test counts the header as well, whereas the slicing below counts only body bytes.
        if (byteData.length <= MAX_LENGTH) {
            slices.add(byteData);
            return slices;
        }

        byte[] header = new byte[ConnectionManager.HEADER];
        System.arraycopy(byteData, 0, header, 0, ConnectionManager.HEADER);

        byte[] data = new byte[byteData.length - ConnectionManager.HEADER];
        System.arraycopy(byteData, ConnectionManager.HEADER, data, 0, byteData.length - ConnectionManager.HEADER);

        // A 250000-byte body yields two full slices of 100000 body bytes here, and the block after
        // the loop adds a last slice with the remaining 50000.
        for (int i = 0; i < (data.length / MAX_LENGTH); i++) {
            byte[] slice = new byte[MAX_LENGTH + ConnectionManager.HEADER];
            System.arraycopy(header, 0, slice, 0, header.length);
            System.arraycopy(data, i * MAX_LENGTH, slice, ConnectionManager.HEADER, MAX_LENGTH);
            normalData(4, slice);
            slices.add(slice);
        }

        // The last slice, flagged 0, carries the rest of the data; it is only a header when the
        // data fills whole slices, and still ends the frame.
        if (byteData.length > (data.length / MAX_LENGTH) * MAX_LENGTH) {
            int restLength = data.length - MAX_LENGTH * (data.length / MAX_LENGTH);
            byte[] slice = new byte[restLength + ConnectionManager.HEADER];
            System.arraycopy(header, 0, slice, 0, header.length);
            System.arraycopy(data, data.length - restLength, slice, ConnectionManager.HEADER, restLength);
            normalData(0, slice);
            slices.add(slice);
        }

        return slices;
    }

    /**
     * Writes the slice length and the flags big-endian, replacing whatever the copied header held
     * in bytes 0 to 3 and 16 to 19, so flag 4 lands in byte 19.
     */
    private static void normalData(int flags, byte[] byteData) {
        int byteDataLen = byteData.length;
        byteData[0] = (byte) (byteDataLen >> 24 & 0xff);
        byteData[1] = (byte) (byteDataLen >> 16 & 0xff);
        byteData[2] = (byte) (byteDataLen >> 8 & 0xff);
        byteData[3] = (byte) (byteDataLen & 0xff);

        byteData[16] = (byte) (flags >> 24 & 0xff);
        byteData[17] = (byte) (flags >> 16 & 0xff);
        byteData[18] = (byte) (flags >> 8 & 0xff);
        byteData[19] = (byte) (flags & 0xff);
    }
}
