/*
 * Checks a remote XML file for a newer app version. doInBackground parses the document, reads the
 * text of the third version element and compares it as a float with the version given to the
 * constructor. When the remote version is higher, the result is that version joined by @ to the
 * text of the third url element; otherwise the result is an empty string. onPostExecute splits the
 * result back and sends the handler a message whose bundle holds version and url, both empty when
 * no newer version was found or the check failed.
 */
package com.zalronix.camera.other;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class CheckVersionTask extends AsyncTask<String, Boolean, String> {

	private float mCurrentVersion;
	private Handler mHandler;

	public CheckVersionTask(Handler handler, float currentVersion) {
		this.mHandler = handler;
		this.mCurrentVersion = currentVersion;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		Message msg = new Message();
		Bundle bundle = new Bundle();
		if (result.compareTo("") != 0) {
			String temp[] = result.split("@");

			bundle.putString("version", temp[0]);
			bundle.putString("url", temp[1]);
		} else {
			bundle.putString("version", "");
			bundle.putString("url", "");
		}

		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			// do not expand entity references from the downloaded document
			builderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			// and read no external entity or DTD that it names
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document document = builder
					.parse("https://downloads.example/version.xml");
			Log.i("CheckVersionTask", "Document: " + document);

			if (document != null) {
				// item(2) is the third matching element in document order.
				String version = document.getElementsByTagName("version")
						.item(2).getTextContent().trim();

				Log.i("CheckVersionTask", "Current version: "
						+ mCurrentVersion);
				Log.i("CheckVersionTask", "Internet version: " + version);

				float ver = Float.parseFloat(version);

				// With current 1.2 and remote "1.50", ver prints as 1.5, so the result starts
				// "1.5@". An equal or lower version leaves the result empty.
				if (ver > mCurrentVersion) {
					result = result + ver + "@";
					result = result
							+ document.getElementsByTagName("url").item(2)
									.getTextContent().trim();
				}
			}
		} catch (Exception ex) {

			ex.printStackTrace();
			Log.i("CheckVersionTask", "Error");
		}

		return result;
	}

}
