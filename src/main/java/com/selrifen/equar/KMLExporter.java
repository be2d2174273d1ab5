/*
 * Writes scenes to a KML file as one Placemark per scene, named by id and described as name and
 * description. Output goes out in three stages: header, placemarks and footer. Any failure closes
 * the stream and returns false, and true comes only after flush and close succeed.
 */
package com.selrifen.equar;

import com.selrifen.androidar.data.SceneData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class KMLExporter {

	public static boolean WriteToKML( String filePath, List<SceneData> sceneList ) {
		
		FileOutputStream outputStream;
		
		boolean success = false;
		
		try {
			 // FileOutputStream creates or truncates the file; if it can't be opened, false is
			 // returned with nothing to close.
			 outputStream = new FileOutputStream( new File( filePath ) );
		 } catch( Exception e ) {
			 return success;
		 }
		 
		 try {
			 String strWrite = "";
			 strWrite += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
			 strWrite += "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n";
			 strWrite += "<Document>\n";
			 outputStream.write( strWrite.getBytes() );
		 } catch( Exception e ) {
			 try {
				 outputStream.close();
			 } catch ( Exception e2 ) {}
			 return success;
		 }
		 
		 // Scenes appear in list order; a scene whose location is null fails inside the try, so
		 // the file is closed and false is returned with a partial document left.
		 for( SceneData scene : sceneList ) {
			 try {
				 String strWrite = "";
				 strWrite += "\t<Placemark>\n";
				 strWrite += "\t\t<name>" + escapeXml( String.valueOf( scene.id ) ) + "</name>\n";
				 strWrite += "\t\t<description>" + escapeXml( String.valueOf( scene.name ) ) + " - " + escapeXml( String.valueOf( scene.description ) ) + "</description>\n";
				 strWrite += "\t\t<Point>\n";
				 // KML orders coordinates as longitude, latitude, altitude, and altitude is
				 // written as 0.
				 strWrite += "\t\t\t<coordinates>" + scene.location.getLongitude() + "," + scene.location.getLatitude() + ",0" + "</coordinates>\n";
				 strWrite += "\t\t</Point>\n";
				 strWrite += "\t</Placemark>\n";
				 outputStream.write( strWrite.getBytes() );
			 } catch( Exception e ) {
				 try {
					 outputStream.close();
				 } catch ( Exception e2 ) {}
				 return success;
			 }
		 }		 

		 try {
			 String strWrite = "";
			 strWrite += "</Document>\n";
			 strWrite += "</kml>\n";
			 outputStream.write( strWrite.getBytes() );
		 } catch( Exception e ) {
			 try {
				 outputStream.close();
			 } catch ( Exception e2 ) {}
			 return success;
		 }
		 
		 try {
			 outputStream.flush();
			 outputStream.close();
			 success = true;
		 } catch( Exception e ) {
			 return success;
		 }
		return success;
	}
	
	// Escapes characters that would break the XML markup
	private static String escapeXml( String text ) {
		// "&" is replaced first so the entities added afterwards are not escaped again. "a<b"
		// becomes "a&lt;b".
		return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" )
				.replace( "\"", "&quot;" ).replace( "'", "&apos;" );
	}
}
