/*
 * Extracts a zip archive into a directory and builds a zip archive from a directory tree or a
 * single file. Extraction checks each entry's resolved path against the output directory before
 * creating anything for it. Compression collects file paths through the recursive directory
 * listing and stores each file under a name relative to the source folder. The open streams live
 * in instance fields during a call. Diagnostic output is off until one of the two debug setters
 * picks a console or Android log destination.
 */
package com.selrifen.androidar.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipArchiveTools {



    /**
     * The four streams are instance fields set during one decompress or compress call, so two
     * calls running at once on the same instance would replace each other's streams.
     */
    private ZipInputStream zin;
    private FileInputStream fis;
    private FileOutputStream fos;
    private ZipOutputStream zout;
    

    /**
     * Chunk size in bytes for every copy loop here and for the buffered input used when
     * compressing.
     */
    private static int BUFFER = 2048;
    /**
     * DEBUG gates all diagnostic output; DESKTOP sends it to standard output and ANDROID to the
     * Android log. All three start false and are set together by setDesktopDebug or
     * setAndroidDebug.
     */
    private boolean ANDROID = false;
    private boolean DESKTOP = false;
    private boolean DEBUG = false;
    /**
     * Returns every regular file below f as dir plus its relative path, descending into
     * subdirectories with their name and "/" appended; empty directories add nothing. dir must be
     * f's own path ending in "/", because children are looked up as dir + name rather than through
     * f. Example: dir "data/" holding a.txt and sub/b.txt gives ["data/a.txt", "data/sub/b.txt"].
     */
    private String[ ] recDirList( File f, String dir)
    {
        ArrayList<String> files = new ArrayList<String>();
        String[ ] ss = new String[ f.list( ).length];
        String[ ] temp2;

        String[ ] strings = f.list();
        for ( int i=0; i < strings.length; i++ )
        {
            File temp = new File(dir + strings[i]);
            if ( !temp.isDirectory( ) )
            {
                files.add(dir + strings[ i ] );
                if (DEBUG)
                {
                    if (DESKTOP)
                    {
                        System.out.print("Adding file "+ dir + temp.getName() + "\n");
                    }
                    if (ANDROID)
                    {
                        Log.i("Android Zip: ", "Adding file "+ dir + temp.getName() );
                    }
                }
            } else
            {
                // The subdirectory's files are merged in at the point where it was listed, so the
                // result follows listing order.
                temp2 = recDirList( temp, dir + temp.getName( ) + "/" );
                for (int j=0; j < temp2.length; j++)
                {
                    files.add(temp2[j]);
                }
            }
        }// end for
        String[ ] filesArray = new String[files.size( ) ];
        files.toArray( filesArray );
        return filesArray;
    }

    /**
     * Rejects an entry whose resolved target is not strictly below the base directory.
     * Canonicalizing resolves ".", ".." and symbolic links, and the trailing separator keeps a
     * sibling such as "/work/out2" from matching base "/work/out". Example: base "out/" becomes
     * "/work/out" with prefix "/work/out/"; entry "../x.txt" resolves to "/work/x.txt", fails the
     * prefix test and raises an IOException.
     */
    private static void checkEntryInside(String baseDirectory, String targetPath, String entryName) throws IOException
    {
        String base = new File( baseDirectory ).getCanonicalPath( );
        String target = new File( targetPath ).getCanonicalPath( );
        String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
        if ( !target.startsWith( prefix ) )
        {
            throw new IOException("Archive entry '" + entryName + "' is outside of the output directory");
        }
    }

    /**
     * Extracts into the current working directory.
     */
    public void decompressArchive(String filePath) throws IllegalArgumentException, NullPointerException, 
    FileNotFoundException, IOException {
    	decompressArchiveToPath(filePath,".");
    }
    
    
    /**
     * Ensures the output directory exists, opens the archive, then for each entry checks that it
     * stays inside the output directory, creates its parent folders and copies its bytes to a file
     * with the same relative name. An IOException in the loop is logged when DEBUG is set and
     * rethrown, and files already written stay on disk.
     */
    public void decompressArchiveToPath(String filePath, String outputDirectory) throws IllegalArgumentException,
    IOException, NullPointerException, FileNotFoundException
    {

    	
System.out.println("1");
        String newPath = outputDirectory;
System.out.println("2");
        // A path without a trailing slash gets one, so "." becomes "./" and the entry paths below
        // it resolve inside the current directory.
        if(!(outputDirectory.endsWith("/")))
        {
            newPath = newPath.concat("/");
        }
        try
        {
            // mkdirs creates the whole missing chain; an existing plain file at this path passes
            // the exists test but is rejected by the isDirectory check below.
            File f = new File(newPath);
            if(!f.exists()) {
                if(!f.mkdirs()) {

                    if (DEBUG)
                    {
                        if (DESKTOP)
                        {
                            System.out.print("Unable to create directories to put archive files into\n");
                        }
                        if (ANDROID)
                        {
                            Log.i("Android Zip: ", "Unable to create directories to put archive files into\n");
                        }
                    }
                    throw new IllegalArgumentException("Could not get access to create the directory " + outputDirectory + " check to see if" +
                    " you have permission to access that location");
                }
            }
            if(!f.isDirectory()) {
                throw new IllegalArgumentException("The file path '" + outputDirectory + "' is not a valid directory, it may be a file instead." +
                " Try specifying the directory you want to put the output file in\n");
            }
        } catch ( NullPointerException e )
        {
            if (DEBUG)
            {
                if (DESKTOP)
                {
                    System.out.print("Path for output directory is null, have you specified it correctly? :" + e.getMessage() + "\n");
                }
                if (ANDROID)
                {
                    Log.i("Android Zip: ", "Path for output directory is null, have you specified it correctly? :" + e.getMessage());
                }
            }
            throw new NullPointerException("Error in decompression of zip file, cannot have null path to zip file: " + e.getMessage() );
        }

System.out.println("3");
        try
        {
        	System.out.println("3-"+filePath+"-");
            // A missing archive is rethrown as a new FileNotFoundException whose message no longer
            // carries the path.
            fis = new FileInputStream( filePath );
        }
        catch ( FileNotFoundException e )
        {
            if (DEBUG)
            {
                if (DESKTOP)
                {
                    System.out.print("Could not find archive to decompress :" + e.getMessage() + "\n");
                }
                if (ANDROID)
                {
                    Log.i("Android Zip: ", "Could not find archive to decompress :" + e.getMessage());
                }
            }
            throw new FileNotFoundException("Error in decompression of zip file, ");
        }
        
System.out.println("4");
        zin = new ZipInputStream( new BufferedInputStream( fis ) );
        
System.out.println("5");
        ZipEntry entry;
	int cpt = 0;

        try
        {
            // getNextEntry positions the stream at the start of the next entry's data and returns
            // null after the last entry.
            while ( ( entry = zin.getNextEntry( ) ) != null )
            {
System.out.println("5-"+cpt);

                if (DEBUG)
                {
                    if (DESKTOP)
                    {
                        System.out.print("Decompressing: " + entry.getName() + " >>=====>> " + newPath + entry.getName() + "\n");
                    }
                    if (ANDROID)
                    {
                        Log.i("Android Zip: ", "Decompressing: " + entry.getName());
                    }
                }

System.out.println("-"+entry.getName()+"-");

                // The check runs before any folder or file is created for the entry, so a rejected
                // entry writes nothing and ends the extraction.
                checkEntryInside( newPath, newPath.equals(".") ? entry.getName( ) : newPath + entry.getName( ), entry.getName( ) );

                if ( entry.getName().contains("/") )
                {
System.out.println( newPath + entry.getName( ).substring( 0, entry.getName( ).lastIndexOf( '/' ) + 1 ));
                    // Creates the entry's parent folders, which an archive need not list as
                    // separate entries. Example: newPath "out/" and entry "a/b/c.txt" give
                    // "out/a/b/".
                    File fentry = new File( newPath + entry.getName( ).substring( 0, entry.getName( ).lastIndexOf( '/' ) + 1 ) );
                    if( !fentry.exists( ) ) {
                        if( !fentry.mkdirs( ) ) 
                        {

                            if (DEBUG)
                            {
                                if (DESKTOP)
                                {
                                    System.out.print("Could not get access to create the directory \n");
                                }
                                if (ANDROID)
                                {
                                    Log.i("Android Zip: ", "Could not get access to create the directory ");
                                }
                            }
                            throw new IllegalArgumentException("Could not get access to create the directory " + outputDirectory + " check to see if" +
                            " you have permission to access that location");
                        }
                    }
                }                  
                
                // Directory entries have no data to write once their folders exist.
                if ( entry.isDirectory( ) )
                {
                    continue;
                }

                // write the files to the disk
                FileOutputStream fos;
		if(newPath.equals("."))
			fos = new FileOutputStream( entry.getName( ) );
		else
                	fos = new FileOutputStream( newPath + entry.getName( ) );

                BufferedOutputStream dest = new BufferedOutputStream( fos );
                try
                {
                byte[] data = new byte[BUFFER];
                int count;
                // ZipInputStream.read returns -1 at the end of the current entry rather than of
                // the whole archive, so this loop copies exactly one entry.
                while ( ( count = zin.read( data, 0, BUFFER ) ) != -1 )
                {
                    dest.write( data, 0, count );
                }
                dest.flush( );
                }
                finally
                {
                    // Closing the buffered stream flushes it and closes fos beneath it.
                    dest.close( );
                }
                fos.close();
System.out.println("5-"+cpt+"-ok");
cpt++;
            }// end while
System.out.println("close");
            zin.close( );
        }
        catch ( IOException e )
        {
            if (DEBUG)
            {
                if (DESKTOP)
                {
                    System.out.print("IO Exception during writing to file or reading contents of archive\n");
                }
                if (ANDROID)
                {
                    Log.i("Android Zip: ", "IO Exception during writing to file or reading contents of archive");
                }
            }
            throw e;
        }
        finally
        {
            zin.close( );
        }
        fis.close( );
    }

    /**
     * filePath may be a directory, whose files are added recursively, or a single file. A directory
     * path without a trailing "/" gets one. Entry names are the file paths with newPath
     * removed: "data" becomes "data/", and "data/a/b.txt" is stored as "a/b.txt". A single file is
     * stored under its own name.
     */
    public void compressArchive(String filePath, String outputName) throws IOException, FileNotFoundException
    {
        String newPath;
        if  ( !(filePath.endsWith("/")) )
        {
            newPath = filePath.concat("/");
        }
        else
        {
            newPath = filePath;
        }
        File f = new File( newPath );
        String[ ] files;

        if ( f.isDirectory( ) )
        {

            files = recDirList( f, newPath );
        } else
        {
            files = new String[ 1 ];
            files[ 0 ] = filePath;
            // Entry names are made relative to this prefix. Example: "docs/a.txt" gives prefix
            // "docs/" and entry "a.txt"; a path with no "/" gives "".
            newPath = filePath.substring( 0, filePath.lastIndexOf( '/' ) + 1 );
        }
        try
        {
            fos = new FileOutputStream( outputName );
        }
        catch ( FileNotFoundException e )
        {
            if (DEBUG)
            {
                if (DESKTOP)
                {
                    System.out.print("Error opening file" + outputName + e.getMessage() + "\n");
                }
                if (ANDROID)
                {
                    Log.i("Android Zip: ", "Error opening file" + outputName + e.getMessage());
                }
            }
            throw e;
        }

        zout = new ZipOutputStream( new BufferedOutputStream( fos ) );

        try
        {
            for ( int i = 0; i < files.length; i++ )
            {
            	/* if file is same as dest then no need to add to zip */
            	if( outputName.endsWith(files[i]) ) {
            		continue;
            	}
               if (DEBUG)
               {
                   if (DESKTOP)
                   {
                       System.out.print("Zipping file "+ files[i] +"\n");
                   }
                   if (ANDROID)
                   {
                       Log.i("Android Zip: ", "Zipping file "+ files[i]);
                   }
               }
                // bis is closed in the finally block even when putNextEntry or a write throws.
                FileInputStream fi = new FileInputStream( files[ i ]);
                BufferedInputStream bis = new BufferedInputStream( fi, BUFFER );
                try
                {
                String entryString = (files[i].replace( newPath, "" ));
                ZipEntry entry = new ZipEntry( entryString );
                zout.putNextEntry( entry );

                byte[] data = new byte[ BUFFER ];
                int count;
                while (( count = bis.read( data, 0, BUFFER ) ) != -1 )
                {
                    zout.write( data, 0 , count );
                }

                }
                finally
                {
                    bis.close( );
                }
            }
            // finish writes the archive's closing central directory, flush pushes the buffered
            // bytes into fos, and sync asks the system to put them on the storage device.
            zout.finish( );
            zout.flush( );
            fos.getFD().sync();
        }
        catch ( FileNotFoundException e )
        {
            if (DEBUG)
            {
                if (DESKTOP)
                {
                    System.out.print("Error opening file for zipping " + e.getMessage() + "\n");
                }
                if (ANDROID)
                {
                    Log.i("Android Zip: ", "Error opening file for zipping " + e.getMessage());
                }
            }
            throw e;
        }
        finally
        {
            // Runs on success and failure alike; closing zout also closes the underlying fos.
            zout.close( );
        }
    }


    /**
     * Sends diagnostic messages to standard output.
     */
    public void setDesktopDebug()
    {
        this.ANDROID = false;
        this.DESKTOP = true;
        this.DEBUG = true;
    }

    /**
     * Sends diagnostic messages to the Android log under the tag "Android Zip: ".
     */
    public void setAndroidDebug()
    {
        this.ANDROID = true;
        this.DESKTOP = false;
        this.DEBUG = true;
    }
}// end class ZipArchiveTools
