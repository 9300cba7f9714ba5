/*
 * Stand-in for com.baidu.location.Poi of the Baidu Location SDK (not served): a place near a position, here one of
 * the features Android's Geocoder names for it.
 */
package com.baidu.location;

public class Poi {

    private final String id;
    private final String name;
    private final double rank;

    public Poi(String id, String name, double rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }

    public String getName() {
        return name;
    }
}
