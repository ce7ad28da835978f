/*
 * Integer-only helpers for random numbers, approximate distance, whole-degree angles and
 * trigonometry, little-endian byte packing, and an in-place quicksort over the columns of a 2D int
 * array. The trigonometry methods read the sin and tan tables, which are scaled by 1000, so
 * results are whole degrees and offsets rounded by integer division. getRandom serves the public
 * random helpers and also picks the quicksort pivot, and all of them share one static Random.
 */
package util;

import java.util.Random;

public class MathTool
{
	private static Random ran = new Random();
	/**
	 * Reversed bounds are swapped first, then nextInt is reduced into [min, max] inclusive. For
	 * example, getRandom(3,7) uses a span of 5, so |n % 5| is 0..4 and adding 3 gives 3..7.
	 * Math.abs is taken after the modulo, so a negative nextInt still lands in range. -1 comes
	 * back only when an exception is caught.
	 */
	public final static int       getRandom(int min,int max)
	{
		try
		{
			if (max==min)return min;
			if (max<min) {
				int temp = min;
				min = max;
				max= temp;
			}
			int temp=max - min + 1;
 	       	temp=Math.abs(ran.nextInt()%temp);
  	        temp+=min;

			return  temp;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return -1;
	}
	
	/**
	 * Gives 0..max-1. With max 0 the bounds become (0,-1), which are swapped, so the result is -1
	 * or 0.
	 */
	public final static int       getRandom(int max)
	{
		return getRandom(0, max-1);
	}
	
	/**
	 * getRandom(100) yields 0..99, so ratio 30 passes for 30 of the 100 values. A ratio of 0 or
	 * less never passes, and 100 or more always passes.
	 */
	public final static boolean   randRatio(int ratio)
	{
		if (getRandom(100)<ratio)return true;
		return false;
	}
	public final static int       getAbs(int _in)
	{
		return (_in>=0)?_in:-_in;
	}
	public final static boolean   IsEvenNumber(int in)
	{
		if( in==0 || in%2==0 ) return true;
		return false;
	}
	public final static int       getSign(int _in)
	{
		return (_in>0)?(1):( (_in<0)?(-1):(0) );
	}
	public final static int 	  getDiv(int _nValue,int _nDivisor)
	{
		return _nValue/_nDivisor;
	}
	public final static int       getModInt(int _nValue,int _nDivisor)
	{
		return _nValue%_nDivisor;
	}
	// approximate distance without a square root
	public final static int getDistance(int x1,int y1,int x2,int y2)
	{
		// The parameters are reused to hold the absolute deltas.
		x1=getAbs(x2-x1);
		y1=getAbs(y2-y1);
		
		int mn=Math.min(x1,y1);
		// This computes dx+dy minus 5/8 of the smaller delta, using shifts. For deltas 10 and 10:
		// 20-5-2+1 = 14, while the true distance is about 14.14. For 3 and 4: 7-1-0+0 = 6, while
		// the true distance is 5.
		return x1+y1-(mn>>1)-(mn>>2)+(mn>>3);
	}
	/**
	 * Returns radius*cos(angle), taking the cosine from sin[90 - reduced angle] and negating it in
	 * the second and third quadrants. Adding 500 before dividing by 1000 rounds to nearest. For
	 * radius 10 at 60 degrees: 10*sin[30] = 5000, plus 500, divided by 1000 gives 5.
	 */
	public final static int getRadiusX(int angle,int radius)
	{
		if( radius==0 ) return 0;
		// Only inputs from -360 upward come out in 0..359; for example, -90 becomes 270. Smaller
		// values stay negative.
		angle = (angle + 360) % 360;
		int x;

		if( angle<=90 )       x = getDiv( radius * sin[90-angle] + 500,1000 );
		else if( angle<=180 ) x = getDiv( -( radius* sin[90-(180-angle)] + 500),1000);
		else if( angle<=270 ) x = getDiv( -( radius* sin[90-(angle-180)] + 500),1000);
		else                  x = getDiv( radius * sin[90-(360-angle)] + 500,1000 );

		return x;
	}
	/**
	 * Returns radius*sin(angle), made negative for 0..180. This matches getAngle, which reports
	 * 0..90 when dy is negative.
	 */
	public final static int getRadiusY(int angle,int radius)
	{
		if( radius==0 ) return 0;

		angle = (angle + 360) % 360;
		int y;

		if( angle<=90 )       y = getDiv( - (radius*sin[angle] + 500),1000 );
		else if( angle<=180 ) y = getDiv( - (radius*sin[180-angle] + 500),1000);
		else if( angle<=270 ) y = getDiv( radius * sin[angle-180] + 500,1000 );
		else                  y = getDiv( radius * sin[360-angle] + 500,1000 );

		return y;
	}
	/**
	 * Scans the tan table for the degree i where tan[i] <= slope < tan[i+1]. Slope 1000 falls in
	 * [tan[45], tan[46]) and gives 45. Slopes below 0, or at or above tan[89], match no bracket
	 * and give 90.
	 */
	public final static int getAngleByTan( int slope )
	{
		for( int i=0;i<89;i++ )
			if( slope>=tan[i] && slope< tan[i+1] ) return i;
		return 90;
	}
	/**
	 * The slope |dy|/|dx| is scaled by 1000, converted to degrees, and then placed in its
	 * quadrant. From (0,0) to (10,-10) the slope is 1000, giving 45; from (0,0) to (-10,10) it
	 * gives 180+45 = 225.
	 */
	public final static int getAngle(int x1,int y1,int x2,int y2)
	{
		int angle  = 0;
		int dx = x2-x1;
		int dy = y2-y1;

		if( dx>0 )
		{
			if(dy<0)      {int slope = getDiv(-1000*dy,dx);angle  =      getAngleByTan( slope ); }
			else if(dy>0) {int slope = getDiv( 1000*dy,dx);angle  = (360 -getAngleByTan( slope )) % 360; }
 			else if(dy==0) angle = 0;
		}
		else if( dx==0 )
		{
			// Equal points (dx and dy both 0) also land here and return 270.
			if( dy>=0 ) angle = 270;
			else        angle = 90;
		}
		else
		{
			if(dy<0)        { int slope = getDiv( 1000*dy,dx); angle  = 180 - getAngleByTan( slope ); }
			else if( dy>0 ) { int slope = getDiv(-1000*dy,dx); angle  = 180 + getAngleByTan( slope ); }
			else if( dy==0 ) angle = 180;
		}
		return angle;
	}
	// sine and tangent of whole degrees, scaled by 1000
	public final static int sin[]={0,17,35,52,70,87,105,122,139,156,174,191,208,225,242,259,276,292,309,326,342,358,375,391,407,423,438,454,469,485,500,515
									,530,545,559,574,588,602,616,629,643,656,669,682,695,707,719,731,743,755,766,777,788,799,809,819,829,839,848,857,866,875
									,883,891,899,906,914,921,927,934,940,946,951,956,961,966,970,974,978,982,985,988,990,993,995,996,998,999,999,1000,1000};
	public final static int tan[]={0,17,35,52,70,87,105,123,141,158,176,194,213,231,249,268,287,306,325,344,364,384,404,424,445,466,488,510,532,554
									,577,601,625,649,675,700,727,754,781,810,839,869,900,933,966,1000,1036,1072,1111,1150,1192,1235,1280,1327,1376,1428
									,1483,1540,1600,1664,1732,1804,1881,1963,2050,2145,2246,2356,2475,2605,2747,2904,3078,3271,3487,3732,4011,4331,4705
									,5145,5671,6314,7115,8144,9514,11430,14301,19081,28636,57289,0};
	/**
	 * Reads little-endian, so src[offset] is the low byte: {0x34,0x12} gives 0x1234. Masking with
	 * 0xFF stops negative bytes from sign-extending.
	 */
	public final static short byteToShort(byte[] src, int offset) 
	{
		return (short) ((src[offset + 1] & 0xFF) << 8 | src[offset] & 0xFF);
	}
	
	public final static int ByteToInt(byte b)
	{
	    return b & 0xFF;
	}
	
	/**
	 * Reads four bytes, offset..offset+3, lowest byte first.
	 */
	public final static int byteSToInt(byte[] src, int offset) 
	{
		return (src[offset + 3] & 0xFF) << 24 | ((src[offset + 2] & 0xFF) << 16 | (src[offset + 1] & 0xFF) << 8 | src[offset] & 0xFF) ;
	}
	
	public final static byte[] shortToBytes(short value) 
	{
		byte[] data = new byte[2];
		data[0] = (byte) (value & 0xFF);
		data[1] = (byte) ((value & 0xFF00) >> 8);
		
		return data;
	}
	
	/**
	 * The reverse of byteSToInt, with data[0] as the low byte. The >>24 sign-extends negatives,
	 * but the byte cast keeps only the low 8 bits.
	 */
	public final static byte[] intToBytes(int value) 
	{
		byte[] data = new byte[4];
		data[3] = (byte) ((value & 0xFF000000) >> 24);
		data[2] = (byte) ((value & 0xFF0000) >> 16);
		data[1] = (byte) ((value & 0xFF00) >> 8);
		data[0] = (byte) (value & 0xFF);
		
		return data;
	}
	/**
	 * Swaps entries i and j in every row, so all rows are permuted together like parallel arrays.
	 */
	private static void swap(int[][] array,int in, int i, int j) 
	{
		int len = array.length;
		int tmp = 0;
		for (int k = 0; k < len; k++)
		{
			tmp = array[k][i];
			array[k][i] = array[k][j];
			array[k][j] = tmp;
		}
	}
	/**
	 * Lomuto partition around a random pivot that is parked at end. index is reused as the store
	 * position from begin onward, collecting elements <= pivot in front. The pivot is then placed
	 * there and its final position returned.
	 */
	private static int partition(int[][] array, int in, int begin, int end)
	{
		int index = getRandom(begin, end);
		int pivot = array[in][index];
		swap(array,in,index, end);
		for (int i = index = begin; i < end; ++i)
		{
			if (array[in][i] <= pivot) 
			{
				swap(array,in,index++, i);
			}
		}
		swap(array,in,index, end);
		return index;
	}
	private static void qsort(int[][] array, int in, int begin, int end) 
	{
		if (end > begin) 
		{
			int index = partition(array, in, begin, end);
			qsort(array, in, begin, index - 1);
			qsort(array, in, index + 1, end);
		}
	}
	/**
	 * Sorts ascending by row in and moves the other rows with it. For example,
	 * {{3,1,2},{30,10,20}} sorted on row 0 gives {{1,2,3},{10,20,30}}. For an empty row, end is -1
	 * and nothing happens.
	 */
	public static void sort(int[][] array,int in)
	{
		qsort(array, in, 0, array[in].length - 1);
	}
}
