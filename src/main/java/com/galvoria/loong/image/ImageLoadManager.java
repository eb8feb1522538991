/*
 * Loads images and animations from resources and shares them through static, reference-counted
 * Hashtables. cache holds named ImageSet and PipAnimateSet entries. tmpCache holds animations
 * under a "tmpcache_" prefix and is emptied all at once. Every successful get calls acquire on the
 * entry, whether new or found. release calls the entry's release and frees the object once the
 * count reaches zero or below. updateImage records id-to-name pairs in aniCache and notifies the
 * units waiting on that id in request.
 */
package com.galvoria.loong.image;

import com.galvoria.loong.World;
import com.galvoria.loong.common.data.AbstractUnit;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class ImageLoadManager {

    /**
     * Keys are "tmpcache_" plus the name, so names never clash with entries in cache.
     */
    public static Hashtable tmpCache;
    public static Hashtable cache;
    public static Hashtable aniCache;

    private static Hashtable request;

    static {
        tmpCache = new Hashtable();
        cache = new Hashtable();
        aniCache = new Hashtable();
        request = new Hashtable();
    }

    public static ImageSet getImage(String name) {
        return getImage(name, -1, -1);
    }

    /**
     * frameCount and col are used only on the first load; a cached entry is returned as is,
     * whatever they are. A name must always be fetched as the same type, since the shared entry is
     * cast to the type each loader expects.
     */
    public static ImageSet getImage(String name, int frameCount, int col) {
        ImageSet img;
        Item item = (Item) cache.get(name);
        if (item == null) {
            // The "/" is always prepended here, unlike in getAnimate, which adds it only when
            // missing.
            String resname = "/" + name;
            byte[] data = World.findResource(resname, false);
            // A missing resource returns null and caches nothing, so the next call looks it up
            // again.
            if (data == null) {
                img = null;
            } else {
                if (frameCount == -1) {
                    img = new ImageSet(data);
                } else {
                    img = new ImageSet(data, frameCount, col);
                }
                item = new Item();
                item.item = img;
                img.name = name;
                item.acquire();
                cache.put(name, item);
            }
        } else {
            item.acquire();
            img = (ImageSet) item.item;
        }
        return img;
    }

    /**
     * Entries are dropped without calling release on them, whatever their counts are.
     */
    public static void clearTmpCache() {
        tmpCache.clear();
    }

    public static PipAnimateSet getAnimateFromTmpCache(String name) {
        PipAnimateSet img;
        Item item = (Item) tmpCache.get("tmpcache_" + name);
        if (item == null) {
            String resname = name;
            if (!resname.startsWith("/"))
                resname = "/" + resname;
            byte[] data = World.findResource(resname, false);
            if (data == null) {
                // With no standalone resource, the animation is read by name from the
                // "imageresource.img" package. If that throws IOException, the result is null and
                // nothing is cached.
                try {
                    img = new PipAnimateSet("imageresource.img", name);
                    // Buffered fully before being cached, so every later caller gets the same
                    // ready object.
                    img.toFullBuffer();
                    item = new Item();
                    item.item = img;
                    img.name = name;
                    item.acquire();
                    tmpCache.put("tmpcache_" + name, item);
                } catch (IOException e) {
                    img = null;
                }
            } else {
                img = new PipAnimateSet(data);
                img.toFullBuffer();
                item = new Item();
                item.item = img;
                img.name = name;
                item.acquire();
                tmpCache.put("tmpcache_" + name, item);
            }

        } else {
            item.acquire();
            img = (PipAnimateSet) item.item;
        }
        return img;
    }

    public static PipAnimateSet getAnimate(String name) {
        PipAnimateSet img;
        Item item = (Item) cache.get(name);
        if (item == null) {
            String resname = name;
            if (!resname.startsWith("/"))
                resname = "/" + resname;
            byte[] data = World.findResource(resname, false);
            if (data == null) {
                try {
                    img = new PipAnimateSet("imageresource.img", name);
                    img.toFullBuffer();
                    item = new Item();
                    item.item = img;
                    img.name = name;
                    item.acquire();
                    cache.put(name, item);
                } catch (IOException e) {
                    img = null;
                }
            } else {
                img = new PipAnimateSet(data);
                img.toFullBuffer();
                item = new Item();
                item.item = img;
                img.name = name;
                item.acquire();
                cache.put(name, item);
            }
        } else {
            item.acquire();
            img = (PipAnimateSet) item.item;
        }
        return img;
    }

    /**
     * Searches only cache, so tmpCache entries are never freed here. Each get should be matched by
     * one call here.
     */
    public static void release(String name) {
        if (name != null) {
            Object o = cache.get(name);
            if (o != null) {
                Item item = (Item) o;
                if (item != null) {
                    int ref = item.release();
                    // Only PipAnimateSet and PipImage objects get a release call; any other type
                    // is simply removed from the map.
                    if (ref <= 0) {
                        cache.remove(name);
                        if (item.item instanceof PipAnimateSet) {
                            PipAnimateSet ani = (PipAnimateSet) item.item;
                            ani.release();
                        } else if (item.item instanceof PipImage) {
                            PipImage pip = (PipImage) item.item;
                            pip.release();
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the name is null or has no entry in aniCache.
     */
    public static void releaseAni(String name) {
        if (name != null) {
            Object o = aniCache.get(name);
            if (o != null) {
                Item item = (Item) o;
                if (item != null) {
                    int ref = item.release();
                    if (ref <= 0) {
                        cache.remove(name);
                        if (item.item instanceof PipAnimateSet) {
                            PipAnimateSet ani = (PipAnimateSet) item.item;
                            ani.release();
                        }
                        System.out.println("ImageLoadManager ani " + name
                                + " removed");
                    }
                }
            }
        }
    }

    public static void updateImage(int id, String name) {
        // The id-to-name pair is stored first, then each waiting unit in that id's list gets the
        // new name in order. The list is removed afterwards, so every unit is notified once per
        // update. Hashtable matches keys by equals, so separate Integer objects built from the
        // same id find the same entry.
        synchronized (request) {
            aniCache.put(new Integer(id), name);
            Vector vec = (Vector) request.get(new Integer(id));
            if (vec != null)
                for (int i = 0; i < vec.size(); i++) {
                    AbstractUnit au = (AbstractUnit) vec.elementAt(i);
                    au.updateImage(name);
                }

            request.remove(new Integer(id));
        }
    }
}
