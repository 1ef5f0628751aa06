package com.prilevik.isai.model;

import com.prilevik.framework.data.Inbox;

import java.util.LinkedList;

public class Queue {

    /**
     * Raw list; the methods below only insert Inbox items.
     */
    private LinkedList list = new LinkedList();


    /**
     * size 큐의 크기를 가져온다.
     */
    public int size(){

        return list.size();
    }

    /**
     * add 데큐에 데이터를 삽입한다.
     */
    public void add(Inbox item){

        list.add(item);

    }

    /**
     * remove 특정한 값을 삭제 한다.
     */
    public void remove(Inbox item){

        // Removes the first element equal to item and does nothing if none matches.
        list.remove(item);
    }

    /**
     * peek 데큐에 가장 처음자리를 가져온다.
     */
    public Inbox peek(){

       // Returns the oldest item without removing it. Throws IndexOutOfBoundsException when the
       // queue is empty.
       return (Inbox) list.get(0);

    }


    /**
     * clear 데큐의 모든 데이터를 삭제한다.
     */
    public void clear(){
        list.clear();
    }
}
