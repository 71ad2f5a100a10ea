/*
 * Lazily created single instance holding a BFZip compressor; decompress passes work to it, while
 * compress returns its input unchanged without calling the compressor.
 */
package vn.com.garvador.bigfox.io.core.compress;

public class CompressManager {
    private static CompressManager _instance;

    public static CompressManager getInstance(){
        if(_instance == null){
            _instance = new CompressManager();
            _instance.setCompress(new BFZip());
        }
        return _instance;
    }

    private ICompress compressor;

    private void setCompress(ICompress compress){
        this.compressor = compress;
    }

    public byte[] decompress(byte[] bytes){
        return compressor.decompress(bytes);
    }

    public byte[] compress(byte[] bytes){
        return bytes;
    }
}
