/*
 * Read and write locking operations; every lock call needs its matching unlock.
 */
package app.common;

public interface ReadWriteLocking {
        void lockRead();

        void unlockWrite();

        void lockWrite();

        void unlockRead();
    }
