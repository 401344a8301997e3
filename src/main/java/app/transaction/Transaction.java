/*
 * Tracks one keyed request through its state, cache policy, priority, retry count and
 * interceptors, and collects callbacks to run when the request finishes. A cancellation source
 * doubles as the finished flag: its token's listener runs every pending callback, and callbacks
 * added afterwards run at once. Here discard is what cancels the source.
 */
package app.transaction;

import cancellation.CancellationListener;
import cancellation.CancellationSource;
import cancellation.CancellationToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Transaction {

   public enum CachePolicy {
      TX_NO_CACHE,
      TX_NO_SERVER,
      TX_CACHE_OR_SERVER,
      TX_CACHE_AND_SERVER
   }

   public enum TransactionState {
      TX_INITIAL,
      TX_PENDING,
      TX_EXECUTING,
      TX_COMPLETE,
      TX_ON_HOLD,
      TX_DISCARDED
   }

   interface Callback {
      void onComplete( Transaction ta );
   }

   private final CompoundKey key;
   private final Map extras;
   private final HashSet interceptors;
   private final CachePolicy cachePolicy;
   private final CancellationSource lifecycle;
   private final CancellationToken completion;
   private final HashSet pendingCallbacks = new HashSet();
   private boolean paused;
   private int priority;
   private TransactionState state = TransactionState.TX_INITIAL;
   private int retryCount;

   public Transaction( CompoundKey key, Map extras, List interceptors, CachePolicy cachePolicy ) {
      this.key = key;
      // A null extras map becomes an empty one, so matches can compare extras without a null
      // check.
      this.extras = null == extras? Collections.emptyMap() : extras;
      // The interceptor list is copied into an owned set, so duplicates collapse and later changes
      // to the caller's list are not seen.
      this.interceptors = new HashSet();
      if( null != interceptors && !interceptors.isEmpty() )
         this.interceptors.addAll(interceptors);
      this.cachePolicy = cachePolicy;
      lifecycle = new CancellationSource();
      completion = lifecycle.getToken();
      paused = false;

      // notify every waiting callback once the transaction is finished
      completion.addListener( new CancellationListener() {
         @Override
         public void onCancelled() {
            // Iterating over a snapshot lets a callback call removeCallback without disturbing the
            // loop. Callbacks are not removed after they run.
            for( Callback cb : new ArrayList<Callback>(pendingCallbacks) )
               cb.onComplete(Transaction.this);
         }
      });
   }

   public void addInterceptor( TransactionInterceptor interceptor ) {
      interceptors.add(interceptor);
   }

   /**
    * Checking isFinished first means a callback added after cancellation still runs, immediately,
    * on the calling thread.
    */
   public void addCallback( Callback cb ){
      if( isFinished() )
         cb.onComplete(this);
      else
         pendingCallbacks.add(cb);
   }

   /**
    * Returns false if the transaction is already finished or complete. Cancelling fires the
    * pending callbacks before state becomes TX_DISCARDED, so the callbacks still see the earlier
    * state.
    */
   public boolean discard(){
      if( isFinished() )
         return false;
      switch( state ){
         case TX_COMPLETE:
            return false;
      }
      lifecycle.cancel();
      state = TransactionState.TX_DISCARDED;
      return true;
   }

   /**
    * Every policy except TX_NO_SERVER allows the server; allowsCache below likewise allows every
    * policy except TX_NO_CACHE.
    */
   public boolean allowsServer() {
      switch( cachePolicy ){
         case TX_CACHE_AND_SERVER:
         case TX_CACHE_OR_SERVER:
         case TX_NO_CACHE:
            return true;
         default:
            return false;
      }
   }

   public boolean allowsCache() {
      switch ( cachePolicy ){
         case TX_CACHE_AND_SERVER:
         case TX_CACHE_OR_SERVER:
         case TX_NO_SERVER:
            return true;
         default:
            return false;
      }
   }

   public CachePolicy getCachePolicy() {
      return cachePolicy;
   }

   public Set getInterceptors() {
      return interceptors;
   }

   public CompoundKey getKey() {
      return key;
   }

   public boolean isPaused() {
      return paused;
   }

   public Map<String, Object> getExtras() {
      return extras;
   }

   int getRetryCount() {
      return retryCount;
   }

   public long getRetryDelay(){
      // The delay grows by 30 seconds per retry and is capped at 5 minutes: 3 retries give 90000
      // ms, and 10 or more give 300000 ms.
      return Math.min( 5 * 60 * 1000L, (1000 * 30L * getRetryCount()));
   }

   public int getPriority() {
      return priority;
   }

   public TransactionState getState() {
      return state;
   }

   public boolean isFinished(){
      return completion.isCancelled();
   }

   /**
    * Only the key and extras decide a match; policy, interceptors, state and priority are ignored.
    */
   public boolean matches( Transaction ta ){
      if( !key.equals(ta.key) )
         return false;
      if( !extras.equals(ta.extras) )
         return false;
      return true;
   }

   public void removeCallback( Callback cb ){
      pendingCallbacks.remove(cb);
   }

   public void setPaused( boolean paused ){
      this.paused = paused;
   }

   void setRetryCount( int count ){
      retryCount = count;
   }

   public void setPriority( int priority ) {
      this.priority = priority;
   }

   public void setState( TransactionState state ) {
      this.state = state;
   }

   @Override
   public String toString(){
      return String.format(Locale.US, "%s[%s %s %s callbacks=%d]", super.toString(), key, cachePolicy, state, interceptors.size());
   }
}
