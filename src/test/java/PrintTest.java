/*
 * Opens a 60-parameter file and prints it page by page into a Graphics that only records the
 * strings drawn. The test checks the page count and every line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DebugGraphics;

import org.junit.Test;

public class PrintTest
{
@Test
public void printoutHoldsEveryParameterLineOverTwoPages() throws Exception
{
 StringBuilder par=new StringBuilder("48\n204\n137\n1\n0\n2\n45\n5\nPrint\nLong setup\nPrint  v4.5\n60\n0\n");
 for(int i=0;i<60;i++)
  par.append("0\n");
 for(int i=0;i<60;i++)
  par.append("200\n");
 for(int i=0;i<60;i++)
  par.append(i+"\n");
 Fra f=Gui.start(null);
 File file=ParameterFileTest.write(".par",par.toString());
 ParameterFileTest.open(f,file);
 Gui.waitFor(()->f.l_filename.getText().equals(file.getPath()),"the file to open");
 List<String> lines=new ArrayList<>();
 Graphics g=new DebugGraphics(new BufferedImage(10,10,BufferedImage.TYPE_INT_RGB).getGraphics())
 {
  public void drawString(String s, int x, int y)
  {
   lines.add(s);
  }
 };
 f.printp.printpar=true;
 int pages=0;
 // The default PageFormat has a 648-point imageable height, so each page holds 648/14 = 46 lines
 // less 3, that is 43 parameters, and 60 parameters need 2 pages.
 while(f.printp.print(g,new PageFormat(),pages)==Printable.PAGE_EXISTS)
  pages++;
 assertEquals(2,pages);
 assertTrue(lines.contains("Print v4.5"));
 assertTrue(lines.contains("Long setup"));
 for(int i=0;i<60;i++)
  assertTrue(lines.contains((i+1)+"    "+i+"  (0-200)"));
 // Each page also draws the product and description lines, so two pages add 4 strings to the 60.
 assertEquals(60+4,lines.size());
}
}
