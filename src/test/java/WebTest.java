/*
 * Tests the update check and the download of parameter names against a local HTTP server that
 * serves files from a temporary folder. serve points the program at that server through the
 * web.url system property, and both tests call it before Gui.start. Each test then rewrites the
 * served files or stops the server, and reads the message the program shows.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class WebTest
{
static HttpServer serve(File folder) throws Exception
{
 // Port 0 lets the system pick a free port, which is read back below to build web.url.
 HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);
 server.createContext("/",x->
 {
  // The request path, such as /version.txt, is resolved under the served folder. Anything that is
  // not a plain file gets a 404 with no body (length -1).
  File f=new File(folder,x.getRequestURI().getPath());
  if(f.isFile())
  {
   x.sendResponseHeaders(200,f.length());
   Files.copy(f.toPath(),x.getResponseBody());
  }
  else
   x.sendResponseHeaders(404,-1);
  x.close();
 });
 server.start();
 System.setProperty("web.url","http://127.0.0.1:"+server.getAddress().getPort()+"/");
 return(server);
}

@Test
public void checkForUpdateTellsNewerSameAndUnreachable() throws Exception
{
 File web=Files.createTempDirectory("web").toFile();
 HttpServer server=serve(web);
 Fra f=Gui.start(null);
 Files.write(new File(web,"version.txt").toPath(),"1.41\n".getBytes());
 Gui.click(f.m_vercheck);
 assertEquals("Version 1.41 is available",Gui.answer(JOptionPane.OK_OPTION));
 Files.write(new File(web,"version.txt").toPath(),"1.40\n".getBytes());
 Gui.click(f.m_vercheck);
 assertEquals("This is the newest version",Gui.answer(JOptionPane.OK_OPTION));
 server.stop(0);
 // With the server stopped, the same check can no longer connect, and the program must report it
 // as unreachable.
 Gui.click(f.m_vercheck);
 assertEquals("Can't reach the update server",Gui.answer(JOptionPane.OK_OPTION));
}

@Test
public void downloadDefaultShowsTheServersNames() throws Exception
{
 File web=Files.createTempDirectory("web").toFile();
 new File(web,"skn").mkdir();
 Files.write(new File(web,"skn/Webdemo.skn").toPath(),("Ementool lite skin\nV1\n01.01.2026\n******************\nWebdemo\n12.3\n"
  +"Number of parameters\n3\n1: Speed\n2: Delay\n3: Limit\n").getBytes());
 HttpServer server=serve(web);
 Fra f=Gui.start(null);
 File par=ParameterFileTest.write(".par",ParameterFileTest.PAR.replace("Demo","Webdemo"));
 ParameterFileTest.open(f,par);
 Gui.waitFor(()->f.l_filename.getText().equals(par.getPath()),"the file to open");
 Gui.edt(()->f.b_largeview.doClick());
 // The first name is empty before the download, so a later "Speed" can only come from the served
 // skin file.
 assertEquals("",((Parameter)f.parview.parvect.elementAt(0)).t_name.getText());
 Gui.click(f.m_default2);
 Gui.answer(JOptionPane.YES_OPTION);
 // The test waits on the third name because the names appear some time after the dialog is
 // answered. Once "Limit" shows, the first name is checked as well.
 Gui.waitFor(()->((Parameter)f.parview.parvect.elementAt(2)).t_name.getText().equals("Limit"),"the downloaded names");
 assertEquals("Speed",((Parameter)f.parview.parvect.elementAt(0)).t_name.getText());
 server.stop(0);
 // The downloaded skin is removed from the program's folder, so the next run starts without it.
 new File(f.fil.swroot+"skn\\Webdemo.skn").delete();
}
}
