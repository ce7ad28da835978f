/*
 * Shows up to five debug messages as a scrolling ticker inside a white box at the bottom of the
 * 240×320 screen. Messages go into one static Vector shared by all instances, and the oldest is
 * dropped when it is full; each draw moves every row 5 pixels left.
 */
package util;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Debug {
	private static final byte MAX_SIZE=5;
    public static Vector debug=new Vector();
    private int height;							//区域高度
    private int []startx=null;		//滑动消息条的横坐标
    private int starty=0;			//纵坐标
    private CustomFont dfont=new CustomFont(Font.getDefaultFont());
    
    public Debug(){
         height=InitArea();
         starty=320-height;
         startx=new int[MAX_SIZE]; 
    }
    
    public void draw(Graphics g){
    	GraphicsTool.DrawRect(g,0xffffff, 0, starty, 239, height-1);
    	for(int i=0; i<debug.size(); i++){
            TextUtil.Font_RenderString(g,(String)debug.elementAt(i), dfont,startx[i],starty+i*dfont.getLineHeight(),Graphics.TOP | Graphics.LEFT, 0xffffff);
            startx[i]-=5; //滑动速度
            // Scroll offsets belong to rows, not messages; a row wraps to x 240 once its text has
            // fully left the screen on the left.
            if(startx[i]+dfont.stringWidth((String)debug.elementAt(i))<0)
            	startx[i]=240;
        }
    }
    
    private int InitArea () {
        return dfont.getLineHeight()*MAX_SIZE;
    }
    
    public static void addElement(String str){
    	//已满时先移除最早的一条
    	if(debug.size()==MAX_SIZE){
    		debug.removeElement(debug.firstElement());    		
     	}
     	debug.addElement(str);
    }
}
