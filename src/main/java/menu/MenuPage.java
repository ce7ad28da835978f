/*
 * Builds and runs one menu screen. A create or addMenuContent call sets the page type and fills
 * m_items, and checksize lays out the framed list box from the item count and the scene's size
 * limits. draw paints the page by type, and ProcessKey turns key state into scrolling, cursor
 * moves and an action id for the caller. The page reads and writes fields of its SceneMenu, such
 * as y_logo and img_spLogo, and uses MainCanvas statics for font, sizes and music. Clear returns
 * it to an empty black page for reuse.
 */
package menu;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainCanvas;

import util.GraphicsTool;
import util.Key;
import util.MathTool;
import util.TextUtil;

public class MenuPage
{
    public static final int PRIORITY_PRIME = 0;
    public static final int PRIORITY_SECOND = 1;
    public static final int PRIORITY_NORMAL = 2;
    public static final byte PT_NOTHING = 0;
    public static final byte PT_BLACKQUERY = 1;
    public static final byte PT_SHOWSPLASH = 2;
    public static final byte PT_CONTENT = 3;
    public static final byte PT_ITEMSELECT = 4;
    public static final byte PT_GMG = 5;
    SceneMenu m_scene;
    /**
     * Page kind from the PT_ constants; draw and ProcessKey both branch on it.
     */
    private byte m_type;
    /**
     * Holds MenuItem objects on item-select pages but plain Strings on content pages, because draw
     * casts the elements differently for each type.
     */
    private Vector m_items;
    private int m_length;
    /**
     * Cursor row within the visible window, from 0 to MaxSize - 1; the chosen element is
     * StartIndex + SelectIndex.
     */
    private int SelectIndex;
    /**
     * First visible element, from 0 up to m_length - MaxSize.
     */
    private int StartIndex;
    /**
     * Visible row count: the item count, capped at the scene's maxsize_db.
     */
    private int MaxSize;
    private MenuItem PrimeItem;
    private MenuItem SecondItem;
    private int cb_w;
    private int cb_h;
    private int bar_nw;
    private int bar_nh;
    private int bar_x;
    private int bar_y;
    private int arrow_x;
    private int y_arrowup;
    private int y_arrowdown;
    private int content_x;
    private int content_y;
    private int start_x;
    private int start_y;

    public MenuPage(SceneMenu sm)
    {
        m_scene = sm;
        m_items = new Vector();
    }

    public void showsplash_create(int _logoy)
    {
        m_scene.y_logo = _logoy;
        m_type = PT_SHOWSPLASH;
    }

    public void blackquery_create(String _str)
    {
        // Replaces m_items with the text wrapped to 230 pixels, dropping any items added earlier;
        // no layout is computed because this page draws no box.
        m_items = TextUtil.Font_SplitString(_str, MainCanvas.m_font, 230);
        m_type = PT_BLACKQUERY;
    }

    public void itemselect_create()
    {
        m_type = PT_ITEMSELECT;
        // Items must be added before this call, because checksize snapshots the count into
        // m_length and MaxSize.
        checksize();
    }

    public void addMenuItems(MenuItem mi)
    {
        m_items.addElement(mi);
    }

    /**
     * Returns the widest label in pixels, or 0 for an empty page; every element must be a MenuItem
     * for the cast to succeed.
     */
    public int checkItemsMaxWidth()
    {
        int size = m_items.size();
        int wid = 0;
        for(int i = 0; i < size; i++)
        {
            String str = ( (MenuItem) m_items.elementAt(i)).GetString();
            int wid_str = MainCanvas.m_font.stringWidth(str);
            if(wid_str > wid)
                wid = wid_str;
        }

        return wid;
    }

