/*
 * Keeps Outbox items in arrival order: add appends, remove deletes a given item, and peek returns
 * the head without removing it, throwing when the queue is empty.
 */
package com.prilevik.isai.model;

import com.prilevik.framework.data.Outbox;

import java.util.LinkedList;

public class OutboxQueue {

	private LinkedList<Outbox> list;
	
	public OutboxQueue() {
		list = new LinkedList<Outbox>();
	}
	
	public int size() {
		return list.size();
	}
	public void add(Outbox k) {
		list.add(k);
	}
	public void remove(Outbox k) {
		list.remove(k);
	}
	public Outbox peek() {
		return list.get(0);
	}
	public void clear() {
		list.clear();
	}
}
