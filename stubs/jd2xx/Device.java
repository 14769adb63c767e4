// Stand-in for the USB dongle with the device behind it, written from SerialCom's calls.
// It answers the legacy and EMCOM protocols and the bootloader as a java.util.Properties
// device file describes; values written to it live in memory for the run.
package jd2xx;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Properties;

class Device
{
String path, protocol, name;
int protver, version, p8, p16, m8, m16, pagesize;
int[] min, max, values, monpos;
int[][] mon;
ArrayDeque<Integer> rx=new ArrayDeque<Integer>();
ArrayDeque<Integer> next=new ArrayDeque<Integer>();
boolean handshake, boot;
int widx, wleft, fn, kind, dleft, count, crc, stage, first, k;
int[] frame=new int[600];
int[] r=new int[600];

Device(String file) throws IOException
{
 path=file;
 Properties p=new Properties();
 try(FileInputStream in=new FileInputStream(file))
 {
  p.load(in);
 }
 try
 {
  protocol=p.getProperty("protocol", "").trim();
  name=p.getProperty("name", "");
  protver=list(p.getProperty("protver"), 1)[0];
  version=list(p.getProperty("version"), 1)[0];
  p8=list(p.getProperty("params8"), 1)[0];
  p16=list(p.getProperty("params16"), 1)[0];
  m8=list(p.getProperty("monitors8"), 1)[0];
  m16=list(p.getProperty("monitors16"), 1)[0];
  pagesize=list(p.getProperty("pagesize"), 1)[0];
  min=list(p.getProperty("min"), p8+p16);
  max=list(p.getProperty("max"), p8+p16);
  values=list(p.getProperty("values"), p8+p16);
  mon=new int[m8+m16][];
  monpos=new int[m8+m16];
  for(int i=0;i<m8+m16;i++)
   mon[i]=list(p.getProperty("monitor"+(i+1)), -1);
 }
 catch(NumberFormatException e)
 {
  throw new IOException("Bad number in "+file+": "+e.getMessage());
 }
}
static int[] list(String s, int n)
{
 String[] t=new String[0];
 if(s!=null&&s.trim().length()>0)
  t=s.split(",");
 if(n<0)
  n=t.length;
 int[] a=new int[n];
 for(int i=0;i<n&&i<t.length;i++)
  a[i]=Integer.parseInt(t[i].trim());
 return a;
}
void reset()
{
 rx.clear();
 next.clear();
 handshake=boot=false;
 wleft=fn=kind=dleft=count=crc=stage=0;
}
void answer(int b)
{
 rx.add(b&0xff);
}
int get()
{
 if(rx.size()==0&&boot&&stage==0&&count>0)
  endUpload();
 if(rx.size()==0)
  return -1;
 return rx.poll();
}
void put(int b)
{
 if(boot)
  bootByte(b);
 else if(protocol.equals("legacy"))
  legacy(b);
 else if(protocol.equals("emcom"))
  emcom(b);
}
int monitor(int m)
{
 if(mon[m].length==0)
  return 0;
 int v=mon[m][monpos[m]];
 monpos[m]=(monpos[m]+1)%mon[m].length;
 return v;
}
void out(int v)
{
 r[k++]=v&0xff;
}
void out16(int v)
{
 out(v>>8);
 out(v);
}
void legacy(int b)
{
 boolean hs=handshake;
 handshake=false;
 if(wleft>0)
 {
  if(widx<p8)
   values[widx]=b;
  else if(wleft==2)
   values[widx]=b<<8|(values[widx]&0xff);
  else
   values[widx]=(values[widx]&0xff00)|b;
  wleft--;
  answer(100);
 }
 else if(b==214)
 {
  handshake=true;
  answer(218);
 }
 else if(b==1&&hs)
 {
  answer(protver);
  info();
 }
 else if(b==100)
 {
  if(next.size()>0)
   answer(next.poll());
 }
 else if(b<100)
  readIndex(b);
 else if(b==191)
  answer(100);
 else if(b==190)
  answer(123);
 else if(b==189)
 {
  answer(124);
  boot=true;
 }
 else if(b>=128&&(b&0x7f)<p8+p16)
 {
  widx=b&0x7f;
  wleft=widx<p8?1:2;
  answer(100);
 }
}
void info()
{
 k=0;
 out(version);
 outName();
 out(p8);
 out(p16);
 out(m8);
 out(m16);
 out(1);
 for(int i=0;i<p8;i++)
  out(min[i]);
 for(int i=0;i<p8;i++)
  out(max[i]);
 for(int i=p8;i<p8+p16;i++)
  out16(min[i]);
 for(int i=p8;i<p8+p16;i++)
  out16(max[i]);
 next.clear();
 for(int i=0;i<k;i++)
  next.add(r[i]);
}
void readIndex(int i)
{
 if(i<p8)
  answer(values[i]);
 else if(i<p8+p16)
  answer16(values[i]);
 else if(i>=45&&i-45<m8)
  answer(monitor(i-45));
 else if(i>=45&&i-45<m8+m16)
  answer16(monitor(i-45));
}
void answer16(int v)
{
 answer(v>>8);
 next.clear();
 next.add(v&0xff);
}
static int crc16(int crc, int a)
{
 crc=(crc^(a&0xff))&0xffff;
 for(int i=0;i<8;i++)
  crc=(crc&1)!=0?(crc>>1)^0xa001:crc>>1;
 return crc;
}
void emcom(int b)
{
 frame[fn++]=b;
 int c=frame[0];
 int len=-1;
 if(c==0xf0||c==0xb0||c==0xb3||c==0xb5)
  len=1;
 else if(c==0xc2||c==0x10||c==0xb2&&fn<2)
  len=2;
 else if(c==0xb2)
  len=2+2*frame[1];
 if(len<0)
  fn=0;
 if(len<0||fn<len+2)
  return;
 int crc=0xffff;
 for(int i=0;i<len;i++)
  crc=crc16(crc, frame[i]);
 fn=0;
 if(crc==(frame[len]<<8|frame[len+1]))
  command();
}
void outName()
{
 out(name.length());
 for(int i=0;i<name.length();i++)
  out(name.charAt(i));
}
void command()
{
 int n=p8+p16;
 int c=frame[0];
 k=0;
 if(c==0xf0)
 {
  out(0xf1);
  out(0);
  out(version);
  out(n);
  out(m8+m16);
  outName();
 }
 else if(c==0xb0)
 {
  out(0xb1);
  out(n);
  for(int i=0;i<n;i++)
   out16(values[i]);
 }
 else if(c==0xb3||c==0xb5)
 {
  out(c+1);
  out(n);
  out(p8);
  for(int i=0;i<n;i++)
   out16(c==0xb3?min[i]:max[i]);
 }
 else if(c==0xb2)
 {
  for(int i=0;i<frame[1]&&i<n;i++)
   values[i]=frame[2+2*i]<<8|frame[3+2*i];
 }
 else if(c==0xc2&&frame[1]>=1&&frame[1]<=m8+m16)
 {
  out(0xc3);
  out(frame[1]);
  out16(monitor(frame[1]-1));
 }
 else if(c==0x10&&frame[1]==0xb0)
 {
  out(0x11);
  out(0xbe);
  boot=true;
 }
 if(k==0)
  return;
 int crc=0xffff;
 for(int i=0;i<k;i++)
 {
  crc=crc16(crc, r[i]);
  answer(r[i]);
 }
 answer(crc>>8);
 answer(crc);
}
void bootByte(int b)
{
 if(dleft>0)
 {
  crc=crc16(crc, b);
  count++;
  dleft--;
 }
 else if(stage==1)
 {
  first=b;
  answer(crc);
  stage=2;
 }
 else if(stage==2)
 {
  answer(((first<<8|b)^0x3a93)==crc?35:0);
  stage=3;
 }
 else if(b==213||b==18)
 {
  kind=b;
  count=crc=stage=0;
  answer(b==213?202:19);
 }
 else if(b==211&&kind==213||b==20&&kind==18)
 {
  answer(b==211?68:21);
  dleft=pagesize;
 }
}
void endUpload()
{
 System.out.println("jd2xx stand-in bootloader: received "+count+" bytes, CRC "+String.format("%04X", crc));
 dleft=0;
 answer(kind==213?crc>>8:22);
 stage=kind==213?1:3;
}
}
