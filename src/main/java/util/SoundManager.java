/*
 * Plays sounds described by total_sound, whose rows hold an index into snd_content, a MIME type
 * index and a disable flag. Two modes exist: one Player per row, built up front, or a single
 * Player rebuilt on demand. PlaySound stops the previous sound, recreates closed players, and
 * records m_cursoundID and m_curLoop. SwitchControl and Resume use those to restart the sound,
 * while Suspend and SwitchControl stop it. SOUND_ON is checked only by PlaySound.
 */
package util;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundManager 
{
	public         boolean SOUND_ON				= true;
	private        String[] snd_content			= null;
	private        int[][]  total_sound			= null;
	
	/**
	 * These are column indexes into each total_sound row. A SND_USE value of 1 makes CreatePlayer,
	 * PlaySound and StopSound skip that sound.
	 */
	private static final int SND_INDEX				= 0;
	private static final int SND_TYPE				= 1;
	private static final int SND_USE				= 2;
	private static final int SND_SIZE				= 3;
	
	private        boolean[] resume                 = null;
	
	public static final int TYPE_MIDI               = 0;
	public static final int TYPE_AMR                = 1;
	public static final int TYPE_MMF                = 2;
	public static final int TYPE_WAV          		= 3;
	/**
	 * The TYPE_ constants index this array of MIME types, which is passed to Manager.createPlayer.
	 */
	private static final String TYPE_CONTENT[]      = {  "audio/midi","audio/amr","audio/mmf","audio/x-wav"};
	private Player              m_multisound[]      = null;
	private Player              m_singlesound       = null;
	private boolean             IsSinglePlayer      = false;
	/**
	 * -1 means no current sound, and both the play and stop paths return early on it.
	 */
	public  int                 m_cursoundID        = -1;
	public  int                 m_curLoop           = -1;

	/**
	 * In single-player mode no Player is created until the first PlaySound.
	 */
	public SoundManager( String[] content,int[][] total,boolean[] needresume,boolean single)
	{
		snd_content = content;
		total_sound = total;
		resume      = needresume;
		IsSinglePlayer = single;
		
		if (!IsSinglePlayer)
			LoadSounds();
	}
	private void LoadSounds()
	{
		try
		{
			m_multisound = new Player[total_sound.length];
			for (int i=0;i<total_sound.length;i++)
				CreatePlayer( i );
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}	
	}
    /**
     * Loads the resource, then creates, realizes and prefetches a Player for row id. In single
     * mode it replaces m_singlesound without releasing the old one. Callers in this class reach it
     * only when that player is null, closed, or already released by ChangePlayer.
     */
    private void CreatePlayer(int id)
    {
		InputStream  is = null;
        try
        {
        	// A disabled row leaves its slot null.
        	if( total_sound[id][SND_USE]==1 )return;
			is = (getClass().getResourceAsStream(snd_content[total_sound[id][SND_INDEX]]));
			if( is == null ) return;
			if( !IsSinglePlayer )
			{
				m_multisound[id] = Manager.createPlayer(is,TYPE_CONTENT[total_sound[id][SND_TYPE]]);
				m_multisound[id].realize();
				m_multisound[id].prefetch();
			}
			else
			{
				m_singlesound = Manager.createPlayer(is,TYPE_CONTENT[total_sound[id][SND_TYPE]]);
				m_singlesound.realize();
				m_singlesound.prefetch();
			}
			is.close();
			is = null;
			System.gc();
        } 
        catch(Exception ex)
        {
        	ex.printStackTrace();
        	try { if( is != null ) is.close(); } catch(Exception e) {}
        }        
    }
    /**
     * In multi mode a different previous sound is stopped first. A player already STARTED is left
     * alone, so repeating the call neither restarts it nor changes its loop count. In single mode
     * a different id rebuilds the player through ChangePlayer, while the same id reuses it.
     */
    public void PlaySound(int id, int loop)
    {
        try
        {
    		if(!SOUND_ON)return;
    		if( id==-1 ) return;
    		System.out.println("this is Sound Eorror ====================> "+SOUND_ON);
        	if( total_sound[id][SND_USE]==1 ) return;
        	if( !IsSinglePlayer )
        	{
				if( m_multisound[id]!=null )
				{
					if( m_multisound[id].getState()==Player.CLOSED ) ChangePlayer(id);
				}
				else 
				{
					ChangePlayer(id);
				}
				if(id!=m_cursoundID&&m_cursoundID!=-1) StopSound(m_cursoundID);
				if( m_multisound[id].getState()!=Player.STARTED )
				{
					m_multisound[id].prefetch();
					m_multisound[id].setLoopCount(loop);
					m_multisound[id].start();
		        }
        	}
        	else
        	{
        		if( m_singlesound!=null )
        		{
					if( m_singlesound.getState()!=Player.CLOSED )
					{
						if( id!=m_cursoundID&&m_cursoundID!=-1 )ChangePlayer(id);
					}
					else
					{
						CreatePlayer(id);
					}
				}
				else
				{
					CreatePlayer(id);
				}
				if( m_singlesound.getState()!=Player.STARTED )
				{
					m_singlesound.prefetch();
					m_singlesound.setLoopCount(loop);
					m_singlesound.start();
		        }
        	}
	        // These values are stored only when no exception occurred above, and they are what
	        // Resume and SwitchControl replay.
	        m_cursoundID = id;
			m_curLoop    = loop;
        } 
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }        
    }
    public void StopCurrentSound()
    {
    	StopSound(m_cursoundID);
    }
    /**
     * In single mode id matters only for the SND_USE check, because the one player is stopped
     * whichever id is passed.
     */
    private void StopSound(int id)
    {
    	try
    	{
    		if( id==-1 )return;
            if(total_sound[id][SND_USE]==1) return;
	        if( IsSinglePlayer )
			{
				if( m_singlesound==null ) return;
				if( m_singlesound.getState()==Player.STARTED ) m_singlesound.stop();
			}
			else
			{
				if( m_multisound[id]!=null )
				{
					if( m_multisound[id].getState() == Player.STARTED )  m_multisound[id].stop();
				}
			}
	    }
        catch(Exception ex)
        {
		    ex.printStackTrace();
		}
 	}
 	/**
 	 * Release followed by create gives a fresh, prefetched player for id.
 	 */
 	public void ChangePlayer(int id)
	{
 		try
 		{
			ReleaseSound(id);
	        CreatePlayer(id);	        
 	    }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
   }
 	/**
 	 * The flag is flipped first, so PlaySound already sees SOUND_ON as true when switching on.
 	 */
 	public void SwitchControl()
	{
 		SetSwitchStatus(!SOUND_ON);
 		if( !SOUND_ON )StopCurrentSound();
		else           PlaySound(m_cursoundID,m_curLoop);
    }
    public void SetSwitchStatus(boolean flag)
    {
    	SOUND_ON = flag;
    }
    public boolean GetSwitchStatus()
    {
    	return SOUND_ON;
    }  
 	/**
 	 * Stops, deallocates, closes and clears the player. In single mode id reaches only StopSound.
 	 */
 	private void ReleaseSound(int id)
	{
        try
        {
	        StopSound(id);		
	        if( IsSinglePlayer )
			{
				if( m_singlesound!=null )
				{
					m_singlesound.deallocate();
					m_singlesound.close();
					m_singlesound    = null;
				}
			}
			else
			{
				if( m_multisound[id]!=null )
				{
					m_multisound[id].deallocate();
			        m_multisound[id].close();
			    	m_multisound[id] = null;
				}
			}
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }			
    }
    private void ReleaseAllSounds()
	{
    	if( IsSinglePlayer )return;
	    for (int i=0;i<total_sound.length;i++)
	    {
	    	ReleaseSound(i);
  	    }
	}
    public void Close()
    {
		// In single mode 0 affects only the disabled-row check inside StopSound.
		if( IsSinglePlayer ) ReleaseSound(0);
		else                 ReleaseAllSounds();
		System.gc();
    }
    public void Suspend()
    {
    	StopCurrentSound();
	}
    public void Resume()
    {
	    // resume is indexed like the total_sound rows, and only sounds flagged there restart.
	    if(  m_cursoundID!=-1&&resume[m_cursoundID] )PlaySound(m_cursoundID,m_curLoop);
	}	
}
