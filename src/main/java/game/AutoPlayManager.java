/*
 * Runs scripted sequences for a scene. Each QueueManager holds an ordered array of ActionManager
 * steps and, each time it is polled, checks the current step and, when that step has finished,
 * moves to the next one and starts it. Actions reach the game through the shared SceneGame
 * reference.
 */
package game;

public class AutoPlayManager {
	SceneGame sg=null;
	GameObject go=null;
	QueueManager queues[]=null;
	public static final byte TYPE_NEEDTOUCHOFF=0;
	public static final byte TYPE_INMONITOR=(TYPE_NEEDTOUCHOFF+1);//This mode is a type of autoplaying on the scene monitoring

	public static final byte TYPE_DESTROYED=(TYPE_NEEDTOUCHOFF+2);//This mode is a type of autoplaying after losing the scene monitoring

	public byte type=TYPE_NEEDTOUCHOFF;
	protected byte queue_num = 0;
	public AutoPlayManager (SceneGame game,GameObject go)
	{
		sg = game;
		this.go = go;
	}
	
	/**
	 * Polls the queue at index and reports whether all of its actions have finished; each call
	 * advances that queue by at most one step.
	 */
	protected boolean updateQueue(byte index)
	{
		return queues[index].QueueCompleted();
	}
	
	class QueueManager
	{
		ActionManager queues[] = null;
		public byte queue_length = 0;
		public byte executeIndex = 0;
		QueueManager (byte length)
		{
			queue_length = length;
			queues = new ActionManager[queue_length];
		}
		
		protected void SetAction(ActionManager act, byte index)
		{
			queues[index] = act;
		}
		
		/**
		 * The step at index 0 is never started here, so the caller starts it before polling. For
		 * example, with length 2, a finished step 0 moves executeIndex to 1 and starts step 1; a
		 * finished step 1 then moves it to 2 and returns true.
		 */
		protected boolean QueueCompleted()
		{
			if(queues[executeIndex].ActionCompleted())
			{
				executeIndex++;
				if(executeIndex < queue_length)
					queues[executeIndex].startAction();
			}
			
			if(executeIndex == queue_length)
				return true;
			else
				return false;
		}
		
		protected byte GetNowActionIndex()
		{
			return executeIndex; 
		}
	}
	
	class ActionManager
	{
		byte id = 0;
		public static final byte ACTION_CUTSCREEN = 0;
		public static final byte ACTION_RELEASECUTSCREEN = 1;
		public static final byte ACTION_DIALOG = 2;
		public static final byte ACTION_MOVETO = 3;
		public static final byte ACTION_SETSTATE = 4;
		
		ActionManager (byte id)
		{
			this.id = id;
		}
		
		protected void InitActionManager()
		{
			
		}
		
		protected void startAction()
		{
			switch(id)
			{
			case ACTION_CUTSCREEN:
				sg.StartCutScreen();
				break;
			default:
				break;
			}
		}
		
		/**
		 * Only a cut screen waits on the scene, the other known ids finish on their first poll,
		 * and an unknown id never finishes.
		 */
		protected boolean ActionCompleted()
		{
			switch(id)
			{
			case ACTION_CUTSCREEN:
				return sg.CompleteCutScreen();
			case ACTION_RELEASECUTSCREEN:
				return true;
			case ACTION_DIALOG:
				return true;
			case ACTION_MOVETO:
				return true;
			case ACTION_SETSTATE:
				return true;
			default:
				return false;
			}
		}
		
	}
}
