/*
 * Reports a device registration id to the server off the main thread. doInBackground builds a GET
 * URL from the id and StaticVal values, opens it through getInputStream with retries, and parses
 * the reply as an XML document. It returns an empty string when every step completes and "fail"
 * when any step throws, and onPostExecute does nothing with that value beyond the base call.
 */
package kr.co.veldera.httpClient;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kr.co.veldera.common.StaticVal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RegistService extends AsyncTask<String, String, String> {

	@Override
	protected String doInBackground(String... params) {
		String retVal = ""; 
		
		try{
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();

			// With id abc and the default sequence this gives
			// REGISTRATION_INDEX?registration_id=abc&seq=0&app_name=veldera&app_ver=1.5.
			String url = StaticVal.REGISTRATION_INDEX + "?registration_id=" + params[0] + "&seq=" + StaticVal.getSEQ() + "&app_name=" + StaticVal.app_id 
			+ "&app_ver="+ StaticVal.app_ver;
			
			InputStream stream = getInputStream(url);

			DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
			// refuse DTDs and entity expansion where the parser supports it
			dFactory.setExpandEntityReferences(false);
			try {
				// A parser that does not support this feature throws here; the exception is
				// ignored so parsing still goes ahead.
				dFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = dFactory.newDocumentBuilder();
			// If all three connection attempts failed, the stream is null and parse throws, which
			// lands in the catch and yields fail.
			Document doc = builder.parse(stream);
			stream.close();
			Element root = doc.getDocumentElement();
			NodeList list = root.getElementsByTagName("result");

			// A reply without a result element makes item(0) null, so the next line throws and the
			// task returns fail.
			Node resultNode = list.item(0);
			NamedNodeMap attrs = resultNode.getAttributes();
			Node aNode = attrs.getNamedItem("node");
		}catch (Exception e) {
			retVal = "fail";
		}
		
		return retVal;
	} 
	@Override
	protected void onCancelled() { 
		super.onCancelled();
	} 
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}	
	
	// tries three times, a second apart; null when none succeeds
	private InputStream getInputStream(String para_url) {	
		for (int tries = 0; tries < 3; tries++) {
			try{
				URL url = new URL(para_url);
				URLConnection con = url.openConnection();
				InputStream is = con.getInputStream();
				return is;
			}catch (Exception e) {
				SystemClock.sleep(1000);
			}
		}
		return null;
	} 
}
