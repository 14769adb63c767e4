// Stand-in for the jd2xx driver binding (FTDI D2XX), written from SerialCom's calls.
// The USB dongle and the device behind it are simulated by Device; the device description
// file is named by the system property jd2xx.device.
package jd2xx;

import java.io.IOException;

public class JD2XX
{
Device dev;
boolean open;
int baud, latency=16;
int[] chars, flow, timeouts;

public synchronized void openEx(String description, int flags) throws IOException
{
 open=false;
 String path=System.getProperty("jd2xx.device");
 if(path==null)
  throw new IOException("No device: system property jd2xx.device is not set");
 if(dev==null||!path.equals(dev.path))
  dev=new Device(path);
 dev.reset();
 open=true;
}
public synchronized void close() throws IOException
{
 if(dev!=null)
  dev.reset();
 open=false;
}
/**
 * These setters only store their arguments, which nothing in this stub reads. The real driver
 * applies them to the USB chip.
 */
public synchronized void setBaudRate(int b) throws IOException
{
 baud=b;
}
public synchronized void setDataCharacteristics(int b, int s, int p) throws IOException
{
 chars=new int[]{b, s, p};
}
public synchronized void setFlowControl(int f, int on, int off) throws IOException
{
 flow=new int[]{f, on, off};
}
public synchronized void setTimeouts(int r, int w) throws IOException
{
 timeouts=new int[]{r, w};
}
public synchronized void setLatencyTimer(int t) throws IOException
{
 latency=t;
}
public synchronized int getLatencyTimer() throws IOException
{
 return latency;
}
public synchronized int getQueueStatus() throws IOException
{
 if(!open)
  return 0;
 return dev.rx.size();
}
public synchronized int read() throws IOException
{
 if(!open)
  return -1;
 return dev.get();
}
public synchronized byte[] read(int n) throws IOException
{
 byte[] b=new byte[n];
 for(int i=0;i<n&&getQueueStatus()>0;i++)
  b[i]=(byte)read();
 return b;
}
public synchronized void write(int b) throws IOException
{
 if(open)
  dev.put(b&0xff);
}
public synchronized void write(byte[] b) throws IOException
{
 for(int i=0;i<b.length;i++)
  write(b[i]);
}
}
