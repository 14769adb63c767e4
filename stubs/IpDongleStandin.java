// Stand-in for the IP dongle, for IPCom. Everything here is read off IPCom (connectToDongle,
// sendText, disconnectDongle, run, parseInfotext), its only client.
// It reads a device description file, listens on 127.0.0.1: port 43251 (the program writes
// there) and 43252 (the program reads there), and answers each "Rinfo" with the info block:
// one byte per char, as a dongle sends it, the 22-byte head first and the tables a moment later,
// as the network may hand them over.
// Start it with:
//  java -cp target/classes IpDongleStandin stubs/device-legacy.properties
// main() serves in the calling thread, forever; a test can run it in a daemon thread.
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class IpDongleStandin
{
 static final int outPort = 43251;
 static final int inPort = 43252;
 static final int dongleversion = 1;
 static final int ctrlmode = 0;
 static final int spare = 0;

 public static void main(String[] args) throws IOException
 {
  Properties p = new Properties();
  FileInputStream f = new FileInputStream(args[0]);
  p.load(f);
  f.close();
  String block = infoBlock(p);
  ServerSocket outServer = listen(outPort);
  ServerSocket inServer = listen(inPort);
  System.out.println("IP dongle stand-in: " + p.getProperty("name", "") + " on 127.0.0.1:" + outPort + "/" + inPort);
  while (true)
  {
   // IPCom connects the socket it writes to first, then the one it reads from.
   Socket outsock = outServer.accept();
   Socket insock = inServer.accept();
   try
   {
    Reader r = new InputStreamReader(outsock.getInputStream());
    Writer w = new OutputStreamWriter(insock.getOutputStream(), StandardCharsets.ISO_8859_1);
    // Requests come without a line end, so look for "Rinfo" in the chars as they come.
    String got = "";
    int c;
    while ((c = r.read()) != -1)
    {
     got = got + (char) c;
     if (got.endsWith("Rinfo"))
     {
      w.write(block, 0, 22);
      w.flush();
      try
      {
       Thread.sleep(300);
      } catch (InterruptedException e)
      {
      }
      w.write(block.substring(22));
      w.flush();
      got = "";
     }
     else if (got.length() > 4)
     {
      got = got.substring(got.length() - 4);
     }
    }
   } catch (IOException e)
   {
    System.out.println("IP dongle stand-in: " + e);
   }
   outsock.close();
   insock.close();
  }
 }

 static ServerSocket listen(int port) throws IOException
 {
  ServerSocket s = new ServerSocket();
  s.setReuseAddress(true);
  s.bind(new InetSocketAddress("127.0.0.1", port));
  return s;
 }

 // The layout parseInfotext reads: 0-3 "info", 4 dongle version, 5 control mode, 6 spare,
 // 7-17 name (NUL padded), 18 unused, 19 version, 20 parameter count, 21 monitor count, then
 // minimums, maximums and values from 22, two chars each (high, low).
 static String infoBlock(Properties p)
 {
  StringBuilder b = new StringBuilder("info");
  b.append((char) dongleversion).append((char) ctrlmode).append((char) spare);
  String name = p.getProperty("name", "");
  for (int i = 0; i < 11; i++)
  {
   b.append(i < name.length() ? name.charAt(i) : (char) 0);
  }
  b.append((char) 0);
  b.append((char) number(p, "version"));
  int n = number(p, "params8") + number(p, "params16");
  b.append((char) n);
  b.append((char) (number(p, "monitors8") + number(p, "monitors16")));
  String[] keys = { "min", "max", "values" };
  for (String key : keys)
  {
   String[] list = p.getProperty(key, "").split(",");
   for (int i = 0; i < n; i++)
   {
    int v = i < list.length && list[i].trim().length() > 0 ? Integer.parseInt(list[i].trim()) : 0;
    b.append((char) ((v >> 8) & 0xFF)).append((char) (v & 0xFF));
   }
  }
  return b.toString();
 }

 static int number(Properties p, String key)
 {
  return Integer.parseInt(p.getProperty(key, "0").trim());
 }
}
