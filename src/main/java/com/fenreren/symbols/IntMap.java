package com.fenreren.symbols;

import java.util.HashMap;

/**
 * Int to int map; at() answers 0 for an absent key.
 */
public class IntMap
{
	private final HashMap<Integer, Integer> map;
	
	public IntMap(int capacity)
	{
		map = new HashMap<Integer, Integer>(capacity);
	}
	
	public int at(int key)
	{
		Integer value = map.get(key);
		// A stored 0 cannot be told apart from an absent key.
		return value == null ? 0 : value;
	}
	
	public void atPut(int key, int value)
	{
		map.put(key, value);
	}
}
