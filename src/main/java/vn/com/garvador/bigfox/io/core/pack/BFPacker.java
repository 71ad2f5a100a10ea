package vn.com.garvador.bigfox.io.core.pack;

import java.util.Vector;

public class BFPacker {

    public static int MAX_LENGTH = 100000;

    @SuppressWarnings("unchecked")
    public static Vector slide(byte[] byteData) {
        Vector byteDataSlide = new Vector();

        if (byteData.length <= MAX_LENGTH) {
            byteDataSlide.add(byteData);
            return byteDataSlide;
        }

        byte[] header = new byte[24];
        System.arraycopy(byteData, 0, header, 0, 24);

        byte[] data = new byte[byteData.length - 24];
        System.arraycopy(byteData, 24, data, 0, byteData.length - 24);

        for (int i = 0; i < (data.length / MAX_LENGTH); i++) {
            byte[] slide = new byte[MAX_LENGTH + 24];
            System.arraycopy(header, 0, slide, 0, header.length);
            System.arraycopy(data, i * MAX_LENGTH, slide, 24, MAX_LENGTH);
            normalData(4, slide);
            byteDataSlide.add(slide);
        }

        // The last slice, flagged 0, carries the rest of the data; it is only a header when the
        // data fills whole slices, and still ends the frame.
        if (byteData.length > (data.length / MAX_LENGTH) * MAX_LENGTH) {
            int restLength = data.length - MAX_LENGTH * (data.length / MAX_LENGTH);
            byte[] slide = new byte[restLength + 24];
            System.arraycopy(header, 0, slide, 0, header.length);
            System.arraycopy(data, data.length - restLength, slide, 24, restLength);
            normalData(0, slide);
            byteDataSlide.add(slide);
        }

        return byteDataSlide;
    }

    private static void normalData(int type, byte[] byteData) {
        int byteDataLen = byteData.length;
        byteData[0] = (byte) (byteDataLen >> 24 & 0xff);
        byteData[1] = (byte) (byteDataLen >> 16 & 0xff);
        byteData[2] = (byte) (byteDataLen >> 8 & 0xff);
        byteData[3] = (byte) (byteDataLen & 0xff);

        byteData[16] = (byte) (type >> 24 & 0xff);
        byteData[17] = (byte) (type >> 16 & 0xff);
        byteData[18] = (byte) (type >> 8 & 0xff);
        byteData[19] = (byte) (type & 0xff);
    }
}
