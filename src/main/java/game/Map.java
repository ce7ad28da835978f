/*
 * Loads a level from a binary stream, creates the scene's map items, enemies and player, and draws
 * the tile layer. The tile layer is drawn either tile by tile into the clip rectangle or through a
 * wraparound off-screen buffer that repaints only the strips the camera has newly exposed. The
 * camera follows a game object horizontally, moving at most 12 pixels per update. Its target is
 * clamped to the current movement area, whose edges come from area markers in the level data and
 * are selected by areaindex. LoadMap must run before any camera or range method, because range and
 * the tile data stay null until it does, and setViewport and a tileset image must be set before
 * render.
 */
package game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainCanvas;

import util.GraphicsTool;
import util.MathTool;
import util.Utility;

public class Map{

	/**
	 * Set by setViewport to half the viewport width; with a 240-pixel viewport it is 120, and
	 * gettargetcamerax uses it as the screen distance the followed object is kept at.
	 */
	public int m_cameradist=0;
	
	/**
	 * Map size in tiles, read by LoadMap as signed bytes; tile lookups and row stepping depend on
	 * m_width.
	 */
	private int m_width;
    private int m_height = 0;
    private int m_tilewidth;
    private int m_tileheight = 0;

    // Camera position in pixels
    private int m_cameraX;
    private int m_cameraY=0;
    /**
     * Recomputed from the followed object on every camera call and clamped to the movement area
     * before the real camera X moves toward it.
     */
    private int m_targetcameraX;
    private int m_targetcameraY=0;
    /**
     * Largest step in pixels that updateCamera moves the camera per call; a smaller gap is closed
     * at once.
     */
    private final int m_cameraspeed=12;

    // Maps Tile Property
    private short[] m_tileatt=null;
    // Map Tile data
    private byte[] m_tileMapData=null;

    // Viewport position and size, pixels
    private int m_viewportX=0;
    private int m_viewportY=0;
    private int m_viewportW=0;
    private int m_viewportH=0;
    //the limit for moving size
    public int moveleft  =0;
    /**
     * moveup and movedown form the vertical walking band set by LoadMap, while moveleft and
     * moveright are recomputed by checkmoverange from the current area.
     */
    public int moveup    =0;
    public int moveright =0;
    public int movedown  =0;
    //the map size limit in which player can walk
    public int mapleft=0;
    /**
     * Map width in pixels, set by LoadMap; it is also the right edge of the last movement area.
     */
    public int mapright=0;
    /**
     * World position used by the last buffered render, so the next call can measure how far the
     * camera moved and redraw only the exposed strips.
     */
    private int m_oldcameraX;
    private int m_oldcameraY=0;
    /**
     * Wrap origin inside the off-screen buffer: buffer column m_blitX and row m_blitY hold the
     * viewport's top-left pixel. Both stay between 0 and the viewport size.
     */
    private int m_blitX=0;
    private int m_blitY=0;
    /**
     * When true, the next buffered render repaints the whole buffer and resets the wrap origin;
     * initMapBuffer sets it.
     */
    private boolean m_redrawWholeBuffer = false;
    private Image m_tileImage=null;
    private Image m_mapBuffer=null;
    private Graphics m_mapBufferGraphics;
    /**
     * Chooses the render path; changed only through setUseMapBuffer.
     */
    private boolean m_usemapBuffer=false;

    private SceneGame m_scene=null;
    
    /**
     * Pixel X of each area marker, in stream order. range[areaindex] is the right edge of the
     * current area and range[areaindex-1] is its left edge.
     */
    public int range[]=null;
    /**
     * One less than the marker count, so it is -1 when the level has no markers.
     */
    public int num_area=0;
    /**
     * Current movement area. LoadMap also uses it as a temporary counter before resetting it to 0.
     */
    public int areaindex=0;
    private MapItems[] mi=null;
    /**
     * Count of non-marker entries in the level data; every item loop runs to this count.
     */
    private int num_mi=0;
    
    public Map(SceneGame scene) {
    	m_scene=scene;
    }

