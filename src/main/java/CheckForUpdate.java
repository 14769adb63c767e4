import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Tells whether a newer version than this one is published under the web.url setting.
 */
class CheckForUpdate
{
public CheckForUpdate(Fra ik)
{
 String newest;
 try
 {
  BufferedReader in=new BufferedReader(new InputStreamReader(new URL(System.getProperty("web.url")+"version.txt").openStream()));
  newest=in.readLine().trim();
  in.close();
  if(Double.parseDouble(newest)>Double.parseDouble(ik.ementoolVersion))
   ik.infoText("Check for update","Version "+newest+" is available");
  else
   ik.infoText("Check for update","This is the newest version");
 }
 catch(Exception e)
 {
  ik.errorText("Check for update","Can't reach the update server");
 }
}
}
