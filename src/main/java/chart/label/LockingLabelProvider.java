/*
 * Label collection that forwards all formatting to a delegate LabelProvider under a read-write
 * lock. update holds the write lock only while the delegate refreshes its format from the axis,
 * then rebuilds the labels. Formatting and label filling take the read lock, so many readers can
 * run at once but none sees a delegate halfway through an update. fillLabels first lets the
 * delegate fill the whole list and falls back to per-tick formatMajor when the delegate declines.
 */
package chart.label;

import com.ixvevio.core.model.DoubleValues;

import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.util.ValueConverter;

public abstract class LockingLabelProvider extends AbstractLabelCollection
    {
        private final LabelProvider delegate;
        /**
         * The lock is reentrant, so a thread holding the write lock can still take the read lock.
         */
        private final ReadWriteLock lock=new ReentrantReadWriteLock();
        //---------------------------------------------------------------
        // Constructors
        //---------------------------------------------------------------
        protected LockingLabelProvider(Class<?> dataType,LabelProvider provider) {
            super(dataType);
            this.delegate=provider;
        }
        //---------------------------------------------------------------
        // Public methods
        //---------------------------------------------------------------
        @Override
        public void update() {
            this.lock.writeLock().lock();
            try {
                // The inherited axis field is passed to the delegate as its LabelData.
                this.delegate.updateFormat(this.axis);
            }finally {
                this.lock.writeLock().unlock();
            }
            // The labels are rebuilt after the write lock is released; each formatMajor call
            // inside takes the read lock on its own.
            super.update();
        }
        @Override
        public final CharSequence formatMajorValue(Comparable value) {
            // The value is converted to a double through ValueConverter and then formatted under
            // the read lock.
            return this.formatMajor(ValueConverter.toDouble(value));
        }
        @Override
        public final java.lang.CharSequence formatMinorValue(java.lang.Comparable value) {
            return this.formatMinor(ValueConverter.toDouble(value));
        }
        @Override
        public CharSequence formatMinor(double value) {
            this.lock.readLock().lock();
            try {
                CharSequence result=this.delegate.formatMinor(value);
                return result;
            }finally {
                this.lock.readLock().unlock();
            }
        }
        @Override
        public CharSequence formatMajor(double value) {
            this.lock.readLock().lock();
            try {
                CharSequence result=this.delegate.formatMajor(value);
                return result;
            }finally {
                this.lock.readLock().unlock();
            }
        }
        //---------------------------------------------------------------
        // Protected methods
        //---------------------------------------------------------------
        @Override
        protected void fillLabels(List<CharSequence> labels,DoubleValues values) {
            this.lock.readLock().lock();
            boolean filled;
            try {
                filled=this.delegate.tryFillLabels(labels,values);
            }finally {
                this.lock.readLock().unlock();
            }
            // The fallback runs after the read lock is released. Delegates that extend
            // DefaultLabelProvider always end up here, and each per-tick formatMajor takes the
            // read lock again.
            if(!filled) {
                super.fillLabels(labels,values);
            }
        }
    }
