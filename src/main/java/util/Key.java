/*
 * Keeps the keypad state as static bitmasks, one bit per logical key. keyPressed and keyReleased
 * are called from key events; they collect new presses and releases in the RT fields and keep
 * m_keyCurrent as the keys now down. UpdateKey runs once per frame: it moves the RT fields into
 * m_keyPressed and m_keyReleased for that frame, clears them, and updates the hold state and
 * counters. The query methods read only the latched masks, so a press made between two UpdateKey
 * calls is seen by IsKeyPressed for exactly one frame.
 */
package util;

import javax.microedition.lcdui.Canvas;

public class Key {
	/**
	 * True only while m_keyHold matched m_keyCurrent and was nonzero at the last UpdateKey; any
	 * release sets it back to false at once.
	 */
	public static boolean anykeyhold=false;
	//方向定义,取得的是逻辑方向
	public static final byte FACING_UP			= 0;
	public static final byte FACING_DOWN		= 1;
	public static final byte FACING_LEFT		= 2;
	public static final byte FACING_RIGHT		= 3;
	
	
	
    // 为了按键处理方便,游戏底层不使用J2ME标准键值处理,这里将标准键值定义一次,便与底层处理        
    // 这部分键是用于Layer间交互的时候
	// Direction KEY
	public static final int DK_PAD_UP			= 0x0001;
	public static final int	DK_PAD_DOWN			= 0x0002;
	public static final int	DK_PAD_LEFT			= 0x0004;
	public static final int	DK_PAD_RIGHT		= 0x0008;

    // Numberic Keys
	public static final int	 DK_NUM0			= 0x0010;
	public static final int	 DK_NUM1			= 0x0020;
	public static final int	 DK_NUM2			= 0x0040;
	public static final int	 DK_NUM3			= 0x0080;
	public static final int	 DK_NUM4			= 0x0100;
	public static final int	 DK_NUM5			= 0x0200;
	public static final int	 DK_NUM6			= 0x0400;
	public static final int	 DK_NUM7			= 0x0800;
	public static final int	 DK_NUM8			= 0x1000;
	public static final int	 DK_NUM9			= 0x2000;

    // Special Keys
	public static final int	DK_STAR			= 0x4000;
	public static final int	DK_POUND			= 0x8000;

    // MSK - Left & Right
	public static final int	DK_SOFT_LEFT			= 0x10000;	//左软键
	public static final int	DK_SOFT_RIGHT		= 0x20000;	//右软键
	
	//pad middle
	public static final int DK_PAD_MIDDLE=0x40000;
	
    public static int m_keyPressed;				// 当前按键按下状态
    public static int m_keyPressedRT;           // 当前按键新按下的状态
    public static int m_keyPressedInStore;      // 历史存储的按下状态
    public static int m_keyCurrent;             // 当前所有按键状态
    public static int m_keyHold;				// 当前按键保持按下状态
    public static int m_keyHoldFrame;			// 当前按键保持的帧数
    public static int m_keyReleased;			// 当前按键释放状态
    public static int m_keyReleasedRT;          // 当前按键新释放的状态
    public static int m_keyPrev;				// 之前的按键
    public static int m_keyPrevFrame;			// 之前的按键的帧数

    /**
     * Index of the next key that CombinationKeyPressed expects.
     */
    public static int m_KeyCombination = 0;		// 按键输入组合数

    private static final int KEY_DOUBLE_PRESSED_FRAME = 6; 
    /**
     * Moves one step on each frame in which the expected key is pressed, and drops back to 0 when
     * some other key is pressed; frames with no press keep the progress. For {UP, UP, DOWN} it
     * returns true on the DOWN frame and clears all input, so that finishing press is not seen
     * again.
     */
    public static boolean CombinationKeyPressed(int[] combination)
    {
        if (Key.IsKeyPressed(combination[m_KeyCombination]))
        {
            m_KeyCombination ++;
            if(m_KeyCombination == combination.length)
            {
                m_KeyCombination = 0;
                ClearKey();
                return true;
            }
        }
        else if(IsAnyKeyPressed())
            m_KeyCombination = 0;
        return false;
    }
    
    //一帧调用一次
    public static void UpdateKey()
    {
        if(m_keyPressed != 0)
        {
            // m_keyPressed still holds the previous frame's presses here, so m_keyPrev records the
            // most recent nonzero press set and m_keyPrevFrame counts the frames since it.
            m_keyPrev = m_keyPressed;					
            m_keyPrevFrame = 0;
        }

        m_keyPrevFrame ++;
        // A change in the keys down restarts the hold count at -1, and an unchanged nonzero set
        // adds a frame. keyPressed already ORs new keys into m_keyHold, so a fresh press with
        // nothing else changed already counts as held at the next update.
        if(m_keyHold != m_keyCurrent)
        {
            m_keyHoldFrame = -1;
            anykeyhold=false;
        }			
        else if(m_keyHold != 0)
        {
            m_keyHoldFrame++;
            anykeyhold=true;
        }
        m_keyHold = m_keyCurrent;//刷新方向键状态
        m_keyPressed = m_keyPressedRT;
        m_keyReleased = m_keyReleasedRT;
        
        m_keyPressedRT = 0;
        m_keyReleasedRT = 0;
        
    }

    //当检测到按键（新）被按下，调用
    public static void keyPressed(int keyCode)
    {
    	// A code that GetKeyAction does not map gives 0 and changes nothing.
    	m_keyPressedRT |= GetKeyAction(keyCode);//此处是记录最新被按下的健对应的键值
    	m_keyHold |= m_keyPressedRT;
        m_keyCurrent |= m_keyPressedRT;//添加新按键的状态
    }

