/*
 * Opens, edits and saves parameter files through chooser1 without a device, and checks what the
 * window shows. It also checks which files are refused, that a failed save keeps the open file's
 * name, and that values are held to their limits. PAR is a three-parameter file for product Demo
 * that the tests write to temporary files, sometimes altered.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.Test;

public class ParameterFileTest
{
static final String PAR="48\n204\n137\n1\n0\n2\n123\n4\nDemo\nMy setup\nDemo  v12.3\n2\n1\n0\n0\n10\n100\n0\n1000\n10\n50\n300\n";

/**
 * The temporary name ends with name, so the file can act as .par or .txt.
 */
static File write(String name, String text) throws Exception
{
 File f=File.createTempFile("par",name);
 Files.write(f.toPath(),text.getBytes());
 return(f);
}
static void open(Fra f, File file) throws Exception
{
 Gui.click(f.m_open);
 Gui.choose(f.chooser1,file);
}

@Test
public void savedFileOpensAgainWithTheEditedValue() throws Exception
{
 Fra f=Gui.start(null);
 File file=write(".par",PAR);
 open(f,file);
 Gui.waitFor(()->f.l_filename.getText().equals(file.getPath()),"the file to open");
 assertEquals(3,f.c_params.getItemCount());
 assertEquals("My setup",f.t_filed.getText());
 assertEquals("Range: 0-10",f.l_range.getText());
 Gui.edt(()->
 {
  f.c_params.setSelectedIndex(2);
  f.t_value.setText("700");
  f.t_value.postActionEvent();
 });
 assertEquals(700,f.parameters[2]);
 File copy=new File(file.getParent(),"copy"+System.nanoTime());
 Gui.click(f.m_saveas);
 Gui.choose(f.chooser1,copy);
 // Save as adds .par to the chosen name, so the test waits for that file.
 File saved=new File(copy.getPath()+".par");
 Gui.waitFor(saved::exists,"the saved file");

 Fra g=Gui.start(null);
 open(g,saved);
 Gui.waitFor(()->g.l_filename.getText().equals(saved.getPath()),"the saved file to open");
 assertEquals(700,g.parameters[2]);
 assertEquals(50,g.parameters[1]);
 assertEquals("My setup",g.t_filed.getText());
}

@Test
public void smallerFileSelectsAndEditsParameterOne() throws Exception
{
 Fra f=Gui.start(null);
 File file=write(".par",PAR);
 open(f,file);
 Gui.waitFor(()->f.l_filename.getText().equals(file.getPath()),"the file to open");
 Gui.edt(()->f.c_params.setSelectedIndex(2));
 // The altered tail gives a file with fewer parameters, so index 2 no longer exists. Opening it
 // must select parameter 1, which b_aup then raises to 8.
 File smaller=write(".par",PAR.replace("\n1\n0\n0\n10\n100\n0\n1000\n10\n50\n300\n","\n0\n0\n0\n10\n100\n7\n40\n"));
 open(f,smaller);
 Gui.waitFor(()->f.l_filename.getText().equals(smaller.getPath()),"the smaller file to open");
 assertEquals("1",f.c_params.getSelectedItem());
 Gui.edt(()->f.b_aup.doClick());
 assertEquals(8,f.parameters[0]);
 assertEquals(40,f.parameters[1]);
}

@Test
public void textEmptyAndCutFilesAreNotParameterFiles() throws Exception
{
 Fra f=Gui.start(null);
 // A text file, an empty file and PAR cut before its product name are each refused with the same
 // message, and no file name is shown.
 for(String text:new String[]{"hello\nworld\n","",PAR.substring(0,PAR.indexOf("Demo"))})
 {
  open(f,write(".txt",text));
  assertEquals(text,"Not a parameter file",Gui.answer(JOptionPane.OK_OPTION));
  assertEquals("",f.l_filename.getText());
 }
}

@Test
public void saveOntoAFolderIsReportedAndKeepsTheFileName() throws Exception
{
 Fra f=Gui.start(null);
 File file=write(".par",PAR);
 open(f,file);
 Gui.waitFor(()->f.l_filename.getText().equals(file.getPath()),"the file to open");
 File folder=new File(file.getParent(),"folder"+System.nanoTime());
 // A folder named as Save as would name the file makes the save fail.
 new File(folder.getPath()+".par").mkdir();
 Gui.click(f.m_saveas);
 Gui.choose(f.chooser1,folder);
 assertEquals("Can't save parameter file",Gui.answer(JOptionPane.OK_OPTION));
 assertEquals(file.getPath(),f.l_filename.getText());
}

@Test
public void valuesStayInRange() throws Exception
{
 Fra f=Gui.start(null);
 File file=write(".par",PAR);
 open(f,file);
 Gui.waitFor(()->f.l_filename.getText().equals(file.getPath()),"the file to open");
 Gui.edt(()->f.b_aup.doClick());
 assertEquals(10,f.parameters[0]);
 Gui.edt(()->f.b_adown.doClick());
 assertEquals(9,f.parameters[0]);
 Gui.edt(()->
 {
  f.t_value.setText("1");
  // The key filter drops the typed x and lets the 1 through, giving "11". That exceeds the limit
  // 10, so saving reports it and turns the field red.
  for(char c:"x1".toCharArray())
   f.t_value.dispatchEvent(new KeyEvent(f.t_value,KeyEvent.KEY_TYPED,0,0,KeyEvent.VK_UNDEFINED,c));
 });
 assertEquals("11",f.t_value.getText());
 Gui.click(f.m_save);
 assertEquals("Value out of range",Gui.answer(JOptionPane.OK_OPTION));
 assertEquals(Color.red,f.t_value.getForeground());
}
}
