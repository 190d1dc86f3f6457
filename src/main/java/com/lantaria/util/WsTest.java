/*
 * Adds five strings to a WsList and prints each one by index, one per line.
 */
package com.lantaria.util;

public class WsTest {

    public static void main(String[] args) {
        WsList wl=new WsList();
        wl.add("1");
        wl.add("2");
        wl.add("3");
        wl.add("4");
        wl.add("5");
        for(int i=0;i<wl.size();i++){
            System.out.println(wl.get(i));
        }
    }

}
