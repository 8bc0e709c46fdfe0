/*
 * Loads a settings XML file into a DOM, reads the trimmed text of elements by tag name, and writes
 * changed values back to the same file. getDomFromLocal must run first, because it stores both the
 * Document and the path that save writes to. The public constants are tag names for getValue and
 * updateNode. Parse and IO errors are only logged, so any earlier document stays loaded while
 * mPath already holds the new path.
 */
package com.zalronix.camera.other;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParse {
	private Document document;
	private final static String TAG = "XmlParse";
	public final static String FLASH_MODE = "flash_mode";
	public final static String LIVE_EFFECT = "live_effect";
	public final static String SOUND = "sound";
	public final static String SHOW_CAMERA_CONTROL = "show_camera_control";
	public final static String VERSION = "version";	
	public final static String AUTO_GEO_TAGGING = "auto_geo_tagging";
	public final static String AUTO_SAVE_LIBRARY = "auto_save_library";	
	private String mPath;
	public void getDomFromLocal(String path) {
	    try {
	    	mPath = path;
	    	File file = new File(path);
	    	FileInputStream in = new FileInputStream(file);
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder db = factory.newDocumentBuilder();
	         
	        InputSource inputStream = null;
	        inputStream = new InputSource(in);
	        document = db.parse(inputStream);
	    } catch (ParserConfigurationException e) {
	        Log.e("Error: ", e.getMessage());
	    } catch (SAXException e) {
	        Log.e("Error: ", e.getMessage());
	    } catch (IOException e) {
	        Log.e("Error: ", e.getMessage());
	    }
	} 
	/**
	 * Only the first element with this tag is read, and the tag must exist, since item(0) is null
	 * when nothing matches. For example, "<sound> on </sound>" gives "on".
	 */
	public String getValue(String tag)
	{
		NodeList nodes = document.getElementsByTagName(tag);
		String str = nodes.item(0).getTextContent();
		Log.i(TAG, "TAG - Value: " + tag + "-" + str);
		if (str != null)
			str = str.trim();
		return str;
	}
	/**
	 * A missing tag leaves the document unchanged, but the file is still rewritten on every call.
	 */
	public void updateNode(String tag, String value)
	{
		NodeList nodes = document.getElementsByTagName(tag);
		Node currentNode = nodes.item(0);
		if(currentNode!=null) {
			currentNode.setTextContent(value);		
		}
		save();
	}
	 /**
	  * Writes the whole document over the file at mPath using a default Transformer, and any error
	  * is only printed.
	  */
	 public void save()
	 {
		 TransformerFactory transformerFactory = TransformerFactory.newInstance();
		 Transformer transformer;
		try {
			transformer = transformerFactory.newTransformer();
			DOMSource source = new DOMSource(document);							
			StreamResult result = new StreamResult(new File(mPath));
			transformer.transform(source, result);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	 }
}
