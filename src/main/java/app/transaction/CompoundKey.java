/*
 * Identifies something by two string parts plus an optional qualifier, in the text form
 * "first_second" or "first_second/qualifier". parse reads that form, of and withQualifier build
 * keys directly, and toString writes the form back. The constructor strips every "_" and "/" from
 * each part, so a key's own text parses back to an equal key. Each qualified key also carries its
 * unqualified parent.
 */
package app.transaction;

import logging.Logger2;

public class CompoundKey {

   private final String first;
   private final String second;
   private final String qualifier;
   private final CompoundKey parent;
   private String cachedString;

   /**
    * Removing the separators stops a part from splitting wrongly when its text is parsed again;
    * for example "a_b" becomes "ab".
    */
   public static String normalize( String input ){
      if( null == input )
         return null;
      return input.replace( "_", "" ).replace( "/", "" );
   }

   public static CompoundKey parse( String str ){
      if( null == str )
         return null;
      // Text after a second slash is ignored, so "x_y/q/z" yields qualifier "q".
      String[] slashes = str.split("/");
      String concatenated = slashes[0];
      String qualifier = slashes.length > 1? slashes[1] : null;
      String[] underscores = concatenated.split("_");
      // split drops trailing empty strings, so "x_" gives one piece and is rejected, as is "x_y_z"
      // with three pieces.
      if( 2 != underscores.length ){
         Logger2.log( "Invalid GUID string value: " + str );
         return null;
      }
      return new CompoundKey(underscores[0], underscores[1], qualifier);
   }

   public static CompoundKey withQualifier( CompoundKey key, String qualifier ){
      if( null == key || null == qualifier )
         return null;
      return new CompoundKey( key.first, key.second, qualifier );
   }

   public static CompoundKey of(String first, String second){
      if( null == first || null == second )
         return null;
      return new CompoundKey( first, second, null);
   }

   private CompoundKey( String first, String second, String qualifier ){
      this.first = normalize( first );
      this.second = normalize( second );
      this.qualifier = normalize( qualifier );
      // The raw argument is tested, but normalize keeps a non-null qualifier non-null, so the
      // result matches the stored field. An unqualified key is its own parent.
      if( null != qualifier ){
         parent = new CompoundKey( first, second, null);
      }
      else{
         parent = this;
      }
   }

   public CompoundKey getParent() {
      return parent;
   }

   /**
    * Qualifiers match only when both are null or both are equal. A null key throws.
    */
   public boolean sameAs( CompoundKey key ) {
      if( !first.equals( key.first ) )
         return false;
      if( !second.equals( key.second ) )
         return false;
      if( null != qualifier && null != key.qualifier ){
         if( !qualifier.equals( key.qualifier ) )
            return false;
      }
      else if( null != qualifier || null != key.qualifier )
         return false;
      return true;
   }

   @Override
   public boolean equals( Object o ) {
      if( o instanceof CompoundKey )
         return sameAs( (CompoundKey) o );
      return false;
   }

   @Override
   public int hashCode() {
      int code = first.hashCode() ^ second.hashCode();
      if( null != qualifier )
         code ^= qualifier.hashCode();
      return code;
   }

   @Override
   public String toString(){
      if( null == cachedString ){
         // The cache is valid because every field it reads is final; parts "a", "b" and qualifier
         // "c" give "a_b/c".
         cachedString = String.format( "%s%s%s", first, "_", second );
         if( null != qualifier )
            cachedString = String.format("%s%s%s", cachedString, "/", qualifier );
      }

      return cachedString;
   }
}
