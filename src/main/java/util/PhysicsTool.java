/*
 * Integer kinematics helpers: the 16-bit shifts in and out cancel, so the results are simply v +
 * a*t and v + a.
 */
package util;

public class PhysicsTool
{
	public final static int GRAVITY = (4);

	public final static int GetCurSpeed(int _v,int _a,int _t)
	{
		return ((_v<<16)+(_a<<16)*_t)>>16;
	}
	public final static int GetDistPerFrame(int _v,int _a)
	{
		return ((_v<<16)+(_a<<16))>>16;
	}
}
