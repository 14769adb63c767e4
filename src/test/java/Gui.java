import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program on a device file and answers the dialogs it opens, as a user would.
 */
class Gui
{
static File stub(String name)
{
 return(new File(System.getProperty("basedir","."),"stubs/"+name));
}
static Fra start(File device)
{
 if(device==null)
  System.clearProperty("jd2xx.device");
 else
  System.setProperty("jd2xx.device",device.getPath());
 return(new Fra(new Paramlite()));
}
static void waitFor(BooleanSupplier done, String what)
{
 long end=System.currentTimeMillis()+20000;
 while(!done.getAsBoolean())
 {
  if(System.currentTimeMillis()>end)
   throw new AssertionError("timed out waiting for "+what);
  try{Thread.sleep(20);}catch(InterruptedException e){}
 }
}
static void click(javax.swing.AbstractButton b)
{
 SwingUtilities.invokeLater(b::doClick);
}
static void edt(Runnable r) throws Exception
{
 SwingUtilities.invokeAndWait(r);
}
static JOptionPane pane(Component c)
{
 if(c instanceof JOptionPane)
  return((JOptionPane)c);
 if(c instanceof Container)
  for(Component k:((Container)c).getComponents())
   if(pane(k)!=null)
    return(pane(k));
 return(null);
}
/**
 * Waits for a message or question dialog, answers it with option and returns its text.
 */
static String answer(int option)
{
 JOptionPane[] found=new JOptionPane[1];
 waitFor(()->
 {
  for(Window w:Window.getWindows())
   if(w.isShowing()&&pane(w)!=null)
    found[0]=pane(w);
  return(found[0]!=null);
 },"a dialog");
 // A dialog that a worker thread shows and that is closed at once can leave that thread waiting in
 // show(): answer after a pause, as a user would.
 try{Thread.sleep(300);}catch(InterruptedException e){}
 SwingUtilities.invokeLater(()->found[0].setValue(option));
 waitFor(()->!found[0].isShowing(),"the dialog to close");
 return(""+found[0].getMessage());
}
/**
 * Approves file in the chooser once it shows, then waits for the handler that opened it to end.
 */
static void choose(JFileChooser chooser, File file) throws Exception
{
 waitFor(chooser::isShowing,"the file chooser");
 SwingUtilities.invokeLater(()->
 {
  chooser.setSelectedFile(file);
  chooser.approveSelection();
 });
 waitFor(()->!chooser.isShowing(),"the file chooser to close");
 edt(()->{});
}
static void read(Fra f)
{
 f.scom.trycon=false;
 click(f.b_read);
 waitFor(()->f.scom.trycon,"the read to start");
 waitFor(()->!f.scom.trycon,"the read to end");
}
}
