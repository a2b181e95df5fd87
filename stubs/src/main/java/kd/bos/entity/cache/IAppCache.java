// Stand-in for the host platform's kd.bos.entity.cache.IAppCache: a string cache shared by an app.
package kd.bos.entity.cache;

public interface IAppCache {
    void put(String key, String value);

    void remove(String key);
}
