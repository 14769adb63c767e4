import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Downloads the default parameter names of the current product from the web.url setting and shows them
 * in the large view.
 */
class ReadFromWeb
{
public ReadFromWeb(Fra ik)
{
 String name=ik.e_name;
 if(ik.fil.verskn)
  name+="_v"+ik.e_productver;
 name+=".skn";
 try
 {
  InputStream in=new URL(System.getProperty("web.url")+"skn/"+name).openStream();
  Files.copy(in,Paths.get(ik.fil.swroot+"skn\\"+name),StandardCopyOption.REPLACE_EXISTING);
  in.close();
  ik.parview.showpartexts(ik.e_name,ik.e_productver);
 }
 catch(Exception e)
 {
  ik.errorText("Download default","Can't download parameter names");
 }
}
}