    public void checksize()
    {
        m_length = m_items.size();
        if(m_length < m_scene.maxsize_db)
            MaxSize = m_length;
        else
            MaxSize = m_scene.maxsize_db;
        int content_w = 0;
        int content_h = 0;
        // Item-select boxes fit the widest label plus 8 pixels; content boxes use the fixed
        // MainCanvas.contentmax width.
        if(m_type == PT_ITEMSELECT)
            content_w = checkItemsMaxWidth() + 8;
        else
            content_w = MainCanvas.contentmax;
        int mod = 0;
        int div = 0;
        content_h = MaxSize * m_scene.text_h;
        cb_h = content_h + (MainCanvas.corner_h << 1);
        cb_w = content_w + (MainCanvas.corner_w << 1);
        mod = MathTool.getModInt(content_h, MainCanvas.bar_perw);
        div = MathTool.getDiv(content_h, MainCanvas.bar_perw);
        // Rounds the tile count up: a nonzero remainder adds one more bar, so a partial tile still
        // covers the edge.
        if(mod == 0)
            bar_nh = div;
        else
            bar_nh = div + 1;
        mod = MathTool.getModInt(content_w, MainCanvas.bar_perw);
        div = MathTool.getDiv(content_w, MainCanvas.bar_perw);
        if(mod == 0)
            bar_nw = div;
        else
            bar_nw = div + 1;
        // Centres the box on the 240-pixel width, e.g. cb_w 200 gives (240 - 200) / 2 = 20.
        start_x = (240 - cb_w) / 2;
        // Puts the box 4 pixels under the logo and centres it in the maxheight_db band; with
        // height_logo 60, maxheight_db 200 and cb_h 120 this gives 60 + 4 + 40 = 104.
        start_y = m_scene.height_logo + 4 + (m_scene.maxheight_db - cb_h) / 2;
        bar_x = start_x + (cb_w - bar_nw * MainCanvas.bar_perw) / 2;
        bar_y = start_y + (cb_h - bar_nh * MainCanvas.bar_perw) / 2;
        // Text and arrows are centred on x = 120, the middle of the 240-pixel width.
        content_x = 120;
        arrow_x = 120;
        y_arrowup = start_y + MainCanvas.corner_h;
        y_arrowdown = start_y + content_h + MainCanvas.corner_h;
        content_y = start_y + MainCanvas.corner_h;
    }

    public void addMenuContent(Vector v)
    {
        m_type = PT_CONTENT;
        // Keeps v itself rather than a copy, so a later Clear empties the caller's Vector.
        m_items = v;
        checksize();
    }

    public void addMenuContent_GMG(Vector v)
    {
        m_type = PT_GMG;
        m_items = v;
        checksize();
    }

    public void AddPagePrime(MenuItem mi)
    {
        if(mi != null)
            PrimeItem = mi;
    }

    public void AddPageSecond(MenuItem mi)
    {
        if(mi != null)
            SecondItem = mi;
    }

    public void GetItemPriority()
    {
    }

    public int GetItemAction()
    {
        return 0;
    }

    public void update()
    {
    }

    public int GetSelectIndex()
    {
        return SelectIndex;
    }

    public int GetStartIndex()
    {
        return StartIndex;
    }

    /**
     * Valid only on pages whose elements are MenuItems, with index inside the list.
     */
    public void ChangeItemContent(String str, int index)
    {
        ((MenuItem)m_items.elementAt(index)).SetString(str);
    }

