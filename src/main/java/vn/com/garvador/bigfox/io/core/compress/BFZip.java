package vn.com.garvador.bigfox.io.core.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class BFZip implements ICompress {

	@Override
	public byte[] compress(byte[] byteData) {
		if(byteData.length <= 100)
			return byteData;

		int byteLen = byteData.length;

		byte[] byteNoneHead = new byte[byteLen - 24];
		for(int i = 0; i < byteNoneHead.length; i++)
			byteNoneHead[i] = byteData[i + 24];

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream(byteNoneHead.length);
			GZIPOutputStream gzos = new GZIPOutputStream(baos);
			gzos.write(byteNoneHead);
			gzos.close();

			byte[] byteResult = baos.toByteArray();
			baos.close();

			if(byteResult.length < byteData.length - 24)
			{
				byte[] byteOut = new byte[byteResult.length + 24];
				System.arraycopy(byteData, 0, byteOut, 0, 24);
				for(int i = 24; i < byteOut.length; i++)
					byteOut[i] = byteResult[i - 24];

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
			int byteLen = byteData.length;

			byte[] byteNoneHead = new byte[byteLen - 24];
			for(int i = 0; i < byteNoneHead.length; i++)
				byteNoneHead[i] = byteData[i + 24];

			ByteArrayInputStream byteStream = new ByteArrayInputStream(byteNoneHead);
			GZIPInputStream zipStream = new GZIPInputStream(byteStream, 32);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

			byte[] buffer = new byte[32];
			int len;

			while((len = zipStream.read(buffer)) != -1)
				outputStream.write(buffer, 0, len);
			zipStream.close();

			byte[] byteResult = outputStream.toByteArray();

			byte[] byteOut = new byte[byteResult.length + 24];
			System.arraycopy(byteData, 0, byteOut, 0, 24);
			for(int i = 24; i < byteOut.length; i++)
				byteOut[i] = byteResult[i - 24];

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
