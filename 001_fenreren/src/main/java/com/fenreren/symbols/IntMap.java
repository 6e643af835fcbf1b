package com.fenreren.symbols;

/**
 * Open addressing int to int map; at() answers 0 for an absent key.
 */
public class IntMap
{
	private int[]     keys;
	private int[]     values;
	private boolean[] used;
	private int       size;
	
	public IntMap(int capacity)
	{
		int n = 16;
		while (n < capacity*2) n <<= 1;
		keys   = new int[n];
		values = new int[n];
		used   = new boolean[n];
	}
	
	private int slot(int key)
	{
		int mask = keys.length-1;
		int i = (key * 0x9E3779B9) >>> 16 & mask;
		while (used[i] && keys[i]!=key) i = (i+1) & mask;
		return i;
	}
	
	public int at(int key)
	{
		int i = slot(key);
		return used[i] ? values[i] : 0;
	}
	
	public void atPut(int key, int value)
	{
		int i = slot(key);
		if (!used[i]) {
			if ((size+1)*2 > keys.length) {
				grow();
				i = slot(key);
			}
			used[i] = true;
			keys[i] = key;
			size++;
		}
		values[i] = value;
	}
	
	private void grow()
	{
		int[]     oldKeys   = keys;
		int[]     oldValues = values;
		boolean[] oldUsed   = used;
		int n = oldKeys.length*2;
		keys   = new int[n];
		values = new int[n];
		used   = new boolean[n];
		for (int k = oldKeys.length; --k>=0;) {
			if (oldUsed[k]) {
				int i = slot(oldKeys[k]);
				used[i]   = true;
				keys[i]   = oldKeys[k];
				values[i] = oldValues[k];
			}
		}
	}
}
