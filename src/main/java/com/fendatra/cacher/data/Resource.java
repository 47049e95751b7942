package com.fendatra.cacher.data;

// Resource are identified by its resource name
public class Resource {

    //External resource basic infocation
    private String resource;

    // pointer to the cache location
    private String location;

    // time of death of cache
    private long death;

    // effective file size
    private long size;

    // Last access -> for LRu lines!
    private long lastaccess;


    /**
     * Constructor for setting resource along with its basic info
     *
     * @param resource
     * @param location
     * @param size
     * @param lastaccess
     * @param death
     */
    public Resource(String resource, String location, long size, long lastaccess, long death) {
        // Argument order differs from field order, with death last. Cacher passes the write time
        // as lastaccess and the content byte count as size.
        this.resource = resource;
        this.location = location;
        this.death = death;
        this.size = size;
        this.lastaccess = lastaccess;
    }


    /**
     * Returns resource (url,etc)
     *
     * @return
     */
    public String getResource() {
        return resource;
    }

    /**
     * Sets resource (url,etc)
     *
     * @param resource
     */
    public void setResource(String resource) {
        this.resource = resource;
    }

    /**
     * Returns location(filename) of resource
     *
     * @return
     */
    public String getLocation() {
        return location;
    }

    /**
     * Sets location(filename) of resource
     *
     * @param location
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Returns time of death (miliseconds) of resource
     *
     * @return
     */
    public long getLife() {
        // Returns the absolute death timestamp in ms, not a duration; 0 means the entry never
        // expires.
        return death;
    }

    /**
     * Sets time of death (miliseconds) of resource
     *
     * @param death
     */
    public void setLife(long death) {
        this.death = death;
    }

    /**
     * Returns size (in bytes) of resource
     *
     * @return
     */
    public long getSize() {
        return size;
    }

    /**
     * Sets size (in bytes) of resource
     *
     * @param size
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Returns last access time (ms) of resource
     *
     * @return
     */
    public long getLastaccess() {
        // Cacher sets this to the time of the last write; get() does not update it.
        return lastaccess;
    }

    /**
     * Sets last access time (ms) of resource
     *
     * @param lastaccess
     */
    public void setLastaccess(long lastaccess) {
        this.lastaccess = lastaccess;
    }



}