    public void draw(Graphics g)
    {
        boolean blackback = false;
        boolean imageback = false;
        boolean needbox = false;
        boolean needselect = false;
        // Shift binds looser than minus, so this is (320 - height_softbar) / 2; a 20-pixel soft
        // bar gives 150.
        int center_y = 320 - m_scene.height_softbar >> 1;
        try {
			blackback = m_type == PT_BLACKQUERY || m_type == PT_GMG || m_type == PT_NOTHING;
			imageback = m_type == PT_SHOWSPLASH || m_type == PT_CONTENT || m_type == PT_ITEMSELECT;
			needbox = m_type == PT_CONTENT || m_type == PT_ITEMSELECT;
			needselect = m_type == PT_ITEMSELECT;
			// While paused, no background is painted and only the clip is reset.
			if(MainCanvas.m_GamePaused) {
				GraphicsTool.ClipAll(g);
			} else if(blackback) {
			    GraphicsTool.FillRect(g, 0, 0, 0, 240, 320);
			} else if(imageback){
			    g.drawImage(m_scene.img_back, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			    if(m_type == PT_SHOWSPLASH){
			        g.drawImage(m_scene.img_logo, 120, m_scene.y_logo, Graphics.TOP | Graphics.HCENTER);
			    } else {
			        g.drawImage(m_scene.img_logo, 120, 2, Graphics.TOP | Graphics.HCENTER);
			    }
			}
			
			if(m_type == PT_BLACKQUERY) {
			    TextUtil.Font_RenderStringsVectorSingle(g, m_items, MainCanvas.m_font, 120, center_y, Graphics.HCENTER | Graphics.VCENTER, 0xffffff);
			} else if(m_type == PT_GMG) {
			    GraphicsTool.FillRect(g, 0, 0, 0, 240, 320);
			    // Loaded on the first draw and cached on the scene, so later frames reuse it.
			    if(m_scene.img_spLogo == null) {
			        m_scene.img_spLogo = Image.createImage("/exit.png");
			    }
			    g.drawImage(m_scene.img_spLogo, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			    TextUtil.Font_RenderStringsVectorSingle(g, m_items, MainCanvas.m_font, 120, center_y, Graphics.HCENTER | Graphics.VCENTER, 0xffffff);
			} else if(m_type == PT_CONTENT || m_type == PT_ITEMSELECT) {
				// Draws only the MaxSize visible rows, putting element StartIndex + i on row i.
				for(int i = 0; i < MaxSize; i++) {
				    String str = null;
				    if (m_type == PT_ITEMSELECT) {
				    	str = ((MenuItem)m_items.elementAt(StartIndex + i)).GetString();
				    } else {
				    	str = (String)m_items.elementAt(StartIndex + i);
				    }
				    int cur_y = content_y + m_scene.text_h * i;
				    // The highlight spans the full box width on the cursor row; content pages have
				    // no cursor.
				    if(needselect && SelectIndex == i)
				        GraphicsTool.FillRect(g, 0x006400, start_x, cur_y, cb_w, m_scene.text_h);
				    if(m_type == PT_ITEMSELECT){
				    	int cc = 0xffffff;
				    	// An entry whose label equals this literal is drawn red instead of white.
				    	if(str.equals("更多游戏")){
				    		cc = 0xff0000;
				    	}
				        TextUtil.Font_RenderString(g, str, MainCanvas.m_font, content_x, cur_y, Graphics.TOP | Graphics.HCENTER, cc);
				    }
				    else{
				    	int cc = 0xffffff;
				    	if(str.equals("更多游戏")){
				    		cc = 0xff0000;
				    	}
				        TextUtil.Font_RenderString(g, str, MainCanvas.m_font, content_x, cur_y, Graphics.TOP | Graphics.HCENTER, cc, 0x006400);
				    }
				}
			}
			if(needbox) {
			    // Arrows show when elements lie beyond the window: with 8 items, MaxSize 5 and
			    // StartIndex 3, up is true and down is false, since 3 + 5 = 8.
			    boolean up = StartIndex > 0;
			    boolean down = StartIndex + MaxSize < m_length;
			    MainCanvas.drawBox(g, bar_nw, bar_nh, start_x, start_y, bar_x, bar_y, cb_w, cb_h, up, down, arrow_x, y_arrowup, y_arrowdown);
			}
			// The clip is reset around the soft-key labels, which are bottom-anchored at y 318,
			// with x and anchor taken from the canvas.
			GraphicsTool.ClipAll(g);
			if(PrimeItem != null)
			    TextUtil.Font_RenderString(g, PrimeItem.GetString(), MainCanvas.m_font, m_scene.m_canvas.primex, 318, Graphics.BOTTOM | m_scene.m_canvas.primeanchor, 0xffffff);
			if(SecondItem != null)
			    TextUtil.Font_RenderString(g, SecondItem.GetString(), MainCanvas.m_font, m_scene.m_canvas.secondx, 318, Graphics.BOTTOM | m_scene.m_canvas.secondanchor, 0xffffff);
			GraphicsTool.ClipAll(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Tests keys in a fixed order (up, down, left/right, middle, soft left, soft right), so at
     * most one is handled per call, and returns the chosen action id or -1.
     */
    public int ProcessKey() {
        try {
        	int act = -1;
        	// halfsize is the middle row, e.g. 2 for MaxSize 5; startmax is the last valid
        	// StartIndex, e.g. 3 for 8 items.
        	int halfsize = MaxSize >> 1;
        	int startmax = m_length - MaxSize;
        	// On other page types, up and down only scroll the window by one, because those pages
        	// have no cursor.
        	if(Key.IsKeyHold(Key.DK_PAD_UP))
        	{
        	    // The cursor walks to the middle row, then the window scrolls under it; near
        	    // either end the cursor leaves the middle to reach the first or last row.
        	    if(m_type == PT_ITEMSELECT)
        	    {
        	        // When every item fits in the window, only the cursor moves.
        	        if(startmax == 0)
        	        {
        	            if(SelectIndex > 0)
        	                SelectIndex--;
        	        } else
        	        if(StartIndex == startmax)
        	        {
        	            if(SelectIndex > halfsize)
        	            {
        	                if(SelectIndex > 0)
        	                    SelectIndex--;
        	            } else
        	            if(SelectIndex == halfsize && StartIndex > 0)
        	                StartIndex--;
        	        } else
        	        if(StartIndex == 0)
        	        {
        	            if(SelectIndex > 0)
        	                SelectIndex--;
        	        } else
        	        if(StartIndex > 0)
        	            StartIndex--;
        	        Key.ClearKey();
        	    } else
        	    if(StartIndex > 0)
        	        StartIndex--;
        	} else
        	if(Key.IsKeyHold(Key.DK_PAD_DOWN))
        	{
        	    if(m_type == PT_ITEMSELECT)
        	    {
        	        // Trace for 8 items and MaxSize 5: down moves the cursor from 0 to 2, scrolls
        	        // StartIndex from 0 to 3, then moves the cursor from 2 to 4, selecting
        	        // elements 0 through 7 in turn; up reverses the same path.
        	        if(StartIndex == startmax)
        	        {
        	            if(SelectIndex < MaxSize - 1)
        	                SelectIndex++;
        	        } else
        	        if(StartIndex == 0)
        	        {
        	            if(SelectIndex < halfsize)
        	                SelectIndex++;
        	            else
        	            if(SelectIndex == halfsize)
        	                StartIndex++;
        	        } else
        	        if(StartIndex < startmax)
        	            StartIndex++;
        	        Key.ClearKey();
        	    } else
        	    if(StartIndex < startmax)
        	        StartIndex++;
        	} else
        	if(Key.IsKeyPressed(Key.DK_PAD_LEFT) || Key.IsKeyPressed(Key.DK_PAD_RIGHT))
        	{
        		
        	} else
        	if(Key.IsKeyPressed(Key.DK_PAD_MIDDLE))
        	{
        	    if(m_type == PT_ITEMSELECT)
        	    {
        	        // An item with action -1 falls back to the prime soft key's action.
        	        act = ((MenuItem)m_items.elementAt(StartIndex + SelectIndex)).GetAction();
        	        if(act == -1)
        	            act = PrimeItem.GetAction();
        	    } else {
        	        // Other pages act as if the prime soft key were pressed, giving -1 when none
        	        // is set.
        	        if(PrimeItem != null)
        	        {
        	        	act = PrimeItem.GetAction();
        	        	// ACTION_SETSOUND toggles the background music
        	        	if(act == SceneMenu.ACTION_SETSOUND){
        	        		boolean temp = !(MainCanvas.m_music.GetSwitchStatus());
        	        		MainCanvas.m_music.SetSwitchStatus(temp);
        	        		// Switching on starts SND_MENUBACK; switching off stops the current
        	        		// sound and calls Close on the music object.
        	        		if(temp){
        	        			System.out.println("come to play sound....");
        	        			MainCanvas.m_music.PlaySound(MainCanvas.SND_MENUBACK, -1);
        	        		} else {
        	        			MainCanvas.m_music.StopCurrentSound();
        	        			MainCanvas.m_music.Close();
        	        		}
        	        	}
        	        }       	            
        	        else
        	        	act = -1;
        	    }
        	    Key.ClearKey();
        	} else
        	if(Key.IsKeyPressed(Key.DK_SOFT_LEFT))
        	{
        	    // Handled the same as the key above, including the ACTION_SETSOUND toggle.
        	    if(m_type == PT_ITEMSELECT)
        	    {
        	    	act = ((MenuItem)m_items.elementAt(StartIndex + SelectIndex)).GetAction();
        	    	 if(act == -1)
           	            act = PrimeItem.GetAction();
        	    } else {
        	    	if(PrimeItem != null)
      	            {
      	        	    act = PrimeItem.GetAction();
      	        	    if(act == SceneMenu.ACTION_SETSOUND){
      	        		    boolean temp = !(MainCanvas.m_music.GetSwitchStatus());
      	        		    MainCanvas.m_music.SetSwitchStatus(temp);
      	        		    if(temp){
      	        			    System.out.println("come to play sound....");
      	        			    MainCanvas.m_music.PlaySound(MainCanvas.SND_MENUBACK, -1);
      	        		    } else {
      	        			    MainCanvas.m_music.StopCurrentSound();
      	        			    MainCanvas.m_music.Close();
      	        		    }
      	        	    }
      	            }       	            
      	            else
            	        act = -1;
        	    }
        	    Key.ClearKey();
        	} else
        	if(Key.IsKeyPressed(Key.DK_SOFT_RIGHT))
    		{
        		// The right soft key reports the second item's action on every page type.
        		if(SecondItem != null)
    	            act = SecondItem.GetAction();
    	        else
    	        	act = -1;
        		Key.ClearKey();
    		} 
        	
        	return act;
        } catch (Exception e) {
			// Any exception is printed, and the call reports -1, meaning no action.
			e.printStackTrace();
		}
		return -1;
    }

    public void RemovePrimeSoftKey()
    {
        PrimeItem = null;
    }

    public void RemoveSecondSoftKey()
    {
        SecondItem = null;
    }

    public void Clear()
    {
        try {
        	// Resets the scroll and cursor so a reused page starts at its first item.
        	SelectIndex = 0;
        	StartIndex = 0;
        	// Empties the stored Vector in place, and that is the caller's own Vector when one of
        	// the addMenuContent methods set it.
        	if(m_items != null)
        	    m_items.removeAllElements();
        	// With PT_NOTHING, draw paints only black, and with the soft keys removed below, the
        	// middle key returns -1.
        	m_type = PT_NOTHING;
        	RemovePrimeSoftKey();
        	RemoveSecondSoftKey();
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
}
