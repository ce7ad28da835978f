/*
 * Thread and clock helpers: doGC requests a collection, yields, then sleeps 10 ms. ThreadSleep
 * prints an interruption and returns. GetTime gives wall-clock milliseconds.
 */
package util;

public class Utility 
{
    public static final void doGC() 
    {
        System.gc();
		Thread.currentThread().yield();
	    ThreadSleep(10);
    }

    public  static final void ThreadSleep(long time)
    {
        try 
        {
        	Thread.currentThread().sleep(time);
        } catch ( InterruptedException ex ) 
        {
            ex.printStackTrace();
        }
    }
    
    public static final long GetTime()
    {
    	return System.currentTimeMillis();
    }
}
