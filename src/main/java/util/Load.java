/*
 * Draws a loading screen: a black 240×320 fill, a caption from MainCanvas, and below it a centred
 * 100×3 progress bar with its outline and the part filled for the given percent.
 */
package util;

import javax.microedition.lcdui.Graphics;

import main.MainCanvas;

public class Load {
	private final int COLOR_LOAD =0x000000;
	private final int COLOR_LOADINGBAR=0xffffff;
	private Animation role = null;
	
	public Load() {
	}
	
	public void draw(Graphics g,int progress) {
		try {
			GraphicsTool.FillRect(g,COLOR_LOAD,0,0,240,320);
			renderLoadingBar(g,progress);
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public final void renderLoadingBar(Graphics g,int loadingPercent)
	{

        final int BAR_W = 100;
        final int BAR_H = 3;

        final int BAR_BOX_W = BAR_W + 4;
        final int BAR_BOX_H = BAR_H + 4;

        final int BAR_X = (240 - BAR_W) / 2;
        final int BOX_BOTTOM_MARGIN = 4;	//底下留空大小
        final int BAR_Y = 156;	//进度条位置
        // *41>>12 近似于 /100
        final int BAR_LOADED_W = (BAR_W * loadingPercent * 41) >> 12;
        TextUtil.Font_RenderString(g, MainCanvas.getString(13), MainCanvas.m_font, 240/2, BAR_Y - 4, Graphics.BOTTOM | Graphics.HCENTER, COLOR_LOADINGBAR);
        // drawRect covers width+1 pixels, so the outline spans 68..171 around the bar at 70..169,
        // leaving a one-pixel gap on each side.
        GraphicsTool.DrawRect(g,COLOR_LOADINGBAR, BAR_X - 2, BAR_Y - 2, BAR_BOX_W - 1, BAR_BOX_H - 1);
        GraphicsTool.FillRect(g,COLOR_LOADINGBAR,BAR_X, BAR_Y, BAR_LOADED_W , BAR_H);
        
    }
	
	
}
