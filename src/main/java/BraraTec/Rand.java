/*
 * Returns a pseudo-random int from low to high inclusive, so rand(1000, 9999) gives 1000 to 9999.
 */
package BraraTec;

import java.util.Random;

public class Rand {
    public static int rand(int low, int high){
	Random generator = new Random();
	// The remainder lies between −(range−1) and range−1; negating moves it into 0 to range−1.
	int result = generator.nextInt() % (high - low + 1);
	if (result < 0)
	    result = -result;
	return low + result;
    }
}
