package app.transaction;

public interface RequestFactory {
    CacheStore getHandler(CompoundKey key);
}
