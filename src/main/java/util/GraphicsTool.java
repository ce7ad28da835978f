/*
 * Wraps MIDP drawing calls: filled and outlined rectangles, clip setting, and drawing a
 * sub-rectangle of an image by clipping to the target rectangle and offsetting the whole image
 * behind it. The transformed DrawRegion turns the TRANS_* codes into Nokia DirectGraphics
 * rotations and flips. It first moves the source rectangle to where it lands in the transformed
 * image, then clips and draws.
 */
package util;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsTool {
	/**
	 *
	 * No_transform  0	不翻转
	 * TRANS_ROT90     5	顺时针旋转 90 度
	 * TRANS_ROT180    3	顺时针旋转 180 度
	 * TRANS_ROT270   6	顺时针旋转 270 度
	 * TRANS_MIRROR    2	左右翻转
	 * TRANS_MIRROR_ROT90  7	首先左右翻转再顺时针旋转 90 度
	 * TRANS_MIRROR_ROT180 1	首先左右翻转再顺时针旋转 180 度
	 * TRANS_MIRROR_ROT270 4  首先左右翻转再顺时针旋转 270 度
	 */

	public static final int 	TRANS_NONE				= 0;
	public static final int 	TRANS_ROT90					= 5;
	public static final int 	TRANS_ROT180							= 3;
	public static final int 	TRANS_ROT270			= 6;
	public static final int 	TRANS_MIRROR			= 2;
	public static final int 	TRANS_MIRROR_ROT90 						= 7;
	public static final int 	TRANS_MIRROR_ROT180		= 1;
	public static final int 	TRANS_MIRROR_ROT270					= 4;
	
	public static void FillRect(Graphics g, int FillColor, int StartX, int StartY, int FillWidth, int FillHeight) {
		g.setColor(FillColor);
		g.fillRect(StartX, StartY, FillWidth, FillHeight);
	}

	public static void DrawRect(Graphics g, int Color, int StartX, int StartY, int FillWidth, int FillHeight) {
		g.setColor(Color);
		g.drawRect(StartX, StartY, FillWidth, FillHeight);
	}

	public static void ClipArea(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}
	public static void ClipAll(Graphics g) {
		ClipArea(g, 0, 0, 240, 320);
	}
	/**
	 * The anchor moves x and y to the top-left corner first; HCENTER and VCENTER halve with >> 1,
	 * so an odd width of 7 moves left by 3.
	 */
	public static void DrawRegion(Graphics g, Image m_image, int distx, int disty, int w, int h, int x, int y, int anchor)
	{
		//方向处理
		if ((anchor & (Graphics.RIGHT)) == (Graphics.RIGHT)){
			x -= w;
		} else if ((anchor & (Graphics.HCENTER)) == (Graphics.HCENTER)){
			x -= (w >> 1);
		}
		if ((anchor & (Graphics.BOTTOM)) == (Graphics.BOTTOM)){
			y -= h;
		} else if ((anchor & (Graphics.VCENTER)) == (Graphics.VCENTER)){
			y -= (h >> 1);
		}
		ClipArea(g, x, y, w, h);
		// Drawing the whole image at x-distx, y-disty puts source pixel (distx, disty) at (x, y),
		// and the clip leaves only the w×h region visible.
		g.drawImage(m_image, x - distx, y - disty, Graphics.LEFT | Graphics.TOP);
	}
	
	public static void DrawRegion(Graphics g, Image m_image, int distx, int disty, int w, int h, int x, int y, int trans, int anchor)
	{
		if (trans == TRANS_NONE)
		{
			DrawRegion(g, m_image, distx, disty, w, h, x, y, anchor);
		}
		else
		{
			// newx and newy are the source rectangle's corner after the image is transformed: with
			// TRANS_MIRROR, an image 100 wide and a region at distx 10 of width 20 give 100-20-10
			// = 70.
			int newx = 0, newy = 0;
			int neww = 0, newh = 0;
			switch (trans)
			{
				case TRANS_ROT90:
					newx = (m_image.getHeight() - h - disty);
					newy = distx;
					// Quarter turns swap width and height, so the clip and anchor use h×w.
					neww = h;
					newh = w;
					trans = DirectGraphics.ROTATE_270;//纹理变换要按照官方规定
					break;
				case TRANS_ROT180:
					newx = (m_image.getWidth() - w - distx);
					newy = (m_image.getHeight() - h - disty);
					neww = w;
					newh = h;
					trans = DirectGraphics.ROTATE_180;//纹理变换要按照官方规定
					break;
				case TRANS_ROT270:
					newx = disty;
					newy = (m_image.getWidth() - w - distx);
					neww = h;
					newh = w;
					trans = DirectGraphics.ROTATE_90;//纹理变换要按照官方规定
					break;
				case TRANS_MIRROR:
					newx = (m_image.getWidth() - w - distx);
					newy = disty;
					neww = w;
					newh = h;
					trans = DirectGraphics.FLIP_HORIZONTAL;//纹理变换要按照官方规定
					break;
				case TRANS_MIRROR_ROT180:
					newx = distx;
					newy = (m_image.getHeight() - h - disty);
					neww = w;
					newh = h;
					trans = DirectGraphics.FLIP_VERTICAL;//上下翻转
					break;
				// Codes with no case here draw untransformed, with DirectGraphics transform 0.
				default:
					newx = distx;
					newy = disty;
					neww = w;
					newh = h;
					trans = 0;
					break;
			}
			//方向处理
			if ((anchor & (Graphics.RIGHT)) == (Graphics.RIGHT))
			{
				x -= neww;
			}
			else if ((anchor & (Graphics.HCENTER)) == (Graphics.HCENTER))
			{
				x -= (neww >> 1);
			}
			if ((anchor & (Graphics.BOTTOM)) == (Graphics.BOTTOM))
			{
				y -= newh;
			}
			else if ((anchor & (Graphics.VCENTER)) == (Graphics.VCENTER))
			{
				y -= (newh >> 1);
			}
			ClipArea(g, x, y, neww, newh);
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.drawImage(m_image, x - newx, y - newy, Graphics.LEFT | Graphics.TOP, trans);
			// Only this path resets the clip to the full screen after drawing; the untransformed
			// path leaves the clip on the region.
			ClipAll(g);
		}
	}

}
