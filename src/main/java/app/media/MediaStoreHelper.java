package app.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import logging.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class MediaStoreHelper
{
	private static final Handler mainHandler = new Handler( Looper.getMainLooper() );
	
	private static final Object directoryLock = new Object();
	private static HashSet directoryNames;
	
	private static final Object executorLock = new Object();
	private static Executor executor;
	
	public static class SaveResult
	{
		public final Uri uri;
		public final boolean success;
		
		SaveResult( final Uri uri, final boolean success )
		{
			this.uri = uri;
			this.success = success;
		}
	}
	
	public interface SaveCallback
	{
		public void onResult( final SaveResult result );
	}
	
	private static boolean isMainThread()
	{
		return mainHandler.getLooper().isCurrentThread();
	}
	
	private static void runOnMainThread( final Runnable job )
	{
		if( isMainThread() )
		{
			job.run();
		}
		else
		{
			mainHandler.post( job );
		}
	}
	
	private static boolean displayNameExists( final ContentResolver resolver, final String displayName,
	                                          final Uri targetUri )
	{
		try( final Cursor cursor = resolver.query( targetUri, new String[] { MediaStore.MediaColumns._ID },
		                                           String.format( Locale.US, "%s = ?",
		                                                          MediaStore.MediaColumns.DISPLAY_NAME ),
		                                           new String[] { displayName }, null ) )
		{
			//Query returned at least one row, thus that display name is not available
			if( cursor != null && cursor.moveToNext() ) return true;
		}
		return false;
	}
	
	private static String makeUniqueName( final ContentResolver resolver, final String displayName,
	                                      final Uri targetUri )
	{
		long attempts = 0;
		String uniqueName = displayName;
		while( displayNameExists( resolver, uniqueName, targetUri ) )
		{
			uniqueName = String.format( Locale.US, "%d_%s", attempts++, displayName );
		}
		return uniqueName;
	}
	
	private static String getRelativePath( final String absPath, final String fallback )
	{
		if( TextUtils.isEmpty( absPath ) ) return fallback;
		
		final String[] parts = absPath.split( "/" );
		
		final HashSet directories = getDirectoryNames();
		int start = -1;
		for( int i = parts.length - 1; i >= 0; i-- )
		{
			//Look for a matching directory part from the last direction, we search backwards to favor matches closer
			//to the file name
			if( directories.contains( parts[ i ] ) )
			{
				start = i;
				break;
			}
		}
		
		if( start >= 0 )
		{
			final StringBuilder builder = new StringBuilder();
			for( int i = start; i < parts.length; i++ )
			{
				if( builder.length() > 0 ) builder.append( '/' );
				builder.append( parts[ i ] );
			}
			return builder.toString();
		}
		else
		{
			//No match found
			return fallback;
		}
	}
	
	private static HashSet getDirectoryNames()
	{
		synchronized( directoryLock )
		{
			if( directoryNames == null )
			{
				final HashSet directoryNames = new HashSet();
				final HashSet<Field> fields = new HashSet<>();
				fields.addAll( Arrays.asList( Environment.class.getFields() ) );
				fields.addAll( Arrays.asList( Environment.class.getDeclaredFields() ) );
				//Collect all the fields whose names start with "DIRECTORY" and collect the string form of their
				//values at runtime
				for( final Field field : fields )
				{
					if( field.getName().toLowerCase().startsWith( "directory" ) )
					{
						final boolean isAccessible = field.isAccessible();
						try
						{
							field.setAccessible( true );
							try
							{
								final Object directoryValue = field.get( null );
								//This will return "Music" for Environment.DIRECTORY_MUSIC for example
								if( directoryValue != null ) directoryNames.add( directoryValue.toString() );
							}
							catch( final IllegalAccessException exc )
							{
								Logger2.exception( "Could not get field value from Environment!", exc );
							}
						}
						finally
						{
							field.setAccessible( isAccessible );
						}
					}
				}
				MediaStoreHelper.directoryNames = directoryNames;
			}
		}
		return directoryNames;
	}
	
	private static Executor getExecutor()
	{
		synchronized( executorLock )
		{
			if( executor == null ) executor = Executors.newCachedThreadPool();
		}
		return executor;
	}
	
	/**
	 * Gets the display name of the given uri.
	 *
	 @param context The context to be used to resolve the uri
	 @param uri     The uri to query for the name of. Must be one of "content" or "file" uris
	 @return The name of the referenced uri if successful, null if it could not be obtained.
	 */
	public static String getDisplayName( final Context context, final Uri uri )
	{
		/*If this is just a file uri and not a content uri, we just use uri parsing*/
		if( "file".equals( uri.getScheme() ) ) return uri.getLastPathSegment();
		
		try( final Cursor nameCursor = context.getContentResolver()
		                                      .query( uri, new String[] { MediaStore.MediaColumns.DISPLAY_NAME,
		                                          MediaStore.MediaColumns.DATA }, null, null, null ) )
		{
			if( nameCursor == null ) return null;
			
			//Just so we are sure at least the first row is active, Otherwise queries might return empty or invalid
			//values at first access of a cursor.
			if( !nameCursor.moveToFirst() ) return null;
			final int dataNameColumnIndex = nameCursor.getColumnIndex( MediaStore.MediaColumns.DISPLAY_NAME );
			if( dataNameColumnIndex != -1 )
			{
				String name = nameCursor.getString( dataNameColumnIndex );
				if( name != null ) return name;
				
				//Fall back to the file name from the "_data" column when no display name is set
				final int dataColumnIndex = nameCursor.getColumnIndex( MediaStore.MediaColumns.DATA );
				if( dataColumnIndex != -1 )
				{
					String data = nameCursor.getString( dataColumnIndex );
					if( data != null )
					{
						final File dataFile = new File( data );
						if( dataFile.exists() ) return dataFile.getName();
					}
				}
			}
		}
		return null;
	}
	
	public static boolean hasCamera( final Context context )
	{
		return context.getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA_ANY );
	}
	
	/**
	 * Finds the mime type of the given media file by detecting the file-name's extension.
	 *
	 @param file The file to examine for
	 @return The guessed mime type, or null if none could be found
	 */
	private static String getMimeTypeFromFileName( final File file )
	{
		final String fileName = file.getName();
		String extension = null;
		final int extPos = fileName.lastIndexOf( '.' );
		if( extPos >= 0 ) extension = fileName.substring( extPos + 1 );
		if( !TextUtils.isEmpty( extension ) )
		{
			return MimeTypeMap.getSingleton().getMimeTypeFromExtension( extension );
		}
		else
		{
			return null;
		}
	}
	
	public static String getMimeType( final Context context, final Uri uri, final String fallback )
	{
		final ContentResolver resolver = context.getContentResolver();
		final String type = resolver.getType( uri );
		return type != null ? type : fallback;
	}
	
	public static InputStream openStream( final Context context, final Uri uri )
	throws FileNotFoundException
	{
		final ContentResolver resolver = context.getContentResolver();
		return resolver.openInputStream( uri );
	}
	
	/**
	 * Saves a file to the public media collections.
	 *
	 @param context  The context to save from
	 @param file     The file to save
	 @param mimeType The media type of the file, for example from {@link #getMimeTypeFromFileName(File)}
	 @param callback Will always be called, regardless of successful save operations
	 */
	public static void scanFile( final Context context, final File file, final String mimeType,
	                             final SaveCallback callback )
	{
		scanFiles( context, new File[] { file }, TextUtils.isEmpty( mimeType ) ? null : new String[] { mimeType },
		           callback );
	}
	
	/**
	 * Saves files to the public media collections.
	 *
	 @param context   The context to save from
	 @param files     The files to save
	 @param mimeTypes The media types of the files, for example from {@link #getMimeTypeFromFileName(File)}
	 @param callback  Will always be called, even on unsuccessful saves
	 */
	public static void scanFiles( final Context context, final File[] files, final String[] mimeTypes,
	                              final SaveCallback callback )
	{
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
		{
			saveFilesAsync( context, files, mimeTypes, callback );
		}
		else
		{
			final String[] paths = new String[ files.length ];
			for( int i = 0; i < files.length; i++ ) paths[ i ] = files[ i ].getPath();
			MediaScannerConnection.scanFile( context, paths, mimeTypes, new MediaScannerConnection
				.OnScanCompletedListener()
			{
				@Override
				public void onScanCompleted( final String path, final Uri uri )
				{
					if( callback != null )
					{
						final SaveResult result = new SaveResult( uri, uri != null );
						runOnMainThread( new Runnable()
						{
							@Override
							public void run()
							{
								callback.onResult( result );
							}
						} );
					}
				}
			} );
		}
	}
	
	/**
	 * Does best effort for the given file to actually determine its mime type.
	 *
	 @param file The file to probe
	 @return The guessed mime type for this file
	 */
	public static String probeMimeType( final File file )
	{
		//No matter what we do, this can always return null even if a file exists and has a proper type.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			try
			{
				return Files.probeContentType( file.toPath() );
			}
			catch( final IOException e )
			{
				Logger2.warning( "Could not probe file for content type. Resorting to get mime-type from MimeTypeMap " +
				                "instead.", e );
			}
		}
		
		return getMimeTypeFromFileName( file );
	}
	
	private static SaveResult saveToMediaStore( final Context context, final File sourceFile, final String mimeType )
	{
		if( !sourceFile.exists() )
		{
			Logger2.error( String.format( Locale.US, "Cannot save a file that does not exist! File: '%s'", sourceFile ) );
			return new SaveResult( null, false );
		}
		
		final String fileName = sourceFile.getName();
		if( TextUtils.isEmpty( fileName ) )
		{
			Logger2.error( String.format( Locale.US, "Could not get a file name for '%s'.", sourceFile ) );
			return new SaveResult( null, false );
		}
		
		String effectiveType = mimeType;
		if( TextUtils.isEmpty( effectiveType ) ) effectiveType = probeMimeType( sourceFile );
		if( TextUtils.isEmpty( effectiveType ) )
		{
			Logger2.error( String.format( "Could not get a mime type for '%s'.", sourceFile ) );
			return new SaveResult( null, false );
		}
		
		final String fileFolder;
		final Uri contentUri;
		//Pick the collection and the relative folder based on the mime type
		if( effectiveType.startsWith( "audio" ) )
		{
			/*
				AUDIO
			 */
			contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			//Here we deliberately first check the folder that the audio file is placed in, then the name of that
			//folder against a list of strings that are used as directory names in the android Environment
			//paths. If we get a match, we can throw that directory in as the relative directory, otherwise we need
			//to put that file in the default music folder.
			fileFolder = getRelativePath( sourceFile.getParent(), Environment.DIRECTORY_MUSIC );
		}
		else if( effectiveType.startsWith( "image" ) )
		{
			/*
				IMAGES
			 */
			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			fileFolder = getRelativePath( sourceFile.getParent(), Environment.DIRECTORY_DCIM );
		}
		else
		{
			/*
				MISC FILES
			 */
			contentUri = MediaStore.Files.getContentUri( "external" );
			fileFolder = Environment.DIRECTORY_DOCUMENTS;
		}
		
		final ContentResolver resolver = context.getContentResolver();
		final String uniqueName = makeUniqueName( resolver, fileName, contentUri );
		
		final ContentValues values = new ContentValues();
		values.put( MediaStore.MediaColumns.RELATIVE_PATH, fileFolder );
		//Instruct the MediaStore that this entry will be set later on once we copied over the file data
		values.put( MediaStore.Files.FileColumns.IS_PENDING, true );
		values.put( MediaStore.MediaColumns.MIME_TYPE, effectiveType );
		//Here we put in the desired file display name
		values.put( MediaStore.MediaColumns.DISPLAY_NAME, uniqueName );
		final Uri newUri;
		try
		{
			newUri = resolver.insert( contentUri, values );
		}
		catch( final IllegalArgumentException exc )
		{
			Logger2.exception( String.format( Locale.US, "Failed to create new MediaStore record for '%s'.", sourceFile ), exc );
			return new SaveResult( null, false );
		}
		if( newUri == null )
		{
			Logger2.error( String.format( Locale.US, "Failed to create new MediaStore record for '%s'.", sourceFile ) );
			return new SaveResult( null, false );
		}
		
		boolean writeDone = false;
		try( final InputStream inputStream = new FileInputStream( sourceFile ) )
		{
			try( final OutputStream outputStream = resolver.openOutputStream( newUri ) )
			{
				final long bytesWritten = FileUtils.copy( inputStream, outputStream );
				writeDone = bytesWritten == sourceFile.length();
				if( !writeDone )
				{
					throw new IOException( String.format( Locale.US,
					                                      "Failed to copy all data from file '%s', copied: %d/%d " +
					                                      "bytes", sourceFile, bytesWritten, sourceFile.length() ) );
				}
			}
		}
		catch( final IOException exc )
		{
			Logger2.exception( String.format( Locale.US, "Failed to write '%s' into MediaStore.", sourceFile ), exc );
		}
		
		if( writeDone )
		{
			final ContentValues finalValues = new ContentValues();
			finalValues.put( MediaStore.Images.Media.IS_PENDING, false );
			resolver.update( newUri, finalValues, null, null );
			//Delete the original file from the working directory
			if( !sourceFile.delete() )
			{
				Logger2.info( "Could not delete original file after copy into MediaStore." );
			}
		}
		else
		{
			//Something went wrong, we remove the record
			resolver.delete( newUri, null, null );
		}
		return new SaveResult( newUri, writeDone );
	}
	
	private static SaveResult[] saveFiles( Context context, final File[] files, String[] mimeTypes )
	{
		context = context.getApplicationContext();
		final SaveResult[] results = new SaveResult[ files.length ];
		for( int i = 0; i < files.length; i++ )
		{
			results[ i ] = saveToMediaStore( context, files[ i ],
			                                 mimeTypes != null && i < mimeTypes.length ? mimeTypes[ i ] : null );
		}
		return results;
	}
	
	/**
	 * This will use the default executor to execute save operations on. The callback will be called via the
	 * applications main event queue.
	 *
	 @param context   The context to save from and to
	 @param files     The files to save
	 @param mimeTypes The android media type for the files
	 @param callback  The callback to be called once the save operation has finished
	 */
	public static void saveFilesAsync( final Context context, final File[] files, final String[] mimeTypes,
	                                   final SaveCallback callback )
	{
		getExecutor().execute( new Runnable()
		{
			@Override
			public void run()
			{
				final SaveResult[] results = saveFiles( context, files, mimeTypes );
				if( callback != null )
				{
					runOnMainThread( new Runnable()
					{
						@Override
						public void run()
						{
							for( final SaveResult result : results ) callback.onResult( result );
						}
					} );
				}
			}
		} );
	}
}
