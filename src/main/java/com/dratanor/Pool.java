/*
 * Keeps free objects in a singly linked list and recycles the list nodes in a second list, so
 * repeated obtain and free cycles allocate neither objects nor nodes. newObject is called only
 * when no free object is left.
 */
package com.dratanor;

import com.badlogic.gdx.utils.Array;

public abstract class Pool<T> {
	private Node<T> pool = null;
	private Node<T> poolNode = null;
	
	public int nodeAlloc = 0;
	public int objectAlloc = 0;
	
	public int freeObjects = 0;
	public int freeNodes = 0;
	
	private static class Node<T>
	{
		public Node<T> next;
		public T object;
	}
	
	public T obtain()
	{
		Node<T> node = pool;
		if(node == null)
		{
			objectAlloc++;
			return newObject();
		}
		
		// The emptied node moves to the spare-node list. After free(a) and then free(b), obtain
		// returns b and leaves a on the free list.
		pool = node.next;
		T object = node.object;
		node.object = null;
		node.next = poolNode;
		poolNode = node;
		freeNodes++;
		freeObjects--;
		
		return object;
	}
	
	public boolean free(T object)
	{
		// A linear scan rejects an object already in the pool, so freeing it twice returns false
		// instead of handing it out twice.
		for(Node<T> iter = pool; iter != null; iter = iter.next)
		{
			if(iter.object == object)
				return false;
		}
		
		Node<T> node = getNode();
		node.next = pool;
		node.object = object;
		pool = node;
		
		freeObjects++;
		
		return true;
	}
	
	public void free(Array<T> arr)
	{
		if(arr == null)
			return;
		
		for(int i = 0, size = arr.size; i < size; i++)
			free(arr.get(i));
	}
	
	private Node<T> getNode()
	{
		Node<T> node = poolNode;
		if(node == null)
		{
			nodeAlloc++;
			return new Node<>();
		}
		
		freeNodes--;
		poolNode = node.next;
		return node;
	}
	
	protected abstract T newObject();
}
