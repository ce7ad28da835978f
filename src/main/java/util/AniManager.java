/*
 * Plays one Animation for one sprite by keeping the current action index, frame index and a
 * per-frame countdown, and passing drawing and size queries to the shared Animation with those
 * indices. A caller picks an action with set_indexAnimate, then calls nextFrame_Cyc or
 * nextFrame_toEnd once per tick. Those calls count nowDelay down and step or wrap the frame using
 * the Delay table. The collision box getters read the boxes of the frame id that the current step
 * points to, mirrored when facingX is set.
 */
package util;

import javax.microedition.lcdui.Graphics;

// 动画管理器，只可通过传入Animation的引用来实例化
public class AniManager{

    protected int indexAnimate = 0;
    protected int indexFrame = 0;
    /**
     * Ticks left on the current frame; it starts at 0, so the first nextFrame call made before any
     * reSetFrame moves on at once.
     */
    public short nowDelay;
    private Animation ani = null;	//动画 数据类
    private boolean facingX = false;	//记录是否为横向翻转
    
    public AniManager(Animation ani){
    	this.ani = ani;
    }
    
    //设置和获取翻转
	public void setfacingx(boolean flag) {
		facingX = flag;
	}
	public boolean getfacingx() {
		return facingX;
	}
	
	//返回当前屏幕上显示的动画的宽度
	public int getFrameWidth() {
		return ani.getFrameWidth(indexAnimate, indexFrame);
	}
	//返回当前屏幕上显示的动画的高度
	public int getFrameHeight() {
		return ani.getFrameHeight(indexAnimate, indexFrame);
	}
	
	//画动画
    public void draw(Graphics g, int _x, int _y) {
    	try
    	{
    		ani.draw(g, indexAnimate, indexFrame, _x, _y, facingX);
    	}
    	catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }
    
    //关于碰撞体相关代码
    public void draw_cBox(Graphics g , int _x , int _y){
    	// Opens the clip to the whole 240×320 screen so the boxes are not cut by a clip left from
    	// earlier drawing; red is the attack box, green the hit box.
    	GraphicsTool.ClipArea(g, 0, 0, 240, 320);
    	GraphicsTool.DrawRect(g,0x00ff0000,_x+get_cBoxAtt_x(),_y+get_cBoxAtt_y(),get_cBoxAtt_w(),get_cBoxAtt_h());
        GraphicsTool.DrawRect(g,0x0000ff00,_x+get_cBoxHit_x(),_y+get_cBoxHit_y(),get_cBoxHit_w(),get_cBoxHit_h());
    }
    
    //回到第一帧并重设延时（indexFrame 和 nowDelay）
    public void reSetFrame() {
        indexFrame = 0;
        nowDelay = ani.Delay[indexAnimate][indexFrame];
    }
    
    //设置显示动画的id并重设帧
    public void set_indexAnimate(int id) {
        if (ani.OutBounds(id, 0)) {
            return;
        }
        // Picking the action already playing returns here, so calling this every tick does not
        // restart the action from frame 0.
        if (indexAnimate == id) {
            return;
        }
        indexAnimate = id;
        reSetFrame();
    }
    
    //设置显示哪个动画和哪一帧
    public void setFrame(int aniid,int frameid){
    	if(ani.OutBounds(aniid, frameid))
    		return;
    	// nowDelay is left as it was, so the new frame keeps whatever countdown remained.
    	indexAnimate=aniid;
        indexFrame=frameid;
    }
    
    //返回当前动画的id
    public int getindexAnimate() {
        return indexAnimate;
    }
    
    //获取当前动画的总帧数
    public int getFrameNum(){
    	return ani.Actions[indexAnimate].length;
    }
    
    //返回当前动画的帧的索引
    public int getNowFrame() {
        return indexFrame;
    }
    
    //返回当前帧所对应的帧数据id
    public int getNowFrameId() {
        return ani.Actions[indexAnimate][indexFrame];
    }
    
    //推进到下一帧，播完后从头循环
    public final int nextFrame_Cyc()
    {
    	// Example with Delay {2,3}: after reSetFrame nowDelay is 2; one tick gives 1, the next
    	// reaches 0 and moves to frame 1 with 3, and three more ticks wrap back to frame 0.
    	if (--nowDelay <= 0)
    	{
    		if(indexFrame >= ani.Actions[indexAnimate].length - 1)
    		{
                reSetFrame();
            }
    		else
    		{
                indexFrame++;
                nowDelay = ani.Delay[indexAnimate][indexFrame];
            }
        }
        return indexFrame;
    }
    
    public final boolean isLastFrame()
    {
        return indexFrame == (ani.Actions[indexAnimate].length - 1);
    }
    
    //推进到下一帧，播完一遍时返回true
    public final boolean nextFrame_toEnd()
    {
    	if (--nowDelay <= 0)
    	{
    		if(indexFrame >= ani.Actions[indexAnimate].length - 1)
    		{
                // Returns true on the tick that wraps, with the frame already back at 0 and its
                // delay reloaded.
                reSetFrame();
                return true;
            }
    		else
    		{
                indexFrame++;
                nowDelay = ani.Delay[indexAnimate][indexFrame];
            }
            
        }
        return false;

    }
    
    //获取防御碰撞体信息
    public int get_cBoxHit_x(){
    	// When flipped, a box with left edge x and width w starts at -x-w, mirroring it about the
    	// sprite origin: x 5 and w 10 give -15, covering -15..-5 instead of 5..15.
    	return getfacingx()?(-ani.cBoxHit[getNowFrameId()][0] - ani.cBoxHit[getNowFrameId()][2]):ani.cBoxHit[getNowFrameId()][0];
    }
    public int get_cBoxHit_y(){
    	return ani.cBoxHit[getNowFrameId()][1];
    }
    public int get_cBoxHit_w(){
    	return ani.cBoxHit[getNowFrameId()][2];
    }
    public int get_cBoxHit_h(){
    	return ani.cBoxHit[getNowFrameId()][3];
    }
    
    //获取进攻碰撞体信息
    public int get_cBoxAtt_x(){
    	return getfacingx()?(-ani.cBoxAtt[getNowFrameId()][0] - ani.cBoxAtt[getNowFrameId()][2]):ani.cBoxAtt[getNowFrameId()][0];
    }
    public int get_cBoxAtt_y(){
    	return ani.cBoxAtt[getNowFrameId()][1];
    }
    public int get_cBoxAtt_w(){
    	return ani.cBoxAtt[getNowFrameId()][2];
    }
    public int get_cBoxAtt_h(){
    	return ani.cBoxAtt[getNowFrameId()][3];
    }
}
