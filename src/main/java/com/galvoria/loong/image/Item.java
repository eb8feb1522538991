package com.galvoria.loong.image;

/**
 * A cache entry of ImageLoadManager: the cached object and the number of users holding it.
 */
public class Item {

    public Object item;
    private int count;

    public void acquire() {
        count++;
    }

    /**
     * Returns the users left.
     */
    public int release() {
        // Reaches 0 once every acquire has been matched by a release.
        return --count;
    }
}
