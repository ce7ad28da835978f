/*
 * Loads a sprite-sheet animation from a resource stream and draws it. Modules are rectangles of
 * the image (x, y, w, h), and Frames list their parts as groups of four shorts (module id, flip
 * flags, x offset, y offset). Actions and Delay give, for each action, the frame id and tick count
 * of each step. Each frame also carries one hit box and one attack box, stored as x, y, width,
 * height. AniManager indexes these tables by action and step, and drawing cuts each module out of
 * the shared image through GraphicsTool clipping.
 */
package util;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 描述：动画 数据类
 *
 */
public class Animation
{
	private static final int	MASK		= 0xFFFF;
	
	private short[]				Modules ;
	public short[][]			Frames ;
	public short[][]			cBoxHit ;
	public short[][]			cBoxAtt ;
	public short[][]			Actions ;
	public short[][]			Delay ;

	private Image				m_image;
	
	public Animation(String res, Image img)
	{
		// Any read error is caught and printed, which leaves every table not yet filled as null.
		try
		{
			DataInputStream is = new DataInputStream(getClass().getResourceAsStream(res));
			if(is == null) {
				return;
			}
			
			//跳过文件头
			is.readShort();
			is.readShort();
			is.readInt();
			is.readUTF();
			
			//读取Modules
			int count = is.readShort();
			// Each module takes four shorts, so the flat array holds count*4 values and a module
			// is found at id<<2.
			Modules = new short[count * 4];
			readDataShort(is, Modules, 0, Modules.length);
			
			//读取Frames
			count = is.readShort();
			Frames = new short[count][];
			int i;
			for(i = 0; i < count; ++i) {
				int num = is.readUnsignedShort();
				Frames[i] = new short[num * 4];
				readDataShort(is, Frames[i], 0, Frames[i].length);
			}
			// Boxes follow all the frames: first one hit box for each frame, then one attack box
			// for each frame, in frame order.
			cBoxHit = new short[count][4];
			cBoxAtt = new short[count][4];
			for(i = 0; i < count; i++) {
 				readDataShort(is, cBoxHit[i], 0, 4);
				// Read as corners x1,y1,x2,y2 and turned into width and height: 2,4,12,20 becomes
				// x 2, y 4, w 10, h 16.
				cBoxHit[i][2]-=cBoxHit[i][0];
				cBoxHit[i][3]-=cBoxHit[i][1];
			}
			for(i = 0; i < count; i++) {
				readDataShort(is, cBoxAtt[i], 0, 4);
				cBoxAtt[i][2]-=cBoxAtt[i][0];
				cBoxAtt[i][3]-=cBoxAtt[i][1];
			}
			
			//读取Actions
			count = is.readUnsignedShort();
			Actions = new short[count][];
			Delay = new short[count][];
			short[] mechModels = new short[count*4];
			for(i = 0; i < count; ++i) {
				int num = is.readUnsignedShort();
				Actions[i] = new short[num];
				Delay[i] = new short[num];
				// Each step is a pair of shorts read in order: the frame id, then the delay in
				// ticks.
				for(int ii = 0; ii < num; ++ii) {
					Actions[i][ii] = is.readShort();
					Delay[i][ii] = is.readShort();
				}
			}
			
			readDataByte(is, count);
			readDataShort(is, mechModels, 0, mechModels.length);
			is.close();
			Utility.doGC();
			
			m_image = img;		
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	//获取某一帧的动画总宽度
	public int getFrameWidth(int indexAnimate, int indexFrame)
	{
		int frameleft = 0;
		int frameright = 0;
		int frameIndex = Actions[indexAnimate][indexFrame];
		int length = Frames[frameIndex].length;
		int i = 0;
		// The bounds start at 0 on both sides, so the origin is always inside: parts at x -10
		// width 20 and x 5 width 30 give -10..35, width 45, while a lone part at x 5 width 10
		// gives 15.
		for (i = 0; i < length; i+=4)
		{
			// The & MASK reads the id as unsigned, and << 2 turns it into the module's offset in
			// Modules.
			int modID = (Frames[frameIndex][i] & MASK) << 2;
			int modW = Modules[modID + 2];
 			int curleft = Frames[frameIndex][i + 2];
			int curright = Frames[frameIndex][i + 2] + modW;
 			if (frameleft > curleft)
				frameleft = curleft;
  			if (frameright < curright)
				frameright = curright;
		}
		return (frameright - frameleft);
	}
	
	//获取某一帧的动画总高度
	public int getFrameHeight(int indexAnimate, int indexFrame)
	{
		int frametop = 0;
		int framebottom = 0;
		int frameIndex = Actions[indexAnimate][indexFrame];
		int length = Frames[frameIndex].length;
		int i = 0;
		for (i = 0; i < length; i+=4)
		{
			int modID = (Frames[frameIndex][i] & MASK) << 2;
			int modH = Modules[modID + 3];
 			int curtop = Frames[frameIndex][i + 3];
			int curbottom = Frames[frameIndex][i + 3] + modH;
 			if (frametop > curtop)
				frametop = curtop;
  			if (framebottom < curbottom)
				framebottom = curbottom;
		}
		return (framebottom - frametop);
	}
	
	//按index在x，y处显示动画，facingX为横向翻转
	public void draw(Graphics g, int indexAnimate, int indexFrame, int x, int y, boolean facingX)
	{
		try
		{
			int frameIndex = Actions[indexAnimate][indexFrame];
			int dgflag = 0;
			
			//存储了原始的clip
			int clipx = g.getClipX();
			int clipy = g.getClipY();
			int clipwidth = g.getClipWidth();
			int clipheight = g.getClipHeight();
			
			int i = 0;
			int length = Frames[frameIndex].length;
			for (i = 0; i < length; i+=4)
			{
				int modID = (Frames[frameIndex][i] & MASK) << 2;
				int flag = Frames[frameIndex][i + 1] & MASK;
	 			int modX = Modules[modID ];
				int modY = Modules[modID + 1] ;
				int modW = Modules[modID + 2] ;
				int modH = Modules[modID + 3] ;
				//bit0为横向翻转，bit1为纵向翻转
				boolean flipXs = facingX ^ ((flag & 1) != 0);
				boolean flipYs = false ^ ((flag & 2) != 0);
				
				int posX = x;
				int posY = y;
				
				// Facing negates the part's offset about the anchor x, and subtracting modW below
				// keeps the mirrored part in the span its offset names: offset 5 and width 10 draw
				// at x-15..x-5 instead of x+5..x+15.
				if (facingX == true)
				{
					posX -= Frames[frameIndex][i + 2];
				}
				else
				{
					posX += Frames[frameIndex][i + 2];
				}
				posY += Frames[frameIndex][i + 3];
 				
				posX -= flipXs ? modW : 0;
				posY -= flipYs ? modH : 0;
  				
				dgflag = trans(flipXs, flipYs);
  				
				// DrawRegion sets the clip to this part's rectangle, which is why the clip saved
				// above is put back after the loop.
				GraphicsTool.DrawRegion(g, m_image, modX, modY, modW, modH, posX, posY, dgflag, Graphics.TOP | Graphics.LEFT);
			}
			
			//将clip恢复成原始的clip
			GraphicsTool.ClipArea(g, clipx, clipy, clipwidth, clipheight);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns GraphicsTool codes: TRANS_MIRROR_ROT180 is the vertical flip, and TRANS_ROT180 both
	 * flips.
	 */
	static int trans(boolean flipX, boolean flipY) {
		if (!(flipX || flipY)) {
			return GraphicsTool.TRANS_NONE;
		} else if (flipX && !flipY) {
			return GraphicsTool.TRANS_MIRROR;
		} else if (!flipX && flipY) {
			return GraphicsTool.TRANS_MIRROR_ROT180;
		} else {
			return GraphicsTool.TRANS_ROT180;
		}
	}
	
	public final int GetAniNum()
	{
		return (Actions == null) ? 0 : Actions.length;
	}
	
	/**
	 * AniManager uses this to ignore selections out of range; a negative or too large value for
	 * either index gives true.
	 */
	public final boolean OutBounds(int indexAnimate, int indexFrame)
	{
		if( indexAnimate < 0)
			return true;
		if( indexAnimate >= Actions.length)
			return true;
		if( indexFrame < 0)
			return true;
		if( indexFrame >= Actions[indexAnimate].length)
			return true;		
		return false;
	}
	
	public static final byte []readDataByte(DataInputStream dis , int length) throws Exception
	{
		byte []data = new byte[length];
		dis.read(data, 0, length);
		return data;
	}
	
	public static final void readDataShort(DataInputStream dis , short[] data , int off , int length)throws Exception
	{
		for (int i = 0; i < length; i++)
		{
			data[i  + off] = dis.readShort();
		}
	}
	
	public void destroy()
	{		
		m_image = null;
		Modules = null;
		Actions = null ;
		cBoxAtt =null ;
		cBoxHit=null ;
		Frames =null ;
		Utility.doGC();
	}
}
