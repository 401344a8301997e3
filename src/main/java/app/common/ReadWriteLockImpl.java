/*
 * Implements ReadWriteLocking on one ReentrantReadWriteLock, so readers share the read lock while
 * a writer holds the write lock alone. A thread may re-enter a lock it already holds. Each lock
 * call needs a matching unlock on the same thread.
 */
package app.common;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ReadWriteLockImpl implements ReadWriteLocking {
        private final ReentrantReadWriteLock lock;

        public ReadWriteLockImpl() {
            this.lock = new ReentrantReadWriteLock();
        }

        @Override
        public void lockRead() {
            lock.readLock().lock();
        }

        @Override
        public void unlockWrite() {
            lock.writeLock().unlock();
        }

        @Override
        public void lockWrite() {
            lock.writeLock().lock();
        }

        @Override
        public void unlockRead() {
            lock.readLock().unlock();
        }
    }
