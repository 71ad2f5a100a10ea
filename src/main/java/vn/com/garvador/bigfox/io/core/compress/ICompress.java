/*
 * Contract for compressing and decompressing packet byte arrays.
 */
package vn.com.garvador.bigfox.io.core.compress;

public interface ICompress {
    byte[] compress(byte[] bytes);
    byte[] decompress(byte[] bytes);
}
