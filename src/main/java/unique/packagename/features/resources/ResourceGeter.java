/*
 * Fetches a text resource for a key and a language from a web service on a background thread, then
 * passes the result to a registered provider callback. provideStringResource starts a thread that
 * calls doStringResourceGet. That method posts the key as form field "k" with an Accept-Language
 * header and returns the "t" field of the JSON reply. setResourceProvider must be called first,
 * because the worker thread calls mProvider directly.
 */
package unique.packagename.features.resources;

import com.jalvatra.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unique.packagename.VippieApplication;
import unique.packagename.http.FastPostHttpHeader;
import unique.packagename.http.FastPostHttpUserAuth;

public class ResourceGeter
{
   /**
    * Receives each fetched result. It is written by setResourceProvider and read on the worker
    * thread.
    */
   protected IResourceProvider mProvider;
   public static final String RESOURCE_KEY_RESPONSE = "t";
   public static final String RESOURCE_KEY_WHO_RECOMENDED = "tf";
   public static final String PROBLEM_GETING_RESOURCE = "";
   private static final String WS_RESOURCE_LINK = "/res.ashx";
   
   public void setResourceProvider(IResourceProvider  provider)
   {
      mProvider = provider;
   }
   
   /**
    * Always returns true at once, and the result arrives later through mProvider.onResource on the
    * new thread. Each call starts its own thread, so results from overlapping calls can arrive in
    * any order.
    */
   public boolean provideStringResource(final String key, final String language)
   {
      
      //start new thread
      new Thread()
      {
         
         @Override
         public void run()
         {
            String andswer = doStringResourceGet(key,language);
            mProvider.onResource(andswer);
            
         }
      }.start();

      return true;
   }
   
   /**
    * There are four outcomes. If the request throws, it returns the initial empty string. A reply
    * longer than three characters is parsed, and the value of its "t" field is returned. If
    * parsing fails, the raw reply is returned. A shorter reply gives an empty string.
    */
   final String doStringResourceGet(String key, String language)
   {
      Log.i("Resource geter: get res for: " +key + " language: "+language);
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

      nameValuePairs.add(new BasicNameValuePair("k", key));
      FastPostHttpUserAuth fastPostHttp = new FastPostHttpUserAuth();
      String responseString = "";
      try
      {
         ArrayList<FastPostHttpHeader> headers = new ArrayList<FastPostHttpHeader>(1);
         headers.add(new FastPostHttpHeader("Accept-Language", language));
         responseString = fastPostHttp.request(nameValuePairs, VippieApplication.getWAServersProvider().createUri(WS_RESOURCE_LINK), headers);
         
         Log.d("response: " +responseString);  
      } catch (Exception e)
      {
         Log.e(e);
         return responseString;
      }

      // For example, a reply of "{}" is two characters long, so it is never parsed and the method
      // returns an empty string.
      if (responseString.length() > 3)//minimal lenght of response
      {
         JSONObject jObject = null;
         try
         {
            jObject = new JSONObject(responseString);
            return jObject.getString(RESOURCE_KEY_RESPONSE);
         } catch (JSONException e)
         {
            Log.e("Problem parsing resource response: ",e);
            return responseString;
         }
      }
      return "";
   }
}
