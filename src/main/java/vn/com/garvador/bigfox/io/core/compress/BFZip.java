/*
 * Gzips or gunzips the body of a packet that starts with a fixed-size header. Compress leaves a
 * packet unchanged if it is 100 bytes or less, or if its gzip output is not smaller than the body.
 * Otherwise it rebuilds the packet from the original header and the compressed body, rewrites the
 * total length in bytes 0 to 3, and sets bit 2 in byte 19. Decompress only acts on packets with
 * that bit set and rebuilds them the same way. Any exception makes either method return its input.
 */
package vn.com.garvador.bigfox.io.core.compress;

import vn.com.garvador.bigfox.io.core.session.ConnectionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class BFZip implements ICompress {

	@Override
	public byte[] compress(byte[] byteData) {
		if(byteData.length <= 100)
			return byteData;

		byte[] byteNoneHead = new byte[byteData.length - ConnectionManager.HEADER];
		for(int i = 0; i < byteNoneHead.length; i++)
			byteNoneHead[i] = byteData[i + ConnectionManager.HEADER];

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream(byteNoneHead.length);
			GZIPOutputStream gzos = new GZIPOutputStream(baos);
			gzos.write(byteNoneHead);
			// Closing the gzip stream writes out its trailer, so baos must be read only after
			// this.
			gzos.close();

			byte[] byteResult = baos.toByteArray();
			baos.close();

			if(byteResult.length < byteData.length - ConnectionManager.HEADER)
			{
				byte[] byteOut = new byte[byteResult.length + ConnectionManager.HEADER];
				System.arraycopy(byteData, 0, byteOut, 0, ConnectionManager.HEADER);
				for(int i = ConnectionManager.HEADER; i < byteOut.length; i++)
					byteOut[i] = byteResult[i - ConnectionManager.HEADER];

				// The length is written big-endian into the first four bytes, so a 300-byte packet
				// gets 0, 0, 1, 44.
				byteOut[0] = (byte)(byteOut.length >> 24 & 255);
				byteOut[1] = (byte)(byteOut.length >> 16 & 255);
				byteOut[2] = (byte)(byteOut.length >> 8 & 255);
				byteOut[3] = (byte)(byteOut.length & 255);

				// mark the packet as compressed
				byteOut[19] = (byte)(byteOut[19] | 2);

				return byteOut;
			}
		}
		catch(Exception ex)
		{
			// Bo qua
		}

		return byteData;
	}

	@Override
	public byte[] decompress(byte[] byteData) {
		if((byteData[19] & 2) != 2)
			return byteData;

		try
		{
			byte[] byteNoneHead = new byte[byteData.length - ConnectionManager.HEADER];
			for(int i = 0; i < byteNoneHead.length; i++)
				byteNoneHead[i] = byteData[i + ConnectionManager.HEADER];

			ByteArrayInputStream byteStream = new ByteArrayInputStream(byteNoneHead);
			// Output is read in 32-byte chunks until the end of the stream, so the buffer size
			// limits only the chunk, not the size of the decompressed body.
			GZIPInputStream zipStream = new GZIPInputStream(byteStream, 32);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			byte[] buffer = new byte[32];
			int len;

			while((len = zipStream.read(buffer)) != -1)
				outputStream.write(buffer, 0, len);
			zipStream.close();

			byte[] byteResult = outputStream.toByteArray();

			// The header is copied unchanged apart from the length, which is rewritten below for
			// the larger packet.
			byte[] byteOut = new byte[byteResult.length + ConnectionManager.HEADER];
			System.arraycopy(byteData, 0, byteOut, 0, ConnectionManager.HEADER);
			for(int i = ConnectionManager.HEADER; i < byteOut.length; i++)
				byteOut[i] = byteResult[i - ConnectionManager.HEADER];

			byteOut[0] = (byte)(byteOut.length >> 24 & 255);
			byteOut[1] = (byte)(byteOut.length >> 16 & 255);
			byteOut[2] = (byte)(byteOut.length >> 8 & 255);
			byteOut[3] = (byte)(byteOut.length & 255);

			return byteOut;
		}
		catch(Exception ex)
		{
			return byteData;
		}
	}

}
