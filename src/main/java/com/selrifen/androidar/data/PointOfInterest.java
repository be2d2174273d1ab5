/*
 * Models one placed scene for the AR view: its GPS position, ratings, contact details and
 * transform, plus values derived from the user's last position. updatePostionObject must run
 * before the distance, angle and screen-position methods, since it fills the east-west and
 * north-south legs in metres, the straight distance and the bearing from north.
 * getPositionXOnScreen turns that bearing and a compass heading into a horizontal pixel,
 * getPositionYOnScreen turns a tilt into a vertical pixel, and the two compass methods place the
 * object on a radial map. UpdateSceneOnServer sends the scene id and transform to a web service as
 * XML.
 */
package com.selrifen.androidar.data;

import android.content.Context;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.utils.PreferencesAndroidAR;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class PointOfInterest implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Zone codes returned by the two whereIsTheObject methods and switched on by the
	 * screen-position methods. A code of 0 means no zone was set and falls to the default case,
	 * which gives -1.
	 */
	private static final int OBJECT_ON_LEFT = 1;
	private static final int OBJECT_ON_RIGHT = 2;
	private static final int OBJECT_ON_VISUAL_ZONE = 3;
	private static final int OBJECT_ON_TOP = 4;
	private static final int OBJECT_BELOW = 5;

	public String name;
	public String id_scene;
	public String id_model;
	
	private boolean is_rate_average;
	private float rate_average;
	public boolean user_has_rated;
	public int rate_user;
	
	public String description;
	public String category;
	protected boolean isDisplayed=true; // we display by default the scene
	private double X_distance_user_object=0; // West - East distance (>0 East)
	private double Y_distance_user_object=0; // North - South distance (>0 North)
	/**
	 * Set by updatePostionObject to whole metres, because the value passes through an int cast.
	 */
	public float distanceFromUser=0; // distance from user (m)
	
	/**
	 * The user position last passed to updatePostionObject. Together with lastLatUser it is the
	 * origin for both distance legs.
	 */
	private double lastLonUser = 0;
    /**
     * Bearing of the object from the user, in degrees clockwise from north, kept in [0, 360) by
     * updatePostionObject. It stays 0 until that method runs.
     */
    private float angle = 0;
    
    /**
     * Chooses which formula getPositionYOnScreen uses when the tilt offset is negative. It is set
     * through forEquar(boolean).
     */
    private boolean forEquar=false;
    
	private double lastLatUser = 0;
    
	private double latitude;
	private double longitude;
	
	static final double Radius = 6371; // Earth's radius in kilometers.
	
	public String phoneNumber;
	public String website;
	public String adress;
	
	public String creator;
	
	/**
	 * Filled by the setters and read by UpdateSceneOnServer, which needs all three to be non-null.
	 */
	public Coordinate _translation;
	public Coordinate _rotation;
	public Coordinate _scale;
	
	public PointOfInterest(double latitude, double longitude,String name, 
			String id_scene, String id_model,boolean is_rate_average,float rate_average,
			boolean user_has_rated,int rate_user,String description,String creator){
		this.name= name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.id_model=id_model;
		this.id_scene=id_scene;

		this.is_rate_average=is_rate_average;
		this.rate_average=rate_average;
		this.user_has_rated=user_has_rated;
		this.rate_user=rate_user;
		
		this.description=description;
		this.creator=creator;
	}
	
	public float getDistanceFromUser(){
		return this.distanceFromUser;
	}
	
	public double getX_distance_user_object(){
		return this.X_distance_user_object;
	}
	
	public double getY_distance_user_object(){
		return this.Y_distance_user_object;
	}
	
	public int calculatePositionOnCompassX(int distanceBetween2Lines, int nbLines, int px, int py, float DistanceMax, int radius) {
		// Determines the logarythmic scale
		double ratio;
		// The +1 keeps a distance of 0 at the centre. Example: at 900 m with a 9900 m maximum,
		// log10(10)/log10(100) gives 0.5, so the dot sits at half the radius. X then adds
		// radius*ratio*sin(bearing), which places bearings below 180 east of px.
		ratio= Math.log10(distanceFromUser /100 + 1)/Math.log10(DistanceMax /100 + 1);
		return (int) (px + radius * ratio * Math.sin(Math.toRadians(angle)));
	}

	public int calculatePositionOnCompassY(int distanceBetween2Lines, int nbLines, int px, int py, float DistanceMax, int radius) {
		// Determines the logarythmic scale
		double ratio;
		ratio= Math.log10(distanceFromUser /100 + 1)/Math.log10(DistanceMax /100 + 1);
		// Screen Y grows downward, so the cosine is subtracted: a bearing of 0 (north) puts the
		// dot above py.
		return (int) (py - radius * ratio * Math.cos(Math.toRadians(angle)));
	}
	
	
	/**
	 * Stores the user position, then recomputes both legs, the straight distance and the bearing,
	 * in that order, because the bearing reads the signed legs.
	 */
	public void updatePostionObject(double latitude_User, double lomgitude_User){
		this.lastLatUser=latitude_User;
		this.lastLonUser=lomgitude_User;
		calculateDistancesFromUser();
		// The haversine result is in kilometres; multiplying by 1000 gives metres, and the int
		// cast then drops the fraction.
		this.distanceFromUser = (int) Math.abs(calculateDistanceBetweenTwoGPSCoordinate(
				this.lastLatUser,
				this.lastLonUser,
				this.latitude,
				this.longitude)*1000);
		// calculate the orientation of the object from the center
		if (X_distance_user_object >= 0) {
			// atan2(east, north) is a bearing clockwise from north in (-180, 180]. Westward
			// bearings are negative and get 360 added, so angle stays in [0, 360). If X is exactly
			// 0, atan2 gives 0 (north) or 180 (south).
			this.angle = (float) Math.toDegrees(Math.atan2(X_distance_user_object, Y_distance_user_object));
		} else if (X_distance_user_object < 0) {
			this.angle = (float) Math.toDegrees(Math.atan2(X_distance_user_object, Y_distance_user_object));
			this.angle = 360 + angle;
		}
		
	}
	
	
	private void calculateDistancesFromUser(){
		// The east-west leg is measured at the user's latitude and the north-south leg at
		// longitude 0, each as an absolute value; signs are applied below.
		this.X_distance_user_object=Math.abs(calculateDistanceBetweenTwoGPSCoordinate(
				this.lastLatUser,
				this.lastLonUser,
				this.lastLatUser,
				this.longitude)*1000);
		// Longitude is 0 at both ends, so this measures only the latitude difference along a
		// meridian.
		this.Y_distance_user_object=Math.abs(calculateDistanceBetweenTwoGPSCoordinate(
				this.lastLatUser,
				0,
				this.latitude,
				0)*1000);
		
		// An object to the west makes X negative and an object to the south makes Y negative.
		if(this.latitude>this.lastLatUser){
			// Object north-east of the user: both legs stay positive.
			if (this.longitude>this.lastLonUser){
			}
			else if (this.longitude<this.lastLonUser){
				X_distance_user_object=-X_distance_user_object;
			}
		}
		else if (this.latitude < this.lastLatUser){
			if (this.longitude>this.lastLonUser){
				Y_distance_user_object=-Y_distance_user_object;
			}
			else if (this.longitude<this.lastLonUser){
				Y_distance_user_object=-Y_distance_user_object;
				X_distance_user_object=-X_distance_user_object;
			}
		}
		else if(this.latitude==this.lastLatUser){
			if (this.longitude>this.lastLonUser){
			}
			else if (this.longitude<this.lastLonUser){
				X_distance_user_object=-X_distance_user_object;
			}
			else if (this.longitude==this.lastLonUser){	
			}	
		}	
	}
	
	/**
	 * Haversine great-circle distance on a sphere of radius Radius, so the result is in
	 * kilometres. For example, one degree of latitude at equal longitude gives 6371 * pi / 180,
	 * about 111.19 km. Identical points give 0.
	 */
	private double calculateDistanceBetweenTwoGPSCoordinate(double Lat1, double Lon1, double Lat2, double Lon2){
		double lat1 = Lat1;
		double lat2 = Lat2;
		double lon1 = Lon1;
		double lon2 = Lon2;
		
		double dLat = Math.toRadians(lat2-lat1);
		double dLon = Math.toRadians(lon2-lon1);

		double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
		        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * 
		        Math.sin(dLon/2) * Math.sin(dLon/2); 
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
		return Radius * c;
	}
	
	public float getAngle(){
		return this.angle;
	}

	public boolean isSceneShowed() {
		return isDisplayed;
	} 

	public void showScene(){
		isDisplayed=true;
	}
	

	public void hideScene(){
		isDisplayed=false;
	}
	
	public float getPositionXOnScreen(float heading,int angle_Opening_Camera, int widthScreenCurrent){
		float anglebuffer=0;
		float Position_x_on_screen=0;
		
		anglebuffer=GetAnglebetweenObjectAndCompass(heading, getAngle()%360); // in degree
		
		// The offset lies in (-180, 180]. With a 60 degree opening, an offset of -15 is in view
		// and lands at (0.5 + 15/60) * width, three quarters of the way across. Positive offsets
		// move the object left of centre, and offsets outside the opening pin it to an edge.
		switch(this.whereIsTheObjectX(angle_Opening_Camera, anglebuffer)){
		case PointOfInterest.OBJECT_ON_VISUAL_ZONE:
			if (anglebuffer<0){
				Position_x_on_screen=  (float) ((0.5+(-anglebuffer)/angle_Opening_Camera))*widthScreenCurrent;
			}
			else if (anglebuffer>0){
				Position_x_on_screen=  (float)( (0.5-(anglebuffer)/angle_Opening_Camera))*widthScreenCurrent;
			}
			else
				Position_x_on_screen=  (float) (0.5)*widthScreenCurrent;
			break;
		case PointOfInterest.OBJECT_ON_LEFT:
			Position_x_on_screen=  0; //left
			break;
		case PointOfInterest.OBJECT_ON_RIGHT:
			Position_x_on_screen=  widthScreenCurrent; //right
			break;
		// Reached only when whereIsTheObjectX returns 0.
		default:
			Position_x_on_screen=  -1; //unknow
			break;
		}
		return Position_x_on_screen;
	}
	
	private int whereIsTheObjectX(int angle_Opening_Camera, float AnglebetweenObjectAndCompass){
		int where=0;
		
		try{
			// angle_Opening_Camera/2 is integer division, so an odd opening such as 61 degrees
			// gives a half-width of 30. Offsets below the negative half-width map to the right
			// edge. Every other offset outside the zone, including exactly plus or minus the
			// half-width, maps to the left edge.
			if((AnglebetweenObjectAndCompass<angle_Opening_Camera/2)&&(AnglebetweenObjectAndCompass>-angle_Opening_Camera/2))
				where=PointOfInterest.OBJECT_ON_VISUAL_ZONE;
			else if (AnglebetweenObjectAndCompass<-angle_Opening_Camera/2)
				where=PointOfInterest.OBJECT_ON_RIGHT;
			else
				where=PointOfInterest.OBJECT_ON_LEFT;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return where;
	}
	
	public float GetAnglebetweenObjectAndCompass(float compass,float objectAngle){
		float anglebuffer=0;
		// Example: compass 100 and bearing 90 give (360 - 90 + 100) % 360 = 10, so the heading is
		// 10 degrees clockwise of the object. Compass 80 gives 350, which becomes -10. When both
		// inputs lie in [0, 360), the result lies in (-180, 180].
		anglebuffer=(360-objectAngle+compass)%360;
		if(anglebuffer<=180)
			anglebuffer=(float) (anglebuffer) ;
		else
			anglebuffer=-360+anglebuffer;
		return anglebuffer;
	}
	
	
	/*#########################################*/
	/*#############Picthing Manager############*/
	/*#####################################*/
	public float getPositionYOnScreen(float titling, int angle_Opening_Camera_Height_current, int heightScreenCurrent){
		float anglebuffer=0;
		float Position_y_on_screen=0;
		
		// With a bearing of 0, the helper only wraps the tilt into (-180, 180].
		anglebuffer=GetAnglebetweenObjectAndCompass(titling, 0); // in degree
		
		// Example: a tilt of 10 with a 40 degree vertical opening gives an offset of 10, inside
		// the 20 degree half-width, so Y is (0.5 - 10/40) * height, a quarter of the way down. The
		// formulas use the raw tilt, not the wrapped offset.
		switch(this.whereIsTheObjectY(angle_Opening_Camera_Height_current, anglebuffer)){
		case PointOfInterest.OBJECT_ON_VISUAL_ZONE:
			if (anglebuffer<0){
				// With forEquar false, the tilt is read as a value in [0, 360): a tilt of 350
				// gives (0.5 + 10/40) * height, below centre. With forEquar true, it is read as a
				// signed value: a tilt of -10 gives the same (0.5 + 10/40) * height.
				if (forEquar==false)
					Position_y_on_screen=  (float) ((0.5+(360-titling)/angle_Opening_Camera_Height_current))*heightScreenCurrent;
				else
					Position_y_on_screen=  (float) ((0.5-titling/angle_Opening_Camera_Height_current) )*heightScreenCurrent;
			}
			else if (anglebuffer>0){
				Position_y_on_screen=  (float)( (0.5-titling/angle_Opening_Camera_Height_current))*heightScreenCurrent;
			}
			else
				Position_y_on_screen=  (float) (0.5)*heightScreenCurrent;
			break;
		case PointOfInterest.OBJECT_BELOW:
			Position_y_on_screen= heightScreenCurrent; //below
			break;
		case PointOfInterest.OBJECT_ON_TOP:
			Position_y_on_screen=  0; //top
			break;
		default :
			Position_y_on_screen=  -1; //unknow
			break;
		}
		return Position_y_on_screen;	
	}
	
	private int whereIsTheObjectY(int angle_Opening_Camera, float AnglebetweenObjectAndCompass){
		int where=0;

		try{
			// Same half-width test as whereIsTheObjectX. Offsets below the negative half-width
			// mean the object is below the view; every other offset outside the zone means it is
			// above.
			if((AnglebetweenObjectAndCompass<angle_Opening_Camera/2)&&(AnglebetweenObjectAndCompass>-angle_Opening_Camera/2))
				where=PointOfInterest.OBJECT_ON_VISUAL_ZONE;
			else if (AnglebetweenObjectAndCompass<-angle_Opening_Camera/2)
				where=PointOfInterest.OBJECT_BELOW;
			else
				where=PointOfInterest.OBJECT_ON_TOP;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return where;
	}
	
	public float getAngleBetweenObjectAndUserLooking(float currentAzimuth){
		float angleBetweenObjectAndUserLooking=0;
		
		return angleBetweenObjectAndUserLooking;
	}

	public void setRotation(Coordinate rotation){
		this._rotation=rotation;
	}

	public void setTranslation(Coordinate translation){
		this._translation=translation;
	}

	public void setScale(Coordinate scale){
		this._scale=scale;
	}
	
	
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public void setCategory(String category){
		this.category=category;
	}

	public boolean isIs_rate_average() {
		return is_rate_average;
	}

	public void setIs_rate_average(boolean is_rate_average) {
		this.is_rate_average = is_rate_average;
	}

	public float getRate_average() {
		return rate_average;
	}

	public void setRate_average(float rate_average) {
		this.rate_average = rate_average;
	}
	
	public void setPhone(String phone){
		phoneNumber=phone;
	}
	
	public void setAdress(String adress){
		this.adress=adress;
	}
	
	public void setWebsite(String website){
		this.website=website;
	}
	
	public void forEquar(boolean What){
		this.forEquar=What;
	}
	
	public String UpdateSceneOnServer(Context context,String username){

		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// The URL is the resource string, then the user name, a slash, the stored user key and
			// a final slash.
			HttpPut httpput = new HttpPut(context.getResources().getString(R.string.web_path_modifyscene_auth)+username+"/"+PreferencesAndroidAR.getUserKey(context)+"/");
			// Every coordinate of _rotation, _translation and _scale is read here, so all three
			// must be set first. If one is not, the NullPointerException is not among the caught
			// exceptions and leaves the method.
			StringEntity st = new StringEntity("<scene><idscene>"
					+id_scene+"</idscene><rotationX>"+_rotation.getX()
					+"</rotationX><rotationY>"+_rotation.getY()
					+"</rotationY><rotationZ>"+_rotation.getZ()
					+"</rotationZ><translationX>"+_translation.getX()
					+"</translationX><translationY>"+_translation.getY()
					+"</translationY><translationZ>"+_translation.getZ()
					+"</translationZ><scaleX>"+_scale.getX()
					+"</scaleX><scaleY>"+_scale.getY()
					+"</scaleY><scaleZ>"+_scale.getZ()
					+"</scaleZ></scene>");

			System.out.println(st.toString());

			// Add your data
			httpput.setEntity(st);
			httpput.setHeader("Content-Type", "application/xml");
			// Execute HTTP PUT request
			HttpResponse response = httpClient.execute(httpput);

			// Get the entity from the response
			HttpEntity responseEntity = response.getEntity();
			final BufferedReader r = new BufferedReader(new InputStreamReader(responseEntity.getContent()));

			String responseText = r.readLine();
			r.close();
			// Only the first line of the response body is returned. An empty body falls through to
			// "error", as does any caught encoding, protocol or I/O failure.
			if(responseText!=null){
				System.out.println(responseText);
				return responseText;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early return, and releases the client's
			// connections.
			httpClient.getConnectionManager().shutdown();
		}
		return "error";
	}
}
