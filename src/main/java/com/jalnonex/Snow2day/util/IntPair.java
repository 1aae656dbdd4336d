/*
 * Mutable holder for two ints; each starts at -1 until its setter is called.
 */
package com.jalnonex.Snow2day.util;

public class IntPair {
	int first = -1;
	int second = -1;
	
	public int getSecond(){
		return second;
	}
	
	public int getFirst(){
		return first;
	}
	
	public void setSecond(int pSecond){
		second = pSecond;
	}
	
	public void setFirst(int pFirst){
		first = pFirst;
	}
}
