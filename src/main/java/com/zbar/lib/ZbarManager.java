package com.zbar.lib;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 二维码解码：读取预览帧亮度(Y)平面中的二维码，由 zxing 完成
 */
public class ZbarManager
{
	/**
	 * Returns the text of the QR code in the frame's luminance plane (only the crop area when
	 * isCrop), or null when none is found.
	 */
	public String decode(byte[] data, int width, int height, boolean isCrop, int x, int y, int cwidth, int cheight)
	{
		// Mirroring is off; the crop must lie within width x height, or the source constructor
		// throws.
		PlanarYUVLuminanceSource source = isCrop
				? new PlanarYUVLuminanceSource(data, width, height, x, y, cwidth, cheight, false)
				: new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try
		{
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		}
		catch (ReaderException e)
		{
			// Not-found, checksum and format errors are all ReaderException subclasses and all
			// give null.
			return null;
		}
	}
}