    //当检测到按键（新）被松开，调用
    public static void keyReleased(int keyCode)
    {
    	anykeyhold=false;
        m_keyReleasedRT |= GetKeyAction(keyCode);//记录都被松开的键，消息可能比较多
        // A release clears the key from m_keyCurrent only; m_keyHold keeps it until UpdateKey
        // copies m_keyCurrent over it.
        m_keyCurrent &= (~m_keyReleasedRT);//去除已经松开的键
    }

    public static void StoreAnyKeyPressed()
    {
        if(m_keyPressed != 0) 
            m_keyPressedInStore = m_keyPressed;
    }

    public static boolean IsKeyPressedInStore(int gameKey)
    {
        return (m_keyPressedInStore & gameKey) != 0;
    }

    /** 清空历史按键输入 */
    public static void ClearKeyPressedInStore()
    {
        m_keyPressedInStore = 0;
    }

    /** 按键保持 */
    public static boolean IsKeyHold(int gameKey)
    {
    	if(anykeyhold)
    		return (m_keyHold & gameKey) != 0;
    	else
    		return false;
    }

    /** 按键按下 */
    public static boolean IsKeyPressed(int gameKey)
    {
      return (m_keyPressed & gameKey) != 0;
    }

    /** 按键释放 */
    public static boolean IsKeyReleased(int gameKey){

        return (m_keyReleased & gameKey) != 0;
    }

    /** 按键双击 */
    public static boolean IsKeyDoublePressed(int gameKey)
    {

        // Example: a press is latched, and the same key set is pressed again and latched 4
        // UpdateKey calls later; m_keyPrevFrame is then 4, so it counts. The sets must match
        // exactly, so UP alone after UP+LEFT does not count.
        return (m_keyPressed & gameKey) != 0 && m_keyPressed == m_keyPrev && m_keyPrevFrame < KEY_DOUBLE_PRESSED_FRAME;
    }

    /** 任意按住键（方向键、数字键、*、#、左软键） */
    public static boolean IsAnyKeyHold()
    {
        return (m_keyHold & 0x1ffff) != 0;
    }

    /** 任意按下键 */
    public static boolean IsAnyKeyPressed()
    {
        return m_keyPressed != 0;
    }

    /** 清空所有输入 */
    public static void ClearKey()
    {
        // The hold counter, anykeyhold, the previous-press fields and the combination index are
        // left as they are.
        m_keyCurrent = 0;
        m_keyHold = 0;
        m_keyPressed = 0;
        m_keyReleased = 0;

        m_keyPressedRT = 0;
        m_keyReleasedRT = 0;

        m_keyPressedInStore = 0;
    }
    
	//取得对应的游戏键，数字键2、4、5、6、8兼作方向键和确认键
	private static int GetKeyAction(int keyCode)
	{
		int key = 0;
		switch(keyCode){
		case -7:	//右软键
			key = DK_SOFT_RIGHT;
			break;
		case -6:	//左软键
			key = DK_SOFT_LEFT;
			break;
		case -5:	//确认键
			key = DK_PAD_MIDDLE;
			break;
		case -4:
			key = DK_PAD_RIGHT;
			break;
		case -3:
			key = DK_PAD_LEFT;
			break;
		case -2:
			key = DK_PAD_DOWN;
			break;
		case -1:
			key = DK_PAD_UP;
			break;
		case Canvas.KEY_POUND:
			key=DK_POUND;
			break;
		case Canvas.KEY_STAR:
			key=DK_STAR;
			break;
		case Canvas.KEY_NUM0:
			key = DK_NUM0;
			break;
		case Canvas.KEY_NUM1:
			key = DK_NUM1;
			break;
		case Canvas.KEY_NUM2:
			key = DK_PAD_UP;
			break;
		case Canvas.KEY_NUM3:
			key = DK_NUM3;
			break;
		case Canvas.KEY_NUM4:
			key = DK_PAD_LEFT;
			break;
		case Canvas.KEY_NUM5:
			key = DK_PAD_MIDDLE;
			break;
		case Canvas.KEY_NUM6:
			key = DK_PAD_RIGHT;
			break;
		case Canvas.KEY_NUM7:
			key = DK_NUM7;
			break;
		case Canvas.KEY_NUM8:
			key = DK_PAD_DOWN;
			break;
		case Canvas.KEY_NUM9:
			key = DK_NUM9;
			break;
		default:
			break;
		}        


		return key;
	}	
	
    /** 从按键中得到方向 */
    public static byte GetDirection(int key)
    {
        // Expects a single direction bit; any other value, including several bits together,
        // returns -1.
        switch (key)
        {
            case DK_PAD_UP:
                return FACING_UP;
            case DK_PAD_DOWN:
                return FACING_DOWN;
            case DK_PAD_LEFT:
                return FACING_LEFT;
            case DK_PAD_RIGHT:
                return FACING_RIGHT;
        }
        return -1;
    }
    
    /** 从按键中得到方向 */
    public static byte GetDirectionFromDistance(int key)
    {
        switch (key)
        {
            case DK_PAD_UP:
                return FACING_UP;
            case DK_PAD_DOWN:
                return FACING_DOWN;
            case DK_PAD_LEFT:
                return FACING_LEFT;
            case DK_PAD_RIGHT:
                return FACING_RIGHT;
        }
        return -1;
    }
    
    //由方向得到按键值
    public static int GetKeyFromDirection(byte facing)
    {
        // Inverse of GetDirection for the four facings; other values give -1.
        switch (facing){
        case FACING_UP:
            return DK_PAD_UP;
        case FACING_DOWN:
            return DK_PAD_DOWN;
        case FACING_LEFT:
            return DK_PAD_LEFT;
        case FACING_RIGHT:
            return DK_PAD_RIGHT;
        }
        return -1;
    }
}
