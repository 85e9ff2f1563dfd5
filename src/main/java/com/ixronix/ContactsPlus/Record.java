/*
 * Maps a position across a width bw to a degree from 2 to 10, with higher degrees nearer either
 * edge and 2 across the middle half. Both outer quarters are split into steps of one tenth of a
 * quarter.
 */
package com.ixronix.ContactsPlus;

public class Record
{
    /**
     * Tracing with bw=400 (quarter 100): pos=5 is below 10, giving 10; pos=50 fails the test
     * against 50 but passes the one against 60, giving 5; pos=200 matches no test and falls to 2.
     * The arithmetic is in float, so no thresholds are truncated.
     */
    public int getDegrees(float pos, float bw)
    {
        int degree = 2;
    	if (pos < bw/4/10) 
    	{
            degree = 10;
        }
        else if (pos < bw/4/5)
        {
            degree = 9;
        }
        else if (pos < bw/4*3/10)
        {
            degree = 8;
        }
        else if (pos < bw/4*2/5)
        {
            degree = 7;
        }
        else if (pos < bw/4*5/10)
        {
            degree = 6;
        }
        else if (pos < bw/4*3/5)
        {
            degree = 5;
        }
        else if (pos < bw/4*7/10)
        {
            degree = 4;
        }
        else if (pos < bw/4*4/5)
        {
            degree = 3;
        }
        else if (pos < bw/4*9/10)
        {
            degree = 2;
        }
        else if (pos < bw/4)
        {
            degree = 2;
        }
        else if (pos-bw/4*3 > bw/4*9/10)
        {
            degree = 10;
        }
        else if (pos-bw/4*3 > bw/4*4/5)
        {
            degree = 9;
        }
        else if (pos-bw/4*3 > bw/4*7/10)
        {
            degree = 8;
        }
        else if (pos-bw/4*3>bw/4*3/5)
        {
            degree = 7;
        }
        else if (pos-bw/4*3 > bw/4*5/10)
        {
            degree = 6;
        }
        else if (pos - bw/4*3 > bw/4*2/5)
        {
            degree = 5;
        }
        else if (pos-bw/4*3 > bw/4*3/10)
        {
            degree = 4;
        }
        else if (pos-bw/4*3 > bw/4/5)
        {
            degree = 3;
        }
        else if (pos-bw/4*3 > bw/4/10)
        {
            degree = 2;
        }
        else
        {
            degree = 2;
        }
        
    	return degree;
    }
}
