/*
 * Builds program files in memory, selects them on the tab at index 2 and flashes them to a stub
 * device. The tests check the report printed to System.out, the status text, the parameter file
 * written afterwards, the file reopened at the next start, and that a corrupted upload is reported
 * as failed. The epg form puts zero filler before each data byte; the prg form does not.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.Test;

import jd2xx.JD2XX;

public class ProgramTest
{
/**
 * The bytes loadBinary skips before each data byte, in its order.
 */
static final int[] SKIPS={2,4,5,1,9,4,4,7,9,2,3,6,1,8,4,2,7,1,1,3,6,9,7,8,3,8,5,5,7,2,1,6,9,5,3,7,1,5,8,3,3,4,7,2,4,1,6,6,5,7};
static final int BYTES=300;

static byte data(int i)
{
 // Byte i is i*7+211 cut to 8 bits, so byte 0 is 211, the value the corrupting writer watches for.
 return((byte)(i*7+211));
}
static File programFile(boolean epg) throws Exception
{
 ByteArrayOutputStream out=new ByteArrayOutputStream();
 out.write(epg?new byte[]{37,(byte)194,72,(byte)213}:new byte[]{18,112,114,103});
 // 9 is the length of "Test prog", the description that follows.
 out.write(9);
 out.write("Test prog".getBytes());
 if(epg)
  out.write(128);
 for(int i=0;i<BYTES;i++)
 {
  // Filler lengths cycle through SKIPS, so byte 50 uses SKIPS[0] again.
  if(epg)
   out.write(new byte[SKIPS[i%SKIPS.length]]);
  out.write(data(i));
 }
 if(epg)
  out.write(new byte[4]);
 File f=File.createTempFile("prog",epg?".epg":".prg");
 Files.write(f.toPath(),out.toByteArray());
 return(f);
}
static String expectedReport(Fra f)
{
 int crc=0;
 // The CRC runs over the data bytes only, so header and filler don't enter it.
 for(int i=0;i<BYTES;i++)
  crc=f.fil.crc16_update(crc,data(i));
 return(String.format("received %d bytes, CRC %04X",BYTES,crc));
}
static String flash(Fra f, File prog, File par) throws Exception
{
 Gui.edt(()->f.tabbedPane.setSelectedIndex(2));
 Gui.click(f.eb_select);
 Gui.choose(f.chooser2,prog);
 assertEquals("Test prog",f.et_filed.getText());
 if(par!=null)
 {
  Gui.click(f.eb_select_par);
  Gui.choose(f.chooser1,par);
  assertEquals(par.getPath(),f.et_filename_par.getText());
 }
 PrintStream old=System.out;
 ByteArrayOutputStream printed=new ByteArrayOutputStream();
 // System.out is captured only while flashing runs, and finally restores it even when a wait times
 // out.
 System.setOut(new PrintStream(printed,true));
 try
 {
  Gui.click(f.eb_ctrl);
  Gui.waitFor(()->f.scom.goon,"programming to start");
  Gui.waitFor(()->!f.scom.goon&&!f.scom.save&&f.el_status.getText().startsWith("Programmed"),"programming to end");
 }
 finally
 {
  System.setOut(old);
 }
 return(printed.toString());
}

@Test
public void flashesEpgThenWritesTheSelectedParameterFile() throws Exception
{
 Fra f=Gui.start(Gui.stub("device-legacy.properties"));
 File par=ParameterFileTest.write(".par","48\n204\n137\n1\n0\n2\n123\n4\nDemo\nFor flashing\nDemo  v12.3\n3\n2\n"
  +"0\n0\n10\n255\n10\n200\n0\n100\n1000\n5000\n60\n6\n110\n400\n2000\n");
 String printed=flash(f,programFile(true),par);
 assertTrue(printed,printed.contains(expectedReport(f)));
 assertEquals("Programmed: 1 pcs",f.el_status.getText());
 f.parameters[4]=0;
 Gui.read(f);
 assertEquals(2000,f.parameters[4]);
 assertEquals(110,f.parameters[2]);
}

@Test
public void flashesPrgThroughEmcomAndReopensItAtNextStart() throws Exception
{
 Fra f=Gui.start(Gui.stub("device-emcom.properties"));
 File prog=programFile(false);
 String printed=flash(f,prog,null);
 assertTrue(printed,printed.contains(expectedReport(f)));
 assertEquals("Programmed: 1 pcs",f.el_status.getText());
 // A fresh window without a device must already show the last flashed file and its description.
 Fra g=Gui.start(null);
 assertEquals(prog.getPath(),g.et_filename.getText());
 assertEquals("Test prog",g.et_filed.getText());
}

@Test
public void corruptedUploadIsReportedAsFailed() throws Exception
{
 Fra f=Gui.start(Gui.stub("device-legacy.properties"));
 f.scom.jd=new JD2XX()
 {
  boolean flip;
  public synchronized void write(int b) throws IOException
  {
   super.write(flip?b^1:b);
   // After each written 211, the next byte goes out with its lowest bit flipped, so the upload no
   // longer matches and the count stays at 0 pieces.
   flip=b==211;
  }
 };
 Gui.edt(()->f.tabbedPane.setSelectedIndex(2));
 Gui.click(f.eb_select);
 Gui.choose(f.chooser2,programFile(true));
 Gui.click(f.eb_ctrl);
 assertEquals("Programming failed",Gui.answer(JOptionPane.OK_OPTION));
 Gui.waitFor(()->f.el_status.getText().equals("Programmed: 0 pcs"),"programming to end");
}
}
