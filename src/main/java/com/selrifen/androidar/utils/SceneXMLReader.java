/*
 * Turns a scenes XML document into a list of SceneData, each holding its ModelData entries, and
 * can write that list back out as XML. The constructors pick the source: mode 0 sends the selected
 * categories to a server with an HTTP PUT and keeps the reply in data, mode 1 reads a file, mode 2
 * reads an app asset. readManifest then runs a SAX parse with this object as the handler.
 * startElement and endElement raise and lower one flag per tag, and characters uses those flags to
 * route text into the current scene and model buffers. Finished models and scenes are appended at
 * their end tags, and saveData serializes the collected scenes.
 */
package com.selrifen.androidar.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import com.selrifen.androidar.data.ModelData;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.vector.Vector3f;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

/**
 * We use this class to download the data information about the different scenes
 *
 */
public class SceneXMLReader extends DefaultHandler implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/*
	 * Temporary variable
	 */
	// Scenes section
	private boolean 	inScenes 				= false;
	/**
	 * Each flag is raised by startElement and lowered by endElement for the tag of the same name,
	 * and characters reads the flags to decide which field the current text belongs to.
	 */
	private boolean 	inCategory				= false;
	private boolean 	inAdress				= false;
	private boolean 	inPhonenumber			= false;
	private boolean 	inWebsite				= false;
	private boolean 	inScene 				= false;
	private boolean 	inIDScene 				= false;
	private boolean 	inNameScene 			= false;
	private boolean 	inDescriptionScene		= false;
	private boolean 	inCreatorScene			= false;
	private boolean 	inRateScene				= false;
	//Models section
	private boolean 	inNumberModel			= false;
	private boolean 	inModels 				= false;
	private boolean 	inModel 				= false;
	private boolean 	inIDModel 				= false;
	private boolean 	inNameModel 			= false;
	private boolean 	inTypeModel 			= false;
	private boolean 	inLongitudeModel 		= false;
	private boolean 	inLatitudeModel 		= false;
	private boolean 	inAltitudeModel 		= false;
	//Transformation Model section
	private boolean 	inTransformationModel 	= false;
	private boolean 	inAnimationModel 		= false;
	private boolean 	inTranslationModel 		= false;
	private boolean 	inRotationModel 		= false;
	private boolean 	inScaleModel 			= false;
	private boolean 	inX 					= false;
	private boolean 	inY 					= false;
	private boolean 	inZ 					= false;
	
	/*Path link to XML doc*/
	private int targetFlag;
	/**
	 * Server reply body, built in GetXMLInformationFromServer by joining lines without separators,
	 * and parsed by readManifest in mode 0.
	 */
	private String data = "";
	/**
	 * Source mode used by readManifest: 0 parses the server reply held in data, 1 opens path as a
	 * file, 2 opens path as an asset through assetContext.
	 */
	private int type_loading 		= 0;
	private Context assetContext 	= null;
	/**
	 * Used as the request URL in mode 0, a file path in mode 1 and an asset name in mode 2.
	 */
	private String path;
	private XMLReader xr;
	
	/*Flags*/
	private boolean comment;
	
	/*Data*/
	private ArrayList<String> categorySelected;
	/**
	 * Result list shared by readManifest and generateXML; entries are only ever added, at each
	 * closing scene tag.
	 */
	private ArrayList<SceneData>  scenes;
	/**
	 * Scene and model currently being filled; each opening scene or model tag replaces its buffer
	 * with a fresh object.
	 */
	private SceneData  bufferScene;
	private ModelData bufferModel;
	
	/*List Request*/
	private String list_id; 
	
	/**
	 * Constructor
	 * @throws IOException 
	 */
	public SceneXMLReader(String pathXML, ArrayList<String> categorySelected, boolean comment, int type_loading) throws IOException{
		// In mode 0 the server request runs here, so creating the reader does network I/O and can
		// throw IOException; other modes defer all reading to readManifest.
		path = pathXML;
		this.comment = comment;
		this.categorySelected = categorySelected;
		this.scenes = new ArrayList<SceneData>();
		this.bufferScene = new SceneData();
		this.bufferModel = new ModelData();
		this.type_loading = type_loading;
		if(this.type_loading==0){
			this.GetXMLInformationFromServer();
		}
		
		if(comment) Log.e("", "MANIFEST READER");
		
	}
	
	/**
	 * 
	 * @param pathXML
	 * @param comment
	 * @throws IOException
	 */
	public SceneXMLReader(String pathXML, boolean comment) throws IOException{
		// File mode; categorySelected is left null and a server fetch iterates it, so only
		// readManifest applies to this instance.
		path = pathXML;
		this.comment = comment;
		this.list_id = "";
		this.type_loading = 1;
		this.scenes = new ArrayList<SceneData>();
		this.bufferScene = new SceneData();
		this.bufferModel = new ModelData();
	}
	
	/**
	 * Starts from an empty category list, so a fetch in mode 0 sends an empty request body.
	 */
	public SceneXMLReader(String pathXML, boolean comment, int type_loading) throws IOException{
		path = pathXML;
		this.comment = comment;
		this.categorySelected = new ArrayList<String>();
		this.scenes = new ArrayList<SceneData>();
		this.bufferScene = new SceneData();
		this.bufferModel = new ModelData();
		this.type_loading = type_loading;
		if(this.type_loading==0){
			this.GetXMLInformationFromServer();
		}
		if(comment) Log.e("", "MANIFEST READER");
		
	}
	
	/**
	 * 
	 * @param pathXML
	 * @param comment
	 * @param context
	 * @throws IOException
	 */
	public SceneXMLReader(String pathXML, boolean comment, Context context) throws IOException{
		// Asset mode; readManifest needs the context to reach the AssetManager.
		path = pathXML;
		this.comment = comment;
		this.list_id = "";
		this.assetContext = context;
		this.type_loading = 2;
		this.scenes = new ArrayList<SceneData>();
		this.bufferScene = new SceneData();
		this.bufferModel = new ModelData();
		
	}
	
	@Override
    public void endDocument() throws SAXException {
		if(comment) Log.e("", "End READER");
    	
    	super.endDocument();
    }
	
	/**
	 * Called on the start of an element.
	 * @param namespaceURI Namespace URI
	 * @param localName name of the element without the prefix
	 * @param qName qualified name of the element
	 * @param atts attributes of the element
	 * @throws SAXException In case something went wrong
	 */
	public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException {
		
		if(comment) Log.e("","oulalaSTART:"+localName);
		/*Scenes section*/
		if(localName.trim().equals("scenes")){
			this.inScenes = true;
		}
		
		// Text fields that characters appends to are reset when their tag opens (category,
		// creator, id_model, name_model), so text from an earlier element is not carried over.
		if(localName.trim().equals("scene")){
			this.bufferScene = null;
			this.bufferScene = new SceneData();
			this.inScene = true;
		}
		else if(localName.trim().equals("id")){
			this.inIDScene = true;
		}
		else if(localName.trim().equals("name")){
			this.inNameScene = true;
		}
		else if(localName.trim().equals("category")){
			this.bufferScene.category = "";
			this.inCategory = true;
		}
		else if(localName.trim().equals("description")){
			this.inDescriptionScene = true;
		}
		else if(localName.trim().equals("phone")){
			this.inPhonenumber = true;
		}
		else if(localName.trim().equals("adress")){
			this.inAdress = true;
		}
		else if(localName.trim().equals("website")){
			this.inWebsite = true;
		}
		else if(localName.trim().equals("creator")){
			this.bufferScene.creator = "";
			this.inCreatorScene = true;
		}
		else if(localName.trim().equals("rate_average_scene")){
			this.inRateScene = true;
		}
		/*Models section*/
		else if(localName.trim().equals("models")){
			this.inModels = true;
		}
		else if(localName.trim().equals("model")){
			this.bufferModel = null;
			this.bufferModel = new ModelData();
			this.inModel = true;
		}
		else if(localName.trim().equals("number")){
			this.inNumberModel = true;
		}
		else if(localName.trim().equals("id_model")){
			this.bufferModel.id = "";
			this.inIDModel = true;
		}
		else if(localName.trim().equals("name_model")){
			this.bufferModel.name = "";
			this.inNameModel = true;
		}
		else if(localName.trim().equals("type")){
			this.inTypeModel = true;
		}
		else if(localName.trim().equals("longitude")){
			this.inLongitudeModel = true;
		}
		else if(localName.trim().equals("latitude")){
			this.inLatitudeModel = true;
		}
		else if(localName.trim().equals("altitude")){
			this.inAltitudeModel = true;
		}
		else if(localName.trim().equals("transformation")){
			this.inTransformationModel = true;
		}
		else if(localName.trim().equals("animation")){
			this.inAnimationModel = true;
		}
		else if(localName.trim().equals("translation")){
			this.inTranslationModel = true;
		}
		else if(localName.trim().equals("rotation")){
			this.inRotationModel = true;
		}
		else if(localName.trim().equals("scale")){
			this.inScaleModel = true;
		}
		else if(localName.trim().equals("X")){
			this.inX = true;
		}
		else if(localName.trim().equals("Y")){
			this.inY = true;
		}
		else if(localName.trim().equals("Z")){
			this.inZ = true;
		}
		super.startElement(namespaceURI, localName, qName, atts);
	}
	
	@Override
	public void endElement(final String uri, final String name, final String qName) throws SAXException {
		// This check sits outside the else-if chain below: a closed model joins the current scene,
		// and a closed scene joins scenes, so data only reaches the result once its end tag is
		// seen.
		if(name.trim().equals("model")){
			this.inModel = false;
			this.bufferScene.models.add(bufferModel);
		}
		
		if(name.trim().equals("models")){
			this.inModels= false;
		}
		else if(name.trim().equals("scene")){
			this.scenes.add(this.bufferScene);
			this.inScene = false;
		}
		else if(name.trim().equals("id")){
			this.inIDScene = false;
		}
		else if(name.trim().equals("name")){
			this.inNameScene = false;
		}
		else if(name.trim().equals("category")){
			this.inCategory = false;
		}
		else if(name.trim().equals("description")){
			this.inDescriptionScene = false;
		}
		else if(name.trim().equals("phone")){
			this.inPhonenumber = false;
		}
		else if(name.trim().equals("website")){
			this.inWebsite = false;
		}
		else if(name.trim().equals("adress")){
			this.inAdress = false;
		}
		else if(name.trim().equals("creator")){
			this.inCreatorScene = false;
		}
		else if(name.trim().equals("rate_average_scene")){
			this.inRateScene = false;
		}
		
		else if(name.trim().equals("number")){
			this.inNumberModel = false;
		}
		else if(name.trim().equals("id_model")){
			this.inIDModel = false;
		}
		else if(name.trim().equals("name_model")){
			this.inNameModel = false;
		}
		else if(name.trim().equals("type")){
			this.inTypeModel = false;
		}
		else if(name.trim().equals("longitude")){
			this.inLongitudeModel = false;
		}
		else if(name.trim().equals("latitude")){
			this.inLatitudeModel = false;
		}
		else if(name.trim().equals("altitude")){
			this.inAltitudeModel = false;
		}
		else if(name.trim().equals("transformation")){
			this.inTransformationModel = false;
		}
		else if(name.trim().equals("animation")){
			this.inAnimationModel = false;
		}
		else if(name.trim().equals("translation")){
			this.inTranslationModel = false;
		}
		else if(name.trim().equals("rotation")){
			this.inRotationModel = false;
		}
		else if(name.trim().equals("scale")){
			this.inScaleModel = false;
		}
		else if(name.trim().equals("X")){
			this.inX = false;
		}
		else if(name.trim().equals("Y")){
			this.inY = false;
		}
		else if(name.trim().equals("Z")){
			this.inZ = false;
		}
		
	}
	
	@Override
	public void characters(char[] chars, int start, int length) {
		
			
			// SAX may deliver one element's text over several calls, which is why string fields
			// are appended with += rather than assigned.
			String text = new String(chars).substring(start, start + length);			
			
			try{
				// Model fields are read only inside scene, models and model together, and scene
				// fields only while outside models, so a tag name such as id under models never
				// writes into the scene.
				if(this.inScene){
					if(inModels){
						if(inModel){
							if(comment) Log.e("", "on passsse:"+text);
							if(inNameModel) bufferModel.name += text;
							if(inIDModel) bufferModel.id += text;
							
							if(inTypeModel){
								bufferModel.setModelType(Integer.valueOf(text));
							}
							
							// These coordinates come from inside a model but set the scene's
							// location, so with several models the last one read wins.
							if(inLongitudeModel) bufferScene.location.setLongitude(Double.valueOf(text));
							if(inLatitudeModel) bufferScene.location.setLatitude(Double.valueOf(text));
							if(inAltitudeModel) bufferScene.location.setAltitude(Double.valueOf(text));
							
							// Only the first transform is used, and it and each vector are created
							// lazily. For example, <translation><X>1.5</X></translation> on a
							// fresh model adds a Transform, gives it a new translation Vector3f
							// and sets its X to 1.5.
							if(inTransformationModel){
								//Create the transform if the model has none yet
								if(bufferModel.getTransforms().isEmpty()){
									bufferModel.addTransform(new Transform());
								}
								if(inTranslationModel){
									if(bufferModel.getTransforms().get(0).getTranslation() == null) bufferModel.getTransforms().get(0).setTranslation(new Vector3f());
									if(inX) bufferModel.getTransforms().get(0).getTranslation().setX(Float.valueOf(text));
									if(inY) bufferModel.getTransforms().get(0).getTranslation().setY(Float.valueOf(text));
									if(inZ) bufferModel.getTransforms().get(0).getTranslation().setZ(Float.valueOf(text));
								}
								if(inRotationModel){
									if(bufferModel.getTransforms().get(0).getRotation() == null) bufferModel.getTransforms().get(0).setRotation(new Vector3f());
									if(inX) bufferModel.getTransforms().get(0).getRotation().setX(Float.valueOf(text));
									if(inY) bufferModel.getTransforms().get(0).getRotation().setY(Float.valueOf(text));
									if(inZ) bufferModel.getTransforms().get(0).getRotation().setZ(Float.valueOf(text));
								}
								if(inScaleModel){
									if(bufferModel.getTransforms().get(0).getScale() == null) bufferModel.getTransforms().get(0).setScale(new Vector3f());
									if(inX) bufferModel.getTransforms().get(0).getScale().setX(Float.valueOf(text));
									if(inY) bufferModel.getTransforms().get(0).getScale().setY(Float.valueOf(text));
									if(inZ) bufferModel.getTransforms().get(0).getScale().setZ(Float.valueOf(text));					
								}
							}
						}
					}
					else{
						//data
						if(this.inIDScene) bufferScene.id = Integer.valueOf(text);
						if(this.inNameScene) bufferScene.name += text;
						if(this.inCategory) bufferScene.category += text;
						if(this.inPhonenumber) appendExtraAttrib("PHONE_NUMBER", text);
						if(this.inAdress) appendExtraAttrib("ADDRESS", text);
						if(this.inWebsite) appendExtraAttrib("WEBSITE", text);
						if(this.inDescriptionScene) bufferScene.description += text;
						if(this.inCreatorScene) bufferScene.creator += text;
						if(this.inRateScene){
							// A rating of -1 adds no RATING entry to the scene.
							if(!text.equals("-1") ) bufferScene.addExtraAttrib("RATING", text);
						}
					}
				}
			}	
			catch(NumberFormatException e){
				e.printStackTrace();
			}
	}
	
	
	/**
	 * Appends to the stored value, so text split across calls is joined; for example "12 " then
	 * "Main St" stores "12 Main St". When the lookup returns null, the text becomes the value.
	 */
	private void appendExtraAttrib(String key, String text){
		String old = bufferScene.getExtraAttrib(key);
		bufferScene.addExtraAttrib(key, old == null ? text : old + text);
	}

	/**
	 * Parses the chosen source and returns the shared scenes list. Nothing clears that list, so a
	 * second call appends to the earlier results. On a parse or I/O error the entries completed
	 * before the failure are still returned. A parse error is logged, other errors only when comment is set.
	 */
	public ArrayList<SceneData> readManifest(){
		InputSource file = null;  
		InputStream istream = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			
			this.xr = sp.getXMLReader();
			xr.setContentHandler(this);
			// Never resolve external entities
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			
			// Mode 1 and mode 2 open a stream that the finally block closes. Mode 0 reads from
			// memory and has no stream.
			if(type_loading == 1){
				istream = new FileInputStream(path);
				file = new InputSource(istream);	
			}
			else if (type_loading == 2){
				// Without a context no asset can be opened, so the list is returned unchanged.
				if (this.assetContext == null) {
					Log.e("SceneXMLReader", "No context provided for loading from assets.");
					return scenes;
				}
				AssetManager am = this.assetContext.getAssets(); 
				istream = am.open(path);
				file = new InputSource(istream);
			}
			else if(type_loading==0){
				// data is filled by the server fetch that the mode-0 constructors run.
				file = new InputSource(new StringReader(data));
			}
			xr.parse(file);
			
			
						
		} catch (SAXException e) {
			Log.e("NewsDroid", e.toString());
		} catch (ParserConfigurationException e) {
			if(comment) Log.e("NewsDroid", e.toString());
		} catch (FileNotFoundException e) {
			if(comment) Log.e("NewsDroid", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(comment) Log.e("NewsDroid", e.toString());
		} finally {
			// Runs on every exit from the try, including the early return and any error, and a
			// failure while closing is ignored.
			if(istream != null) try { istream.close(); } catch (IOException e) {}
		}
		return scenes;
	}
	

	
	private String writeXml(SceneData modelPreferences){
	    XmlSerializer serializer = Xml.newSerializer();
	    StringWriter writer = new StringWriter();
	    try {
	        serializer.setOutput(writer);
	        serializer.startDocument("UTF-8", true);
	        serializer.startTag("", "messages");
	       
	        serializer.endTag("", "messages");
	        serializer.endDocument();
	        return writer.toString();
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    } 
	}
	
	
	/**
	 * Sends the selected categories as an XML body in a PUT to path and stores the whole reply in
	 * data for a later readManifest. Errors are printed and then rethrown to the caller.
	 */
	public void GetXMLInformationFromServer() throws IOException{
		/*Input*/
		String inputLine;
		HttpPut httpput;
		/*Output*/
		HttpResponse response;
		
		String categories_from_request = "";
		DefaultHttpClient httpClient = null;
		 
		try {
			for(String each_category:categorySelected){
				// Each entry must contain a space, and only the text before the first space is
				// sent; for example "12 Museums" becomes <category>12</category>.
				categories_from_request +=  "<category>"+each_category.substring(0,each_category.indexOf(" "))+"</category>";
			}	
			
			/*INIT*/
			httpClient 	= new DefaultHttpClient();
			httpput 			= new HttpPut(this.path);
	        StringEntity st 	= new StringEntity(categories_from_request, "UTF-8");
	        System.out.println(st.toString());
	        /*Request*/
	        httpput.setEntity(st);
		    httpput.setHeader("Content-Type", "application/xml; charset=UTF-8");
		    
	        response = httpClient.execute(httpput);
		    HttpEntity entity = response.getEntity();		    
		    BufferedReader br = new BufferedReader(new InputStreamReader((entity.getContent())));
		    // Cleared before reading, so a repeated fetch replaces the earlier reply instead of
		    // appending to it.
		    data = "";
		    while ((inputLine = br.readLine()) != null) {
			  System.out.println(inputLine);
			  data += inputLine;
			  
			}
		    br.close();
		    System.out.println("data final:"+data);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw e;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Frees the client's connections on success and on failure.
			if(httpClient != null) httpClient.getConnectionManager().shutdown();
		}
		
	}
	
	private void GetListXMLInformationFromServer() throws IOException{
		/*Input*/
		String inputLine;
		HttpPut httpput;
		/*Output*/
		HttpResponse response;
		
		String id_list_from_request = "";
		 
		try {
			id_list_from_request 	= "<listID>"+this.list_id+"</listID>";
			/*INIT*/
			DefaultHttpClient httpClient 	= new DefaultHttpClient();
			httpput 						= new HttpPut(this.path);
	        StringEntity st 				= new StringEntity(id_list_from_request);
	        System.out.println(st.toString());
	        /*Request*/
	        httpput.setEntity(st);
		    httpput.setHeader("Content-Type", "application/xml");
		    
	        response = httpClient.execute(httpput);
		    HttpEntity entity = response.getEntity();		    
		    BufferedReader br = new BufferedReader(new InputStreamReader((entity.getContent())));
		    data = "";
		    while ((inputLine = br.readLine()) != null) {
			  System.out.println(inputLine);
			  data += inputLine;
			}
		    System.out.println("data final:"+data);
		    
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Writes the XML from generateXML to nameFile, replacing any existing file. I/O errors are
	 * only printed, so the caller gets no sign of failure.
	 */
	public void saveData(String nameFile){   
		
		
		StringBuilder outPut = this.generateXML(); 
		/*save The file*/
		FileWriter fstream;
		try {
			fstream = new FileWriter(nameFile);
			BufferedWriter out = new BufferedWriter(fstream);
			try {
				out.write(outPut.toString());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
   }
	
	
	/**
	 * Each model must have at least one transform with translation, rotation and scale all set,
	 * and only the first transform is written. Category, phone, address, website, rating and
	 * location are not written.
	 */
	private StringBuilder generateXML(){
		StringBuilder outPut = new StringBuilder(); 
		outPut.append("<scenes>");
		for(SceneData myscene:this.scenes){
			outPut.append("<scene>");
			// The id is numeric, so it is written without escaping.
			outPut.append("<id>"+myscene.id+"</id>");
			outPut.append("<name>"+escapeXml(myscene.name)+"</name>");
			outPut.append("<description>"+escapeXml(myscene.description)+"</description>");
			outPut.append("<creator>"+escapeXml(myscene.creator)+"</creator>");
			outPut.append("<models>");
			// Written for the reader's number tag; the parser does not use this value to size the
			// model list.
			outPut.append("<number>"+myscene.models.size()+"</number>");
			for(ModelData mymodel:myscene.models){
				outPut.append("<model>");
				outPut.append("<name_model>"+escapeXml(mymodel.name)+"</name_model>");
				outPut.append("<id_model>"+escapeXml(mymodel.id)+"</id_model>");
				// The model's type as the reader takes it back: 0 a mesh, 1 a sprite, 2 a billboard.
				outPut.append("<type>"+mymodel.getModelType()+"</type>");
				outPut.append("<transformation>");
				outPut.append("<translation>");
				outPut.append("<X>"+mymodel.getTransforms().get(0).getTranslation().getX()+"</X>");
				outPut.append("<Y>"+mymodel.getTransforms().get(0).getTranslation().getY()+"</Y>");
				outPut.append("<Z>"+mymodel.getTransforms().get(0).getTranslation().getZ()+"</Z>");
				outPut.append("</translation>");
				
				outPut.append("<rotation>");
				outPut.append("<X>"+mymodel.getTransforms().get(0).getRotation().getX()+"</X>");
				outPut.append("<Y>"+mymodel.getTransforms().get(0).getRotation().getY()+"</Y>");
				outPut.append("<Z>"+mymodel.getTransforms().get(0).getRotation().getZ()+"</Z>");
				outPut.append("</rotation>");
				
				outPut.append("<scale>");
				outPut.append("<X>"+mymodel.getTransforms().get(0).getScale().getX()+"</X>");
				outPut.append("<Y>"+mymodel.getTransforms().get(0).getScale().getY()+"</Y>");
				outPut.append("<Z>"+mymodel.getTransforms().get(0).getScale().getZ()+"</Z>");
				outPut.append("</scale>");
				outPut.append("</transformation>");
				outPut.append("</model>");
			}
			outPut.append("</models>");
			outPut.append("</scene>");
		}
		outPut.append("</scenes>");
		return outPut;
	}
	
	/**
	 * Escapes the characters that would break element text; for example "A&B <x>" becomes "A&amp;B
	 * &lt;x&gt;". A null value is written as the text "null".
	 */
	private static String escapeXml(String text){
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	

}