    /**
     * Reads, in this order: tile width and height, two skipped bytes, a tile count, two bytes per
     * tile, one short per tile into m_tileatt, a building resource table, then a sprite resource
     * table of two UTF strings and two bytes per entry. Any exception, such as a short stream or a
     * negative count, is caught and printed, which leaves the fields read so far in place.
     */
    public void loadResInfo(DataInputStream dis) {  	
    	try {
    		if(dis==null) return;
    		m_tilewidth=dis.readByte();
    		m_tileheight=dis.readByte();
    		
    		dis.readByte();
    		dis.readByte();
    		
    		// Read as a signed byte, so a count above 127 becomes negative and the array
    		// allocation throws; the catch block then ends the load.
    		byte TileNum=dis.readByte();
    		byte[] tiledata=new byte[TileNum];
    		byte[] tileflipatt=new byte[TileNum];
    		
    		for(int i=0;i<TileNum;i++) {
    			tiledata[i]=dis.readByte();
    			tileflipatt[i]=dis.readByte();
    		}
    		
    		m_tileatt=new short[TileNum];
    		for(int i=0;i<TileNum;i++) {
    			m_tileatt[i]=dis.readShort();
    		}
    		
    		byte nums_res_build=dis.readByte();
    		byte build_res[][]=new byte[nums_res_build][2];
    		for(int i=0;i<nums_res_build;i++) {
    			build_res[i][0]=dis.readByte();
    			build_res[i][1]=dis.readByte();
    		}
    		
    		byte nums_res_sprite=dis.readByte();
    		byte sprite_res[][]=new byte[nums_res_sprite][2];
    		String sprite_path[][]=new String[nums_res_sprite][2];
    		for(int i=0;i<nums_res_sprite;i++) {
    			sprite_path[i][0]=dis.readUTF();
    			sprite_path[i][1]=dis.readUTF();
    			sprite_res[i][0]=dis.readByte();
    			sprite_res[i][1]=dis.readByte();
    		}
    		
    		// The stream is closed here, so callers must not read from it afterwards.
    		dis.close();
    		
    		Utility.doGC();
    		
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    //Load map data from dis.
	public void LoadMap(DataInputStream dis){
		try{
			if(dis==null) return;
			
			this.m_width=dis.readByte();
			this.m_height=dis.readByte();
			
			// Tile size is fixed at 32 here and overrides any size loadResInfo read.
			this.m_tilewidth=32;
			this.m_tileheight=32;
			
			// Places the camera so that 320 pixels separate its Y from the map bottom; a 12-row
			// map gives 12*32-320 = 64.
			setCameraY(this.m_height*this.m_tileheight-320);
			
			mapleft=0;
			mapright=this.m_width*this.m_tilewidth;
			//the levels are different in the moving area
			moveup=(this.m_height-4)*m_tileheight;
			// The walking band covers the bottom four tile rows: with 12 rows, moveup is 256 and
			// movedown is 384.
			movedown=this.m_height*m_tileheight;
			// In missions 0 and 1 the top of the band drops by another 16 pixels, so 256 becomes
			// 272.
			if(MainCanvas.missionid==0 || MainCanvas.missionid==1)moveup+=16;
			
			m_tileMapData=null;
			// Tile ids are stored row by row, matching the index formula in getTileIndex.
			m_tileMapData=new byte[m_width*m_height];
			
			for(int m=0; m<m_tileMapData.length; m++) {
				m_tileMapData[m]=dis.readByte();
			}
			
			// The first pass reads the type bytes only to count them. A 0 marks an area boundary
			// and any other value is a map item; the counts size the arrays before the coordinates
			// are read.
			int nums_build=dis.readShort();
			num_mi=0;
			areaindex=0;
			byte build[]=new byte[nums_build];
			for(int i=0;i<nums_build;i++){
				build[i]=dis.readByte();
				if(build[i]==0) areaindex++;
				else num_mi++;
			}
			
			int mi_index=0;
			
			mi=new MapItems[num_mi];
			range=new int[areaindex];
			
			// areaindex is reset so it can serve as the write position while range is filled in
			// marker order.
			areaindex=0;
			byte build_x[]=new byte[nums_build];
			for(int i=0;i<nums_build;i++) {
				build_x[i]=dis.readByte();
				// Marker X is converted from tiles to pixels: tile 10 gives 320.
				if(build[i]==0) range[areaindex++]=build_x[i]*m_tilewidth;
			}
			byte build_y[]=new byte[nums_build];
			for(int i=0;i<nums_build;i++) {
				build_y[i]=dis.readByte();
				// Markers carry no Y use; only items continue to the mission-specific construction
				// below.
				if(build[i]==0) continue;
				int x=build_x[i]*m_tilewidth;
				int y=build_y[i]*m_tileheight;
				
				// The mission id selects which item ids are recognized. An id with no matching
				// case creates nothing and leaves a trailing null slot in the item array, because
				// that array was sized by the full non-marker count.
				switch(MainCanvas.missionid) {
				case 0:
					switch(build[i]) {
					case MapItems.MI_LIGHT0:
						mi[mi_index++]=new MapItems(m_scene,m_scene.ani_light0,this,build[i],x,y,MapItems.MITYPE_ANI,MapItems.MIP_BACK);
						break;
					case MapItems.MI_LIGHT1:
						mi[mi_index++]=new MapItems(m_scene,m_scene.ani_light1,this,build[i],x,y,MapItems.MITYPE_ANI,MapItems.MIP_BACK);
						break;
					case MapItems.MI_TB0:
						mi[mi_index++]=new MapItems(m_scene,m_scene.img_tb0,this,build[i],x,y,MapItems.MITYPE_IMG,MapItems.MIP_FRONT);
						break;
					case MapItems.MI_TB1:
						mi[mi_index++]=new MapItems(m_scene,m_scene.img_tb1,this,build[i],x-20,y+2,MapItems.MITYPE_IMG,MapItems.MIP_FRONT);
						break;
					case MapItems.MI_FZ:
						mi[mi_index++]=new MapItems(m_scene,m_scene.ani_fz,this,build[i],x+9,y+16,MapItems.MITYPE_ANI,MapItems.MIP_FRONT);
						break;
					case MapItems.MI_BB0:
						mi[mi_index++]=new MapItems(m_scene,m_scene.ani_bb0,this,build[i],x,y+15,MapItems.MITYPE_ANI,MapItems.MIP_BACK);
						break;
					case MapItems.MI_BB1:
						mi[mi_index++]=new MapItems(m_scene,m_scene.ani_bb1,this,build[i],x,y,MapItems.MITYPE_ANI,MapItems.MIP_BACK);
						break;
					}
					break;
				case 1:
					switch(build[i]) {
					case MapItems.MI_WINDOWS0:
						mi[mi_index++]=new MapItems(m_scene,m_scene.img_win0,this,build[i],x,y,MapItems.MITYPE_IMG,MapItems.MIP_BACK);
						break;
					case MapItems.MI_WINDOWS1:
						mi[mi_index++]=new MapItems(m_scene,m_scene.img_win1,this,build[i],x+8,y,MapItems.MITYPE_IMG,MapItems.MIP_BACK);
						break;
					case MapItems.MI_BOARD0:
						mi[mi_index++]=new MapItems(m_scene,m_scene.ani_pai0,this,build[i],x,y,MapItems.MITYPE_ANI,MapItems.MIP_BACK);
						break;
					case MapItems.MI_BOARD1:
						mi[mi_index++]=new MapItems(m_scene,m_scene.ani_pai1,this,build[i],x,y,MapItems.MITYPE_ANI,MapItems.MIP_BACK);
						break;
					case MapItems.MI_BOARD2:
						mi[mi_index++]=new MapItems(m_scene,m_scene.ani_pai2,this,build[i],x,y,MapItems.MITYPE_ANI,MapItems.MIP_BACK);
						break;
					case MapItems.MI_BOARD3:
						mi[mi_index++]=new MapItems(m_scene,m_scene.img_pai3,this,build[i],x,y-8,MapItems.MITYPE_IMG,MapItems.MIP_BACK);
						break;
					case MapItems.MI_BOARD4:
						mi[mi_index++]=new MapItems(m_scene,m_scene.img_pai4,this,build[i],x,y,MapItems.MITYPE_IMG,MapItems.MIP_BACK);
						break;
					case MapItems.MI_BOARD5:
						mi[mi_index++]=new MapItems(m_scene,m_scene.ani_pai3,this,build[i],x+11,y,MapItems.MITYPE_ANI,MapItems.MIP_BACK);
						break;
					case MapItems.MI_BITCH:
						mi[mi_index++]=new MapItems(m_scene,m_scene.ani_streetbitch,this,build[i],x,y,MapItems.MITYPE_ANI,MapItems.MIP_BACK);
						break;
					case MapItems.MI_PIP0:
						mi[mi_index++]=new MapItems(m_scene,m_scene.img_pip0,this,build[i],x+1,y,MapItems.MITYPE_IMG,MapItems.MIP_BACK);
						break;
					case MapItems.MI_PIP1:
						mi[mi_index++]=new MapItems(m_scene,m_scene.img_pip1,this,build[i],x+11,y,MapItems.MITYPE_IMG,MapItems.MIP_BACK);
						break;
					case MapItems.MI_PIP2:
						mi[mi_index++]=new MapItems(m_scene,m_scene.img_pip2,this,build[i],x,y,MapItems.MITYPE_IMG,MapItems.MIP_BACK);
						break;
					}
					break;
				case 2:
					switch(build[i]) {
					case MapItems.MI_B0:
						mi[mi_index++]=new MapItems(m_scene,m_scene.img_steel,this,build[i],x,y,MapItems.MITYPE_IMG,MapItems.MIP_BACK);
						break;
					case MapItems.MI_B1:
						mi[mi_index++]=new MapItems(m_scene,m_scene.img_pail,this,build[i],x,y,MapItems.MITYPE_IMG,MapItems.MIP_BACK);
						break;
					case MapItems.MI_B2:
						mi[mi_index++]=new MapItems(m_scene,m_scene.img_net,this,build[i],x,y,MapItems.MITYPE_IMG,MapItems.MIP_BACK);
						break;
					case MapItems.MI_B3:
						mi[mi_index++]=new MapItems(m_scene,m_scene.ani_man0,this,build[i],x,y,MapItems.MITYPE_ANI,MapItems.MIP_BACK);
						break;
					case MapItems.MI_B4:
						mi[mi_index++]=new MapItems(m_scene,m_scene.ani_man1,this,build[i],x,y,MapItems.MITYPE_ANI,MapItems.MIP_BACK);
						break;
					case MapItems.MI_B5:
						mi[mi_index++]=new MapItems(m_scene,m_scene.ani_man2,this,build[i],x,y,MapItems.MITYPE_ANI,MapItems.MIP_BACK);
						break;
					case MapItems.MI_B6:
						mi[mi_index++]=new MapItems(m_scene,m_scene.ani_man3,this,build[i],x,y,MapItems.MITYPE_ANI,MapItems.MIP_BACK);
						break;
					case MapItems.MI_HUO:
						mi[mi_index++]=new MapItems(m_scene,m_scene.ani_light,this,build[i],x-4,y-7+64,MapItems.MITYPE_ANI,MapItems.MIP_BACK);
						break;
					}
					break;
				}
			}
			
		    // Boundaries between areas are one fewer than the markers.
		    num_area=range.length-1;
		    // Play starts in area 0, whose left edge is 0 in checkmoverange and inthearea.
		    areaindex=0;
		    
			build_x=null;build_y=null;build=null;
			Utility.doGC();
			
			//***************************Creat Enemy and Controllable*******************************
			byte nums_sprite=dis.readByte();
			
			// The enemy array is one shorter than the sprite count, so the data must hold exactly
			// one hero record. Without a hero, the last enemy write goes past the end and the
			// catch block ends the load.
			m_scene.enemy=new Enemy[nums_sprite-1];
			int index=0;
			
			// One byte per sprite is skipped before the X and Y tables.
			for(int i=0;i<nums_sprite;i++) {
				dis.readByte();
			}		
			byte sprite_x[]=new byte[nums_sprite];
			for(int i=0;i<nums_sprite;i++) {
				sprite_x[i]=dis.readByte();
			}
			byte sprite_y[]=new byte[nums_sprite];
			for(int i=0;i<nums_sprite;i++) {
				sprite_y[i]=dis.readByte(); 
			}
			
		    byte id=0;
			// Each sprite record starts with a type id. A rogue then reads three bytes, and the
			// other enemy types read one life byte. The hero reads none here, and every record
			// ends with four skipped bytes.
			for(byte i=0;i<nums_sprite;i++) {
				byte type=0,life=0,weapon=0;
			
				id=dis.readByte(); 
				
				if(id==Human.HT_ROGUE) {
					type=dis.readByte(); 
					life=dis.readByte(); 
					weapon=dis.readByte(); 
					m_scene.enemy[index]=m_scene.createRogue(type,weapon);
				} else if(id==Human.HT_FATMAN){
					life=dis.readByte(); 
					m_scene.enemy[index]=new Enemy(m_scene,m_scene.ani_fatman);
				} else if(id==Human.HT_BITCH){
					life=dis.readByte(); 
					m_scene.enemy[index]=new Enemy(m_scene,m_scene.ani_bitch);
				} else if(id==Human.HT_MOTOMAN){
					life=dis.readByte(); 
					m_scene.enemy[index]=new Enemy(m_scene,m_scene.ani_motoman);
				} else if(id==Human.HT_BOSS){
					life=dis.readByte(); 
					m_scene.enemy[index]=new Enemy(m_scene,m_scene.ani_boss);
				} else if(id==Human.HT_HERO){
					m_scene.m_player=new Controllable(m_scene,m_scene.ani_hero);				
					// The hero is placed at the horizontal center and the bottom edge of its tile:
					// tile (3,10) gives pixel (112,352).
					m_scene.m_player.setPositionX(sprite_x[i]*m_tilewidth+(m_tilewidth>>1));
					m_scene.m_player.setPositionY(sprite_y[i]*m_tileheight+m_tileheight); 
				}
				
				if(id!=Human.HT_HERO){
					// Health is the life byte times 100, so life 3 gives 300 before FullHealth and
					// init are applied.
					m_scene.enemy[index].m_maxHealth=life*100;	
					m_scene.enemy[index].FullHealth();
					m_scene.enemy[index].setPositionX(sprite_x[i]*m_tilewidth+(m_tilewidth>>1));
					m_scene.enemy[index].setPositionY(sprite_y[i]*m_tileheight+m_tileheight);	
					m_scene.enemy[index].init(id,Enemy.E_STANDING);
					index++;
				}
				
				// Four trailing bytes per record are read only to keep the stream aligned for the
				// next record.
				dis.readByte();	
				
			    for(int j=0;j<3;j++) {
			    	dis.readByte();		
				}	
				
			}
									
			// areaindex was reset to 0 above, so the scene list is renewed for the first area.
			m_scene.renewlist(areaindex);
			
			dis.close();
			Utility.doGC();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    
    public void setTilesetImage(Image img) {
        m_tileImage = img;
    }

    
    public final void setCameraX(int x) {
        m_cameraX = x;
    }

   
    public final void setCameraY(int y) {
        m_cameraY = y;
    }

    
    public final int getCameraX() {
        return m_cameraX;
    }


    public final int getCameraY() {
        return m_cameraY;
    }

    
    /**
     * When the buffer is in use and the size changes, the new width and height are stored before
     * initMapBuffer runs, because the buffer is created from these fields.
     */
    public void setViewport(int _x, int _y, int _w, int _h) {

        if (m_usemapBuffer == true) {

            if ((m_viewportW != _w) || (m_viewportH != _h)) {
                m_viewportW = _w;
                m_viewportH = _h;
                initMapBuffer();
            }
        }

        m_viewportX = _x;
        m_viewportY = _y;
        m_viewportW = _w;
        m_viewportH = _h;

        //Set camera distance to range
        m_cameradist = m_viewportW*50/100;
    }
    

    public final int getViewportX() {
        return m_viewportX;
    }

    
    public final int getViewportY() {
        return m_viewportY;
    }

   
    public final int getViewportWidth() {
        return m_viewportW;
    }


    public final int getViewportHeight() {
        return m_viewportH;
    }


    public final int getWidth() {
        return m_width;
    }


    public final int getHeight() {
        return m_height;
    }


    public final int getTileWidth() {
        return m_tilewidth;
    }

   
    public final int getTileHeight() {
        return m_tileheight;
    }

  
    /**
     * Row-major index: with a width of 20, tile (3,2) gives 43. Any coordinate outside the map
     * gives -1.
     */
    public final int getTileIndex(int x, int y) {

        if ((x >= 0) && (x < m_width)) {
            if ((y >= 0) && (y < m_height)) {
                return (m_width * y) + x;
            }
        }

        return (-1);
    }
 
   /**
    * Returns -1 for any index outside the tile array, including -1 from getTileIndex.
    */
   public final byte getTileId(int id) {

        if ((id >= 0) && (id < m_tileMapData.length)) {
            return (m_tileMapData[id]);
        }

        return (-1);
    }

    /**
     * Passes -1 through unchanged. Otherwise it computes the row from the row-major index and the
     * map width.
     */
    public final int getTileY(int tileIndex) {
        
        if (tileIndex == -1) {
            return (-1);
        }
        // tileIndex = (m_width * y) + x;
        return MathTool.getDiv(tileIndex, m_width);
    }
    
    /**
     * Updates every item up to num_mi. One exception ends the loop for this call and skips the
     * remaining items.
     */
    public void updateMap() {
    	try {	
    		int i=0;
    		for(i=0;i<num_mi;i++) mi[i].update();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
 
    //render all object (except controller and enemy) in the map distributed by files
    public void drawback(Graphics g) {
    	// The null check skips slots left empty by unrecognized item ids in LoadMap.
    	int i=0;
    	// MIP_BACK items are drawn here, behind the characters.
    	for(i=0;i<num_mi;i++)
    		if(mi[i]!=null && mi[i].mip==MapItems.MIP_BACK)
		    mi[i].render(g);
    }
    
    public void drawfront(Graphics g) {
    	int i=0; 
    	// MIP_FRONT items are drawn here, in front of the characters.
    	for(i=0;i<num_mi;i++) 
    		if(mi[i]!=null && mi[i].mip==MapItems.MIP_FRONT)
		    mi[i].render(g);
    }
       
    /**
     * Saves the clip after GraphicsTool.ClipAll and restores it at the end, because both render
     * paths change the clip for each tile or quadrant.
     */
    public void render(Graphics g) {
    	try {
    		GraphicsTool.ClipAll(g);

    		int i=0;
    		int oldClipX = g.getClipX();
    		int oldClipY = g.getClipY();
    		int oldClipW = g.getClipWidth();
    		int oldClipH = g.getClipHeight();

    		if (m_usemapBuffer == true) {
    			// The buffered path works in world coordinates and uses the camera X plus 8 as its
    			// horizontal position.
    			renderTilemapBuffer(g, m_cameraX+8, m_cameraY);
    		}else {
    			int clipX = oldClipX;
    			int clipY = oldClipY;
    			int clipW = oldClipW;
    			int clipH = oldClipH;
    			// Narrows the clip to the viewport: the left and top edges are raised, and the
    			// width and height are trimmed where they pass the viewport's right or bottom
    			// edge.
    			if (clipX < m_viewportX) clipX = m_viewportX;
    			if (clipY < m_viewportY) clipY = m_viewportY;
    			if ((clipX + clipW) > (m_viewportX + m_viewportW))
    				clipW -= (clipX + clipW) - (m_viewportX + m_viewportW);
    			if ((clipY + clipH) > (m_viewportY + m_viewportH))
    				clipH -= (clipY + clipH) - (m_viewportY + m_viewportH);

    			// Draw map at a adjusted size 
				renderTilemap(g, m_cameraX, m_cameraY, clipX, clipY, clipW, clipH);
    		}

    		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Keeps the buffer as a wraparound copy of the view. Horizontal movement first repaints the
     * newly exposed column strip, then vertical movement repaints the row strip, and four clipped
     * blits unwrap the buffer onto the screen. Each strip is drawn in two pieces because the other
     * axis's wrap origin also splits it.
     */
    private void renderTilemapBuffer(Graphics g, int worldX, int worldY) {

        Graphics offScreenBufferGraphics = m_mapBufferGraphics;
        int diffX = worldX - m_oldcameraX;
        int diffY = worldY - m_oldcameraY;

        // A full repaint is needed when flagged, or when a jump exceeds the viewport size, because
        // no part of the old buffer could be reused.
        if ((m_redrawWholeBuffer == true) || (Math.abs(diffX) > m_viewportW) || (Math.abs(diffY) > m_viewportH)) {

            m_redrawWholeBuffer = false;
            renderTilemap(offScreenBufferGraphics, worldX, worldY, 0, 0, m_viewportW, m_viewportH);
            m_blitX = 0;
            m_blitY = 0;
        } else {
            // Example with a 240-pixel width: m_blitX 200 and diffX 60 give 260, which passes the
            // edge.
            int newBlitX = m_blitX + diffX;

            if (diffX > 0) {

                int updateWorldX = worldX + m_viewportW - diffX;

                // The exposed strip crosses the buffer edge, so it is drawn as 40 pixels at
                // columns 200 to 240 and 20 pixels at columns 0 to 20; the origin becomes 20.
                if (newBlitX > m_viewportW) {
                    renderTilemap(offScreenBufferGraphics, updateWorldX, m_oldcameraY, m_blitX, m_blitY, m_viewportW - m_blitX, m_viewportH - m_blitY);
                    renderTilemap(offScreenBufferGraphics, updateWorldX, m_oldcameraY + m_viewportH - m_blitY, m_blitX, 0, m_viewportW - m_blitX, m_blitY);

                    updateWorldX += m_viewportW - m_blitX;

                    renderTilemap(offScreenBufferGraphics, updateWorldX, m_oldcameraY, 0, m_blitY, newBlitX - m_viewportW, m_viewportH - m_blitY);
                    renderTilemap(offScreenBufferGraphics, updateWorldX, m_oldcameraY + m_viewportH - m_blitY, 0, 0, newBlitX - m_viewportW, m_blitY);

                    newBlitX -= m_viewportW;
                } else {
                    renderTilemap(offScreenBufferGraphics, updateWorldX, m_oldcameraY, m_blitX, m_blitY, diffX, m_viewportH - m_blitY);
                    renderTilemap(offScreenBufferGraphics, updateWorldX, m_oldcameraY + m_viewportH - m_blitY, m_blitX, 0, diffX, m_blitY);
                }
            } else if (diffX < 0) {
                // Moving left past column 0: m_blitX 10 and diffX -30 give -20. Columns 0 to 10
                // and then 220 to 240 are repainted, and the origin becomes 220.
                if (newBlitX < 0) {
                    int updateWorldX = m_oldcameraX - m_blitX;

                    renderTilemap(offScreenBufferGraphics, updateWorldX, m_oldcameraY, 0, m_blitY, m_blitX, m_viewportH - m_blitY);
                    renderTilemap(offScreenBufferGraphics, updateWorldX, m_oldcameraY + m_viewportH - m_blitY, 0, 0, m_blitX, m_blitY);

                    updateWorldX += newBlitX;

                    renderTilemap(offScreenBufferGraphics, updateWorldX, m_oldcameraY, (m_viewportW + newBlitX), m_blitY, -newBlitX, m_viewportH - m_blitY);
                    renderTilemap(offScreenBufferGraphics, updateWorldX, m_oldcameraY + m_viewportH - m_blitY, (m_viewportW + newBlitX), 0, -newBlitX, m_blitY);

                    newBlitX = m_viewportW + newBlitX;

                } else {
                    // Without wrapping, the exposed strip sits just left of the old origin,
                    // starting at the new origin.
                    renderTilemap(offScreenBufferGraphics, worldX, m_oldcameraY, newBlitX, m_blitY, -diffX, m_viewportH - m_blitY);
                    renderTilemap(offScreenBufferGraphics, worldX, m_oldcameraY + m_viewportH - m_blitY, newBlitX, 0, -diffX, m_blitY);
                }
            }

            // The X origin is committed before the vertical pass, because the row strips are split
            // at the new m_blitX.
            m_blitX = newBlitX;

            int newBlitY = m_blitY + diffY;

            if (diffY > 0) {
                int updateWorldY = worldY + m_viewportH - diffY;

                // The vertical wrap mirrors the horizontal case. Rows past the bottom edge are
                // drawn from row 0 downward, and the origin becomes newBlitY minus the height.
                if (newBlitY > m_viewportH) {
                    renderTilemap(offScreenBufferGraphics, worldX, updateWorldY, m_blitX, m_blitY, m_viewportW - m_blitX, m_viewportH - m_blitY);
                    renderTilemap(offScreenBufferGraphics, worldX + m_viewportW - m_blitX, updateWorldY, 0, m_blitY, m_blitX, m_viewportH - m_blitY);

                    updateWorldY += m_viewportH - m_blitY;

                    renderTilemap(offScreenBufferGraphics, worldX, updateWorldY, m_blitX, 0, m_viewportW - m_blitX, newBlitY - m_viewportH);
                    renderTilemap(offScreenBufferGraphics, worldX + m_viewportW - m_blitX, updateWorldY, 0, 0, m_blitX, newBlitY - m_viewportH);
                    newBlitY -= m_viewportH;
                } else {
                    renderTilemap(offScreenBufferGraphics, worldX, updateWorldY, m_blitX, m_blitY, m_viewportW - m_blitX, diffY);
                    renderTilemap(offScreenBufferGraphics, worldX + m_viewportW - m_blitX, updateWorldY, 0, m_blitY, m_blitX, diffY);
                }
            } else if (diffY < 0) {
                if (newBlitY < 0) {
                    int updateWorldY = m_oldcameraY - m_blitY;

                    renderTilemap(offScreenBufferGraphics, worldX, updateWorldY, m_blitX, 0, m_viewportW - m_blitX, m_blitY);
                    renderTilemap(offScreenBufferGraphics, worldX + m_viewportW - m_blitX, updateWorldY, 0, 0, m_blitX, m_blitY);

                    updateWorldY += newBlitY;

                    renderTilemap(offScreenBufferGraphics, worldX, updateWorldY, m_blitX, (m_viewportH + newBlitY), m_viewportW - m_blitX, -newBlitY);
                    renderTilemap(offScreenBufferGraphics, worldX + m_viewportW - m_blitX, updateWorldY, 0, (m_viewportH + newBlitY), m_blitX, -newBlitY);

                    newBlitY = m_viewportH + newBlitY;
                } else {
                    renderTilemap(offScreenBufferGraphics, worldX, worldY, m_blitX, newBlitY, m_viewportW - m_blitX, -diffY);
                    renderTilemap(offScreenBufferGraphics, worldX + m_viewportW - m_blitX, worldY, 0, newBlitY, m_blitX, -diffY);
                }
            }

            m_blitY = newBlitY;
        }

        // remW and remH are the buffer parts from the origin to the right and bottom edges. They
        // go to the top-left of the screen, and the wrapped parts fill the remainder.
        int remW = (m_viewportW - m_blitX);
        int remH = (m_viewportH - m_blitY);

        offScreenBufferGraphics.setClip(0, 0, m_viewportW, m_viewportH);

        g.setClip(m_viewportX, m_viewportY, remW, remH);
        // Drawing the buffer shifted left by m_blitX puts buffer column m_blitX at the viewport's
        // left edge. With m_blitX 20 and a width of 240, 220 columns show here.
        g.drawImage(m_mapBuffer, m_viewportX - m_blitX, m_viewportY - m_blitY, Graphics.LEFT | Graphics.TOP);

        g.setClip(m_viewportX + remW, m_viewportY, m_blitX, remH);
        g.drawImage(m_mapBuffer, remW + m_viewportX, m_viewportY - m_blitY, Graphics.LEFT | Graphics.TOP);

        g.setClip(m_viewportX, remH + m_viewportY, remW, m_blitY);
        g.drawImage(m_mapBuffer, m_viewportX - m_blitX, remH + m_viewportY, Graphics.LEFT | Graphics.TOP);

        g.setClip(m_viewportX + remW, remH + m_viewportY, m_blitX, m_blitY);
        g.drawImage(m_mapBuffer, remW + m_viewportX, remH + m_viewportY, Graphics.LEFT | Graphics.TOP);

        // Stored after drawing, so the next call's difference is measured from the position just
        // rendered.
        m_oldcameraX = worldX;
        m_oldcameraY = worldY;
    }

    /**
     * Covers the clip rectangle with up to three column kinds and three row kinds: a partial first
     * tile, whole tiles, and a partial last tile. It walks tile indices row by row from the tile
     * under the camera. A negative index draws nothing but still advances the clip, and an index
     * past the end of the tile array ends the drawing.
     */
    private void renderTilemap(Graphics g, int _cameraX, int _cameraY, int clipX, int clipY, int clipW, int clipH) {
        int offsetIntoTileX = 0;
        int offsetIntoTileY = 0;

        int firstColW = 0;
        int remainingW = 0;
        int numWholeTilesX = 0;
        int lastColW = 0;

        int firstRowH = 0;
        int remainingH = 0;
        int numWholeTilesY = 0;
        int lastRowH = 0;

        // With camera X 40 and 32-pixel tiles the offset is 8, so the first column is 24 wide. A
        // 240 clip then leaves 216, which is 6 whole tiles plus a 24-pixel last column.
        offsetIntoTileX = MathTool.getModInt(_cameraX, m_tilewidth);
        offsetIntoTileY = MathTool.getModInt(_cameraY, m_tileheight);

        // prepare column geometry
        if ((offsetIntoTileX > 0))
            firstColW = m_tilewidth - offsetIntoTileX;
        else
            firstColW = 0;

        // prepare row geometry
        if (offsetIntoTileY > 0)
            firstRowH = m_tileheight - offsetIntoTileY;
        else
            firstRowH = 0;

        // When the clip is narrower than the first partial tile, only that tile is drawn. The
        // whole-tile count and the last width stay 0.
        if (firstColW > clipW) {
            firstColW = clipW;
        } else {
            remainingW = clipW - firstColW;
            numWholeTilesX = MathTool.getDiv(remainingW, m_tilewidth);
            lastColW = MathTool.getModInt(remainingW, m_tilewidth);
        }

        if (firstRowH > clipH) {
            firstRowH = clipH;
        } else {
            remainingH = clipH - firstRowH;
            numWholeTilesY = MathTool.getDiv(remainingH, m_tileheight);
            lastRowH = MathTool.getModInt(remainingH, m_tileheight);
        }

        // The top-left tile comes from the camera position in tiles. It is -1 when the camera lies
        // outside the map, and then tiles are skipped while the index stays negative.
        int tileIndex = getTileIndex(MathTool.getDiv(_cameraX, m_tilewidth), MathTool.getDiv(_cameraY, m_tileheight));
        int tileIndexStart = tileIndex;
        byte tileData = 0;
        int tileClipX = clipX;
        int tileClipY = clipY;
        int TILE_INDEX_MAX = m_tileMapData.length - 1;
          
        
        // The top partial row is drawn with its tiles shifted up by the offset, so only their
        // lower part falls inside the clip.
        if (firstRowH > 0) {
            if (firstColW > 0) {
                if (tileIndex >= 0) {

                    if (tileIndex > TILE_INDEX_MAX) return;
                    tileData = getTileId(tileIndex);
                    ++tileIndex;

                    g.setClip(tileClipX, tileClipY, firstColW, firstRowH);
                    // The partial first tile is also shifted left by the X offset, so the clip
                    // shows only its right part.
                    RenderOneTile(g, tileData, tileClipX - offsetIntoTileX, tileClipY - offsetIntoTileY, Graphics.TOP | Graphics.LEFT);
                }

                tileClipX += firstColW;
            }

            for (int cx = 0; cx < numWholeTilesX; ++cx) {
                if (tileIndex >= 0) {

                    if (tileIndex > TILE_INDEX_MAX) return;
                    tileData = getTileId(tileIndex);
                    ++tileIndex;

                    g.setClip(tileClipX, tileClipY, m_tilewidth, firstRowH);
                    RenderOneTile(g, tileData, tileClipX, tileClipY - offsetIntoTileY, Graphics.TOP | Graphics.LEFT);
                }

                tileClipX += m_tilewidth;
            }

            if ((lastColW > 0) && (tileIndex >= 0)) {

                if (tileIndex > TILE_INDEX_MAX) return;
                tileData = getTileId(tileIndex);
                ++tileIndex;

                g.setClip(tileClipX, tileClipY, lastColW, firstRowH);
                RenderOneTile(g, tileData, tileClipX, tileClipY - offsetIntoTileY, Graphics.TOP | Graphics.LEFT);
            }

            tileClipY += firstRowH;
            // The next row starts m_width tiles further on, whatever number of tiles this row
            // drew.
            tileIndexStart += m_width;
            tileIndex = tileIndexStart;

            
        }

        // Whole rows use the full tile height. Their first column still carries the X offset.
        for (int cy = 0; cy < numWholeTilesY; ++cy) {

            tileClipX = clipX;

            if (firstColW > 0) {
                if (tileIndex >= 0) {

                    if (tileIndex > TILE_INDEX_MAX) return;
                    tileData = getTileId(tileIndex);
                    ++tileIndex;

                    g.setClip(tileClipX, tileClipY, firstColW, m_tileheight);
                    RenderOneTile(g, tileData, tileClipX - offsetIntoTileX, tileClipY, Graphics.TOP | Graphics.LEFT);
                }

                tileClipX += firstColW;
            }

            for (int cx = 0; cx < numWholeTilesX; ++cx) {

                if (tileIndex >= 0) {

                    if (tileIndex > TILE_INDEX_MAX) return;
                    tileData = getTileId(tileIndex);
                    ++tileIndex;

                    g.setClip(tileClipX, tileClipY, m_tilewidth, m_tileheight);
                    RenderOneTile(g, tileData, tileClipX, tileClipY, Graphics.TOP | Graphics.LEFT);
                }

                tileClipX += m_tilewidth;
            }

            if ((lastColW > 0) && (tileIndex >= 0)) {

                if (tileIndex > TILE_INDEX_MAX) return;
                tileData = getTileId(tileIndex);
                ++tileIndex;

                g.setClip(tileClipX, tileClipY, lastColW, m_tileheight);
                RenderOneTile(g, tileData, tileClipX, tileClipY, Graphics.TOP | Graphics.LEFT);
            }

            tileClipY += m_tileheight;
            tileIndexStart += m_width;
            tileIndex = tileIndexStart;
        }

        // The bottom partial row shows only the top lastRowH pixels of each tile.
        if (lastRowH > 0) {
            tileClipX = clipX;

            if (firstColW > 0) {
                if (tileIndex >= 0) {

                    if (tileIndex > TILE_INDEX_MAX) return;
                    tileData = getTileId(tileIndex);
                    ++tileIndex;

                    g.setClip(tileClipX, tileClipY, firstColW, lastRowH);
                    RenderOneTile(g, tileData, tileClipX - offsetIntoTileX, tileClipY, Graphics.TOP | Graphics.LEFT);
                }

                tileClipX += firstColW;
            }

            for (int cx = 0; cx < numWholeTilesX; ++cx) {
                if (tileIndex >= 0) {

                    if (tileIndex > TILE_INDEX_MAX) return;
                    tileData = getTileId(tileIndex);
                    ++tileIndex;

                    g.setClip(tileClipX, tileClipY, m_tilewidth, lastRowH);
                    RenderOneTile(g, tileData, tileClipX, tileClipY, Graphics.TOP | Graphics.LEFT);
                }

                tileClipX += m_tilewidth;
            }

            if ((lastColW > 0) && (tileIndex >= 0)) {

                if (tileIndex > TILE_INDEX_MAX) return;
                tileData = getTileId(tileIndex);
                ++tileIndex;

                g.setClip(tileClipX, tileClipY, lastColW, lastRowH);
                RenderOneTile(g, tileData, tileClipX, tileClipY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * The tileset is a grid whose column count is the image width divided by the tile width. With
     * a 256-pixel image and 32-pixel tiles, id 10 is column 2, row 1, at source (64,32).
     */
    private void RenderOneTile(Graphics g, int id, int _x, int _y, int anchor) {
    	int iw = m_tileImage.getWidth()/m_tilewidth;
		int x = (id%iw)*m_tilewidth;
		int y = (id/iw)*m_tileheight;
		GraphicsTool.DrawRegion(g, m_tileImage, x, y, m_tilewidth,
				m_tileheight, _x, _y, anchor);
    }
  
    /**
     * Creates the buffer at once only when the viewport size is already known; otherwise
     * setViewport creates it once a size is given. Turning buffering off drops the image.
     */
    public void setUseMapBuffer(boolean useBuffer) {
        if ((useBuffer == true) && (m_usemapBuffer == false)) {
            if (m_viewportW > 0 && m_viewportH > 0) {
                initMapBuffer();
            }

            m_usemapBuffer = true;

        } else if ((useBuffer == false) && (m_usemapBuffer == true)) {
            m_mapBuffer = null;
            m_usemapBuffer = false;
        }
    }

   
    /**
     * Image.createImage makes a mutable image of the viewport size and throws for a zero or
     * negative size, which is caught and printed. The reset origin and redraw flag make the next
     * buffered render repaint everything.
     */
    private void initMapBuffer() {
        try {
            m_mapBuffer = null;
            m_mapBuffer = Image.createImage(m_viewportW, m_viewportH);
            m_mapBufferGraphics = m_mapBuffer.getGraphics();

            m_redrawWholeBuffer = true;
            m_oldcameraX = m_cameraX;
            m_oldcameraY = m_cameraY;
            m_blitX = 0;
            m_blitY = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void SetMapImage(Image img) {
    	m_tileImage=img;
    }

    ////////////////////////////////////////////////////////////
	//*************************Camera *************************//
	////////////////////////////////////////////////////////////
	
    //Get TargetCameraX
    public int gettargetcamerax(boolean facing,GameObject go) {
    	// When the object's screen X is closer than m_cameradist to either side, the camera is
    	// moved to keep it at that distance. With camera 100, object 300 and a 240 viewport, 200
    	// exceeds 120, so the target is 180.
    	int temp=0;
    	if(go.getX()-m_cameraX<m_cameradist)
    		temp=go.getX()-m_cameradist;
    	else if(go.getX()-m_cameraX>getViewportWidth()-m_cameradist)
    		temp=go.getX()-(getViewportWidth()-m_cameradist);
    	else
    		temp=m_cameraX;
    	return temp;
    }
    
    public void setCamera(GameObject go) {
    	// Unlike updateCamera, the camera jumps straight to the clamped target, with no speed
    	// limit.
    	m_targetcameraX=gettargetcamerax(go.getAniManager().getfacingx(),go);
    	
    	setValidCameraPosition();
    	setCameraX(m_targetcameraX);
        // Runs again after the move, because moveleft depends on the new camera X.
        checkmoverange();
    }
    
    //Check move range
    public void checkmoverange() {   	
        // With range {320,640,960}, areaindex 1 and camera 400, moveleft is 320 and moveright is
        // 640. A camera at 300 would give moveleft 300.
        if(areaindex>0) {
        	moveleft=this.getCameraX();
        	if(moveleft>range[areaindex-1]) moveleft=range[areaindex-1];
        }
        else moveleft=0;
        moveright=mapright;
        // Once areaindex passes the last marker, the right limit is the map's right edge.
        if(areaindex<=range.length-1) moveright=range[areaindex];
    }
    
    public void updateCamera(GameObject go) {
    	boolean facing=go.getAniManager().getfacingx();
    	m_targetcameraX=gettargetcamerax(facing,go);
    	setValidCameraPosition();
    	
        // With camera 100 and target 180 the gap is 80, so this call moves to 112. A gap of 12 or
        // less is closed in one step.
        if(MathTool.getAbs(m_targetcameraX-m_cameraX)>m_cameraspeed) {
	        if(m_targetcameraX<m_cameraX) {
	        	m_cameraX-=m_cameraspeed;
	        	if(m_cameraX<m_targetcameraX) 
	        		m_cameraX=m_targetcameraX;
	        } else {
	        	m_cameraX+=m_cameraspeed;
	        	if(m_cameraX>m_targetcameraX) 
	        		m_cameraX=m_targetcameraX;
	        }
        } else {
        	setCameraX(m_targetcameraX);
        }
    }


    /**
     * The target is clamped between moveleft and moveright minus the viewport width. moveright 640
     * with a 240 viewport allows at most 400.
     */
    public void setValidCameraPosition() {
    	checkmoverange();
    	
    	int maxright=moveright-m_viewportW;
    	
    	if(m_targetcameraX<moveleft) 
    		m_targetcameraX=moveleft;
    	else if(m_targetcameraX>maxright) 
    		m_targetcameraX=maxright;
    }

    public boolean inthearea(GameObject go) {
    	int x=go.getX();

    	// In area 0 any X of 0 or more counts; later areas require X past the previous marker.
    	if(areaindex==0) return x>=0; 
    	else return x>range[areaindex-1];
    }
    
    //Out of the current move range
    public boolean x_outview(int _x) {
    	// The right limit is exclusive here but inclusive in x_rangeinview.
    	return _x<moveleft || _x>= moveright;
    }
    
    /**
     * Clamps X into the current movement area; a value of 700 with moveright 640 returns 640.
     */
    public int x_rangeinview(int _x) {
    	int temp=_x;
    	if(_x<moveleft) temp=moveleft;
    	if(_x>moveright) temp=moveright;
    	return temp;
    }
       
    /**
     * Clamps Y into the walking band set by LoadMap.
     */
    public int y_rangeinview(int _y) {
    	int temp=_y;
    	if(_y<moveup) temp=moveup;
    	if(_y>movedown) temp=movedown;
    	return temp;
    }
    
    /**
     * Clamps X to the full map width rather than the current area.
     */
    public int x_rangeinmap(int _x) {
    	int temp=_x;
    	if(_x<mapleft) temp=mapleft;
    	if(_x>mapright) temp=mapright;
    	return temp;
    }
    
    /**
     * Uses the same band as y_rangeinview, so both return the same result.
     */
    public int y_rangeinmap(int _y) {
    	int temp=_y;
    	if(_y<moveup) temp=moveup;
    	if(_y>movedown) temp=movedown;
    	return temp;
    }
    
    //Check whether the object has left the move range on the left
    public boolean disappear(GameObject go) {
    	// True once the object's X is left of the current area's left limit.
    	int _x=go.getX();
    	if(_x>=moveleft) return false;
    	return true;
    }
    
    //Check closeness to the map and move range edges
    protected boolean closetomapright(int _x) {
    	// True within 20 pixels of the edge and also beyond it, where the difference is negative:
    	// mapright 640 and X 625 give 15, which is true.
    	return mapright-_x<20;
    }
	
	protected boolean closetomapleft(int _x) {
    	return _x-mapleft<20;
    }
	
	protected boolean closetomoveright(int _x) {
    	return moveright-_x<20;
    }
	
	protected boolean closetomoveleft(int _x) {
    	return _x-moveleft<20;
    }

}
