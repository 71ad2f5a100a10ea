/*
 * XORs every byte after the header with the low eight bits of the connection's validation code,
 * changing the array in place, so running it twice restores the data.
 */
package vn.com.garvador.bigfox.io.core.encrypt;

import vn.com.garvador.bigfox.io.core.session.ConnectionManager;

public class EncryptManager {

    public static byte[] crypt(byte[] byteData) {
        int vc = ConnectionManager.getInstance().validationCode;
        for (int i = ConnectionManager.HEADER; i < byteData.length; i++) {
            byteData[i] = (byte) ((byteData[i] ^ vc) & 255);
        }
        return byteData;
    }

}
